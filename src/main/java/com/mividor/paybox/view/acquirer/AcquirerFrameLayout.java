/*
 * A FrameLayout that records its current width and height every time its onDraw runs and writes
 * both to the file log; the getters return 0 until the first such draw.
 */
package com.mividor.paybox.view.acquirer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mividor.paybox.util2.FileLogger;

public class AcquirerFrameLayout extends FrameLayout {

	private String logTag="AcquirerFrameLayout";
	private int layoutWidth;
	private int layoutHeight;
	
	public AcquirerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AcquirerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AcquirerFrameLayout(Context context) {
		super(context);
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public void setLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public void setLayoutHeight(int layoutHeight) {
		this.layoutHeight = layoutHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A ViewGroup's onDraw runs only when it is not set to skip drawing, for example when it
		// has a background. The stored size therefore refreshes only on draws that reach here, and
		// the setters can overwrite it in between.
		setLayoutWidth(getWidth());
		setLayoutHeight(getHeight());
		FileLogger.logWithTag(logTag, "onDraw,Width="+getWidth());
		FileLogger.logWithTag(logTag, "onDraw,Height="+getHeight());
	}
}
