/*
 * Throwable carrying a server error code, with errorMsg as its message.
 */
package com.r2.diablo.arch.mpass.base.net

class DataException(val errorCode: String?, val errorMsg: String?) : Throwable(errorMsg)
