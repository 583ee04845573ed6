/*
 * Deprecated unchecked exception with no state of its own; each constructor passes an optional
 * message and cause straight to RuntimeException.
 */
package com.brivovia.pre.utils.json.exception;

/**
 * 用于封装名字为空的异常
 * 
 */
@Deprecated
public class NameEmptyException extends RuntimeException {

	private static final long serialVersionUID = 4619716290747170120L;

	public NameEmptyException() {
	}

	public NameEmptyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NameEmptyException(String detailMessage) {
		super(detailMessage);
	}

	public NameEmptyException(Throwable throwable) {
		super(throwable);
	}

}
