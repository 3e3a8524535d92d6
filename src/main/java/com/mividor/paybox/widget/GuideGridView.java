/*
 * A GridView that hands itself to an optional ViewClickListener after each of its own draw passes;
 * otherwise it is a plain GridView, and its constructors only forward their arguments to the
 * superclass.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

import com.mividor.paybox.activity.listener.ViewClickListener;

public class GuideGridView extends GridView{
    private ViewClickListener listener;

    public ViewClickListener getListener() {
        return listener;
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public GuideGridView(Context context) {
        super(context);
    }

    public GuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once per redraw rather than once in total, and only after the grid has been painted
        // by super.onDraw.
        if(listener != null){
            listener.onViewClick(this);
        }
    }
}
