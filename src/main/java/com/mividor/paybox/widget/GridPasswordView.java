/*
 * A PIN-style entry row of passwordLength cells in which only the first cell, an
 * ImeDelBugFixedEditText, is wired to keyboard input; the other cells are TextViews separated by
 * divider views. The digits array holds the password: the text watcher moves each newly typed
 * character into the first empty slot and its cell, then resets the input cell to its single first
 * digit, while the delete listener clears the last filled slot. getPassword joins the filled
 * slots, and the PasswordChangeListener hears every change plus onInputFinish once all slots are
 * full. Attributes must be read before inflating, because reading them sizes both arrays.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.torrenia.ddp.res.StyleableAttrs;
import com.mividor.paybox.util2.AppUtils;

/**
 * 输入密码的自定义控件
 */
@SuppressWarnings("deprecation")
public class GridPasswordView extends LinearLayout implements PasswordView {
	private static final int DEFAULT_PASSWORD_LENGTH = 6;
	private static final int DEFAULT_TEXT_SIZE = 16;
	private static final String MASK = "•";
	private static final int DEFAULT_LINE_COLOR = 0xAA888888;
	private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
	private String[] digits;
	private TextView[] textViews;
	private int textSize = DEFAULT_TEXT_SIZE;
	private ColorStateList textColor;
	private int dividerWidth;
	private int borderColor;
	private int fillColor;
	private Drawable dividerDrawable;
	private Drawable borderBackground;
	private int passwordLength;
	//密码
	private String password;
	private String maskString;
	private int inputType;
	private PasswordTransformationMethod transformationMethod;
	private PasswordChangeListener passwordChangeListener;
	private ImeDelBugFixedEditText inputView;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridPasswordView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		setupView(context);
	}

	@Override
	public String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] != null) {
				sb.append(digits[i]);
			}
		}
		return sb.toString();
	}

	private void setupView(Context context) {
		super.setBackgroundDrawable(borderBackground);
		setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		setOrientation(HORIZONTAL);
		transformationMethod = new MaskTransformation(maskString);
		inflateViews(context);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				StyleableAttrs.GRID_PASSWORD_VIEW, defStyle, 0);
		// Attribute indices follow StyleableAttrs.GRID_PASSWORD_VIEW: 0 text colour, 1 text size,
		// 2 line colour and divider drawable, 3 fill colour, 4 divider width, 5 length, 6 mask, 7
		// input type.
		textColor = ta.getColorStateList(0);
		if (textColor == null) {
			textColor = ColorStateList.valueOf(getResources().getColor(
					android.R.color.primary_text_light));
		}
		int textSizeInSp = ta.getDimensionPixelSize(1, -1);
		if (textSizeInSp != -1) {
			// The size arrives in pixels but TextView.setTextSize(float) takes sp, so it is
			// converted back; without the attribute the default of 16 sp is kept.
			textSize = AppUtils.pxToSp(context, textSizeInSp);
		}

		dividerWidth = (int) ta.getDimension(4, AppUtils.dpToPx(getContext(), 1));

		borderColor = ta.getColor(2, DEFAULT_LINE_COLOR);
		fillColor = ta.getColor(3, DEFAULT_TEXT_COLOR);

		dividerDrawable = ta.getDrawable(2);
		if (dividerDrawable == null) {
			dividerDrawable = new ColorDrawable(borderColor);
		}
		// Built only after the fill colour, border colour and divider width are read, since the
		// drawable uses all three.
		borderBackground = createBorderDrawable();

		passwordLength = ta.getInt(5, DEFAULT_PASSWORD_LENGTH);
		maskString = ta.getString(6);
		if (TextUtils.isEmpty(maskString)) {
			maskString = MASK;
		}
		inputType = ta.getInt(7, 0);
		ta.recycle();
		// Both arrays get one entry per cell, six by default; inflateViews fills textViews and
		// every later method indexes into them.
		digits = new String[passwordLength];
		textViews = new TextView[passwordLength];
	}

	private void styleTextView(TextView textView) {
		if (textColor != null) {
			textView.setTextColor(textColor);
		}
		textView.setTextSize(textSize);
		// numeric password by default
		int systemInputType = 18;
		// Attribute values 1 to 3 select text, visible text and web password types; any other
		// value keeps 18, which is TYPE_CLASS_NUMBER (2) plus TYPE_NUMBER_VARIATION_PASSWORD (16).
		switch (inputType) {
		case 1:
			// text password
			systemInputType = 129;
			break;
		case 2:
			// visible text password
			systemInputType = 145;
			break;
		case 3:
			// web password
			systemInputType = 225;
			break;
		}
		textView.setInputType(systemInputType);
		// The shared mask transformation hides each character; setPasswordVisible swaps it for
		// null to reveal them.
		textView.setTransformationMethod(transformationMethod);
	}

	private void inflateViews(Context context) {
		LayoutInflater layoutInflater= LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.gridpasswordview, this);
		// The input cell comes from the inflated layout and is the only view given the text
		// watcher and delete listener.
		inputView = (ImeDelBugFixedEditText) findViewById(R.id.inputView);
		inputView.setMaxEms(passwordLength);
		inputView.addTextChangedListener(textWatcher);
		inputView.setDeleteListener(deleteListener);
		styleTextView(inputView);

		// 第一个textView需要特殊处理
		textViews[0] = inputView;

		// Starts at 1 because cell 0 is the input view; a length of 6 adds five divider and
		// TextView pairs. Width 0 with weight 1 makes these cells share the remaining width
		// equally.
		for (int i = 1; i < passwordLength; i++) {
			View divider = layoutInflater.inflate(R.layout.gridpasswordview_divider, null);
			LayoutParams params = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
			divider.setBackgroundDrawable(dividerDrawable);
			addView(divider, params);
			TextView textView = (TextView)layoutInflater.inflate(R.layout.gridpasswordview_textview, null);
			styleTextView(textView);
			addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			textViews[i] = textView;
		}

		// A tap anywhere on the row focuses the input cell and opens the keyboard.
		setOnClickListener(clickListener);
	}

	private void showError(String message) {
		inputView.setError(message);

	}

	private GradientDrawable createBorderDrawable() {
		GradientDrawable border = new GradientDrawable();
		border.setColor(fillColor);
		border.setStroke(dividerWidth, borderColor);
		return border;
	}

	private void showKeyboard() {
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}

	private void notifyPasswordChanged() {
		if (passwordChangeListener != null) {
			String password = getPassword();
			passwordChangeListener.onPasswordChanged(password);
			// onInputFinish follows onPasswordChanged only when the joined length reaches
			// passwordLength, for example on the sixth digit of six.
			if (password.length() == passwordLength) {
				passwordChangeListener.onInputFinish(password);
			}
		}
	}

	private boolean isPasswordVisible(){
		// A null transformation method means characters are shown in clear, matching what
		// setPasswordVisible sets.
		return textViews[0].getTransformationMethod() == null;
	}

	@Override
	public void setOnPasswordListener(PasswordChangeListener listener) {
		this.passwordChangeListener = listener;
	}

	public  void setCompleteListener(final DoneListener doneListener){
		// Uses cell 5 and six cells directly, so it needs passwordLength of at least 6, and each
		// call adds another watcher. When cell 5 holds exactly one character, the password field
		// is rebuilt from the trimmed text of cells 0 to 5 before onDone is called.
		textViews[5].addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()==1) {
					password="";
					for (int i=0;i<6;i++){
						password = password+textViews[i].getText().toString().trim();
					}
					doneListener.onDone();
				}
			}
		});
	}
	
	@Override
	public void setInputType(InputType inputType) {
		// TextView.setInputType can replace a view's transformation method, so the current
		// visibility is captured first and reapplied after the loop to restore either the mask or
		// plain display.
		boolean showPassword = isPasswordVisible();
		// numeric password by default
		int systemInputType = 18;
		switch (inputType) {
		case TEXT:
			systemInputType = 129;
			break;
		case TEXTVISIBLE:
			systemInputType = 145;
			break;
		case TEXTWEB:
			systemInputType = 225;
			break;
		}
		for (TextView textView : textViews) {
			textView.setInputType(systemInputType);
		}
		setPasswordVisible(showPassword);
	}



	@Override
	public void setPassword(String password){
		// Existing digits are cleared first; then one character goes into each cell and extra
		// characters are dropped, e.g. "1234567" on six cells keeps "123456". Setting the input
		// cell's text passes through the text watcher, so the listener is notified while only the
		// first digit is in place.
		clear();
		if (!TextUtils.isEmpty(password)) {
			char[] chars = password.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (i < digits.length) {
					digits[i] = chars[i] + "";
					textViews[i].setText(digits[i]);
				}
			}
		}
	}

	@Override
	public void setPasswordVisible(boolean visible) {
		for (TextView textView : textViews) {
			textView.setTransformationMethod(visible ? null : transformationMethod);
			// Changing the transformation can move the cursor, so any EditText cell gets its
			// selection put back at the end of its text.
			if(textView instanceof EditText){
				((EditText) textView).setSelection(((EditText) textView).getText().length());
			}
		}
	}
	public int getPasswordLength(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] != null) {
				sb.append(digits[i]);
			}
		}
		// Counts the filled slots, the same as getPassword().length(), not the configured cell
		// count.
		return sb.toString().length();
	}

	@Override
	public void clear() {
		for (int i = 0; i < digits.length; i++) {
			digits[i] = null;
			// Clearing the input cell reaches the text watcher with empty text, which it ignores,
			// so no listener is notified here.
			textViews[i].setText(null);
		}
	}

	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	}

	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showKeyboard();
		}
	};


	private ImeDelBugFixedEditText.OnDeleteListener deleteListener = new ImeDelBugFixedEditText.OnDeleteListener() {
		@Override
		public void onDelete() {
			// Scans from the last slot back, blanking empty cells on the way, and clears only the
			// first filled slot it meets. Example: ["1","2",null,null,null,null] clears slot 1 and
			// leaves "1". Slot 0 is cleared by setting the input cell's text, because
			// ImeDelBugFixedEditText consumes the delete key while this listener is set.
			for (int i = digits.length - 1; i >= 0; i--) {
				if (digits[i] != null) {
					digits[i] = null;
					textViews[i].setText(null);
					notifyPasswordChanged();
					break;
				} else {
					textViews[i].setText(null);
				}
			}
		}
	};

	@Deprecated
	private View.OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				deleteListener.onDelete();
				handled = true;
			}
			return handled;
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s != null) {
				String str = s.toString();
				// One character means the input cell holds only the first digit; two mean a new
				// character was typed after it. Longer text, such as a paste, is ignored.
				if (str.length() == 1) {
					digits[0] = str;
					notifyPasswordChanged();
				} else if (str.length() == 2) {
					// Example: digits ["1",null,...] and text "12" put "2" into slot 1 and its
					// cell; if every slot is already full the character is dropped.
					str = str.substring(1);
					for (int i = 0; i < digits.length; i++) {
						if (digits[i] == null) {
							digits[i] = str;
							textViews[i].setText(digits[i]);
							notifyPasswordChanged();
							break;
						}
					}

					// The watcher is detached while resetting the text to the first digit,
					// otherwise setText would re-enter this method; the cursor goes after that
					// digit so the next key again yields two characters.
					inputView.removeTextChangedListener(this);
					inputView.setText(digits[0]);
					inputView.setSelection(1);
					inputView.addTextChangedListener(this);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * onPasswordChanged gets every change to the joined digits; onInputFinish gets only the
	 * complete password.
	 */
	public interface PasswordChangeListener {
		public void onPasswordChanged(String password);
		public void onInputFinish(String password);
	}

	// the background is fixed to the border drawable set in setupView
	@Override
	public void setBackground(Drawable background) {

	}

	/**
	 * Like setBackground above, these overrides ignore every background change; setupView calls
	 * super.setBackgroundDrawable to apply the border.
	 */
	@Override
	public void setBackgroundDrawable(Drawable d) {

	}

	@Override
	public void setBackgroundResource(int resid) {

	}

	@Override
	public void setBackgroundColor(int color) {

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Swaps in the saved array, then rebuilds the cells: getPassword is evaluated from it
			// before setPassword clears it. The watcher is detached meanwhile so restoring does
			// not reach the listener.
			String[] strings = bundle.getStringArray("passwordArr");
			digits = strings;
			Parcelable superState = bundle.getParcelable("instanceState");
			inputView.removeTextChangedListener(textWatcher);
			setPassword(getPassword());
			inputView.addTextChangedListener(textWatcher);
			state = superState;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// These two key names must match the ones read back in onRestoreInstanceState.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putStringArray("passwordArr", digits);
		return bundle;
	}

}
