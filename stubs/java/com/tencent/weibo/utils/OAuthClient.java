// Stand-in for the QQ microblog SDK's OAuthClient: tokens made locally, account and follows from a small table, no network.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.Account;
import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	private static final String[] NAMES = { "qq_xiaohong", "qq_ajie", "qq_meimei" };
	/** Each account's follows as name, nick pairs. */
	public static final String[][] IDOLS = {
			{ "qq_ajie", "Ajie", "tom88", "Tom", "lucy_w", "Lucy" },
			{ "qq_xiaohong", "Xiaohong", "dongdong", "Dong", "feifei", "Fei", "jack2", "Jack" },
			{ "qq_ajie", "Ajie", "ningning", "Ning" } };
	private static int requests;

	public OAuth requestToken(OAuth oauth) {
		oauth.setOauth_token("qq-request-" + (++requests));
		return oauth;
	}

	/** The verifier (PIN) is taken as it comes; the access token is made from it. */
	public OAuth accessToken(OAuth oauth) {
		oauth.setOauth_token("qq-" + oauth.getOauth_verifier());
		oauth.setOauth_token_secret("qq-secret-" + oauth.getOauth_verifier());
		return oauth;
	}

	public Account getAccount(OAuth oauth) {
		int i = account(oauth.getOauth_token());
		return new Account(NAMES[i], String.valueOf(IDOLS[i].length / 2));
	}

	/** The account name that the access token belongs to. */
	public static String accountName(String accessToken) {
		return NAMES[account(accessToken)];
	}

	public static int account(String accessToken) {
		// Any token, even one never issued, hashes onto one of the three names, while the real
		// service rejects unknown tokens.
		return (accessToken.hashCode() & 0x7fffffff) % NAMES.length;
	}
}
