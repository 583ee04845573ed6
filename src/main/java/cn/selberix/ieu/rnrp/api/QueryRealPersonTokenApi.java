/*
 * Declares the MTOP call for the real-person verify token. MTopInterfaceManager makes the client,
 * and the returned Call posts the given request to the named API at version 1.0 once it is
 * enqueued or executed, answering with the verify-token response type.
 */
package cn.selberix.ieu.rnrp.api;

import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifytokenGetRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifytokenGetResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.RequestDo;

/** The token that starts the real-person check. */
public interface QueryRealPersonTokenApi {
    @MtopPost("mtop.ieu.member.account.realperson.verifytoken.get")
    @ApiVersion("1.0")
    Call<MtopIeuMemberAccountRealpersonVerifytokenGetResponse> queryRealPersonTokenApi(@RequestDo MtopIeuMemberAccountRealpersonVerifytokenGetRequest request);
}
