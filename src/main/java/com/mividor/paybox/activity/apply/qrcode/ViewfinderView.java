/*
 * Draws the scanner overlay: a mask around a centred square frame, corner marks, and the points a
 * decoder reports. Decoder threads feed points through addPossibleResultPoint, which locks on the
 * view. onDraw swaps the batch out under the same lock, draws it large and the previous batch
 * small and faded, then keeps the new batch as the previous one. getFrame recomputes the frame
 * from the current view size on every call.
 */
package com.mividor.paybox.activity.apply.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框
 * <p>
 * Darkens the preview outside a centred square frame, draws the frame corners and the possible
 * result points the decoder reports (through ViewfinderResultCallback). Points are given in
 * frame coordinates; at most MAX_POINTS are kept, each shown for one redraw after the next batch.
 */
public final class ViewfinderView extends View {

	/**
	 * Once the list grows past this, it is cut back to its newest MAX_POINTS / 2 points.
	 */
	private static final int MAX_POINTS = 20;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.rgb(0xFF, 0x8A, 0x00);
	private static final int POINT_COLOR = 0xC0FFBD21;

	/**
	 * Shared by all drawing. setColor also resets alpha, so the fade set for old points does not
	 * carry into the next pass.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused by every getFrame call, so a returned Rect changes on the next call; a caller that
	 * keeps it must copy it.
	 */
	private final Rect frame = new Rect();
	/**
	 * Guarded by this. onDraw replaces it with a fresh list each pass.
	 */
	private List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>(5);
	/**
	 * The batch drawn by the previous onDraw, redrawn faded. It is null after a pass that found no
	 * new points.
	 */
	private List<ResultPoint> lastPossiblePoints;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解码时发现的可能结果点，线程安全，可在解码线程调用
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// Same lock as onDraw's swap, so a point added from the decode thread lands either in the
		// batch being drawn or in the next one.
		synchronized (this) {
			possiblePoints.add(point);
			int size = possiblePoints.size();
			// Example: at 21 points, subList(0, 11) is cleared and the newest 10 remain.
			if (size > MAX_POINTS) {
				possiblePoints.subList(0, size - MAX_POINTS / 2).clear();
			}
		}
		// postInvalidate may be called off the UI thread, unlike invalidate.
		postInvalidate();
	}

	/** 取景框区域（视图坐标） */
	public Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		// The side is five eighths of the shorter dimension. A 1080x1920 view gives side 675, left
		// 202, top 622.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four strips mask above, left of, right of and below the frame. The side strips reach
		// frame.bottom + 1 to meet the bottom strip.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// frame corners
		paint.setColor(FRAME_COLOR);
		// Arms are a tenth of the frame side and at least 4 px thick. A 675 frame gives arms of 67
		// and thickness max(4, 11) = 11.
		int corner = frame.width() / 10;
		int thick = Math.max(4, corner / 6);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		List<ResultPoint> current;
		List<ResultPoint> last;
		// The batches are taken and replaced under the lock, and drawing happens outside it so the
		// decode thread is not held up.
		synchronized (this) {
			current = possiblePoints;
			last = lastPossiblePoints;
			if (current.isEmpty()) {
				lastPossiblePoints = null;
				possiblePoints = new ArrayList<ResultPoint>(5);
			} else {
				possiblePoints = new ArrayList<ResultPoint>(5);
				lastPossiblePoints = current;
			}
		}
		paint.setColor(POINT_COLOR);
		for (ResultPoint point : current) {
			// Points are in frame coordinates, so they are offset by the frame's top-left corner.
			canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
		}
		if (last != null) {
			paint.setAlpha(0x50);
			for (ResultPoint point : last) {
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0F, paint);
			}
		}
	}
}
