/*
 * Response of the reportBehavior endpoint; a null success differs from false.
 */
package com.norrirel.brivovia.modules.main.index.model.dto

import androidx.annotation.Keep

import com.google.gson.annotations.Expose

@Keep
data class ReportBehaviorDTO(
    @Expose
    val success: Boolean?
)
