/*
 * Shows a birth-date picker during first-time setup and writes each change straight to
 * SettingsStore. After each change it tells the host FirstSetActivity whether its next step may be
 * enabled. onCreateView resolves the activity and opens the store before initDatePicker, because
 * the picker's starting date is read from that store.
 */
package com.telvitor.ble_bracelet_sim.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.ui.FirstSetActivity;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.bean.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BornDateFragment extends Fragment {
    private FirstSetActivity activity;
    private DatePicker datePicker;
    private SettingsStore profile;

    public BornDateFragment() {
    }

    /**
     * The activity is kept in a field, not in the arguments bundle; when the system recreates the
     * fragment, it is taken from the host activity instead.
     */
    public static BornDateFragment newInstance(final FirstSetActivity activity) {
        BornDateFragment fragment = new BornDateFragment();
        fragment.activity = activity;
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initDatePicker(View view) {
        datePicker = (DatePicker) view.findViewById(R.id.first_born_datepicker);
        // The store keeps months 1-based while DatePicker uses 0-based months, so one is
        // subtracted here and added back when saving.
        datePicker.init(profile.getBornYear(), profile.getBornMonth() - 1, profile.getBornDay(),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                        // The date is saved before the future-date check below, so a rejected date
                        // still stays in the store and only the next step is disabled.
                        profile.setBornYear(year);
                        profile.setBornMonth(monthOfYear + 1);
                        profile.setBornDay(dayOfMonth);
                        long currentTime = System.currentTimeMillis();
                        // The text has no zero padding, e.g. "1990-3-7". The default lenient
                        // SimpleDateFormat still parses it against yyyy-MM-dd.
                        String date = datePicker.getYear() + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getDayOfMonth();
                        // The result is local midnight at the start of the chosen day. Today's
                        // date therefore gives a time at or before now and is accepted, while
                        // tomorrow lies after now and disables next.
                        long dateTime = parseDate(date, "yyyy-MM-dd");
                        // a birth date in the future is rejected
                        if (dateTime > currentTime) {
                            ToastUtils.showToastFromResource(activity, R.string.setting_text_borndate_wrong);
                            activity.setNextEnabled(false);
                        } else {
                            activity.setNextEnabled(true);
                        }
                    }
                });
    }

    /**
     * Parses datetime with the given pattern in the default time zone and returns its epoch
     * milliseconds.
     */
    public long parseDate(String datetime, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (activity == null) {
            // The cast requires the host to be a FirstSetActivity, because the listener calls
            // setNextEnabled on it.
            activity = (FirstSetActivity) getActivity();
        }
        profile = new SettingsStore(activity);

        View root = inflater.inflate(R.layout.fragment_born_bracelet, null);

        initDatePicker(root);

        return root;
    }
}
