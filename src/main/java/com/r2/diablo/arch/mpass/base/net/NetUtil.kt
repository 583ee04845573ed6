package com.r2.diablo.arch.mpass.base.net

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import com.r2.diablo.base.data.mtop.NGDataResult
import com.r2.diablo.framework.base.result.RemoteDataResult

object NetUtil {

    /**
     * Same mapping as the top-level mapperRemoteDataResult. A missing code counts as 0 and fails,
     * and a transport error reports code 0.
     */
    fun <T> mapperRemoteDataResult(response: Response<NGDataResult<T>>): RemoteDataResult<T> {
        return if (response.isSuccessful) {
            val code = response.data()?.state?.code ?: 0L
            if (code !in 2000000..3000000) {
                RemoteDataResult.FailureWithCode(code.toLong(), response.data()?.state?.msg)
            } else {
                val data = response.data()?.data
                if (data == null) {
                    RemoteDataResult.FailureWithCode(code.toLong(), response.data()?.state?.msg)
                } else {
                    RemoteDataResult.Success(data)
                }
            }
        } else {
            RemoteDataResult.FailureWithCode(
                0,
                "code:" + response.errorCode + ",error:" + response.errorMsg
            )
        }
    }
}
