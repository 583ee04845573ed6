/*
 * Deprecated unchecked exception for a data type error; each constructor forwards its optional
 * message and cause unchanged to RuntimeException.
 */
package com.brivovia.pre.utils.json.exception;

/**
 * 用于封装数据类型异常的异常
 * 
 */
@Deprecated
public class DataTypeException extends RuntimeException {

	private static final long serialVersionUID = 777965114296851056L;

	public DataTypeException() {
	}

	public DataTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DataTypeException(String detailMessage) {
		super(detailMessage);
	}

	public DataTypeException(Throwable throwable) {
		super(throwable);
	}

}
