/*
 * Lets the user turn automatic balance transfer on or off and open its agreement page. The switch
 * image always mirrors the boolean stored under the dailyprofit preferences key auto_transfer. A
 * tap reads that stored value and asks updateAutoBuySetting for the opposite setting. Only a reply
 * whose succeed header is "true" rewrites the preference and redraws the switch, so a failed call
 * leaves both the preference and the image unchanged.
 */
package com.mividor.paybox.view.personal.balancetransferdailyprofit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.a.a.b;
import com.c.a.a.a.d;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.PrefsHelper;

import java.util.HashMap;

/**
 * 余额自动转入设置
 */
public class BalanceToDailyProfitAct extends BaseActivity implements View.OnClickListener{
	
	private static final String p2pOperationUrl = AppConfig.baseUrl + "client/biz/p2pOperaction.html";
	private ImageView autoTransferSwitch;
	private TextView agreementText;
	
	private String tag = "BalanceToDailyProfitAct";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_to_daily_profit);
		initViews();
	}
	
	/**
	 * The views must be looked up before refreshSwitch runs, because it sets the image on
	 * autoTransferSwitch.
	 */
	private void initViews(){
		autoTransferSwitch = (ImageView)findViewById(R.id.auto_transfer_dailyprofit_switch);
		agreementText = (TextView) findViewById(R.id.check_agreement);
		super.setTitle(this, R.string.balance_auto_transfer_title);
		refreshSwitch();
		// 设置监听
		autoTransferSwitch.setOnClickListener(this);
		super.setBackBtnOnClick(this, this);
		agreementText.setOnClickListener(this);
	}
	
	/**
	 * setting is "1" to enable and "0" to disable; it is sent with the fixed tradeId and also
	 * decides which boolean the success branch stores.
	 */
	private void updateAutoBuySetting(final String setting) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("tradeId", "c_dynamicAutoBuySetting");
		paramsMap.put("setting", setting);
							
		d.a(this, p2pOperationUrl, paramsMap, new b() {
			
			@Override
			public void a(StoreHolder rspBaen, String orgJSONStr) {
				// Any other succeed value shows the reply's errMsg instead and leaves the
				// preference and switch image as they were.
				if("true".equals(rspBaen.getRecord().getHeaderText("succeed"))){
					if("1".equals(setting)){
						PrefsHelper.getInstance().putBoolean("dailyprofit", BalanceToDailyProfitAct.this, "auto_transfer", true);
					}else{
						PrefsHelper.getInstance().putBoolean("dailyprofit", BalanceToDailyProfitAct.this, "auto_transfer", false);
					}
					refreshSwitch();
				}else{
					final String errorMsg = rspBaen.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(BalanceToDailyProfitAct.this, errorMsg);
				}
			}

			@Override
			public void a(Exception cause) {
				ToastUtils.showToast(BalanceToDailyProfitAct.this, "网络异常，请稍后重试");
			}
		});				
	}
	
	private void refreshSwitch() {
		boolean autoSwitch = PrefsHelper.getInstance().getBoolean2("dailyprofit", this, "auto_transfer");
		if (autoSwitch ) {
			this.autoTransferSwitch.setImageResource(R.drawable.ios7_switch_on);
		} else {
			this.autoTransferSwitch.setImageResource(R.drawable.ios7_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			BalanceToDailyProfitAct.this.finish();
			break;
		case R.id.check_agreement:
			//查看自动转入协议
			Intent intent = new Intent(this, TransferAgreementAct.class);
			startActivity(intent);
			break;
		case R.id.auto_transfer_dailyprofit_switch:
			// The action is chosen from the stored value, not from the image. For example, stored
			// true sends "0", and on success false is stored and the off image is shown.
			boolean autoSwitch2 = PrefsHelper.getInstance().getBoolean2("dailyprofit", this, "auto_transfer");
			if (autoSwitch2) {
				updateAutoBuySetting("0");
			} else {
				updateAutoBuySetting("1");
			}
			break;
		default:
			break;
		}
	}

}
