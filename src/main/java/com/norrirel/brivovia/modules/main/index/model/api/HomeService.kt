/*
 * Declares two suspend MTOP POST endpoints at API version 1.0, one for the pre-install config and
 * one for behavior reports. Each takes a prepared RequestBody and returns a nullable Response
 * wrapping an NGDataResult of the matching DTO.
 */
package com.norrirel.brivovia.modules.main.index.model.api

import com.norrirel.brivovia.modules.main.index.model.dto.PreInstallConfigRespDTO
import com.norrirel.brivovia.modules.main.index.model.dto.ReportBehaviorDTO
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Body
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody
import com.r2.diablo.base.data.mtop.NGDataResult

interface HomeService {
    /**
     * The MtopPost names are full API names, while HomeModel's SDKHttpRequest calls pass only the
     * shorter service names.
     */
    @ApiVersion("1.0")
    @MtopPost("mtop.brivovia.cscore.preinstall.config")
    suspend fun getConfig(@Body data: RequestBody): Response<NGDataResult<PreInstallConfigRespDTO>>?

    @ApiVersion("1.0")
    @MtopPost("mtop.brivovia.cscore.usertask.reportBehavior")
    suspend fun reportBehavior(@Body data: RequestBody): Response<NGDataResult<ReportBehaviorDTO>>?
}
