/*
 * Lets the user pick a height between 90 and 230 cm on a wheel and saves it. The wheel index is
 * the height minus 90, both when the saved height is shown and when the chosen one is stored.
 * Confirming stores the height in SettingsStore, sends the ACTION_SETTING_INIT broadcast and
 * closes the screen, while cancelling closes it without saving. The activity stays in
 * FragmentApply.ACTIVITY_STAK while it exists.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.NumericWheelAdapter;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

public class HeightSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Marks the saved height in red: configureTextView compares currentIndex, set by the latest
     * getItem call, with selectedValue.
     */
    private class HeightWheelAdapter extends NumericWheelAdapter {
        int currentIndex;
        int selectedValue;

        public HeightWheelAdapter(Context context, int minValue, int maxValue, int value) {
            super(context, minValue, maxValue);
            // selectedValue is a wheel index, not centimetres, so a saved 170 cm arrives as 80.
            selectedValue = value;
            setTextSize(16);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            currentIndex = index;
            View view = super.getItem(index, convertView, parent);
            TextView unitText = (TextView) view.findViewById(R.id.item_wheel_unit);
            // Every item gets the cm unit label beside its number.
            unitText.setText(HeightSetActivity.this.getResources().getString(R.string.personal_text_height_cm));
            return view;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            if (currentIndex == selectedValue) {
                textView.setTextColor(Color.RED);
            }
            textView.setTypeface(Typeface.SANS_SERIF);
        }
    }

    private Button cancelButton;

    private Button sureButton;

    private WheelView heightWheel;

    private SettingsStore settings;

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.heightset_btn_cancel);
        sureButton = (Button) findViewById(R.id.heightset_btn_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        heightWheel = (WheelView) findViewById(R.id.heightset_wheelview);
        // With a minimum of 90, a saved height of 170 gives index 80, both here and in
        // setCurrentItem.
        HeightWheelAdapter wheelAdapter = new HeightWheelAdapter(HeightSetActivity.this, 90, 230, settings.getHeight() - 90);
        wheelAdapter.setItemResource(R.layout.bracelet_item_wheel_view);
        wheelAdapter.setItemTextResource(R.id.item_wheel_value);
        heightWheel.setViewAdapter(wheelAdapter);
        heightWheel.setCurrentItem(settings.getHeight() - 90);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.heightset_btn_cancel:
            finish();
            break;
        case R.id.heightset_btn_sure:
            // Turns the index back into centimetres, so index 80 stores 170.
            settings.setHeight(heightWheel.getCurrentItem() + 90);
            Intent intent1 = new Intent("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT");
            sendBroadcast(intent1);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentApply.ACTIVITY_STAK.add(this);
        setContentView(R.layout.activity_height_set);
        // settings is created before initViews, which reads the saved height.
        settings = new SettingsStore(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate.
        FragmentApply.ACTIVITY_STAK.remove(this);
    }
}
