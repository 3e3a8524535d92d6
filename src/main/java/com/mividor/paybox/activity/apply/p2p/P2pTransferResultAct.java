/*
 * Result screen shown after a daily-profit transfer in or out. The int extra transferFlag picks
 * the case: 0 shows the amount from mTransferOutMoney and blanks both profit date rows with their
 * labels; 1 shows the amount from mTransferInMoney and fills the profit start and arrival dates by
 * scanning the coming days for the first weekday. Back and 完成 both finish, while the hardware back
 * key opens P2pMainAct first. checkHoliday asks the server whether a given date is a holiday and,
 * when it is not, overwrites the profit start date.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.DateUtils;
import com.mividor.paybox.widget.GuideButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *	功能说明：每日盈转入/转出结果详情
 */
public class P2pTransferResultAct extends BaseActivity{
	private TextView headTitle;
	private View contentView;
	private TextView balanceMoneyView;
	private TextView transferDateView;
	private TextView computeProfitDateView;
	private TextView profitSuccessDateView;
	private String transferMoney;
	private GuideButton operateButton;
	private TextView computeProfitDateTv,profitSuccessDateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daydayprofit_transfer_result_layout);
		ActivityCollector.addStackedActivity(this);
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("结果详情");
		this.setBackBtnOnClick(this, clickListener);
		transferDateView=(TextView)findViewById(R.id.transfer_result_date);
		computeProfitDateView=(TextView)findViewById(R.id.transfer_compute_profit_date);
		profitSuccessDateView=(TextView)findViewById(R.id.transfer_profit_success_date);
		computeProfitDateTv=(TextView) findViewById(R.id.tv_transfer_compute_profit_date);
		profitSuccessDateTv=(TextView) findViewById(R.id.tv_transfer_profit_success_date);
		operateButton = (GuideButton) findViewById(R.id.head_operate);
		operateButton.setText("完成");
		operateButton.setOnClickListener(clickListener);

		balanceMoneyView=(TextView)findViewById(R.id.transfer_result__balance_money);
		Intent mIntent=getIntent();
		// A missing extra defaults to 0, the transfer-out case.
		int mTransferFlag=mIntent.getIntExtra("transferFlag", 0);
		if (mTransferFlag==0) {
			transferMoney=mIntent.getStringExtra("mTransferOutMoney");
			balanceMoneyView.setText("成功转出"+transferMoney+"元");
			transferDateView.setText(DateUtils.getWeekdayDate());
			// The transfer-out case blanks both date values and their labels.
			computeProfitDateView.setText("");
			profitSuccessDateView.setText("");
			computeProfitDateTv.setText("");
			profitSuccessDateTv.setText("");
		}else if (mTransferFlag==1) {
			transferMoney=mIntent.getStringExtra("mTransferInMoney");
			balanceMoneyView.setText("成功转入"+transferMoney+"元");
			transferDateView.setText(DateUtils.getWeekdayDate());

			/*明天与后天*/
			String tomorrow = AppUtils.getNextDay(AppUtils.getCurrentDate());
			String tomorrowWeek = AppUtils.getWeekdayName(tomorrow);
			String tomorrowStr = tomorrow.substring(5)+" "+tomorrowWeek;
			
			String aTomorrow = AppUtils.getNextDay(tomorrow);
			String aTomorrowWeek = AppUtils.getWeekdayName(aTomorrow);
			String aTomorrowStr = aTomorrow.substring(5)+" "+aTomorrowWeek;
			String calculateInterestDate_xq;
			String twoDayAfter,twoDayAfter_xq;
			// Dates from tomorrow up to getDayAfterTen of tomorrow, scanned for the first that is
			// neither 星期六 nor 星期天.
			List<String> holidays = AppUtils.getDatesBetween(AppUtils.getNextDay(AppUtils.getCurrentDate()),
					AppUtils.getDayAfterTen(AppUtils.getNextDay(AppUtils.getCurrentDate())));
			for (int i=0;i<holidays.size();i++) {
				System.out.println(holidays.get(i)+":"+AppUtils.getWeekdayName(holidays.get(i)));
				if (!AppUtils.getWeekdayName(holidays.get(i)).equals("星期六")&& !AppUtils.getWeekdayName(holidays.get(i)).equals("星期天")) {
					// The first weekday becomes the profit start date, shown as the date without
					// its first five characters, directly followed by the weekday name.
					calculateInterestDate_xq = holidays.get(i).substring(5)+ AppUtils.getWeekdayName(holidays.get(i));
					computeProfitDateView.setText(calculateInterestDate_xq);

					if (!AppUtils.getWeekdayName(holidays.get(i)).equals("星期六")&& !AppUtils.getWeekdayName(holidays.get(i)).equals("星期天")) {
						// The arrival date is the day after the start date, or getDayAfterTwo of
						// that day when it falls on a weekend; e.g. start Friday gives Saturday,
						// so getDayAfterTwo of Saturday is shown.
						twoDayAfter_xq = AppUtils.getNextDay(holidays.get(i));
						if (!AppUtils.getWeekdayName(twoDayAfter_xq).equals("星期六") && !AppUtils.getWeekdayName(twoDayAfter_xq).equals("星期天") ){
							twoDayAfter = twoDayAfter_xq.substring(5) + AppUtils.getWeekdayName(twoDayAfter_xq);
						}else{
							twoDayAfter = AppUtils.getDayAfterTwo(twoDayAfter_xq).substring(5) + AppUtils.getWeekdayName(AppUtils.getDayAfterTwo(twoDayAfter_xq));
						}
						profitSuccessDateView.setText(twoDayAfter);
						// Only the first weekday found is used; if none is found both rows keep
						// the layout's text.
						break;
					}
				}
			}
			
		}
	}
	
	
	/**
	 * Endpoint used only by checkHoliday.
	 */
	public static final String holidayUrl = AppConfig.baseUrl + "client/biz/isHoliday.html";
	/**
	 * Posts tradeId c_isHoliday with the date; a "true" answer changes nothing, while "false"
	 * shows a toast and sets the profit start date to the first five characters of today's date
	 * plus today's weekday name.
	 */
	private void checkHoliday(final String dayTimeChang) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_isHoliday");
		map.put("date", dayTimeChang);
		HttpRequest.send(this, holidayUrl, map, new HttpCallback() {

			@Override
			public void onSuccess(StoreHolder holder, String responseStr) {
				String succeed = holder.getRecord().getHeaderText("succeed");// 是否为true
				if ("true".equals(succeed)) {
					String data = holder.getRecord().getBodyText("isHoliday");
					// 当前的节假日
					if (data.equals("true")) {

					} else if (data.equals("false")) {
						ToastUtils.showToast(P2pTransferResultAct.this, "不是节假日："+dayTimeChang);
						String tomorrow = AppUtils.getCurrentDate().substring(0,5);// 当前日期的前五位
						String tomorrowWeeK = AppUtils.getWeekdayName(AppUtils.getCurrentDate());
						computeProfitDateView.setText(tomorrow+" "+tomorrowWeeK);
					}
				}
			}
			@Override
			public void onFailure(Exception e) {

			}
		});
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.head_back:
					finish();
					break;
				case R.id.head_operate:   //完成
					finish();
					break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, P2pMainAct.class));
			finish();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
