/*
 * An EditText that wraps its InputConnection so a backspace from the soft keyboard reaches an
 * OnDeleteListener, whether the keyboard sends a DEL key event or deletes one character through
 * deleteSurroundingText. While a listener is set, the delete is consumed and the editor text is
 * left for the listener to change.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {


	private OnDeleteListener deleteListener;
	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}
	public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImeDelBugFixedEditText(Context context, AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public void setDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}


	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Every connection the keyboard opens is wrapped; mutable true allows the wrapped target
		// to be replaced later.
		return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
	}
	
	private class DeleteInputConnection extends InputConnectionWrapper{

		public DeleteInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}
		
		// some IMEs delete via deleteSurroundingText instead of a DEL key event
		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Only a single-character delete before the cursor becomes a DEL down and up pair,
			// both passed through sendKeyEvent below; other deletes go to the wrapped connection
			// unchanged.
			if(beforeLength == 1 && afterLength == 0){
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
						sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
		
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only the key-down of DEL is intercepted; returning true skips the wrapped
			// connection, so the text is untouched. With no listener set, and for the key-up, the
			// event goes through normally.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL){
				if(deleteListener != null){
					deleteListener.onDelete();
					return true;
				}
			}
			return super.sendKeyEvent(event);
		}
		
	}

	public interface OnDeleteListener{
		void onDelete();
	}
}
