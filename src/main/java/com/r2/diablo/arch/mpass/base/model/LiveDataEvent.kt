/*
 * Immutable event pairing a name with an optional Bundle payload.
 */
package com.r2.diablo.arch.mpass.base.model

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class LiveDataEvent(val name: String, val data: Bundle?)
