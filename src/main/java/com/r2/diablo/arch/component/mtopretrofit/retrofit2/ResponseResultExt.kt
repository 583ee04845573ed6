/*
 * Converts a data-layer Response into a ResponseResult. Successful responses become Success, and
 * all others become Error with the response's error message and codes.
 */
@file:JvmName("ResponseResultKt")

package com.r2.diablo.arch.component.mtopretrofit.retrofit2

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response

/**
 * 将数据接口返回结果包装为 ResponseResult，成功时数据不可为空
 */
fun <T> Response<T>.mapperResult(): ResponseResult<T> {
    return if (this.isSuccessful) {
        // A successful response with null data throws NullPointerException instead of returning a
        // result.
        ResponseResult.Success(
            data = data() ?: throw NullPointerException(),
            message = message(),
            code = code().toString()
        )
    } else {
        ResponseResult.Error(
            message = errorMsg,
            code = errorCode,
            detailErrorCode = detailErrorCode
        )
    }
}
