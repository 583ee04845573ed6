/*
 * Request body for the verification result, keyed by the ticketId and userToken that the
 * verify-token response hands out, sent along with the shared base fields.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realperson.verifyresult.get */
public class MtopIeuMemberAccountRealpersonVerifyresultGetRequest extends RNRPBaseRequest {
    private String ticketId;
    private String userToken;

    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }
    public String getUserToken() { return userToken; }
    public void setUserToken(String userToken) { this.userToken = userToken; }
}
