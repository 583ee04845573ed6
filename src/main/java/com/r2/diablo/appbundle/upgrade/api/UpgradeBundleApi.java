/*
 * Declares three Mtop POST calls at API version 1.0. Each takes a request body and wraps its
 * response in Result; two return UpgradeInfo and one returns VersionInfo.
 */
package com.r2.diablo.appbundle.upgrade.api;

import com.r2.diablo.appbundle.upgrade.model.Result;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.VersionInfo;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.CacheStrategy;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.UseCache;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Body;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody;

/**
 * getCurrentVersionInfo is the only call marked to use cache, with the cache-and-network strategy.
 */
public interface UpgradeBundleApi {

    /**
     * 查询指定基座的升级结果
     *
     * @param requestBody
     * @return
     */
    @MtopPost("mtop.diablo.middleware.appbundle.upgradeinfo")
    @ApiVersion("1.0")
    Call<Result<UpgradeInfo>> checkAppBundleNewVersion(@Body RequestBody requestBody);

    /**
     * 查询当前基座的信息
     *
     * @param requestBody
     * @return
     */
    @CacheStrategy(CacheType.CACHE_AND_NET)
    @UseCache
    @MtopPost("mtop.diablo.middleware.afu.getpackage")
    @ApiVersion("1.0")
    Call<Result<VersionInfo>> getCurrentVersionInfo(@Body RequestBody requestBody);

    /**
     * Returns the same UpgradeInfo result as checkAppBundleNewVersion, but posts to the afu
     * upgradeinfo endpoint instead of the appbundle one.
     */
    @MtopPost("mtop.diablo.middleware.afu.upgradeinfo")
    @ApiVersion("1.0")
    Call<Result<UpgradeInfo>> checkNewVersion(@Body RequestBody requestBody);
}
