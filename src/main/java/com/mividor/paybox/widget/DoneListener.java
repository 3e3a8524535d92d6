package com.mividor.paybox.widget;

/**
 * 完成监听器类
 */
public interface DoneListener{
	/**
	 * Callback method to be invoked when done.
	 */
	void onDone();
}
