/*
 * Plain read-only holder filled from the verify-token response.
 */
package cn.selberix.ieu.rnrp.mtop;

/** The token that starts the real-person check, and the ticket that its result is synced under. */
public class MtopIeuMemberAccountRealpersonVerifytokenGetResponseData {
    private String croToken;
    private String uid;
    private String ticketId;
    private String userToken;

    public String getCroToken() { return croToken; }
    public String getUid() { return uid; }
    public String getTicketId() { return ticketId; }
    public String getUserToken() { return userToken; }

    @Override
    public String toString() {
        // The text names croToken, uid and ticketId only, and userToken never appears in it, so
        // printing this object leaves that token out.
        return "VerifytokenData{croToken=" + croToken + ", uid=" + uid + ", ticketId=" + ticketId + "}";
    }
}
