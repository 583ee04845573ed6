/*
 * Declares the MTOP call for the real-person verification result. MTopInterfaceManager makes the
 * client, and the returned Call posts the given request to the named API at version 1.0 once it is
 * enqueued or executed, answering with the verify-result response type.
 */
package cn.selberix.ieu.rnrp.api;

import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifyresultGetRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealpersonVerifyresultGetResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.RequestDo;

/** The real-person verification result. */
public interface QueryRealPersonResultApi {
    @MtopPost("mtop.ieu.member.account.realperson.verifyresult.get")
    @ApiVersion("1.0")
    Call<MtopIeuMemberAccountRealpersonVerifyresultGetResponse> queryRealPersonResultApi(@RequestDo MtopIeuMemberAccountRealpersonVerifyresultGetRequest request);
}
