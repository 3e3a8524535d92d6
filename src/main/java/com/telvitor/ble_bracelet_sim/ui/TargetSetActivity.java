/*
 * Lets the user pick a daily step goal on a wheel; on confirm it stores the goal and broadcasts
 * the settings action. onCreate saves the stored goal in originalTarget before initViews builds
 * the wheel, so onClick compares against the value from when the screen opened. If the goal
 * changed and FragmentApply.bleService is set, onClick builds a hex packet from height, weight,
 * goal and today's step record and writes it to the bound MAC through the BleManager singleton.
 * The activity stays in FragmentApply.ACTIVITY_STAK from onCreate until onDestroy.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.constant.BraceletConstants;
import com.telvitor.ble_bracelet_sim.database.StepDatabase;
import com.telvitor.ble_bracelet_sim.bean.ActivityData;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.telvitor.ble_bracelet_sim.widget.wheelview.AbstractWheelAdapter;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelScrollListener;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a daily step goal from BraceletConstants.STEP_GOAL_OPTIONS. On confirm it saves
 * the goal, and if the goal changed it sends a settings packet to the bound bracelet.
 */
public class TargetSetActivity extends BaseActivity  implements View.OnClickListener{

	private SettingsStore settings;
	
	private Button cancelButton;
	private Button sureButton;
	private WheelView targetWheel;
	
	/**
	 * Index of the stored goal in STEP_GOAL_OPTIONS. It stays 0 when the stored goal matches no
	 * option, so the wheel then starts at the first option.
	 */
	private int selectedIndex = 0;
	/**
	 * Option values as strings, in the same order as the wheel items, so a wheel index is also an
	 * index into this list.
	 */
	private List<String> targetValues = new ArrayList<String>();
	
	private BleManager sender;
	private int originalTarget = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_set);
		FragmentApply.ACTIVITY_STAK.add(this);
		setContentView(R.layout.activity_target_set);
		settings = new SettingsStore(this);
		originalTarget = settings.getTargetSteps();
		sender = BleManager.getInstance(this);
		initViews();
	}
	
	private void initViews() {
		cancelButton = (Button) findViewById(R.id.targetset_btn_cancel);
		sureButton = (Button) findViewById(R.id.targetset_btn_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		targetWheel = (WheelView) findViewById(R.id.targetset_wheelview);
		
		int target = settings.getTargetSteps();
		for (int i = 0; i < BraceletConstants.STEP_GOAL_OPTIONS.length; i++) {
			targetValues.add(BraceletConstants.STEP_GOAL_OPTIONS[i]+"");
			if(target == BraceletConstants.STEP_GOAL_OPTIONS[i]){
				selectedIndex = i;
			}
		}
		
		targetWheel.setVisibleItems(3);
		targetWheel.setViewAdapter(new TargetWheelAdapter(this, targetValues));
		targetWheel.addScrollingListener(new WheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});
		targetWheel.setCurrentItem(selectedIndex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FragmentApply.ACTIVITY_STAK.remove(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows each goal string in the shared wheel row layout and puts the steps unit text into the
	 * unit label of every row it builds.
	 */
	private class TargetWheelAdapter extends AbstractWheelAdapter{
		List<String> values;
		
		protected TargetWheelAdapter(Context context,List<String> values) {
			super(context, R.layout.bracelet_item_wheel_view, 0);
			this.values = values;
			setItemTextResource(R.id.item_wheel_value);
		}

		@Override
		public int getItemsCount() {
			return values.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
	        TextView unit = (TextView) view.findViewById(R.id.item_wheel_unit);
			unit.setText(TargetSetActivity.this.getResources().getString(R.string.personal_text_target_steps));
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return values.get(index)+"";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.targetset_btn_cancel:
			finish();
			break;
		case R.id.targetset_btn_sure:
			// The wheel's current index is looked up in targetValues and parsed back to an int, so
			// the list and the wheel must stay in the same order.
			settings.setTargetSteps(Integer.parseInt(targetValues.get(targetWheel.getCurrentItem())));
			sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT"));
			
			// This runs after the new goal is stored, so it compares the opening value with the
			// new one and sends nothing if they are equal.
			if(originalTarget!=settings.getTargetSteps()){
				int h = settings.getHeight();
				int w = settings.getWeight();
				 
				String heigh = Integer.toHexString(h);
				String weigh = Integer.toHexString(w);
				
				if(FragmentApply.bleService!=null){
					String target = Integer.toHexString(settings.getTargetSteps());
					// Left-pads the goal to eight hex digits; for example, 8000 becomes 1f40 and
					// then 00001f40.
					for(int i = 8-target.length(); i > 0; i--)target = "0"+target;
					
					String currentDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
					StepDatabase stepDB = new StepDatabase(this);
					// Loads today's record, keyed by the date as yyyy-MM-dd in the default locale;
					// the step field sent is its level plus its type.
					ActivityData activityData = stepDB.getStep(currentDay);
					stepDB.close();
					int level = activityData.getLevel();
					int type = activityData.getType();
					String step = Integer.toHexString(level+type);
					// Pads the sum the same way; for example, 300 becomes 12c and then 0000012c.
					for(int i = 8-step.length(); i > 0 ; i--)step = "0"+step;
					
					// Builds the packet as the A00101 prefix, then height and weight passed
					// through padToEven, then the goal and the step field each passed through
					// reverseHexString, and sends it with BleManager.UUID_2001.
					sender.sendHexString(settings.getBoundMac() ,"A00101"+BraceletProtocol.padToEven(heigh)+BraceletProtocol.padToEven(weigh)+HexUtil.reverseHexString(target)+HexUtil.reverseHexString(step) ,BleManager.UUID_2001);
				}
			}

			// Reached whether or not a packet was sent; the goal is already stored at this point.
			finish();
			break;
		}
	}
}
