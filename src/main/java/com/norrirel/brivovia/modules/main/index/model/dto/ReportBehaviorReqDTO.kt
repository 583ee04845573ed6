/*
 * Data holder with a single Gson-exposed scene string, kept intact by @Keep against code
 * shrinking.
 */
package com.norrirel.brivovia.modules.main.index.model.dto

import androidx.annotation.Keep

import com.google.gson.annotations.Expose

@Keep
data class ReportBehaviorReqDTO(
    @Expose
    var scene: String = ""
)
