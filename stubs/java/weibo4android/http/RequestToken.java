// Stand-in for the Sina microblog SDK's RequestToken: its authorization URL is the callback page with a PIN made from the token.
package weibo4android.http;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class RequestToken {
	private Weibo weibo;
	private String token;
	private String callbackUrl;

	public RequestToken(Weibo weibo, String token, String callbackUrl) {
		this.weibo = weibo;
		this.token = token;
		this.callbackUrl = callbackUrl;
	}

	public String getAuthorizationURL() {
		String pin = String.format("%06d",
				(token.hashCode() & 0x7fffffff) % 1000000);
		return callbackUrl + "?oauth_token=" + token + "&oauth_verifier="
				+ pin;
	}

	/**
	 * Unlike the SDK, nothing is exchanged with a server: both tokens come from the PIN alone.
	 */
	public AccessToken getAccessToken(String pin) throws WeiboException {
		AccessToken accessToken = new AccessToken("sina-" + pin,
				"sina-secret-" + pin);
		weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
		return accessToken;
	}
}
