/*
 * Each step prints one line such as custom-shutdown:First, built from the runtime class's simple
 * name, so subclasses need no code of their own. Failing overrides the step to throw
 * IllegalStateException.
 */
package com.ai.aif.csf.test;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;

/**
 * Custom safe-shutdown steps that print their name; Failing throws.
 */
public class RecordingSafeShutdown implements ISafeShutdown {

    @Override
    public void safeShutdown() {
        System.out.println("custom-shutdown:" + getClass().getSimpleName());
    }

    public static class First extends RecordingSafeShutdown {
    }

    public static class Failing extends RecordingSafeShutdown {
        @Override
        public void safeShutdown() {
            throw new IllegalStateException("custom step failed");
        }
    }

    public static class Last extends RecordingSafeShutdown {
    }
}
