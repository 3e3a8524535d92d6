/*
 * The input modes a PasswordView can be switched to through setInputType.
 */
package com.mividor.paybox.widget;

/**
 * 输入类型
 */
public enum InputType {
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
