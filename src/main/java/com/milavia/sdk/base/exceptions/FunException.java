package com.milavia.sdk.base.exceptions;

/**
 * SDK exception with an optional error code (0 when none is given).
 */
public class FunException extends Exception {

	private final int mCode;

	public FunException(String msg) {
		this(0, msg);
	}

	public FunException(int code, String msg) {
		super(msg);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
