/*
 * A bottom-anchored numeric keypad popup whose digit labels are shuffled on every show. show
 * clears the target EditText, shuffles digitOrder, relabels the ten digit buttons and displays the
 * popup. A digit click parses the button's label into a key code, and sendKey feeds that to the
 * target. The popup closes once the text reaches six characters. show must run before any key is
 * pressed, because it sets the target that sendKey writes to.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torrenia.ddp.R;

import java.security.SecureRandom;

public class KeyboardPopup extends PopupWindow implements View.OnClickListener{

	private View contentView;
	private View anchorView;
	private int gravity;
	private Button keyButton1,keyButton2,keyButton3;
	private EditText targetInput;
	private LinearLayout keyboardLayout;

	public KeyboardPopup(View anchorView, Activity activity) {
		super(activity);
		this.anchorView = anchorView;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.keyborad_popup, null);
		keyboardLayout = (LinearLayout)contentView.findViewById(R.id.keyboard);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Y is relative to contentView, so a touch released above pop_layout's top offset,
				// in the dimmed area, dismisses the popup. All touches here are consumed.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	private void sendKey(int keyNum){
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyNum);
		if(targetInput != null){
			targetInput.onKeyDown(keyNum, event);
			// Six characters is the point where entry is treated as complete and the keypad closes
			// itself.
			if(targetInput.getText().toString().length() == 6){
				this.dismiss();
			}
		}
	}

	public void bindKeys(){
		// Button ids stay fixed while their labels come from digitOrder: the "one" button shows
		// digitOrder[0], and the "zero" button shows digitOrder[9].
		bindDigitKey(contentView.findViewById(R.id.one), 0);
		bindDigitKey(contentView.findViewById(R.id.two), 1);
		bindDigitKey(contentView.findViewById(R.id.three), 2);
		bindDigitKey(contentView.findViewById(R.id.four), 3);
		bindDigitKey(contentView.findViewById(R.id.five), 4);
		bindDigitKey(contentView.findViewById(R.id.six), 5);
		bindDigitKey(contentView.findViewById(R.id.seven), 6);
		bindDigitKey(contentView.findViewById(R.id.eight), 7);
		bindDigitKey(contentView.findViewById(R.id.nine), 8);
		bindDigitKey(contentView.findViewById(R.id.zero), 9);
		bindActionKey(contentView.findViewById(R.id.star));
		bindActionKey(contentView.findViewById(R.id.delete));
	}

	public void show(int gravity, EditText target) {
		targetInput = target;
		targetInput.setText("");
		// digitOrder is reset to 0..9 on each show, so every shuffle starts from the same order.
		for(int i = 0; i < digitOrder.length; i++){
			digitOrder[i] = i;
		}
		// shuffle the digit layout of the keypad
		SecureRandom random = new SecureRandom();
		// Ten random swaps between pairs of positions; an index pair that repeats leaves the order
		// unchanged for that step.
		for(int i = 0; i < digitOrder.length; i++){
			int index1 = random.nextInt(10);
			int index2 = random.nextInt(10);
			int temp = digitOrder[index1];
			digitOrder[index1] = digitOrder[index2];
			digitOrder[index2] = temp;
		}
		bindKeys();
		this.gravity = gravity;
		showAtLocation(anchorView, gravity, 0, 0);
	}

	private int[] digitOrder = new int[10];

	public void bindActionKey(View actionButton){
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.star:
						sendKey(KeyEvent.KEYCODE_STAR);
						break;
					case R.id.delete:
						sendKey(KeyEvent.KEYCODE_DEL);
						break;
				}
			}
		});
	}

	public void bindDigitKey(View button, int index){
		((Button) button).setText(String.valueOf(digitOrder[index]));
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The key code comes from the label the user sees, not from the button id, so the shuffled
		// layout still types the digit that is shown.
		switch (Integer.parseInt(((Button)v).getText().toString())){
			case 1:
				sendKey(KeyEvent.KEYCODE_1);
				break;
			case 2:
				sendKey(KeyEvent.KEYCODE_2);
				break;
			case 3:
				sendKey(KeyEvent.KEYCODE_3);
				break;
			case 4:
				sendKey(KeyEvent.KEYCODE_4);
				break;
			case 5:
				sendKey(KeyEvent.KEYCODE_5);
				break;
			case 6:
				sendKey(KeyEvent.KEYCODE_6);
				break;
			case 7:
				sendKey(KeyEvent.KEYCODE_7);
				break;
			case 8:
				sendKey(KeyEvent.KEYCODE_8);
				break;
			case 9:
				sendKey(KeyEvent.KEYCODE_9);
				break;
			case 0:
				sendKey(KeyEvent.KEYCODE_0);
				break;
		}
	}
}
