/*
 * Turns a ListView into one whose rows can be dragged left to reveal a strip of buttons,
 * buttonWidth pixels wide, at their right edge. The strip closes again on a tap elsewhere or a
 * vertical scroll. onInterceptTouchEvent records the down point and the touched row, moving the
 * last row into previousView. onTouchEvent uses those fields to pick the swipe direction, scroll
 * the row with the finger, and open or close it on release. Opening and closing run through
 * SwipeAnimHandler, which scrolls the row toward a target in steps; itemOpened changes when an
 * animation starts, not when it ends.
 */
package com.mividor.paybox.view.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipedListView extends ListView {

    private float downX, downY;
    private View previousView, currentView;
    private int buttonWidth = 400; // 按钮宽度
    private final int animDistance = 100; // 动画 每次移动距离
    private final int animFrameDelay = 10;// 动画 每帧延迟

    /**
     * Null until a gesture has moved far enough to pick a direction, and reset to null on each
     * ACTION_DOWN; after that it is true for horizontal and false for vertical.
     */
    private Boolean horizontalSwipe;
    /**
     * Item是否已经打开小按钮
     */
    private boolean itemOpened;

    /**
     * 页脚是否允许滑动，默认不可以
     */
    private boolean footerSwipeAllowed = false;

    /**
     * 页眉是否允许滑动：同footerSwipeAllowed
     */
    private boolean headerSwipeAllowed = false;


    public SwipedListView(Context context) {
        super(context);
    }

    public SwipedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 打开item后，弹出小按钮
     */
    private void openItem(View itemView) {
        // Animates from the row's current scroll offset to buttonWidth, which shows the whole
        // strip; each call makes a new handler, so each animation keeps its own state.
        SwipeAnimHandler handler = new SwipeAnimHandler();
        Message message = handler.obtainMessage();
        message.obj = itemView;
        message.arg1 = itemView.getScrollX();
        message.arg2 = buttonWidth;
        message.sendToTarget();
        itemOpened = true;
    }

    /**
     * True when the point lies left of the button strip, outside the rightmost buttonWidth pixels;
     * with width 1080 and buttonWidth 400, any x below 680 counts.
     */
    private boolean isPastButtonEdge(float currentX) {
        return currentX < (getWidth() - buttonWidth);
    }

    /**
     * 获取滑动方向（水平/垂直）<br>
     *
     * @param x 手指在屏幕上的横坐标增量
     * @param y 手指在屏幕上的纵坐标增量
     * @return 当前有效的手势移动是否有手指滑动方向
     */
    private boolean updateSwipeDirection(float x, float y) {
        // A direction is picked only once one axis has moved more than 30 px and at least twice
        // the other; x=40, y=15 gives horizontal, while x=40, y=25 picks nothing and the next move
        // tries again.
        if (Math.abs(x) > 30 && Math.abs(x) > Math.abs(y) * 2) {// 水平
            horizontalSwipe = true;
            return true;
        } else if (Math.abs(y) > 30 && Math.abs(y) > Math.abs(x) * 2) {// 垂直
            horizontalSwipe = false;
            return true;
        }
        return false;
    }

    /**
     * 重置 当前选项 的按下 属性
     */
    private void resetPressedState() {
        if (currentView != null) {
            currentView.setPressed(false);
            setPressed(false);
            refreshDrawableState();
        }
    }

    // 收回按钮
    private void closeItem(View view) {
        if (view != null) {
            SwipeAnimHandler handler = new SwipeAnimHandler();
            Message message = handler.obtainMessage();
            message.obj = view;
            message.arg1 = view.getScrollX();
            message.arg2 = 0;
            message.sendToTarget();
            itemOpened = false;
        }
    }

    /**
     * 滑动位置不是foot
     *
     * @param x 水平坐标
     * @param y 垂直坐标
     */
    private boolean isSwipeablePosition(float x, float y) {
        // pointToPosition gives -1 when no row is hit, and -1 is below the footer bound, so such a
        // point counts as swipeable.
        return footerSwipeAllowed || (pointToPosition((int) x, (int) y) < getCount() - getFooterViewsCount());
    }

    /**
     * 正文位置
     *
     * @param x 水平坐标
     * @param y 垂直坐标
     */
    private boolean isBodyPosition(float x, float y) {
        if (!headerSwipeAllowed) {
            int position = pointToPosition((int) x, (int) y);
            if (position >= 0 && position < getHeaderViewsCount())
                return false;
        }
        return true;
    }

    /**
     * @return 小按钮的宽度
     */
    public int getButtonWidth() {
        return buttonWidth;
    }

    /**
     * 设置小按钮宽度
     */
    public void setButtonWidth(int buttonWidth) {
        this.buttonWidth = buttonWidth;
    }

    public void setFooterSwipeAllowed(boolean footerSwipeAllowed) {
        this.footerSwipeAllowed = footerSwipeAllowed;
    }

    /**
     * 设置 footer/header 滑动属性
     *
     * @param footer 页脚是否允许滑动
     * @param header 页眉是否允许滑动
     */
    public void setSwipeAllowed(boolean footer, boolean header) {
        this.headerSwipeAllowed = header;
        this.footerSwipeAllowed = footer;
    }

    /**
     * 设置 表头item是否可以滑动
     *
     * @param header 是否允许滑动
     */
    public void setHeaderSwipeAllowed(boolean header) {
        this.headerSwipeAllowed = header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = null;
                downX = x;
                downY = y;
                // A down outside any row leaves currentView and previousView unchanged.
                int pos = pointToPosition((int) downX, (int) downY);
                if (pos >= 0) {
                    View itemView = getChildAt(pos - getFirstVisiblePosition());
                    previousView = currentView;
                    currentView = itemView;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (itemOpened) {
                    // A tap on another row, or on the open row left of its buttons, closes the
                    // open row; a tap inside the strip of that same row does not close it here.
                    if (previousView != currentView
                            || isPastButtonEdge(x)) {
                        System.out.println("1---> hiddenRight");
                        closeItem(previousView);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = x - downX;
                float offsetY = y - downY;
                // The list takes the gesture from its children only after both axes have moved at
                // least 5 px; a purely horizontal or vertical move still goes through the default
                // interception.
                if (Math.abs(offset) >= 5.f && Math.abs(offsetY) >= 5.f) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // 只处理可滑动的正文item
        if (isSwipeablePosition(downX, downY) && isBodyPosition(downX, downY)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    resetPressedState();
                    // An open row stays open here only when that same row was swiped horizontally,
                    // since that case is settled by the open/close step just below.
                    if (itemOpened && !(previousView == currentView && horizontalSwipe != null && horizontalSwipe)) {
                        closeItem(previousView);
                    }
                    if (horizontalSwipe != null && horizontalSwipe) {
                        // Opens when the finger ends more than half the button width left of where
                        // it went down; with buttonWidth 400, a 250 px drag opens and a 150 px
                        // drag snaps back.
                        if (downX - x > buttonWidth / 2 && currentView != null) {
                            openItem(currentView);
                        } else {
                            closeItem(currentView);
                        }
                        // A cancelled copy goes to the ListView so the horizontal drag is not also
                        // handled as a click or long press on the row.
                        event = MotionEvent.obtain(event);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(event);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x1 = x - downX;
                    float y1 = y - downY;
                    /**
                     * 方向尚未确定时，无效果
                     */
                    if (horizontalSwipe == null && !updateSwipeDirection(x1, y1)) {
                        break;
                    }
                    if (horizontalSwipe) { // 水平--动画
                        if (itemOpened && previousView != currentView) {
                            closeItem(previousView);
                        }
                        // Dragging an already open row starts from its open offset; with
                        // buttonWidth 400, a 100 px move right gives x1 = -300, and the row
                        // scrolls to 300 and partly closes.
                        if (itemOpened && previousView == currentView) { // 已打开的item 减去按钮宽度
                            x1 -= buttonWidth;
                        }
                        // Only offsets strictly between 0 and -buttonWidth move the row, so a
                        // rightward drag on a closed row, or a drag past the strip, leaves the row
                        // where it last was.
                        if (x1 < 0 && x1 > -buttonWidth && currentView != null) {// 按钮随手指右侧出现
                            currentView.scrollTo((int) -x1, 0);
                        }
                        return true;
                    } else {
                        // A vertical scroll closes the open row and passes the event to normal
                        // list scrolling.
                        if (itemOpened) {
                            closeItem(previousView);
                            return super.onTouchEvent(event);
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);

        } else {
            return super.onTouchEvent(event);
        }

    }

    @SuppressLint("HandlerLeak")
    class SwipeAnimHandler extends Handler {

        View           targetView;
        int            step = 0;                      // 每帧 移动距离
        int            targetX;                       // 目标位置
        int            scrollX;                       // ScrollX值
        private boolean running = false;

        private void reset() {
            running = false;
            step = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (step == 0) {// 计算出 每次移动到目标位置要动的量
                if (running)
                    return;
                else
                    running = true;
                targetView = (View) msg.obj;
                scrollX = msg.arg1;
                targetX = msg.arg2;
                // Each frame moves one tenth of the starting distance (animFrameDelay /
                // animDistance); from 0 to 400 the step is 40, giving 10 frames 10 ms apart.
                step = (int) ((targetX - scrollX) * animFrameDelay * 1.0 / animDistance);
                if (step < 0 && step > -1) {
                    step = -1;
                } else if (step > 0 && step < 1) {
                    step = 1;
                }
                // A distance under 10 px jumps straight to the target with no animation.
                if (Math.abs(targetX - scrollX) < animFrameDelay) {
                    targetView.scrollTo(targetX, 0);
                    reset();
                    return;
                }
            }
            scrollX += step;
            // The last step can pass the target, e.g. 395 + 40 ends beyond 400, so the offset is
            // clamped to the target and the animation stops.
            boolean over = (step > 0 && scrollX > targetX)
                    || (step < 0 && scrollX < targetX);
            if (over) {
                scrollX = targetX;
            }
            targetView.scrollTo(scrollX, 0);
            invalidate();
            if (!over) {
                sendEmptyMessageDelayed(0, animFrameDelay);
            } else {
                reset();
            }
        }
    }

}
