package com.r2.diablo.arch.mpass.base.net

import android.view.View
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import com.r2.diablo.base.data.mtop.NGDataResult
import com.r2.diablo.framework.base.result.RemoteDataResult

/**
 * A success needs a state code in 2000000..3000000, both ends included.
 */
fun <T> mapperRemoteDataResult(response: Response<NGDataResult<T>>): RemoteDataResult<T> {
    return if (response.isSuccessful) {
        // A missing state or code becomes 0, which lies outside the range and so reports failure
        // with code 0. A success code without data fails with that code too.
        val code = response.data()?.state?.code ?: 0L
        val data = response.data()?.data
        if (code !in 2000000..3000000 || data == null) {
            RemoteDataResult.FailureWithCode(code.toLong(), response.data()?.state?.msg)
        } else {
            RemoteDataResult.Success(data)
        }
    } else {
        // Transport failures always use code 0, with the real code and message folded into the
        // text.
        RemoteDataResult.FailureWithCode(
            0,
            "code:" + response.errorCode + ",error:" + response.errorMsg
        )
    }
}


inline fun setOnClickListener(
    vararg v: View?,
    crossinline block: (view: View) -> Unit
) {
    // One listener instance is shared by every view passed in.
    val listener = View.OnClickListener {
        block(it)
    }
    for (view in v) {
        // Null views are skipped.
        view?.setOnClickListener(listener)
    }
}

fun setOnClickListener(vararg v: View?, listener: View.OnClickListener) {
    for (view in v) {
        view?.setOnClickListener(listener)
    }
}
