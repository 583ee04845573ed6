/*
 * Request body for the real-name status query; besides the shared base fields it carries only the
 * target sid.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realname.query */
public class MtopIeuMemberAccountRealnameQueryRequest extends RNRPBaseRequest {
    private String targetSid;

    public String getTargetSid() { return targetSid; }
    public void setTargetSid(String targetSid) { this.targetSid = targetSid; }
}
