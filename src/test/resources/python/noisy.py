import sys

print("done")
sys.stderr.write("e" * 200000)
print("o" * 200000)
