/*
 * An EditText that registers itself as its own TextWatcher in each constructor and passes
 * afterTextChanged and focus changes to one optional listener. clearDrawable also marks whether
 * the clear icon is shown: showClearIcon sets it as the right compound drawable, hideClearIcon
 * clears both, and onTouchEvent looks for a clear tap only while it is non-null.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框
 * <p>
 * Tells its EditTextListener after every text change and on focus changes; the listener decides
 * when to show the clear icon (showClearIcon) on the right. Lifting a touch on that icon empties
 * the field.
 */
public class NormalEditText extends EditText implements TextWatcher {

	private EditTextListener editTextListener;
	/**
	 * Non-null only between showClearIcon and hideClearIcon; the clear tap depends on it.
	 */
	private Drawable clearDrawable;

	public NormalEditText(Context context) {
		super(context);
		// Each constructor registers the watcher, so text changes reach afterTextChanged however
		// the view is created.
		addTextChangedListener(this);
	}

	public NormalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public NormalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addTextChangedListener(this);
	}

	public void setEditTextListener(EditTextListener editTextListener) {
		this.editTextListener = editTextListener;
	}

	/**
	 * 在右侧显示清除图标
	 */
	public void showClearIcon(int resId) {
		clearDrawable = getContext().getResources().getDrawable(resId);
		// 18 dp in pixels, rounded: density 2 gives 36.
		int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5F);
		// setCompoundDrawables draws a drawable at its own bounds, so they must be set first or
		// the icon has no size.
		clearDrawable.setBounds(0, 0, size, size);
		Drawable[] drawables = getCompoundDrawables();
		// Only the right drawable is replaced; left, top and bottom are kept.
		setCompoundDrawables(drawables[0], drawables[1], clearDrawable, drawables[3]);
	}

	/**
	 * 隐藏清除图标
	 */
	public void hideClearIcon() {
		clearDrawable = null;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (editTextListener != null) {
			// Called after super, so the view's focus state is already up to date when the
			// listener runs.
			editTextListener.onEditFocusChange(this, focused);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
			// touch released on the right compound drawable clears the text
			boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			// The icon zone is the strip between the start of the right compound padding and the
			// plain right padding; only x is tested, so any height counts.
			if (onIcon) {
				// Clearing triggers afterTextChanged, so the listener learns the field is empty
				// and can hide the icon.
				setText("");
			}
		}
		// The event still reaches EditText, so cursor and focus handling happen as usual.
		return super.onTouchEvent(event);
	}

	/**
	 * Only afterTextChanged matters here; the other two watcher callbacks do nothing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editTextListener != null) {
			editTextListener.onEditTextChange(this);
		}
	}

	public interface EditTextListener {
		/** 文字变化后 */
		void onEditTextChange(EditText editText);

		/** 焦点变化 */
		void onEditFocusChange(View view, boolean hasFocus);
	}
}
