package com.telvitor.ble_bracelet_sim.widget.wheelview;

/**
 * 滚轮滚动的监听：开始拖动时和停稳在某一项上时各回调一次。
 */
public interface WheelScrollListener {

    /**
     * 开始滚动（手指开始拖动）
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束，滚轮已停在 getCurrentItem() 这一项上
     */
    void onScrollingFinished(WheelView wheel);
}
