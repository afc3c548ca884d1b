import json
import sys

params = json.loads(sys.argv[1])
print("hi %s, %d params" % (params["name"], len(params)))
print("second line is not the response")
