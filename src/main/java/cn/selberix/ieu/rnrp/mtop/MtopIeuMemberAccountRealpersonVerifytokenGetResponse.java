/*
 * Response of the verify-token request; its data holds the croToken, uid, ticketId and userToken.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realperson.verifytoken.get */
public class MtopIeuMemberAccountRealpersonVerifytokenGetResponse extends RNRPBaseResponse {
    private MtopIeuMemberAccountRealpersonVerifytokenGetResponseData data;

    public MtopIeuMemberAccountRealpersonVerifytokenGetResponseData getData() { return data; }
}
