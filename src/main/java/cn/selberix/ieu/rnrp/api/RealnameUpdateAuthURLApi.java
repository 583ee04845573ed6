/*
 * Declares the MTOP call that RealNameAuthURLService enqueues. MTopInterfaceManager makes the
 * client, and the returned Call posts the given request to the named authurl API at version 1.0,
 * answering with a response whose body holds the URL and uid.
 */
package cn.selberix.ieu.rnrp.api;

import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.RequestDo;

/** The verification page's URL. */
public interface RealnameUpdateAuthURLApi {
    @MtopPost("mtop.ieu.member.account.realname.update.authurl.find")
    @ApiVersion("1.0")
    Call<MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse> realnameUpdateAuthURLAPI(@RequestDo MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest request);
}
