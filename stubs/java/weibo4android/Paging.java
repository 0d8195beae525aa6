// Stand-in for the Sina microblog SDK's Paging: page (from 1) and count per page.
package weibo4android;

public class Paging {
	int page;
	int count;

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}
}
