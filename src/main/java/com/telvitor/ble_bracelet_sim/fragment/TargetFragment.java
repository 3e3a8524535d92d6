/*
 * Lets the user pick a step target from BraceletConstants.STEP_GOAL_OPTIONS on a wheel. initWheel
 * turns the options into strings for the adapter, finds the saved target's position and shows
 * three rows. On each finished scroll it parses the chosen string back to an int and saves it to
 * SettingsStore.
 */
package com.telvitor.ble_bracelet_sim.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.constant.BraceletConstants;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.AbstractWheelAdapter;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelScrollListener;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TargetFragment extends Fragment {
    private Context context;
    private WheelView wheelView;
    private SettingsStore settings;
    /**
     * Starts at 0 and changes only when an option equals the saved target, so an unmatched target
     * opens the wheel on the first option, or on a match kept from an earlier build.
     */
    private int selectedIndex = 0;
    private List<String> targetSteps = new ArrayList<String>();

    public TargetFragment() {
    }

    public static TargetFragment newInstance(Context context) {
        TargetFragment fragment = new TargetFragment();
        fragment.context = context;
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initWheel(View view) {
        wheelView = (WheelView) view.findViewById(R.id.first_target_wheelview);
        int target = settings.getTargetSteps();
        // Cleared first so that building the view again does not append the options a second time.
        targetSteps.clear();
        for (int i = 0; i < BraceletConstants.STEP_GOAL_OPTIONS.length; i++) {
            targetSteps.add(BraceletConstants.STEP_GOAL_OPTIONS[i] + "");

            // With duplicate options the last equal one wins, since the loop does not stop at a
            // match.
            if (target == BraceletConstants.STEP_GOAL_OPTIONS[i]) {
                selectedIndex = i;
            }
        }
        wheelView.setVisibleItems(3);
        wheelView.setViewAdapter(new TargetWheelAdapter(context, targetSteps));
        wheelView.setCurrentItem(selectedIndex);
        wheelView.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView view) {

                // The wheel holds strings, so the chosen one is parsed back to an int. This works
                // because every entry was built from an int option.
                settings.setTargetSteps(Integer.parseInt(targetSteps.get(wheelView.getCurrentItem())));
            }

            @Override
            public void onScrollingStarted(WheelView view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = new SettingsStore(context);

        View root = inflater.inflate(R.layout.fragment_target_bracelet, null);

        initWheel(root);

        return root;
    }

    private class TargetWheelAdapter extends AbstractWheelAdapter {
        List<String> items;

        protected TargetWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.bracelet_item_wheel_view, 0);

            this.items = items;
            setItemTextResource(R.id.item_wheel_value);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index) + "";
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            // Every row fills the layout's unit view with the step-target label next to the
            // number.
            TextView text = (TextView) view.findViewById(R.id.item_wheel_unit);
            text.setText(TargetFragment.this.getResources().getString(R.string.personal_text_target_steps));

            return view;
        }
    }
}
