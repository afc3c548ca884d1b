/*
 * Registers threads with the JVM runtime to run at shutdown.
 */
package com.ai.aif.csf.common.shutdown;

public class ShutdownHook {

    private ShutdownHook() {
    }

    /**
     * 进程结束(例如SIGTERM)时运行该线程。
     */
    public static void addShutdownHook(Thread t) {
        // The runtime rejects a thread already registered or started with
        // IllegalArgumentException.
        Runtime.getRuntime().addShutdownHook(t);
    }
}
