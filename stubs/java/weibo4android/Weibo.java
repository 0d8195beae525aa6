// Stand-in for the Sina microblog SDK's Weibo client: tokens made locally, account and follows from a small table, no network.
package weibo4android;

import java.util.ArrayList;
import java.util.List;

import weibo4android.http.RequestToken;

public class Weibo {
	private static final String[] NAMES = { "sina_xiaoming", "sina_lili", "sina_dawei" };
	private static final String[][] FRIENDS = {
			{ "sina_lili", "zhang_san", "li_si", "wang_wu" },
			{ "sina_xiaoming", "chen_jing", "liu_yang" },
			{ "sina_lili", "zhao_lei", "sun_mei", "zhou_qi", "wu_hao" } };
	private static int requests;

	private String token;

	/**
	 * The secret is ignored; the SDK signs its requests with both token and secret.
	 */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	public RequestToken getOAuthRequestToken(String callbackUrl)
			throws WeiboException {
		return new RequestToken(this, "sina-request-" + (++requests),
				callbackUrl);
	}

	/**
	 * Ends no session, unlike the SDK; it returns the token's account from the table.
	 */
	public User endSession() throws WeiboException {
		int i = account(token);
		return new User(NAMES[i], FRIENDS[i].length);
	}

	public List<User> getFriendsStatuses(Paging paging) throws WeiboException {
		String[] friends = FRIENDS[account(token)];
		List<User> users = new ArrayList<User>();
		for (int i = (paging.page - 1) * paging.count; i < friends.length
				&& i < paging.page * paging.count; i++) {
			users.add(new User(friends[i], 0));
		}
		return users;
	}

	/** The account name that the access token belongs to. */
	public static String accountName(String accessToken) {
		return NAMES[account(accessToken)];
	}

	private static int account(String accessToken) {
		return (accessToken.hashCode() & 0x7fffffff) % NAMES.length;
	}
}
