/*
 * Edits a target times value and an on/off flag kept in SettingsStore, using a wheel picker whose
 * choices come from BraceletConstants.SCALE_FACTORS. bindViews fills the wheel with those values,
 * preselects the entry equal to the stored value, and wires a switch that writes the flag at once
 * and shows or hides the picker layouts. onResume sets the switch from the stored flag; because
 * CompoundButton only calls its listener when the state actually changes, the layouts are re-shown
 * or hidden only when that flag differs from the switch's current state. The confirm button parses
 * the selected wheel text back to a float and stores it, while cancel and back leave the stored
 * value unchanged.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.constant.BraceletConstants;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.AbstractWheelAdapter;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelScrollListener;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;
import com.mividor.paybox.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 久坐提醒页面
 */
public class SedentaryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout layTitle;        //标题布局
    private RelativeLayout layWheel;        //wheel布局
    private RelativeLayout layTarget;       //全部布局

    private WheelView wheelView;            //控件
    private TextView tvTargetTimes;         //目标值
    private Switch targetSwitch;            //开关
    private TextView tvBack;                //返回
    private Button btnSure;
    private Button btnCancel;
    private float currentTarget = 0;       //当是目标值
    private SettingsStore profile;
    /**
     * Wheel entries as text, one per SCALE_FACTORS element and in the same order, so a wheel index
     * is also an index into SCALE_FACTORS.
     */
    private List<String> timeOptions = new ArrayList<String>();         //wheel数据
    /**
     * Index of the wheel row to preselect; stays 0 when the stored target matches no scale factor,
     * so the first option is shown in that case.
     */
    private int selectedIndex = 0;          //选中位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sedentary);

        profile = new SettingsStore(SedentaryActivity.this);
        currentTarget = profile.getTargetTimes();
        // Needs profile set first, because bindViews reads the stored target for both the label
        // and the preselected wheel row.
        bindViews();

    }

    private void bindViews() {

        tvBack = (TextView) findViewById(R.id.sedentary_tv_back);
        wheelView = (WheelView) findViewById(R.id.target_wheelview);
        btnCancel = (Button) findViewById(R.id.target_btn_cancel);
        btnSure = (Button) findViewById(R.id.target_btn_sure);
        targetSwitch = (Switch) findViewById(R.id.target_switch_one);
        layTarget = (RelativeLayout) findViewById(R.id.step_lay_target);
        layTitle = (RelativeLayout) findViewById(R.id.target_lay_title);
        layWheel = (RelativeLayout) findViewById(R.id.target_lay_wheel);
        tvTargetTimes = (TextView) findViewById(R.id.personal_tv_target_times_value);

        // Shows the stored target followed by the times unit string, independent of where the
        // wheel is later scrolled.
        tvTargetTimes.setText(profile.getTargetTimes() + getString(R.string.personal_text_target_times));

        // Matching uses exact equality, so a stored value that differs from every entry even by
        // rounding leaves selectedIndex at 0; if two entries were equal, the later one would win.
        float targetValue = profile.getTargetTimes();
        for (int i = 0; i < BraceletConstants.SCALE_FACTORS.length; i++) {
            // Each factor becomes text by string concatenation; the confirm button parses it back
            // with Float.parseFloat, so these entries must stay plain numbers.
            timeOptions.add(BraceletConstants.SCALE_FACTORS[i] + "");
            if (targetValue == BraceletConstants.SCALE_FACTORS[i]) {
                selectedIndex = i;
            }
        }

        // Three rows of the wheel are visible at once, with the selected row among them.
        wheelView.setVisibleItems(3);
        wheelView.setViewAdapter(new WheelTimesAdapter(this, timeOptions));
        // Both scroll callbacks are empty; the selection is read only when the confirm button is
        // pressed.
        wheelView.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
        // Called after the adapter is set, so the index refers to an entry of timeOptions.
        wheelView.setCurrentItem(selectedIndex);

        // The flag is written to the store on every toggle, not on confirm, so leaving with cancel
        // or back does not undo a switch change.
        targetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    profile.setTargetEnable(true);
                    layTarget.setVisibility(View.VISIBLE);
                    layTitle.setVisibility(View.VISIBLE);
                    layWheel.setVisibility(View.VISIBLE);
                } else {
                    profile.setTargetEnable(false);
                    layTarget.setVisibility(View.GONE);
                    layTitle.setVisibility(View.GONE);
                    layWheel.setVisibility(View.GONE);
                }

            }
        });

        tvBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    /**
     * 监听返回，保存当前数据
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sedentary_tv_back:
                finish();
                break;
            case R.id.target_btn_cancel:
                finish();
                break;
            case R.id.target_btn_sure:
                // getCurrentItem indexes timeOptions; for example, if the wheel rests on index 2
                // and that entry is "30", then 30.0f is stored before the screen closes.
                profile.setTargetTimes(Float.parseFloat(timeOptions.get(wheelView.getCurrentItem())));
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener fires only when this call changes the switch state; it then writes the same
        // flag back to the store and updates the layout visibility to match.
        if (profile.getTargetEnable()) {
            targetSwitch.setChecked(true);
        } else {
            targetSwitch.setChecked(false);
        }
    }

    /**
     * Wheel adapter that shows each option string in the shared item layout together with a unit
     * label.
     */
    private class WheelTimesAdapter extends AbstractWheelAdapter {

        List<String> items;

        /**
         * Constructor
         *
         * @param context the current context
         */
        protected WheelTimesAdapter(Context context, List<String> items) {
            // The item layout is inflated by the base adapter, and setItemTextResource names the
            // TextView inside it that receives getItemText.
            super(context, R.layout.bracelet_item_wheel_view, 0);
            this.items = items;
            setItemTextResource(R.id.item_wheel_value);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            // The unit text is set on every returned view, including recycled ones passed in as
            // cachedView, so each row shows the unit.
            TextView timeUnit = (TextView) view.findViewById(R.id.item_wheel_unit);
            timeUnit.setText(SedentaryActivity.this.getResources().getString(R.string.personal_text_target_times));
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending an empty string leaves the option text unchanged.
            return items.get(index) + "";
        }

    }

}
