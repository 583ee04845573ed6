/*
 * Declares the MTOP call that QueryRNRPService enqueues: it posts the given request object to the
 * named realname query API at version 1.0 and answers with the realname query response type.
 */
package cn.selberix.ieu.rnrp.api;

import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameQueryRequest;
import cn.selberix.ieu.rnrp.mtop.MtopIeuMemberAccountRealnameQueryResponse;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.RequestDo;

/** The real-name / real-person status of a target. */
public interface QueryRNRPApi {
    @MtopPost("mtop.ieu.member.account.realname.query")
    @ApiVersion("1.0")
    Call<MtopIeuMemberAccountRealnameQueryResponse> queryRNRP(@RequestDo MtopIeuMemberAccountRealnameQueryRequest request);
}
