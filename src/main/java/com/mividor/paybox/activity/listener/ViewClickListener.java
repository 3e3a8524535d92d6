/*
 * Declares one callback that receives the clicked View for handling.
 */
package com.mividor.paybox.activity.listener;

import android.view.View;

/**
 * View点击处理的接口
 */
public interface ViewClickListener {
    void onViewClick(View clickedView);
}
