/*
 * Shows today's walking and running totals from the bracelet and the progress toward the step
 * target. refreshData reads one ActivityData row for today's date from StepDatabase and writes
 * steps, mileage and calories for each kind. It then compares the step sum with the target from
 * SettingsStore to set a percentage, a progress bar and a prompt. It runs on each onResume and on
 * the ACTION_SPORT_INIT broadcast. The sync button queues two requests through FragmentApply
 * behind a loading dialog that onEventMainThread closes.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.database.StepDatabase;
import com.telvitor.ble_bracelet_sim.bean.ActivityData;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.GuideButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SportActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String tag = "SportActivity";
    /**
     * Each instance adds itself in onCreate and removes itself in onDestroy.
     */
    public static List<Context> activities = new ArrayList<Context>();
    private static AlarmDialog sInstance;

    //callback views
    private GuideButton backButton;         //action of back
    private TextView syncView;              //action of sync

    //walking views
    private TextView walkStepsView;         //view of walk-current-step
    private TextView walkCalorieView;       //view of walk-current-calorie
    private TextView walkMileageView;       //view of walk-current-mileage

    //running views
    private TextView runStepsView;          //view of run-current-steps
    private TextView runCalorieView;        //view of run-current-calorie
    private TextView runMileageView;        //view of run-current-mileage

    //personal views
    private TextView allStepsView;          //view of sum-total-steps
    private TextView targetStepsView;       //view of target-steps
    private TextView percentView;           //view of percent-sum-steps of target-steps
    private TextView saysView;              //str of prompt-says
    private SeekBar progressBar;         //view of target-progress-bar

    //resources
    private BleManager bleManager;          //instance of bracelet-ble-manager
    private SettingsStore settings;         //object of settings-info
    private Handler fragmentHandler;        //instance of bracelet-handler

    private BroadcastReceiver sportInitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // createIntentFilter registers only this action, so each delivery rereads today's row
            // through refreshData.
            if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_SPORT_INIT")) {
                //refresh data
                refreshData();
            }
        }
    };

    //init views of related as following
    private void initViews() {
        //callback views
        backButton = (GuideButton) findViewById(R.id.head_back);
        syncView = (TextView) findViewById(R.id.sport_tv_sync);
        //walking views
        walkStepsView = (TextView) findViewById(R.id.sport_tv_walk_steps);
        walkCalorieView = (TextView) findViewById(R.id.sport_tv_walk_calorie);
        walkMileageView = (TextView) findViewById(R.id.sport_tv_walk_mileage);
        //running views
        runStepsView = (TextView) findViewById(R.id.sport_tv_run_steps);
        runCalorieView = (TextView) findViewById(R.id.sport_tv_run_calorie);
        runMileageView = (TextView) findViewById(R.id.sport_tv_run_mileage);
        //personal views
        allStepsView = (TextView) findViewById(R.id.sport_tv_all_steps);
        targetStepsView = (TextView) findViewById(R.id.sport_tv_target_steps);
        percentView = (TextView) findViewById(R.id.sport_tv_percent);
        saysView = (TextView) findViewById(R.id.sport_tv_says);
        //(1)add listener of back
        backButton.setOnClickListener(this);
        //(2)add listener of sync
        syncView.setOnClickListener(this);
        // target step progress
        progressBar = (SeekBar) findViewById(R.id.sport_seekbar);
        // Disabled so the seek bar only displays progress. The max of 100 lets the percentage from
        // refreshData be passed straight in.
        progressBar.setEnabled(false);
        progressBar.setMax(100);
    }

    // refresh the data
    private void refreshData() {
        //get current-date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The yyyy-MM-dd string in the device locale is the lookup key for today's row.
        String currentDate = format.format(new Date(System.currentTimeMillis()));

        StepDatabase database = new StepDatabase(this);
        ActivityData data = database.getStep(currentDate);
        // The database is closed right after the single read, and every later value comes from the
        // returned object.
        database.close();

        // By their use here, Type holds walk steps and Level holds run steps, and their sum is the
        // total. MinValue and MaxValue are walk mileage and calories, while Distance and Calories
        // are the run values.
        allStepsView.setText((data.getType() + data.getLevel()) + "");
        walkStepsView.setText(data.getType() + getResources().getString(R.string.sport_manager_total_steps_unit));
        // Rounds to two decimals: 3.14159 scaled by 100 and rounded gives 314, then dividing by
        // 100.0 and casting to float gives 3.14.
        walkMileageView.setText((float) (Math.round(data.getMinValue() * 100) / 100.0) + getResources().getString(R.string.sport_manager_total_mileage_unit));
        walkCalorieView.setText((float) (Math.round(data.getMaxValue() * 100) / 100.0) + getResources().getString(R.string.sport_manager_total_calorie_unit));
        runStepsView.setText(data.getLevel() + getResources().getString(R.string.sport_manager_total_steps_unit));
        runMileageView.setText((float) (Math.round(data.getDistance() * 100) / 100.0) + getResources().getString(R.string.sport_manager_total_mileage_unit));
        runCalorieView.setText((float) (Math.round(data.getCalories() * 100) / 100.0) + getResources().getString(R.string.sport_manager_total_calorie_unit));

        /**
         * update target steps
         */
        targetStepsView.setText(settings.getTargetSteps() + "");
        // Integer math truncates here. For example, 3000 walk plus 1500 run steps against a target
        // of 8000 gives 450000 / 8000 = 56, shown as 56%.
        percentView.setText((data.getType() + data.getLevel()) * 100 / settings.getTargetSteps() + "%");
        // Above the target the value passes 100, and the SeekBar clamps it to the max set in
        // initViews.
        progressBar.setProgress((data.getType() + data.getLevel()) * 100 / settings.getTargetSteps());
        // The quotient is also truncated. With a target of 8000, any total below 8000 gives 0,
        // totals from 8000 through 15999 give 1 and pick the equals prompt, and 16000 or more
        // takes the last branch.
        if ((data.getType() + data.getLevel()) / settings.getTargetSteps() < 1) {
            saysView.setText(getString(R.string.sport_text_says));
        } else if ((data.getType() + data.getLevel()) / settings.getTargetSteps() == 1) {
            saysView.setText(getString(R.string.sport_text_says_equals));
        } else if ((data.getType() + data.getLevel()) / settings.getTargetSteps() > 1) {
            saysView.setText(getString(R.string.sport_text_says_more));
        }
    }

    // 添加过滤的广播
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //sport init
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_SPORT_INIT");
        return intentFilter;
    }

    //close current activity of sport
    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                //back action
                finish();
                break;
            case R.id.sport_tv_sync:
                // When isBraceletConnected is false, nothing is queued and only a toast is shown.
                // Otherwise the dialog stays up until onEventMainThread sees the sync success
                // event.
                if (FragmentApply.isBraceletConnected()) {
                    //sync data of bracelet
                    MessageManager.getInstance().showLoadingDialog(this, getString(R.string.tab_text_syncing));
                    // Both requests go through the FragmentApply queue in this order.
                    FragmentApply.enqueueMessage("A6010150");
                    FragmentApply.enqueueMessage("A6010151");
                } else {
                    //not connected
                    MessageManager.getInstance().showToast(this, getString(R.string.tab_text_not_connect), 1);
                }
                break;
            default:
                break;
        }
    }

    //override super methods below
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);

        //init views
        setContentView(R.layout.activity_sport);
        initViews();

        // settings is assigned before the receiver is registered, so a broadcast that arrives
        // right away finds it ready for refreshData.
        settings = new SettingsStore(this);
        bleManager = BleManager.getInstance(this);
        // Fetched once here for onResume, which runs after onCreate.
        fragmentHandler = FragmentApply.getStateHandler();
        // 注册广播接收器
        registerReceiver(sportInitReceiver, createIntentFilter());
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate.
        super.onDestroy();
        // 注销广播接收器
        unregisterReceiver(sportInitReceiver);
        activities.remove(this);
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        super.onEventMainThread(event);
        // The loading dialog from onClick is dismissed only when the tag is FragmentApply and the
        // syncMessage param equals syncMessage.
        if ("FragmentApply".equals(event.tag) && "syncMessage".equals(event.params.get("syncMessage"))) {
            MessageManager.getInstance().dismissLoadingDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after closing through closeActivity. Other keys go to
        // the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();  //close current activity
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Views are refreshed before code 1001 is sent to the FragmentApply handler.
        super.onResume();
        //refresh data
        refreshData();
        //notify the fragment handler
        fragmentHandler.sendEmptyMessage(1001);
    }
}
