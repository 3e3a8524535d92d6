/*
 * Lets the user turn the daily step target on or off and pick its value from the fixed list in
 * BraceletConstants.STEP_GOAL_OPTIONS, shown on a three-row wheel. initViews builds string labels,
 * preselects the stored target and wires a switch. Switch changes are written to SettingsStore at
 * once and show or hide the target layouts. The sure button stores the wheel's current option as
 * the new target, while back and cancel close without changing it, and onResume sets the switch
 * from the stored enable flag.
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

public class TargetActivity extends BaseActivity implements View.OnClickListener {

	/** views */
	private TextView backView;                    //action of back
	private TextView targetValueView;
	private Button cancelButton;
	private Button sureButton;
	private Switch enableSwitch;                  //switch of sport-target
	private WheelView wheelView;			      //object of wheel-view
	private RelativeLayout stepTargetLayout;      //layout of step-target
	private RelativeLayout titleLayout;	          //layout of title
	private RelativeLayout wheelLayout;          //layout of wheel

	/** resources */
	private int savedTarget;                      //current step-target
	private int selectedIndex;                    //current selected-index
	private List<String> targetLabels;            //current step-target-label
	private SettingsStore settings;               //object of settings

	//init views
	private void initViews() {
		wheelView=(WheelView)findViewById(R.id.target_wheelview);
		backView=(TextView)findViewById(R.id.target_tv_back);
		cancelButton=(Button)findViewById(R.id.target_btn_cancel);
		sureButton=(Button)findViewById(R.id.target_btn_sure);
		enableSwitch=(Switch)findViewById(R.id.target_switch_one);
		stepTargetLayout=(RelativeLayout)findViewById(R.id.step_lay_target);
		titleLayout=(RelativeLayout)findViewById(R.id.target_lay_title);
		wheelLayout=(RelativeLayout)findViewById(R.id.target_lay_wheel);
		targetValueView = (TextView) findViewById(R.id.personal_tv_target_steps_value);
		// Shows the stored target with the steps label appended, before any choice is made on the
		// wheel.
		targetValueView.setText(settings.getTargetSteps()+getString(R.string.personal_text_target_steps));
		// init wheel-view
		this.targetLabels=new ArrayList<String>();
		int target = settings.getTargetSteps();
		// Labels follow the options in order, so a wheel index is also an option index. A stored
		// target that is not in the list leaves selectedIndex at 0, the first option. If an option
		// appears twice, the last match wins.
		for (int i=0;i<BraceletConstants.STEP_GOAL_OPTIONS.length;i++) {
			this.targetLabels.add(""+BraceletConstants.STEP_GOAL_OPTIONS[i]);
			if (target==BraceletConstants.STEP_GOAL_OPTIONS[i]) {
				selectedIndex=i;
			}
		}
		//wheel-view
		wheelView.setVisibleItems(3);
		wheelView.setViewAdapter(new StepWheelAdapter(this, targetLabels));
		wheelView.addScrollingListener(new WheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});
		// Set after the adapter is attached, so the index refers to the labels just installed.
		wheelView.setCurrentItem(selectedIndex);
		//on checked-change-listener of enable-switch
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The enable flag is saved as soon as the switch changes, so pressing cancel
				// afterwards does not undo it.
				if (isChecked) {
					settings.setTargetEnable(true);
					stepTargetLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
					wheelLayout.setVisibility(View.VISIBLE);
				}else {
					settings.setTargetEnable(false);
					stepTargetLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					wheelLayout.setVisibility(View.GONE);
				}
			}
		});
		//set on click listener for views
		backView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}
	
	//ui-callback as following
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.target_tv_back:
			this.finish();
			break;
		case R.id.target_btn_cancel:
			this.finish();
			break;
		case R.id.target_btn_sure:
			// Labels were built from ints, so parseInt turns the chosen label back into the option
			// value.
			settings.setTargetSteps(Integer.parseInt(targetLabels.get(wheelView.getCurrentItem())));
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target);
		//instance of settings
		settings=new SettingsStore(this);
		//step target
		savedTarget=settings.getTargetSteps();
		//init views
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//current-status of enable-target
		if (settings.getTargetEnable()) {
			enableSwitch.setChecked(true);
		}else {
			enableSwitch.setChecked(false);
		}
	}

	//wheel-adapter
	private class StepWheelAdapter extends AbstractWheelAdapter {
		List<String> items;
		/**
		 * Text goes into item_wheel_value through setItemTextResource. getItem fills item_wheel_unit
		 * separately.
		 */
		protected StepWheelAdapter(Context context, List<String> items) {
			super(context, R.layout.bracelet_item_wheel_view, 0);
			this.items=items;
			setItemTextResource(R.id.item_wheel_value);
		}
		@Override
		public int getItemsCount() {
			return items.size();
		}
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View currentView=super.getItem(index, convertView, parent);
			// The unit text is set on every call, so a recycled convertView also gets it.
			TextView textView=(TextView)currentView.findViewById(R.id.item_wheel_unit);
			textView.setText(TargetActivity.this.getResources().getString(R.string.personal_text_target_steps));
			return currentView;
		}
		@Override
		protected CharSequence getItemText(int index) {
			// Returns the label for the index, and the base adapter puts it in the value view.
			return ""+items.get(index);
		}
	}

}
