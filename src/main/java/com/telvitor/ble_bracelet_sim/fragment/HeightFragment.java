/*
 * Lets the user choose a height from 90 to 230 on a wheel that starts at the value saved in
 * SettingsStore, and saves the new value when a scroll ends. Wheel rows are offsets from 90, so
 * row i means height i + 90 in both directions. The adapter adds a unit label to each row and
 * colours the row of the originally saved height red.
 */
package com.telvitor.ble_bracelet_sim.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.NumericWheelAdapter;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelScrollListener;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;

public class HeightFragment extends Fragment {
    private Context context;
    private WheelView wheelView;
    private SettingsStore settings;

    public HeightFragment() {
    }

    public static HeightFragment newInstance(Context context) {
        HeightFragment fragment = new HeightFragment();
        // The context is kept in a field, not in the arguments bundle; after recreation it is
        // taken from the activity instead.
        fragment.context = context;
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initWheel(View view) {
        wheelView = (WheelView) view.findViewById(R.id.first_height_wheelview);
        // The adapter gets the saved height as a row index rather than a height: a stored 170
        // becomes 80, which configureTextView compares against each row index.
        HeightWheelAdapter adapter = new HeightWheelAdapter(context,
                90, 230,
                settings.getHeight() - 90);
        adapter.setItemResource(R.layout.bracelet_item_wheel_view);
        adapter.setItemTextResource(R.id.item_wheel_value);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(settings.getHeight() - 90);

        wheelView.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView view) {

                // Only the finished scroll is saved, converted back from row to height, so row 85
                // stores 175. Positions passed while scrolling are not written.
                settings.setHeight(view.getCurrentItem() + 90);
            }

            @Override
            public void onScrollingStarted(WheelView view) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (context == null) {
            context = getActivity();
        }
        settings = new SettingsStore(context);

        View root = inflater.inflate(R.layout.fragment_height_bracelet, null);

        initWheel(root);

        return root;
    }

    private class HeightWheelAdapter extends NumericWheelAdapter {

        /**
         * Index of the row most recently built by getItem. configureTextView reads it to choose
         * the colour.
         */
        int selectedPosition;
        /**
         * Fixed when the adapter is made and not updated by scrolling, so the red row stays on the
         * starting height.
         */
        int selectedHeight;

        public HeightWheelAdapter(Context context, int minValue, int maxValue, int height) {
            super(context, minValue, maxValue);

            selectedHeight = height;

            setTextSize(16);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            // Assigned before delegating, so a configureTextView call made while this row is built
            // sees this row's index.
            selectedPosition = index;

            View v = super.getItem(index, cachedView, parent);
            TextView text = (TextView) v.findViewById(R.id.item_wheel_unit);
            text.setText(HeightFragment.this.getResources().getString(R.string.personal_text_height_cm));

            return v;
        }

        @Override
        protected void configureTextView(TextView view) {

            super.configureTextView(view);

            // the saved height is shown in red
            if (selectedPosition == selectedHeight) {
                view.setTextColor(Color.RED);
            }

            view.setTypeface(Typeface.SANS_SERIF);
        }
    }
}
