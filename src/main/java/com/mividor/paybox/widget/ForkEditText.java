/*
 * An EditText that shows its input state through a left compound icon and its background: a normal
 * icon with the default background, an "invalid" icon once the field loses focus while holding
 * text, and an error icon with an error background, optionally with a right-hand fork drawable.
 * Every constructor registers the view as its own TextWatcher and focus listener, so any text
 * change first resets the normal look and focus loss re-evaluates it. A release over the right
 * drawable clears the text, and optional listeners hear focus changes, finished edits and every
 * draw pass.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.listener.ViewClickListener;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.Validator;

/**
 * 文本框实现语义化
 */

public class ForkEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private InputListener inputListener;
    private FocusListener focusListener;
    /**
     * A resource id of 0 means no icon for that state; the matching apply method then does
     * nothing.
     */
    private int normalIconResId = 0;
    private int invalidIconResId = 0;
    private int errorIconResId = 0;
    private ViewClickListener drawListener;
    private Drawable forkDrawable;
    /**
     * Converted from dp to pixels once per instance; icons are bounded to 32dp squares and the
     * fork to an 18dp square.
     */
    private int iconSize = AppUtils.dpToPx(32);
    private int forkSize = AppUtils.dpToPx(18);

    public ForkEditText(Context context) {
        super(context);
        // Registering itself here is what makes beforeTextChanged and onFocusChange below run; the
        // other two constructors do the same.
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    public ForkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    public ForkEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    public void applyNormalIcon() {
        if (normalIconResId != 0) {
            Drawable normalDrawable = getContext().getResources().getDrawable(normalIconResId);
            // setCompoundDrawables draws the drawable with the bounds it already has, so they are
            // set first; the call also replaces all four slots, which removes any fork shown on
            // the right.
            normalDrawable.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(normalDrawable, null, null, null);
            applyDefaultBackground();
        }
    }

    public void setNormalIconResId(int normalIconResId) {
        this.normalIconResId = normalIconResId;
    }

    public void setIcons(int normalIconResId, int errorIconResId, int invalidIconResId) {
        this.normalIconResId = normalIconResId;
        this.errorIconResId = errorIconResId;
        this.invalidIconResId = invalidIconResId;
        // Stores all three ids and shows the normal icon at once; setIconsAndListener below does
        // the same and also sets the input listener.
        this.applyNormalIcon();
    }

    public void setIconsAndListener(int normalIconResId, int errorIconResId, int invalidIconResId, InputListener listener) {
        this.normalIconResId = normalIconResId;
        this.errorIconResId = errorIconResId;
        this.invalidIconResId = invalidIconResId;
        this.inputListener = listener;
        this.applyNormalIcon();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss changes the icon or reaches the input listener, while the focus listener
        // below hears both gaining and losing focus. For an empty field the icon is left as it
        // was.
        if (!hasFocus) {
            if (!Validator.isEmpty(this.getText().toString())) {
                this.applyInvalidIcon();
            }
            if (inputListener != null) {
                inputListener.onFocusChanged(this, hasFocus);
            }
        }
        if (focusListener != null) {
            focusListener.onFocusChanged2(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, including setText calls made by this class, so an invalid or
        // error look is replaced by the normal one as soon as the text changes, provided a normal
        // icon id is set.
        this.applyNormalIcon();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(inputListener != null){
            inputListener.onTextChanged2(this);
        }
    }

    public void applyInvalidIcon() {
        if (invalidIconResId != 0) {
            Drawable invalidDrawable = getContext().getResources().getDrawable(invalidIconResId);
            invalidDrawable.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(invalidDrawable, null, null, null);
            applyDefaultBackground();
        }
    }

    public void setInvalidIconResId(int invalidIconResId) {
        this.invalidIconResId = invalidIconResId;
    }

    public void applyErrorIcon() {
        if (errorIconResId != 0) {
            Drawable errorDrawable = getContext().getResources().getDrawable(errorIconResId);
            errorDrawable.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(errorDrawable, null, null, null);
            // Unlike the other apply methods this switches to the error background instead of
            // restoring the default one.
            setBackgroundResource(R.drawable.edit_error_bg);
        }
    }

    public void setErrorIconResId(int errorIconResId) {
        this.errorIconResId = errorIconResId;
    }

    public void showErrorState() {
        // Does nothing unless an error icon id is set; the fork goes in the right slot, which
        // onTouchEvent treats as the clear button.
        if (errorIconResId != 0) {
            setBackgroundResource(R.drawable.edit_error_bg);
            forkDrawable = getContext().getResources().getDrawable(R.drawable.fork);
            forkDrawable.setBounds(0, 0, forkSize, forkSize);

            Drawable errorDrawable = getContext().getResources().getDrawable(errorIconResId);
            errorDrawable.setBounds(0, 0, iconSize, iconSize);
            setCompoundDrawables(errorDrawable, null, forkDrawable, null);
        }
    }

    public void applyDefaultBackground() {
        setBackgroundResource(R.drawable.password_verify_bg);
    }

    public void setDrawListener(ViewClickListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public FocusListener getFocusListener() {
        return focusListener;
    }

    public void setInputListener(InputListener inputListener){
        this.inputListener = inputListener;
    }
    public void checkInputValidity(){
        // Same check as on focus loss, but no listener is notified.
        if (!Validator.isEmpty(this.getText().toString())) {
            applyInvalidIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // touch released on the right compound drawable clears the text
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));

                // With no right drawable the total right padding equals the plain right padding,
                // so the range is empty and nothing clears. Example: width 300, right padding 8,
                // fork 18 and drawable padding 4 give a total of 30, so a release at x between 270
                // and 292 clears. setText("") also triggers beforeTextChanged, which restores the
                // normal icon.
                if (isInnerWidth) {
                    this.setText("");
                    applyDefaultBackground();
                }
                break;
        }
        // The event still reaches EditText, so cursor placement and focus work as usual after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Called after every draw pass, so this listener may fire many times rather than once.
        if(drawListener != null){
            drawListener.onViewClick(this);
        }
    }

    public ViewClickListener getDrawListener() {
        return drawListener;
    }

    public interface FocusListener {
        void onFocusChanged2(View view, boolean isFocused);
    }

    public interface InputListener{
        void onFocusChanged(View view, boolean isFocused);
        void onTextChanged2(EditText view);
    }
}
