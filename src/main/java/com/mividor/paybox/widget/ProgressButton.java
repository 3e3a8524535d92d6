/*
 * A Button that draws a translucent fill behind its text, as wide as progress / max of the button.
 * setProgress clamps the value, redraws, and uses the finished flag so the listener fires once
 * each time max is reached. The flag resets as soon as progress drops below max.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度的按钮
 * <p>
 * setProgress fills the button from the left in proportion to progress / max; reaching max calls
 * the OnFinishListener once.
 */
public class ProgressButton extends Button {

	private int progress;
	private int max = 100;
	/**
	 * True after the listener was told about reaching max; cleared when progress goes back below
	 * max.
	 */
	private boolean finished;
	private Paint progressPaint;
	private OnFinishListener onFinishListener;

	public ProgressButton(Context context) {
		super(context);
		init();
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(Color.argb(0x66, 0xFF, 0x8A, 0x00));
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public void setMax(int max) {
		// Zero or negative values are ignored, which keeps the division in onDraw valid.
		if (max > 0) {
			this.max = max;
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，达到最大值时通知完成
	 */
	public void setProgress(int progress) {
		// Clamped to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
		if (this.progress < max) {
			finished = false;
		} else if (!finished) {
			finished = true;
			if (onFinishListener != null) {
				onFinishListener.onFinish();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill is drawn only strictly between 0 and max, so a full or empty button shows no
		// fill.
		if (progress > 0 && progress < max) {
			// Float division keeps fractions: width 300, progress 25, max 100 gives a right edge
			// at 75.
			float right = getWidth() * progress / (float) max;
			canvas.drawRect(0, 0, right, getHeight(), progressPaint);
		}
		// The fill is drawn before super.onDraw so the text lands on top of it.
		super.onDraw(canvas);
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
