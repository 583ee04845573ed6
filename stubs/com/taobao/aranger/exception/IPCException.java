/* Stand-in for the ARanger IPC library: its checked exception with an error code. */
package com.taobao.aranger.exception;

public class IPCException extends Exception {
    private final int errorCode;

    public IPCException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
