/*
 * Runs a five-step first-run wizard: sex, birth date, height, weight and target. Its fragments
 * live in stepFragments and are indexed by currentStep, from 0 to 4. The last and next labels move
 * one step at a time through switchStep, which keeps visited fragments in the container and only
 * hides or shows them. Finishing step 4 records completion in SettingsStore and opens
 * FragmentHome, and once that flag is 1, onCreate skips the wizard entirely.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.fragment.BornDateFragment;
import com.telvitor.ble_bracelet_sim.fragment.HeightFragment;
import com.telvitor.ble_bracelet_sim.fragment.SexFragment;
import com.telvitor.ble_bracelet_sim.fragment.TargetFragment;
import com.telvitor.ble_bracelet_sim.fragment.WeightFragment;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;

public class FirstSetActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView lastButton;

	private TextView nextButton;

	private SettingsStore settings;

	/**
	 * Array order is the step order, and each fragment is created with this activity while the
	 * activity itself is being constructed.
	 */
	private Fragment[] stepFragments = new Fragment[] { SexFragment.newInstance(this),
			BornDateFragment.newInstance(this), HeightFragment.newInstance(this),
			WeightFragment.newInstance(this), TargetFragment.newInstance(this) };

	private int currentStep = 0;

	private void initViews() {
		lastButton = (TextView) findViewById(R.id.first_tv_last);
		nextButton = (TextView) findViewById(R.id.first_tv_next);

		lastButton.setEnabled(false);
		lastButton.setTextColor(getResources().getColor(R.color.text_enable_false));
		lastButton.setOnClickListener(this);

		nextButton.setOnClickListener(this);
	}

	private void showFirstStep() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.first_container, stepFragments[0]);
		transaction.commit();
	}

	/**
	 * A target that was added earlier is shown again rather than re-added, so its view keeps its
	 * state; from == to does nothing.
	 */
	public void switchStep(int from, int to) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (from != to) {
			if (!stepFragments[to].isAdded()) {
				transaction.hide(stepFragments[from]);
				transaction.add(R.id.first_container, stepFragments[to]);
				transaction.commit();
			} else {
				transaction.hide(stepFragments[from]).show(stepFragments[to]).commit();
			}
		}
	}
	
	/**
	 * The disabled state uses a flat grey colour, and the enabled state restores the pressed-state
	 * colour selector.
	 */
	public void setNextEnabled(boolean enable) {
		if (!enable) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(getResources().getColor(R.color.text_enable_false));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(getResources().getColorStateList(R.color.bracelet_press_text_color_selector));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_tv_last:
			// currentStep cannot go below 0 here, because the last label is disabled whenever
			// currentStep is 0.
			switchStep(currentStep, currentStep - 1);
			currentStep--;
			break;
		case R.id.first_tv_next:
			if (!lastButton.isEnabled()) {
				lastButton.setEnabled(true);
			}

			// 4 is the last index of stepFragments, so pressing Next at that step completes the
			// wizard instead of advancing.
			if (currentStep != 4) {
				switchStep(currentStep, currentStep + 1);
				currentStep++;
			} else {
				// onCreate checks for this stored 1 and sends later launches straight to
				// FragmentHome.
				settings.setFirst(1);
				startActivity(new Intent(this, FragmentHome.class));
				finish();
			}
			break;

		default:
			break;
		}

		// The buttons are resynced after every click. Going back from step 1 to 0 disables last
		// again, and reaching step 4 turns Next into the complete label.
		if (currentStep == 0) {
			lastButton.setEnabled(false);
			lastButton.setTextColor(getResources().getColor(R.color.text_enable_false));
		} else {
			lastButton.setEnabled(true);
			lastButton.setTextColor(getResources().getColor(R.color.bracelet_press_text_color_selector));
		}

		if (currentStep == 4) {
			nextButton.setText(getString(R.string.first_text_complete));
		} else {
			nextButton.setText(getString(R.string.first_text_next));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No step fragments are restored: stepFragments holds new ones, so the steps start over
		// (each step's value is already in SettingsStore).
		super.onCreate(null);
		setContentView(R.layout.activity_bracelet_first_set);

		// initViews does not read settings, so it can run before settings is created.
		initViews();
		settings = new SettingsStore(this);
		
		if (settings.getFirst() == 1) {
			startActivity(new Intent(this, FragmentHome.class));
			finish();
		} else {
			showFirstStep();
		}
	}
}
