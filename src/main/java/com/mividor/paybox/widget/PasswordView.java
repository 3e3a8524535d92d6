package com.mividor.paybox.widget;

/**
 * 密码视图
 */
interface PasswordView {

	/***
	 * 获取密码
	 */
	public String getPassword();

	/***
	 * 密码改变监听器
	 */
	public void setOnPasswordListener(GridPasswordView.PasswordChangeListener changeListener);

	/***
	 * 设置密码类型
	 */
	public void setInputType(InputType inputType);

	/***
	 * 设置密码内容
	 */
	public void setPassword(String pass);

	/***
	 * 设置密码可见
	 */
	public void setPasswordVisible(boolean v);

	/***
	 * 清空密码
	 */
	public void clear();

	/***
	 * 隐藏键盘
	 */
	public void hideKeyboard();

}
