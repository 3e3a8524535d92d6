/*
 * A vertical picker View. Finger moves change totalScrollY directly; fling and smoothScroll hand
 * motion to InertiaTask and SmoothScrollTask through schedule, which cancels any running task
 * first so only one runs on the lazily made daemon Timer. onDraw rebuilds the visible rows from
 * initPosition and totalScrollY each frame, and a non-cyclic wheel clamps the offset so no scroll
 * goes past the first or last item.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚轮选择控件
 * <p>
 * The wheel shows the adapter's items around a centre line. totalScrollY is the scroll offset in
 * pixels from initPosition (the index selected when the last scroll began), so the selected index
 * is initPosition + round(totalScrollY / itemHeight). Flings run InertiaTask, alignment to a whole
 * row runs SmoothScrollTask; both tick on a Timer thread and post to handler.
 */
public class WheelView extends View {

	/**
	 * Passed to smoothScroll: CLICK keeps the offset at 0, FLING and DRAG snap to the nearest row.
	 */
	public enum Action {
		/** 点击 */
		CLICK,
		/** 甩动 */
		FLING,
		/** 拖动 */
		DRAG
	}

	/** 显示的行数（奇数，中间一行为选中行） */
	private static final int VISIBLE_ITEMS = 7;
	/** 行高与文字高度的比例 */
	private static final float LINE_SPACING = 2.0F;
	/** 默认文字大小（sp） */
	private static final int DEFAULT_TEXT_SIZE = 18;
	/** 滚动停止后通知选中项的延迟 */
	private static final long SELECT_DELAY = 200L;
	/** 定时任务间隔（毫秒） */
	private static final long TICK_MS = 10L;

	final WheelHandler handler;
	IndexChangeListener indexChangeListener;

	/** 循环滚动 */
	boolean cyclic = true;
	/** 开始滚动时选中的索引 */
	int initPosition;
	/** 相对 initPosition 的滚动距离（像素） */
	int totalScrollY;
	/** 行高（像素） */
	float itemHeight;

	private WheelAdapter adapter;
	private GestureDetector gestureDetector;
	/**
	 * Made on first schedule and reused; cancelled and dropped in onDetachedFromWindow.
	 */
	private Timer timer;
	/**
	 * The only scroll task allowed to run; cancelScroll and schedule replace it.
	 */
	private TimerTask scrollTask;

	private Paint outerPaint;
	private Paint centerPaint;
	private Paint linePaint;
	private int textSize;
	private int textHeight;
	/**
	 * Raw screen Y, so move deltas do not depend on where the view sits.
	 */
	private float previousY;
	/**
	 * When the finger went down; a release within 120 ms counts as a tap.
	 */
	private long downTime;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new WheelHandler(this);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		textSize = spToPx(DEFAULT_TEXT_SIZE);
		initPaints();
	}

	private int spToPx(float sp) {
		// Rounds to whole pixels: 18 sp at scaledDensity 2 gives 36.
		return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5F);
	}

	private void initPaints() {
		outerPaint = new Paint();
		outerPaint.setColor(Color.rgb(0xA8, 0xA8, 0xA8));
		outerPaint.setAntiAlias(true);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setTextSize(textSize);

		centerPaint = new Paint();
		centerPaint.setColor(Color.rgb(0x2A, 0x2A, 0x2A));
		centerPaint.setAntiAlias(true);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(textSize);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(0xD5, 0xD5, 0xD5));
		linePaint.setAntiAlias(true);

		Rect bounds = new Rect();
		centerPaint.getTextBounds("星期", 0, 2, bounds);
		// textHeight is at least textSize, and a row is LINE_SPACING times that: textSize 36 gives
		// itemHeight 72 or more.
		textHeight = Math.max(bounds.height(), textSize);
		itemHeight = LINE_SPACING * textHeight;
	}

	public final void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at the first item with no scroll offset.
		initPosition = 0;
		totalScrollY = 0;
		requestLayout();
		invalidate();
	}

	public final WheelAdapter getAdapter() {
		return adapter;
	}

	/** 项目数量，未设置适配器时为0 */
	public int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public final void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/** 文字大小（sp） */
	public final void setTextSize(float size) {
		if (size > 0.0F) {
			textSize = spToPx(size);
			// initPaints recomputes itemHeight, and the measured height depends on it, so layout
			// is requested too.
			initPaints();
			requestLayout();
			invalidate();
		}
	}

	public final void setOnItemSelectedListener(IndexChangeListener listener) {
		this.indexChangeListener = listener;
	}

	public final void setCurrentItem(int currentItem) {
		// A running task would keep changing totalScrollY and drift away from the new item, so it
		// is stopped first.
		cancelScroll();
		this.initPosition = currentItem;
		totalScrollY = 0;
		invalidate();
	}

	/**
	 * 按显示文字选中，找不到时不变
	 */
	public final void setCurrentItem(String text) {
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			// Compares the same text onDraw shows; the first match wins when texts repeat.
			if (getContentText(adapter.getItem(i)).equals(text)) {
				setCurrentItem(i);
				return;
			}
		}
	}

	/**
	 * The selected index, kept within the items (wrapping on a cyclic wheel); 0 for an empty wheel.
	 */
	public final int getCurrentItem() {
		int count = getItemsCount();
		if (count <= 0) {
			return 0;
		}
		// Whole rows scrolled, rounded: itemHeight 72, totalScrollY 100, initPosition 3 gives
		// round(1.39) = 1 and index 4; on a cyclic wheel of 5 items at initPosition 4,
		// totalScrollY -360 gives -5 and index -1, wrapped to 4.
		int change = itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0;
		return normalize(initPosition + change, count);
	}

	private int normalize(int index, int count) {
		if (cyclic) {
			// The double modulo maps negative indexes into range: -1 with 5 items gives 4.
			return ((index % count) + count) % count;
		}
		// A non-cyclic wheel clamps to the first and last item instead of wrapping.
		if (index < 0) {
			return 0;
		}
		if (index > count - 1) {
			return count - 1;
		}
		return index;
	}

	/** 选中项显示的文字 */
	private String getContentText(Object item) {
		if (item == null) {
			return "";
		}
		if (item instanceof PickerItem) {
			return ((PickerItem) item).getDisplayName();
		}
		return item.toString();
	}

	/** 停止正在进行的惯性或对齐滚动 */
	void cancelScroll() {
		if (scrollTask != null) {
			// TimerTask.cancel stops later runs; a run already under way still finishes.
			scrollTask.cancel();
			scrollTask = null;
		}
	}

	private void schedule(TimerTask task) {
		cancelScroll();
		if (timer == null) {
			// A daemon thread, so it does not keep the process alive.
			timer = new Timer("WheelView", true);
		}
		scrollTask = task;
		// Starts at once and repeats every TICK_MS.
		timer.schedule(task, 0L, TICK_MS);
	}

	/**
	 * 滚动到最近的一行；FLING 和 DRAG 对齐到最近行，CLICK 不移动
	 */
	void smoothScroll(Action action) {
		cancelScroll();
		int offset = 0;
		if ((action == Action.FLING || action == Action.DRAG) && itemHeight > 0) {
			// rest is the offset within a row in [0, itemHeight) even for negative totals:
			// itemHeight 72 and totalScrollY -100 give 44, past half a row, so the offset is +28
			// and lands on -72; totalScrollY 100 gives rest 28 and offset -28, landing on 72.
			float rest = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
			if (rest > itemHeight / 2.0F) {
				offset = (int) (itemHeight - rest);
			} else {
				offset = (int) -rest;
			}
		}
		// Scheduled even when the offset is 0, as for CLICK.
		schedule(new SmoothScrollTask(this, offset));
	}

	/** 甩动后的惯性滚动 */
	void fling(float velocityY) {
		schedule(new InertiaTask(this, velocityY));
	}

	/** 滚动结束，稍后通知选中项 */
	void onItemSelected() {
		if (indexChangeListener != null) {
			// Posted on the view's own queue after SELECT_DELAY, and only when a listener is set.
			postDelayed(new ScrollRunnable(this), SELECT_DELAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for VISIBLE_ITEMS rows; resolveSize then respects an exact or at-most height from
		// the parent.
		int height = (int) (itemHeight * VISIBLE_ITEMS);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		// Nothing is drawn without items or before itemHeight is known.
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		float centerY = getHeight() / 2.0F;
		float centerX = getWidth() / 2.0F;
		// change is the whole rows scrolled and rest the remainder: totalScrollY 100 with
		// itemHeight 72 gives change 1 and rest 28, so each row is drawn 28 px above its slot.
		int change = Math.round(totalScrollY / itemHeight);
		float rest = totalScrollY - change * itemHeight;

		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

		// half is 4, so nine rows are drawn, one beyond each visible edge, and partly visible rows
		// appear while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = initPosition + change + i;
			if (cyclic) {
				// A cyclic wheel wraps the index; a non-cyclic one leaves rows past either end
				// blank.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index > count - 1) {
				continue;
			}
			float rowCenter = centerY + i * itemHeight - rest;
			// Placing the baseline half the text height below the row centre centres the text in
			// the row.
			float baseline = rowCenter + textHeight / 2.0F;
			// The row within half a row of the centre line uses the dark paint, the rest the grey
			// one.
			Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
			canvas.drawText(getContentText(adapter.getItem(index)), centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first; when it reports true on release, the code below
		// starts no snap of its own.
		boolean flung = gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				// Pressing stops any inertia or alignment so the finger catches the wheel where it
				// is.
				cancelScroll();
				previousY = event.getRawY();
				if (getParent() != null) {
					// Keeps scrolling parents from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// dy is positive when the finger moves up, which raises totalScrollY and moves
				// toward later items; the int cast drops fractions on each event.
				float dy = previousY - event.getRawY();
				previousY = event.getRawY();
				totalScrollY += (int) dy;
				if (!cyclic) {
					// The offsets of the first and last item: initPosition 2, 10 items and
					// itemHeight 72 give the range -144 to 504.
					float top = -initPosition * itemHeight;
					float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
					if (totalScrollY < top) {
						totalScrollY = (int) top;
					} else if (totalScrollY > bottom) {
						totalScrollY = (int) bottom;
					}
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// Any other action also ends up here and is handled like a release.
			default:
				if (!flung) {
					// Only an ACTION_UP within 120 ms of the press counts as a tap.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& System.currentTimeMillis() - downTime < 120 && itemHeight > 0) {
						// A tap moves the tapped row to the centre.
						int rows = Math.round((event.getY() - getHeight() / 2.0F) / itemHeight);
						// Rows from the centre to the tap: 150 px below the centre with itemHeight
						// 72 gives round(2.08) = 2 rows.
						totalScrollY += (int) (rows * itemHeight);
						if (!cyclic) {
							int target = initPosition + Math.round(totalScrollY / itemHeight);
							int clamped = normalize(target, Math.max(getItemsCount(), 1));
							// Pulls a tap past either end back into range: a target of 12 with 10
							// items clamps to 9, taking 3 rows off the offset.
							totalScrollY -= (int) ((target - clamped) * itemHeight);
						}
						invalidate();
						// CLICK keeps the offset at 0, so the whole-row shift from the tap stands
						// as it is.
						smoothScroll(Action.CLICK);
					} else {
						// A drag release snaps to the nearest row.
						smoothScroll(Action.DRAG);
					}
				}
				break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelScroll();
		if (timer != null) {
			timer.cancel();
			// Dropping the cancelled timer lets schedule make a new one if the view is attached
			// again.
			timer = null;
		}
	}
}
