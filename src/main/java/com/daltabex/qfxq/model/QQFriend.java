/*
 * Holds one friend entry as two strings, name and nick, and each is null until set.
 */
package com.daltabex.qfxq.model;

public class QQFriend {
    private String name;

    private String nick;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
