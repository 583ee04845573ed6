// Stand-in for the mtop SDK's com.taobao.tao.remotebusiness.IRemoteBaseListener (not served by
// any registry): the outcome of an MtopBusiness request.
package com.taobao.tao.remotebusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteBaseListener {
    /** The gateway answered and the API call succeeded. */
    void onSuccess(int requestType, MtopResponse response, BaseOutDo output, Object requestContext);

    /** The API answered with a business error ret code. */
    void onError(int requestType, MtopResponse response, Object requestContext);

    /** The gateway could not be reached or answered with a system error. */
    void onSystemError(int requestType, MtopResponse response, Object requestContext);
}
