/*
 * Shows the device management layout and adds no logic beyond the base fragment activity.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class DeviceManageAct extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manage_layout);
    }
}
