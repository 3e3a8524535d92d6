/*
 * A Button that tells an optional ViewClickListener each time it has been drawn, passing itself;
 * apart from that callback it behaves as a plain Button, and its three constructors only forward
 * to the superclass.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.mividor.paybox.activity.listener.ViewClickListener;

public class GuideButton extends Button {

    private ViewClickListener listener;

    public ViewClickListener getListener() {
        return listener;
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public GuideButton(Context context) {
        super(context);
    }

    public GuideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fires after super.onDraw on every redraw, so the callback may run many times.
        if(listener != null){
            listener.onViewClick(this);
        }
    }
}
