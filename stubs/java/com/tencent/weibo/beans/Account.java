// Stand-in for the QQ microblog SDK's Account bean.
package com.tencent.weibo.beans;

public class Account {
	private String name;
	private String idolnum;

	public Account() {
	}

	public Account(String name, String idolnum) {
		this.name = name;
		this.idolnum = idolnum;
	}

	public String getName() {
		return name;
	}

	public String getIdolnum() {
		return idolnum;
	}
}
