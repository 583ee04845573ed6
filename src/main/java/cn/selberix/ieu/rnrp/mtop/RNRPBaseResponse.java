/*
 * Base of every response: the server's code and message, plus a fail flag that stays false unless
 * the parsed data sets it.
 */
package cn.selberix.ieu.rnrp.mtop;

/** The server's answer: its code and message, and whether it failed. */
public class RNRPBaseResponse {
    private String code;
    private String msg;
    private boolean fail;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public boolean isFail() { return fail; }
}
