package com.r2.diablo.arch.mpass.base.net

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import com.r2.diablo.base.data.mtop.NGDataResult
import com.r2.diablo.framework.base.result.RemoteDataResult

object NetUtil {

    /**
     * The top-level mapperRemoteDataResult: a missing code counts as 0 and fails, and a transport
     * error reports code 0.
     */
    fun <T> mapperRemoteDataResult(response: Response<NGDataResult<T>>): RemoteDataResult<T> =
        com.r2.diablo.arch.mpass.base.net.mapperRemoteDataResult(response)
}
