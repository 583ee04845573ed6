/*
 * Response of the auth-URL lookup, whose data is an AuthURLBody holding the page URL and the uid.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realname.update.authurl.find */
public class MtopIeuMemberAccountRealnameUpdateAuthurlFindResponse extends RNRPBaseResponse {
    private AuthURLBody data;

    public AuthURLBody getData() { return data; }
}
