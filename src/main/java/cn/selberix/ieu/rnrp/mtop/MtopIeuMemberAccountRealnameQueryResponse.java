/*
 * Response of the real-name status query; its data stays an untyped Gson JsonElement, and the
 * caller reads it as it needs.
 */
package cn.selberix.ieu.rnrp.mtop;

import com.google.gson.JsonElement;

/** mtop.ieu.member.account.realname.query: the status, as the server gives it. */
public class MtopIeuMemberAccountRealnameQueryResponse extends RNRPBaseResponse {
    private JsonElement data;

    public JsonElement getData() { return data; }
}
