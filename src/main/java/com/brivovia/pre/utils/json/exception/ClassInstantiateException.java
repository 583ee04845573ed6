/*
 * Deprecated unchecked exception for a class that could not be instantiated; each constructor only
 * passes its optional message and cause on to RuntimeException.
 */
package com.brivovia.pre.utils.json.exception;

/**
 * 用于封装无法实例化的对象而出现的异常
 * 
 */
@Deprecated
public class ClassInstantiateException extends RuntimeException {

	private static final long serialVersionUID = -4274828671957421327L;

	public ClassInstantiateException() {
	}

	public ClassInstantiateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClassInstantiateException(String detailMessage) {
		super(detailMessage);
	}

	public ClassInstantiateException(Throwable throwable) {
		super(throwable);
	}

}
