/*
 * Request body for the auth-URL lookup. It extends the verify-token request, so it sends that
 * request's targetSid and croStrategy along with the base fields, and it adds the scene, the game
 * id and the window feature.
 */
package cn.selberix.ieu.rnrp.mtop;

/** mtop.ieu.member.account.realname.update.authurl.find */
public class MtopIeuMemberAccountRealnameUpdateAuthurlFindRequest extends MtopIeuMemberAccountRealpersonVerifytokenGetRequest {
    private String scene;
    private long gameId;
    private int windowFeature;

    public String getScene() { return scene; }
    public void setScene(String scene) { this.scene = scene; }
    public long getGameId() { return gameId; }
    public void setGameId(long gameId) { this.gameId = gameId; }
    public int getWindowFeature() { return windowFeature; }
    public void setWindowFeature(int windowFeature) { this.windowFeature = windowFeature; }
}
