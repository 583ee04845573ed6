/*
 * Deprecated unchecked exception with no state of its own; the constructors only hand an optional
 * message and cause to RuntimeException, so callers can tell it apart only by its class.
 */
package com.brivovia.pre.utils.json.exception;

/**
 * 用于封装@Jsonable注解的异常
 * 
 */
@Deprecated
public class JsonableAnnonationException extends RuntimeException {

	private static final long serialVersionUID = -6611365186311525496L;

	public JsonableAnnonationException() {
	}

	public JsonableAnnonationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JsonableAnnonationException(String detailMessage) {
		super(detailMessage);
	}

	public JsonableAnnonationException(Throwable throwable) {
		super(throwable);
	}

}
