/*
 * A vertical picker that draws a window of adapter item views around currentItem, shifted by
 * scrollingOffset pixels, with two lines framing the centre slot. Touch goes through a
 * GestureDetector: onScroll feeds doScroll directly, and onFling starts a Scroller whose positions
 * computeScroll turns into doScroll deltas. When motion stops, justify animates the remaining
 * offset to the nearest item. Whenever currentItem changes, itemsInvalid is set, so onMeasure or
 * onDraw rebuild windowViews from recycled views. Listeners hear one start when a drag or fling
 * begins and one finish after the snap completes.
 */
package com.telvitor.ble_bracelet_sim.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器：同时显示 visibleItems 项，当前项在正中（上下两条线之间）。上下拖动或快速滑动后，
 * 滚轮停靠到离中线最近的一项，再回调 WheelScrollListener.onScrollingFinished。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** 停靠动画时长（毫秒） */
    private static final int SCROLL_DURATION = 300;
    private static final int LINE_COLOR = 0xFFCCCCCC;

    private AbstractWheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    /** 每一项的高度（像素），测量后才知道 */
    private int itemHeight = 0;
    /** 内容相对当前项的偏移（像素），正数表示向下拖，露出前面的项 */
    private int scrollingOffset = 0;
    /**
     * True between a start notification and its matching finish, so each fires once per gesture,
     * even when onScroll runs many times.
     */
    private boolean scrollingPerformed = false;
    /**
     * True while the Scroller runs a snap from justify rather than a fling. computeScroll uses it
     * to choose between ending the gesture and starting a snap.
     */
    private boolean justifying = false;

    /** 当前显示的项：windowViews.get(k) 是第 windowFirst + k 项 */
    private final List<View> windowViews = new ArrayList<View>();
    private int windowFirst = 0;
    /**
     * Set whenever currentItem, the adapter or visibleItems changes, so windowViews is rebuilt
     * before the next measure or draw.
     */
    private boolean itemsInvalid = true;
    /**
     * Views taken out of the window, handed back to the adapter as convertView so scrolling does
     * not inflate a new view per item.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    /** 只作为各项布局参数的父布局，不显示 */
    private LinearLayout itemsParent;

    private final List<WheelScrollListener> scrollingListeners = new LinkedList<WheelScrollListener>();

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Last Scroller position seen by computeScroll. Both fling and startScroll begin at 0, so it
     * is reset to 0 before each.
     */
    private int lastScrollY;
    private Paint linePaint;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    /*--------------------------------------
        对外接口
    --------------------------------------*/

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        // Both lists are cleared, so views made by the old adapter are never passed to the new one
        // as convertView.
        recycledViews.clear();
        windowViews.clear();
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            // The index is clamped only downwards: currentItem 10 with a 5-item adapter becomes 4,
            // and with an empty adapter it becomes 0.
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        scrollingOffset = 0;
        itemsInvalid = true;
        requestLayout();
        invalidate();
    }

    /**
     * 同时显示的项数，最好是奇数，当前项才在正中
     */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        itemsInvalid = true;
        requestLayout();
        invalidate();
    }

    /**
     * 直接停到第 index 项（超出范围时取最近的一端），不回调滚动监听。
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // For example, index 12 on a 10-item adapter stops at 9, and -3 stops at 0.
        index = Math.max(0, Math.min(index, count - 1));
        // Stopping the scroller keeps computeScroll from moving the wheel away from the item just
        // set.
        scroller.forceFinished(true);
        justifying = false;
        scrollingOffset = 0;
        if (index != currentItem) {
            currentItem = index;
            itemsInvalid = true;
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /*--------------------------------------
        各项视图
    --------------------------------------*/

    private int itemCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    /**
     * 重建当前项上下各 visibleItems / 2 + 1 项的视图，移出窗口的视图留着重用。
     */
    private void buildItems() {
        // All current views go to the recycle list first, so the loop below can reuse them for the
        // new window.
        recycledViews.addAll(windowViews);
        windowViews.clear();
        int count = itemCount();
        if (count == 0) {
            itemsInvalid = false;
            return;
        }
        // One extra item on each side covers the partly visible neighbour during a drag. For
        // visibleItems 5, half is 3, so currentItem 10 builds items 7 to 13, and currentItem 1
        // builds items 0 to 4.
        int half = visibleItems / 2 + 1;
        windowFirst = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = windowFirst; i <= last; i++) {
            View convertView = recycledViews.isEmpty() ? null : recycledViews.removeFirst();
            View view = adapter.getItem(i, convertView, itemsParent);
            // A placeholder keeps windowViews.get(k) lined up with item windowFirst + k, which
            // onDraw relies on.
            if (view == null) {
                view = new View(getContext());
            }
            windowViews.add(view);
        }
        itemsInvalid = false;
    }

    /**
     * 按 width 测量并布局各项，返回最高一项的高度。
     */
    private int measureItems(int widthSpec) {
        int maxHeight = 0;
        for (View view : windowViews) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED height lets each item report its natural height. The tallest of these
            // becomes itemHeight.
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
        }
        return maxHeight;
    }

    private void layoutItems(int width) {
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int height = measureItems(widthSpec);
        // Keeps the previous itemHeight when the window is empty or every item measures 0, so
        // offsets in progress stay valid.
        if (height > 0) {
            itemHeight = height;
        }
        for (View view : windowViews) {
            // Every item is laid out at the origin with the same size. onDraw positions each one
            // by translating the canvas.
            view.layout(0, 0, Math.max(0, width), itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsInvalid) {
            buildItems();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width, the widest item plus padding decides the width, capped by
            // the AT_MOST size.
            int contentWidth = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureItems(unspecified);
            for (View view : windowViews) {
                contentWidth = Math.max(contentWidth, view.getMeasuredWidth());
            }
            width = contentWidth + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        layoutItems(width - getPaddingLeft() - getPaddingRight());

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, itemHeight 40, visibleItems 5 and 10 px of padding top and bottom give
            // a height of 220.
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount() == 0) {
            return;
        }
        // doScroll and setCurrentItem only call invalidate, not requestLayout, so the window may
        // need rebuilding here without a measure pass.
        if (itemsInvalid) {
            buildItems();
            layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
        }
        if (itemHeight == 0) {
            return;
        }
        int center = getHeight() / 2;
        // For a height of 200 and itemHeight 40, the centre is 100 and the current item's top is
        // 80 plus the drag offset.
        int currentTop = center - itemHeight / 2 + scrollingOffset;
        for (int k = 0; k < windowViews.size(); k++) {
            // Items are stacked from the current item's top. With windowFirst 7 and currentItem
            // 10, k 0 is drawn 120 px above it.
            int top = currentTop + (windowFirst + k - currentItem) * itemHeight;
            if (top > getHeight() || top + itemHeight < 0) {
                continue;
            }
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            windowViews.get(k).draw(canvas);
            canvas.restore();
        }
        // 选中区域的上下两条线
        float lineTop = center - itemHeight / 2f;
        float lineBottom = center + itemHeight / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
    }

    /*--------------------------------------
        滚动
    --------------------------------------*/

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during a fling or snap stops it. scrollingPerformed stays true, so
            // continuing to drag does not send a second start.
            if (scrollingPerformed) {
                scroller.forceFinished(true);
                justifying = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is positive when the finger moves up, so negating it makes the content
            // follow the finger, with positive meaning down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            justifying = false;
            // The bounds are wide enough to be effectively unlimited. doScroll clamps the wheel at
            // both ends as the fling plays out.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            postInvalidateOnAnimation();
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // This stops an enclosing scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // onFling runs inside the detector call above, so after a fling the scroller is still
        // running and computeScroll snaps later. A plain drag release snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            // Iterating a copy lets a listener add listeners during the callback without
            // disturbing the loop.
            for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * 内容移动 delta 像素（正数向下），越过整项时当前项随之改变；两端最多多拖半项。
     */
    private void doScroll(int delta) {
        if (itemHeight == 0) {
            return;
        }
        int count = itemCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero. With itemHeight 40, currentItem 5 and an offset
        // of 90, moved is 2, so position is 3 and the offset drops to 10. An offset of -50 gives
        // moved -1, so position is 6 and the offset becomes -10.
        int moved = scrollingOffset / itemHeight;
        int position = currentItem - moved;
        position = Math.max(0, Math.min(position, count - 1));
        scrollingOffset -= (currentItem - position) * itemHeight;
        // At the first or last item, the leftover offset is limited to half an item, so the wheel
        // can be pulled only slightly past its ends.
        int limit = itemHeight / 2;
        if (position == 0 && scrollingOffset > limit) {
            scrollingOffset = limit;
        }
        if (position == count - 1 && scrollingOffset < -limit) {
            scrollingOffset = -limit;
        }
        if (position != currentItem) {
            currentItem = position;
            itemsInvalid = true;
        }
        invalidate();
    }

    /**
     * 停靠到离中线最近的一项
     */
    private void justify() {
        // Nothing is left to snap, so the gesture finishes at once.
        if (itemHeight == 0 || scrollingOffset == 0) {
            justifying = false;
            finishScrolling();
            return;
        }
        // By default the wheel snaps back to the current item. Past half an item, it snaps to the
        // neighbour. For example, with itemHeight 40, an offset of 25 gives a distance of 15, so
        // doScroll reaches 40 and moves to the previous item. An offset of 15 gives -15.
        int distance = -scrollingOffset;
        int half = itemHeight / 2;
        if (scrollingOffset > half && currentItem > 0) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -half && currentItem < itemCount() - 1) {
            distance = -itemHeight - scrollingOffset;
        }
        lastScrollY = 0;
        justifying = true;
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The Scroller reports absolute positions, so only the change since the last frame is
            // fed to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
        }
        if (scroller.isFinished()) {
            if (justifying) {
                justifying = false;
                // The offset is forced to 0 in case rounding left a pixel or two, then listeners
                // are told the wheel has settled.
                scrollingOffset = 0;
                finishScrolling();
            } else {
                // A finished fling still needs a snap to land exactly on an item.
                justify();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }
}
