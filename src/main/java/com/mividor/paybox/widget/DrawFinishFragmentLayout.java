/*
 * A FrameLayout that reports each of its own draw passes to an optional ViewClickListener, passing
 * itself, so other code can act once the layout has actually been drawn.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mividor.paybox.activity.listener.ViewClickListener;

public class DrawFinishFragmentLayout extends FrameLayout {

    private ViewClickListener listener;

    public ViewClickListener getListener() {
        return listener;
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public DrawFinishFragmentLayout(Context context) {
        super(context);
    }

    public DrawFinishFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawFinishFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs on every redraw, not once, so the listener may be called many times; it
        // fires only after super.onDraw has painted this view.
        if(listener != null){
            listener.onViewClick(this);
        }
    }
}
