/*
 * Eases a fling on a WheelView. Each run moves the wheel's totalScrollY by a tenth of the
 * remaining velocity and notifies the wheel's handler. It stops, cancelling the scroll, when the
 * velocity runs out or, in non-cyclic mode, when the first or last item is reached.
 */
package com.mividor.paybox.widget;

import java.util.TimerTask;

/**
 * Smooth scrolling task. Is used for smooth scrolling
 */
final class SmoothScrollTask extends TimerTask {
    final WheelView wheelView;
    int initialVelocity;
    int velocity;
    int step;

    SmoothScrollTask(WheelView wheelView, int initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;

        // Integer.MAX_VALUE marks a task that has not run yet, and the first run copies
        // initialVelocity into it.
        velocity = Integer.MAX_VALUE;
        step = 0;
    }

    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            velocity = initialVelocity;
        }

        // ease
        step = (int) (0.1F * velocity);

        // The step is a tenth of the velocity and at least 1 in its direction: a velocity of 100
        // moves 10 and leaves 90, which then moves 9 and leaves 81.
        if (step == 0) {
            if (velocity < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        if (Math.abs(velocity) <= 1) {
            wheelView.cancelScroll();
            wheelView.handler.sendEmptyMessage(3000);
            return;
        }
        wheelView.totalScrollY += step;

        // do not scroll past the first or last item in linear mode
        if (!wheelView.cyclic) {
            float itemHeight = wheelView.itemHeight;
            float top = -wheelView.initPosition * itemHeight;
            // These are the limits as scroll offsets: with initPosition 2, itemHeight 40 and 10
            // items, top is -80 and bottom is 280. Touching either limit undoes the step and stops
            // the scroll.
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.initPosition) * itemHeight;

            if (wheelView.totalScrollY <= top || wheelView.totalScrollY >= bottom) {
                wheelView.totalScrollY -= step;
                wheelView.cancelScroll();
                wheelView.handler.sendEmptyMessage(3000);
                return;
            }
        }
        wheelView.handler.sendEmptyMessage(1000);

        velocity -= step;
    }
}
