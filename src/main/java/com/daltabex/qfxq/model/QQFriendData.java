/*
 * Plain holder for hasnext, an info list of QQFriend objects and a timestamp, using only the
 * implicit default constructor.
 */
package com.daltabex.qfxq.model;

import java.util.List;

public class QQFriendData {

    /**
     * All three fields are boxed types and stay null until their setters run.
     */
    private Integer hasnext;

    private List<QQFriend> info;

    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getHasnext() {
        return hasnext;
    }

    public void setHasnext(Integer hasnext) {
        this.hasnext = hasnext;
    }

    public List<QQFriend> getInfo() {
        return info;
    }

    public void setInfo(List<QQFriend> info) {
        this.info = info;
    }
}
