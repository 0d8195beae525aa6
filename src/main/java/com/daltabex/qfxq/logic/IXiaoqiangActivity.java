/*
 * Contract for screens that MainService's handler refreshes with a task's id and result.
 */
package com.daltabex.qfxq.logic;

public interface IXiaoqiangActivity {
    void init();

    void refresh(Object... params);
}
