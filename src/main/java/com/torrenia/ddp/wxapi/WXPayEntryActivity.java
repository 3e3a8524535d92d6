/*
 * Shows a charge screen: the user types an amount and picks a pay method from a one-item list, and
 * the order is posted to AppConfig.weChatAppPayUrl through HostHelper. The XML reply is parsed by
 * PrepayXmlParser into a PrepayInfo, and its fields are copied into a request object that is
 * handed to wxApi. The activity passes itself to wxApi.a with each incoming intent, and its
 * a(resp) override branches on the result code. On a cancel result the user can resubmit the same
 * amount, and on success the user info is refreshed.
 */
package com.torrenia.ddp.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.tencent.b.b.j.d;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, com.tencent.b.b.j.b {
	private EditText amountEdit;
	private Button nextButton;
	private ListView payList;

	/**
	 * Backs the adapter; initViews appends the single WeChat entry, whose index 0 is the only case
	 * onClick handles.
	 */
	private List<PayMethod> payMethods = new ArrayList();

	private PayMethodAdapter adapter;
	private com.tencent.b.b.j.a_2 wxApi;
	private String logTag = "WXPayEntryActivity";
	private String amount;

	private void initViews() {
		this.wxApi = d.a(this, "YOUR_WECHAT_APP_ID");//注册APPID
		this.wxApi.a("YOUR_WECHAT_APP_ID");//APPID
		// Hands the launching intent to wxApi with this activity as handler; onNewIntent repeats
		// this for later intents.
		this.wxApi.a(getIntent(), this);
		this.amountEdit = ((EditText) findViewById(R.id.input_money_edit));
		this.nextButton = ((Button) findViewById(R.id.next_btn));
		this.nextButton.setOnClickListener(this);
		this.payList = ((ListView) findViewById(R.id.lv_pay_list));

		// The button stays disabled until afterTextChanged sees an amount other than empty or "0".
		this.nextButton.setEnabled(false);
		this.nextButton.setBackgroundResource(AppUtils.getBackgroundResId(false));
		this.amountEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void afterTextChanged(Editable s) {
				amount = WXPayEntryActivity.this.amountEdit.getText()
						.toString();
				// For example ".5" becomes "5". setText fires this watcher again, which re-reads
				// the text.
				if (amount.startsWith(".")) {//第一位不能输入小数点
					amount = amount.replaceFirst("\\.", "");
					WXPayEntryActivity.this.amountEdit
							.setText(amount);
				}
				if (amount.contains(".")) {//小数点后不能大于两位
					// The substring starts at the dot and includes it, so a length over 3 means
					// more than two decimals: "1.234" gives ".234", length 4, and the text is cut
					// to "1.23".
					int currnetLength = amount.substring(amount.indexOf('.')).length();
					if (currnetLength > 3) {
						WXPayEntryActivity.this.amountEdit.setText(amount.substring(0, amount.indexOf('.') + 3));
					}
				}
				// Only an empty string or exactly "0" disables the button; "0.0" or "00" still
				// enable it.
				if ((TextUtils.isEmpty(amount))
						|| ("0".equals(amount)) || (amount.length() == 0)) {
					amount = "0.00";
					WXPayEntryActivity.this.nextButton.setEnabled(false);
					WXPayEntryActivity.this.nextButton
							.setBackgroundResource(AppUtils
									.getBackgroundResId(false));
				} else {
					WXPayEntryActivity.this.nextButton.setEnabled(true);
					WXPayEntryActivity.this.nextButton
							.setBackgroundResource(AppUtils
									.getBackgroundResId(true));
				}
			}
		});
		List<PayMethod> payMethodList = new ArrayList();
		PayMethod payMethodWeChat = new PayMethod();
		payMethodWeChat.setIcon(R.drawable.wechat_pay);
		payMethodWeChat.setTitle(R.string.wechat_pay_method);
		payMethodWeChat.setTips(R.string.wechat_pay_tips);
		payMethodWeChat.setSelectIcon(R.drawable.hook_s);
		payMethodList.add(payMethodWeChat);
		this.payMethods.addAll(payMethodList);
		this.adapter = new PayMethodAdapter(this, this.payMethods);
		this.payList.setAdapter(this.adapter);
		this.payList.setOnItemClickListener(this.itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// The adapter keeps the selection, and invalidating makes getView redraw every row's
			// check mark.
			WXPayEntryActivity.this.adapter.setSelectedPosition(position);
			WXPayEntryActivity.this.adapter.notifyDataSetInvalidated();
		}
	};

	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.show();
	}

	/**
	 * Posts tradeId fixed to weChatAppCode, goods set to trandId, and the amount as typed. Each
	 * callback first resets the main dialog's listener.
	 */
	private void submitOrder(String trandId, String amount) {
		DialogManager.getInstance().showMainDialog(this);
		HashMap<String, String> map = new HashMap<>();
		map.put("tradeId", "weChatAppCode");
		map.put("goods", trandId);
		map.put("amount", amount);
		g params = new g(map);
		HostHelper.request(this, AppConfig.weChatAppPayUrl, this.logTag,
				false, new HostHelper.NoOpCallback() {

					@Override
					public void onError(Context context, String errorCode, String errorMsg) {
						super.onError(context, errorCode, errorMsg);
						DialogManager.getInstance().resetMainDialogListener();
						ToastUtils.showToast(WXPayEntryActivity.this, errorMsg);

					}

					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						DialogManager.getInstance().resetMainDialogListener();
						if (body != null) {

							// Parsing also stores the result in the session under
							// pre_order_response.
							PrepayInfo prepayInfo = PrepayXmlParser.getInstance().parse(body);
							com.tencent.b.b.i.a_2 req = new com.tencent.b.b.i.a_2();

							req.c = prepayInfo.getAppId();
							req.d = prepayInfo.getPartnerId();
							req.e = prepayInfo.getPrepayId();

							req.f = prepayInfo.getNonceStr();
							req.g = prepayInfo.getTimestamp();
							// If the reply has no package value, the fixed value Sign=WXPay is
							// sent instead.
							if(CommonUtil.isEmpty(prepayInfo.getPackageValue())){
								req.h = "Sign=WXPay";
							}else {
								req.h = prepayInfo.getPackageValue();
							}

							req.i = prepayInfo.getSign();
							req.j = "app data";
							SessionHolder.getInstance().getSession().put("order_id",prepayInfo.getOrderId());
							WXPayEntryActivity.this.wxApi.a(req);
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						super.onFailure(error, msg);
						DialogManager.getInstance().resetMainDialogListener();
						// The incoming msg is replaced: the please-retry timeout text when the
						// network is up, the get-data timeout text otherwise.
						if (NetworkUtil.isNetworkAvailable(WXPayEntryActivity.this)) {
							msg = WXPayEntryActivity.this
									.getString(R.string.timeout_please_again);
						}
						else {
							msg = WXPayEntryActivity.this
									.getString(R.string.get_data_timeout);
						}
						Log.d(logTag, "AAA:" + msg);
						ToastUtils.showToast(WXPayEntryActivity.this, msg);
					}
				}, params);
	}

	@Override
	public void a(com.tencent.b.b.f.a_2 req) {
	}

	@Override
	public void a(com.tencent.b.b.f.b resp) {
		Log.d(this.logTag, "onPayFinish, errCode = " + resp.a);
		switch (resp.a) {
			case -2:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("是否取消此次交易");
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						WXPayEntryActivity.this.submitOrder("wechatAcquirer", WXPayEntryActivity.this.amountEdit.getText().toString());
					}
				});
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						WXPayEntryActivity.this.amountEdit.getText().clear();
						dialogInterface.dismiss();
					}
				});
				builder.show();
				break;
			case -1:
				showMessage("出现未知错误");
				break;
			case 0:
				showMessage("支付成功");
				AppStatus.getInstance().refreshUserInfo(this);
				break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.next_btn:
				// selectedPosition starts at 0, so the preselected WeChat entry submits without a
				// tap on the list.
				switch (this.adapter.getSelectedPosition()) {
					case 0:

						AppSession session = SessionAccessor.getPubDataInfo();
						String version = session.getVersion();
						String charset = session.getCharset();
						// Both session values are parsed as doubles and the results dropped; a
						// null or non-numeric value throws here, so submitOrder runs only when
						// both parse.
						Double.parseDouble(version);

						Double.parseDouble(charset);
						submitOrder("wechatAcquirer", this.amountEdit.getText().toString());
						break;
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		setTitle(this, R.string.charge);
		setBackBtnOnClick(this, this);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this latest intent before it is passed to wxApi.
		setIntent(intent);
		this.wxApi.a(intent, this);
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView tips;
		ImageView selectIcon;
	}

	private class PayMethodAdapter extends BaseAdapter {
		/**
		 * Starts at 0, so the first pay method is shown as selected.
		 */
		private int selectedPosition = 0;

		private LayoutInflater inflater;
		private Context context;
		private List<PayMethod> items;

		public int getSelectedPosition() {
			return this.selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public PayMethodAdapter(Context context, List<PayMethod> items) {
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			WXPayEntryActivity.ViewHolder holder = null;
			// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.item_pay_list,
						null);
				holder.icon = ((ImageView) convertView
						.findViewById(R.id.iv_pay_icon));
				holder.title = ((TextView) convertView
						.findViewById(R.id.tv_pay_title));
				holder.tips = ((TextView) convertView
						.findViewById(R.id.tv_pay_tips));
				holder.selectIcon = ((ImageView) convertView
						.findViewById(R.id.iv_select_icon));
				convertView.setTag(holder);
			} else {
				holder = (WXPayEntryActivity.ViewHolder) convertView.getTag();
			}
			PayMethod item = this.items.get(position);
			holder.icon.setBackgroundResource(item.getIcon());
			holder.title.setText(item.getTitle());
			holder.tips.setText(item.getTips());
			holder.selectIcon.setBackgroundResource(item.getSelectIcon());

			// This replaces the item's own selectIcon: hook_s marks the selected row and hook_n
			// every other row.
			if (this.selectedPosition == position) {
				holder.selectIcon.setBackgroundResource(R.drawable.hook_s);
			} else {
				holder.selectIcon.setBackgroundResource(R.drawable.hook_n);
			}
			return convertView;
		}
	}
}
