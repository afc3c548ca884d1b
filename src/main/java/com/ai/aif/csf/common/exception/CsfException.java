/*
 * Checked exception that carries a CSF error code next to its formatted message; every constructor
 * ends in the code-and-message one.
 */
package com.ai.aif.csf.common.exception;

/**
 * CSF受检异常，消息为错误模板填充参数后的结果。
 */
public class CsfException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Which side a failure is charged to; ExceptionUtils puts it in front of the message argument.
     */
    public enum Side {
        CLIENT, SERVER
    }

    private final String code;

    public CsfException(CsfError error) {
        this(error, null);
    }

    public CsfException(CsfError error, Object[] args) {
        this(error, args, null);
    }

    public CsfException(CsfError error, Object[] args, Throwable cause) {
        // Code and message come from the CsfError; with null args the message is the raw template.
        this(error.getCode(), error.format(args), cause);
    }

    public CsfException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
