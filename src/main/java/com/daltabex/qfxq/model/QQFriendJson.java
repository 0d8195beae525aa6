/*
 * Wraps a single QQFriendData under the field data, which is null until set.
 */
package com.daltabex.qfxq.model;

public class QQFriendJson {
    private QQFriendData data;

    public QQFriendData getData() {
        return data;
    }

    public void setData(QQFriendData data) {
        this.data = data;
    }
}
