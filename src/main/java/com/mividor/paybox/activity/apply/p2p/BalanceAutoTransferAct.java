/*
 * Settings screen for turning automatic balance transfer on or off. The toggle's listener switches
 * between two view groups. When checked, it hides the settings text and shows the amount input,
 * the extra-transfer text, the agreement row and the confirm button; when unchecked, it reverses
 * all five. The amount field is limited to decimal input, its text is mirrored into inputAmount,
 * and an empty field shows a default-zero hint. Tapping the agreement text opens P2pAgreementAct,
 * and the back button finishes the activity.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.GuideButton;

/**P2p余额自动转入设置Activity
 * 
 */
public class BalanceAutoTransferAct extends BaseActivity {
	private ToggleButton autoTransferToggle;
	private TextView balanceSettingText;
	private View saveMoneyLayout;
	private ForkEditText saveMoneyEdit;
	private TextView beyondTransferText;
	private TextView agreementTransferText;
	private View checkAgreementLayout;
	private Button confirmButton;
	private GuideButton backButton;
	private TextView titleText;
	/**
	 * Mirror of the amount field's text, updated on every change; null until the user first types.
	 */
	private String inputAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_auto_transfer);
		ActivityCollector.addStackedActivity(this);
		initViews();
	}
	
	private void initViews() {
		autoTransferToggle = (ToggleButton)findViewById(R.id.tb_auto_transfer);
		// The listener fires only when the checked state changes, so the initial visibility of the
		// five views comes from the layout rather than from this code.
		autoTransferToggle.setOnCheckedChangeListener(checkedChangeListener);
		balanceSettingText = (TextView)findViewById(R.id.tv_setting_balance);
		saveMoneyLayout = findViewById(R.id.save_money_layout);
		beyondTransferText = (TextView)findViewById(R.id.tv_beyond_transfer);
		checkAgreementLayout = findViewById(R.id.check_agreement_layout);
		confirmButton = (Button)findViewById(R.id.btn_confirm_balance);
		saveMoneyEdit = (ForkEditText)findViewById(R.id.et_save_money);
		agreementTransferText = (TextView)findViewById(R.id.agreement_transfer);
		agreementTransferText.setOnClickListener(clickListener);
		backButton = (GuideButton)findViewById(R.id.head_back);
		backButton.setOnClickListener(clickListener);
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("余额自动转入");
		AppUtils.limitDecimalInput(saveMoneyEdit);
		saveMoneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged runs before afterTextChanged, so inputAmount already holds the new
				// text when the emptiness check below reads it.
				inputAmount = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(inputAmount)) {
					// Deleting the last character, for example, leaves the field empty and brings
					// back the default-zero-yuan hint.
					saveMoneyEdit.setHint("默认0元");
				}
			}
		});
	}
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				balanceSettingText.setVisibility(View.GONE);
				saveMoneyLayout.setVisibility(View.VISIBLE);
				beyondTransferText.setVisibility(View.VISIBLE);
				checkAgreementLayout.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				balanceSettingText.setVisibility(View.VISIBLE);
				saveMoneyLayout.setVisibility(View.GONE);
				beyondTransferText.setVisibility(View.GONE);
				checkAgreementLayout.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;

			case R.id.agreement_transfer:
				// Opens the agreement screen on top of this one; this activity stays in the back
				// stack.
				Intent intent = new Intent(BalanceAutoTransferAct.this, P2pAgreementAct.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
