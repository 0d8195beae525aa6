// Stand-in for the Sina microblog SDK's User.
package weibo4android;

public class User {
	private String name;
	private int friendsCount;

	User(String name, int friendsCount) {
		this.name = name;
		this.friendsCount = friendsCount;
	}

	public String getName() {
		return name;
	}

	public int getFriendsCount() {
		return friendsCount;
	}
}
