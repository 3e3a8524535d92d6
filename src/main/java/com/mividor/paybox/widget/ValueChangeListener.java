package com.mividor.paybox.widget;

/**
 * 当前值变化监听器类
 */
public interface ValueChangeListener {
	
	/**
	 * Callback method to be invoked when the current value changes
	 * @param newValue the current value
	 */
	void onValueChanged(Object newValue);
}
