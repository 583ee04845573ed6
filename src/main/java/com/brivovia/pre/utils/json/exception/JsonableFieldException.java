/*
 * Deprecated unchecked exception that adds no fields; its constructors forward an optional message
 * and cause to RuntimeException, and callers tell it apart by class alone.
 */
package com.brivovia.pre.utils.json.exception;

/**
 * 用于封装@Field注解的异常
 * 
 */
@Deprecated
public class JsonableFieldException extends RuntimeException {

	private static final long serialVersionUID = -8922007410665041386L;

	public JsonableFieldException() {
	}

	public JsonableFieldException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JsonableFieldException(String detailMessage) {
		super(detailMessage);
	}

	public JsonableFieldException(Throwable throwable) {
		super(throwable);
	}

}
