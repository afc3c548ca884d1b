/*
 * Turns any throwable into a thrown CsfException.
 */
package com.ai.aif.csf.common.exception;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * 总是抛出CsfException：本身是CsfException时原样抛出，否则包装原因后抛出。
     */
    public static void throwCsfException(Throwable t, CsfException.Side side) throws CsfException {
        if (t instanceof CsfException) {
            throw (CsfException) t;
        }
        // Message argument is the side followed by the cause text, e.g.
        // "SERVER:java.lang.NullPointerException".
        throw new CsfException(CsfError.UNKNOWN_EXCEPTION, new Object[]{side + ":" + t}, t);
    }
}
