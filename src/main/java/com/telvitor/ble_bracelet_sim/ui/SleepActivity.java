/*
 * Shows today's and yesterday's sleep summary for the bound bracelet and lets the user ask for a
 * fresh sleep sync. refreshData reads both days from SleepDatabase as AlarmSettings records and
 * writes the totals, deep time, light time and a quality label into the views. It runs on every
 * onResume and whenever the ACTION_SLEEP_INIT broadcast arrives. The sync button queues a request
 * through FragmentApply and shows a loading dialog, which onEventMainThread closes on the matching
 * success event. The static activities list holds each live instance from onCreate to onDestroy.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.chart.ChartUtil;
import com.telvitor.ble_bracelet_sim.database.SleepDatabase;
import com.telvitor.ble_bracelet_sim.bean.AlarmSettings;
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

public class SleepActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String tag = "SleepActivity";
    /**
     * Each instance adds itself in onCreate and removes itself in onDestroy. onClick shows its
     * loading dialog on the last entry, which is the most recently created instance still alive.
     */
    public static List<Context> activities = new ArrayList<Context>();
    private static AlarmDialog sInstance;

    //callback views
    private GuideButton backButton;            //action of back

    //sleep views
    private TextView syncText;                 //button of sync
    private TextView todayHoursText;           //view of today-sleep-hours
    private TextView todayMinutesText;         //view of today-sleep-minutes
    private TextView todayDeepText;            //view of today-sleep-deep
    private TextView todayLightText;           //view of today-sleep-light
    private TextView yesterdayHoursText;       //view of yesterday-sleep-hours
    private TextView yesterdayMinutesText;     //view of yesterday-sleep-minutes
    private TextView yesterdayDeepText;        //view of yesterday-sleep-deep
    private TextView yesterdayLightText;       //view of yesterday-sleep-light
    private TextView todayQualityText;         //view of today-sleep-quality
    private TextView yesterdayQualityText;     //view of yesterday-sleep-quality

    //resources
    private BleManager bleManager;             //instance of bleManager
    private SettingsStore settings;            //object of settingsInfo
    private Handler fragmentHandler;           //object of fragment-handler

    //broadcast
    private BroadcastReceiver sleepInitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // createIntentFilter registers only this action, so a match rereads both days through
            // refreshData.
            if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_SLEEP_INIT")) {
                //refresh data
                refreshData();
            }
        }
    };

    //init views
    private void initViews() {
        //callback views
        backButton = (GuideButton) findViewById(R.id.head_back);

        //sleep views
        syncText = (TextView) findViewById(R.id.sleep_tv_sync);
        todayHoursText = (TextView) findViewById(R.id.sleep_tv_today_total_hours);
        todayMinutesText = (TextView) findViewById(R.id.sleep_tv_today_total_minutes);
        todayDeepText = (TextView) findViewById(R.id.sleep_tv_today_deep_time);
        todayLightText = (TextView) findViewById(R.id.sleep_tv_today_light_time);
        yesterdayHoursText = (TextView) findViewById(R.id.sleep_tv_yesterday_total_hours);
        yesterdayMinutesText = (TextView) findViewById(R.id.sleep_tv_yesterday_total_minutes);
        yesterdayDeepText = (TextView) findViewById(R.id.sleep_tv_yesterday_deep_time);
        yesterdayLightText = (TextView) findViewById(R.id.sleep_tv_yesterday_light_time);
        todayQualityText = (TextView) findViewById(R.id.sleep_tv_today_sleep_quality);
        yesterdayQualityText = (TextView) findViewById(R.id.sleep_tv_yesterday_sleep_quality);

        //listener
        backButton.setOnClickListener(this);
        syncText.setOnClickListener(this);
    }

    /**
     * Rebuilds both day summaries from the database. The record fields map to the views as
     * follows: StartHour and StartMinute give total sleep, EndHour and EndMinute give deep time,
     * Interval and Mode give light time, and SnoozeMinutes chooses the quality label.
     */
    private void refreshData() {
        // 获取今天的日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Today's key is formatted as yyyy-MM-dd in the device locale. Yesterday's key is derived
        // from this string with the same pattern, so both lookups use one key format.
        String catchDate = format.format(new Date(System.currentTimeMillis()));

        // one day before today (field 6 is the day of the year)
        String yesterday = new ChartUtil(this).shiftDate("yyyy-MM-dd", catchDate, 6, -1);
        // yesterday data
        SleepDatabase database1 = new SleepDatabase(this);
        // database1 stays open for the whole method and is closed only after today's values are
        // written at the end.
        AlarmSettings sleepYesData = database1.selectSleepByDay(yesterday);
        sleepYesData.setStartHour(sleepYesData.getStartHour());
        sleepYesData.setStartMinute(sleepYesData.getStartMinute());
        // Carries whole hours out of the minutes, e.g. 1 h 75 min becomes 2 h 15 min. The light
        // values below get the same carry. Today's values are carried only in the displayed text,
        // without this step.
        if (sleepYesData.getEndMinute() >= 60) {
            sleepYesData.setEndHour(sleepYesData.getEndHour() + sleepYesData.getEndMinute() / 60);
            sleepYesData.setEndMinute(sleepYesData.getEndMinute() % 60);
        }
        if (sleepYesData.getMode() >= 60) {
            sleepYesData.setInterval(sleepYesData.getInterval() + sleepYesData.getMode() / 60);
            sleepYesData.setMode(sleepYesData.getMode() % 60);
        }
        yesterdayHoursText.setText(sleepYesData.getStartHour() + "");
        yesterdayMinutesText.setText(sleepYesData.getStartMinute() + "");
        yesterdayDeepText.setText(sleepYesData.getEndHour() + getString(R.string.sleep_text_hours)
                + sleepYesData.getEndMinute() + getString(R.string.sleep_text_minutes));
        yesterdayLightText.setText(sleepYesData.getInterval() + getString(R.string.sleep_text_hours)
                + sleepYesData.getMode() + getString(R.string.sleep_text_minutes));

        // Yesterday's label maps 2 to high, 1 to mid and 5 to unknown. Any other value, 0
        // included, gives low.
        if (sleepYesData.getSnoozeMinutes() == 2) {
            yesterdayQualityText.setText(getString(R.string.sleep_quality_high));
        } else if (sleepYesData.getSnoozeMinutes() == 1) {
            yesterdayQualityText.setText(getString(R.string.sleep_quality_mid));
        } else if (sleepYesData.getSnoozeMinutes() == 5) {
            yesterdayQualityText.setText(getString(R.string.sleep_quality_unknow));
        } else {
            yesterdayQualityText.setText(getString(R.string.sleep_quality_low));
        }

        // today data
        SleepDatabase database = new SleepDatabase(this);
        // A second SleepDatabase instance serves today's lookup and is closed right after the
        // read, while database1 is still open.
        AlarmSettings sleepData = database.selectSleepByDay(catchDate);
        database.close();
        Log.e("SleepActivity", "deep minute:" + sleepData.getEndMinute() + ",light minute:" + sleepData.getMode());
        todayHoursText.setText(sleepData.getStartHour() + "");
        todayMinutesText.setText(sleepData.getStartMinute() + "");
        // For EndHour 0 and EndMinute 130, the text shows 2 hours and 10 minutes, while the record
        // keeps 130. Light time is split the same way from Interval and Mode.
        todayDeepText.setText((sleepData.getEndHour() + sleepData.getEndMinute() / 60) + getString(R.string.sleep_text_hours)
                + (sleepData.getEndMinute() % 60) + getString(R.string.sleep_text_minutes));
        todayLightText.setText((sleepData.getInterval() + sleepData.getMode() / 60) + getString(R.string.sleep_text_hours)
                + (sleepData.getMode() % 60) + getString(R.string.sleep_text_minutes));

        // When the deep and light minute values sum to zero, the label is unknown whatever
        // SnoozeMinutes holds. Otherwise today's mapping is 1 high, 2 mid, 5 unknown and anything
        // else low.
        if ((sleepData.getEndMinute() + sleepData.getMode()) == 0) {
            todayQualityText.setText(getString(R.string.sleep_quality_unknow));
        } else if (sleepData.getSnoozeMinutes() == 1) {
            todayQualityText.setText(getString(R.string.sleep_quality_high));
        } else if (sleepData.getSnoozeMinutes() == 2) {
            todayQualityText.setText(getString(R.string.sleep_quality_mid));
        } else if (sleepData.getSnoozeMinutes() == 5) {
            todayQualityText.setText(getString(R.string.sleep_quality_unknow));
        } else {
            todayQualityText.setText(getString(R.string.sleep_quality_low));
        }
        database1.close();
    }

    /**
     * Called once in onCreate to register sleepInitReceiver.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //sleep init
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_SLEEP_INIT");
        return intentFilter;
    }

    private void closeActivity() {
        finish();
    }

    //ui-listener as following
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                //back to finish activity
                finish();
                break;
            case R.id.sleep_tv_sync:
                // When isBraceletConnected is false, nothing is queued and only a toast appears.
                // Otherwise the loading dialog opened here stays up until onEventMainThread sees
                // the sync success event.
                if (FragmentApply.isBraceletConnected()) {
                    // Sync sleep
                    MessageManager.getInstance().showLoadingDialog(activities.get(activities.size() - 1), getString(R.string.tab_text_syncing));
                    // Asks for the sleep records (56 frames). SportActivity queues A6010150 and
                    // A6010151 the same way.
                    FragmentApply.enqueueMessage("A6010156");
                } else {
                    //not connected
                    MessageManager.getInstance().showToast(this, getString(R.string.tab_text_not_connect), 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this instance to the static list, which onClick reads. onDestroy removes it again.
        activities.add(this);

        //init views
        setContentView(R.layout.activity_sleep);
        initViews();

        //init resources
        settings = new SettingsStore(this);
        bleManager = BleManager.getInstance(this);
        //register broadcast of sleepInitReceiver
        registerReceiver(sleepInitReceiver, createIntentFilter());
        // Fetched once here for onResume, which always runs after onCreate.
        fragmentHandler = FragmentApply.getStateHandler();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate and stops broadcast refreshes
        // once the activity is destroyed.
        super.onDestroy();
        //unregister receiver
        unregisterReceiver(sleepInitReceiver);
        activities.remove(this);
        Log.e(tag, "onDestory()");
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        super.onEventMainThread(event);
        // Closes the dialog only when the event's tag is FragmentApply and its syncMessage param
        // equals syncMessage. The base class handles every event first.
        if ("FragmentApply".equals(event.tag) && "syncMessage".equals(event.params.get("syncMessage"))) {
            MessageManager.getInstance().dismissLoadingDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and closes the activity through closeActivity, so the
        // base onKeyDown never sees it. Other keys fall through to the base class.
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
        // Views are refreshed from the database before code 1002 is sent to the handler taken from
        // FragmentApply.
        super.onResume();
        //refresh data
        refreshData();
        //notify the fragment handler
        fragmentHandler.sendEmptyMessage(1002);
    }

}
