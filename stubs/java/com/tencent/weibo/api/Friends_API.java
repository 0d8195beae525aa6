// Stand-in for the QQ microblog SDK's Friends_API: the follow list from OAuthClient's table as the API's JSON.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

public class Friends_API {
	/** One page of follows; hasnext is 0 when another page follows, else 1. */
	public String idollist_s(OAuth oauth, String format, String reqnum,
			String startindex) {
		String[] idols = OAuthClient.IDOLS[OAuthClient.account(oauth
				.getOauth_token())];
		int start = Integer.parseInt(startindex);
		int end = Math.min(idols.length / 2, start + Integer.parseInt(reqnum));
		StringBuilder info = new StringBuilder();
		for (int i = start; i < end; i++) {
			info.append(i > start ? "," : "").append("{\"name\":\"")
					.append(idols[2 * i]).append("\",\"nick\":\"")
					.append(idols[2 * i + 1]).append("\"}");
		}
		// The format argument is ignored and JSON always comes back, though the API can also
		// answer in XML.
		return "{\"data\":{\"hasnext\":" + (end < idols.length / 2 ? 0 : 1)
				+ ",\"info\":[" + info + "],\"timestamp\":"
				+ System.currentTimeMillis() / 1000 + "}}";
	}
}
