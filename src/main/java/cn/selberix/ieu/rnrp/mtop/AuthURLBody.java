/*
 * Holds the data of the auth-URL lookup response, a page URL and a uid, which callers can only
 * read through the getters.
 */
package cn.selberix.ieu.rnrp.mtop;

/** The verification page's URL and the user it is for. */
public class AuthURLBody {
    private String authUrl;
    private String uid;

    public String getAuthUrl() { return authUrl; }
    public String getUid() { return uid; }
}
