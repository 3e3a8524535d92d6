package com.mividor.paybox.widget;

/**
 * 索引变化监听器类
 */
public interface IndexChangeListener 
{
	/**
	 * Callback method to be invoked when current adapter index changed.
	 *
	 * @param newIndex the wheel index
	 */
	void onIndexChanged(int newIndex);
}
