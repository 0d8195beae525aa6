// Stand-in for the Sina microblog SDK's AccessToken.
package weibo4android.http;

public class AccessToken {
	private String token;
	private String tokenSecret;

	AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
