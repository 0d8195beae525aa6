// Stand-in for the QQ microblog SDK's OAuth bean.
package com.tencent.weibo.beans;

public class OAuth {
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;

	/**
	 * The consumer key, secret and callback are thrown away, whereas the SDK's OAuth keeps them to
	 * sign requests.
	 */
	public OAuth(String consumerKey, String consumerSecret, String callbackUrl) {
	}

	public int getStatus() {
		return 0;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}
}
