/*
 * Request body for the verify token: the base fields plus the target sid and croStrategy; the
 * auth-URL request reuses these fields by extending this class.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realperson.verifytoken.get */
public class MtopIeuMemberAccountRealpersonVerifytokenGetRequest extends RNRPBaseRequest {
    private String targetSid;
    private long croStrategy;

    public String getTargetSid() { return targetSid; }
    public void setTargetSid(String targetSid) { this.targetSid = targetSid; }
    public long getCroStrategy() { return croStrategy; }
    public void setCroStrategy(long croStrategy) { this.croStrategy = croStrategy; }
}
