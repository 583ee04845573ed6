package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realperson.verifyresult.get */
public class MtopIeuMemberAccountRealpersonVerifyresultGetResponse extends RNRPBaseResponse {
}
