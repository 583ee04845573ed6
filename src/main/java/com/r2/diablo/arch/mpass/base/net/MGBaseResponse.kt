/*
 * Response envelope pairing a lateinit State with nullable payload data.
 */
package com.r2.diablo.arch.mpass.base.net

import androidx.annotation.Keep

@Keep
class MGBaseResponse<T> {
    lateinit var state: State
    var data: T? = null
}
