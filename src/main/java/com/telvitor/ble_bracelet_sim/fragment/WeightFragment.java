/*
 * Lets the user pick a weight from 20 to 230 on a wheel, built the same way as the height wheel.
 * Rows are offsets from 20, the saved weight chooses the first row and is drawn in red, and a
 * finished scroll writes row + 20 back to SettingsStore.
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

public class WeightFragment extends Fragment {
    private Context context;
    private WheelView wheelView;
    private SettingsStore settings;

    public WeightFragment() {
    }

    public static WeightFragment newInstance(Context context) {
        WeightFragment fragment = new WeightFragment();
        fragment.context = context;
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initWheel(View view) {
        wheelView = (WheelView) view.findViewById(R.id.first_weight_wheelview);
        WeightWheelAdapter adapter = new WeightWheelAdapter(context,
                20, 230,
                settings.getWeight() - 20);
        adapter.setItemResource(R.layout.bracelet_item_wheel_view);
        adapter.setItemTextResource(R.id.item_wheel_value);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(settings.getWeight() - 20);

        wheelView.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingFinished(WheelView view) {
                // Converts the final row back to a weight, so row 50 saves 70. Positions passed
                // while scrolling are not saved.
                settings.setWeight(wheelView.getCurrentItem() + 20);
            }

            @Override
            public void onScrollingStarted(WheelView view) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the host activity when the context from newInstance is absent, as after recreation.
        if (context == null) {
            context = getActivity();
        }
        settings = new SettingsStore(context);

        View root = inflater.inflate(R.layout.fragment_weight_bracelet, null);

        initWheel(root);

        return root;
    }

    private class WeightWheelAdapter extends NumericWheelAdapter {

        /**
         * Row most recently built, read by configureTextView. It holds the right row only because
         * getItem assigns it before delegating to super.getItem.
         */
        int selectedPosition;
        /**
         * Fixed at construction, so the red highlight marks the weight saved when the screen
         * opened, not the current selection.
         */
        int selectedWeight;

        public WeightWheelAdapter(Context context, int minValue, int maxValue, int weight) {
            super(context, minValue, maxValue);

            selectedWeight = weight;

            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {

            super.configureTextView(view);

            // the saved weight is shown in red
            if (selectedPosition == selectedWeight) {
                view.setTextColor(Color.RED);
            }

            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            selectedPosition = index;

            View v = super.getItem(index, cachedView, parent);

            TextView text = (TextView) v.findViewById(R.id.item_wheel_unit);
            text.setText(WeightFragment.this.getResources().getString(R.string.personal_text_weight_kg));

            return v;
        }
    }
}
