package com.norrirel.brivovia.modules.main.index.model.dto

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

/**
 * The body of preinstall.config: the game asked about.
 */
@Keep
data class PreInstallConfigReqDTO(
    @Expose
    var gameId: Int = 0
)
