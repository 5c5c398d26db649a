/*
 * An unchecked exception that carries a numeric code next to its message, read back with getCode.
 */
package com.obterex.sdk.fpx.core.base;

public class FPXException extends RuntimeException {
    private final int code;

    public FPXException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
