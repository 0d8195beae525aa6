package com.daltabex.qfxq.widget;

/**
 * 滚动项目的适配器
 */
public interface WheelAdapter {
	
	/**
	 * 获取项目总数
	 * @return 项目总数
	 */
	public int getItemsCount();
	
	/**
	 * 获取项目
	 * @param index 索引号
	 * @return 项目
	 */
	public String getItem(int index);
	
	/**
	 * 获取项目的最大长度
	 * @return 最长项目
	 */
	public int getMaximumLength();
}
