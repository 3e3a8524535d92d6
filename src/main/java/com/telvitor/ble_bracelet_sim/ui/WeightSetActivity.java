/*
 * Lets the user pick a body weight from 20 to 230 on a numeric wheel; on confirm it stores the
 * weight and broadcasts the settings action. A wheel index always equals weight minus 20:
 * setCurrentItem subtracts 20 and onClick adds it back, so this offset must match the adapter's
 * minimum. The adapter shows the row of the stored weight in red and adds a kilogram unit label to
 * every row.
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

public class WeightSetActivity extends BaseActivity implements View.OnClickListener{

	private SettingsStore settings;
	
	private Button cancelButton;
	private Button sureButton;

	private WheelView weightWheel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_set);

		settings = new SettingsStore(this);

		initViews();
	}
	
	private void initViews() {
		cancelButton = (Button) findViewById(R.id.weightset_btn_cancel);
		sureButton = (Button) findViewById(R.id.weightset_btn_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		
		weightWheel = (WheelView) findViewById(R.id.weightset_wheelview);
		WeightWheelAdapter adapter = new WeightWheelAdapter(this,20,230,settings.getWeight());
		adapter.setItemResource(R.layout.bracelet_item_wheel_view);
		adapter.setItemTextResource(R.id.item_wheel_value);
		
		weightWheel.setViewAdapter(adapter);
		// For example, a stored weight of 65 selects item 45.
		weightWheel.setCurrentItem(settings.getWeight()-20);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FragmentApply.ACTIVITY_STAK.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weightset_btn_cancel:
			finish();
			break;
		case R.id.weightset_btn_sure:
			// Turns the index back into kilograms; for example, item 45 stores 65.
			settings.setWeight(weightWheel.getCurrentItem()+20);
			sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT"));
			finish();
			break;
		}
	}
	
	/**
	 * Numeric adapter with 16-size text and a sans-serif typeface on every row. It marks in red
	 * the row equal to the weight that was stored when it was created, not the row currently
	 * selected.
	 */
	private class WeightWheelAdapter extends NumericWheelAdapter{
		int selectedValue;
		public WeightWheelAdapter(Context context,int min, int max,int selectedValue) {
			super(context, min, max);
			this.selectedValue = selectedValue;
			setTextSize(16);
		}
		
		int position;
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Remembers the index being built so that configureTextView, called while the view is
			// built, can compare it with selectedValue.
			position = index;
			View view = super.getItem(index, cachedView, parent);
	        TextView unit = (TextView) view.findViewById(R.id.item_wheel_unit);
			unit.setText(WeightSetActivity.this.getResources().getString(R.string.personal_text_weight_kg));
			return view;
		}
		
		@Override
		protected void configureTextView(TextView txt) {
			super.configureTextView(txt);
			// position holds the index of the row being built, so adding 20 gives that row's
			// weight; with 65 stored, only index 45 turns red.
			if (position + 20 == selectedValue) {
				txt.setTextColor(Color.RED);
			}
			txt.setTypeface(Typeface.SANS_SERIF);
		}
	}
}
