/*
 * Shows the device_info layout as a screen and adds no behaviour beyond what BaseActivity
 * provides.
 */
package com.mividor.paybox.activity.withdrawal;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;

public class DeviceInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
    }
}
