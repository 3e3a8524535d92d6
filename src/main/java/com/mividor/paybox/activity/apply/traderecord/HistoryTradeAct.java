/*
 * Shows a paged history of payout records for one transaction type, chosen by the display name
 * passed in the starting intent. Setup turns that name into a type code and requests page one. The
 * reply comes back as a success event tagged with logTag, and its records are added to the shared
 * records list and shown through an inner adapter. When scrolling stops at the bottom, a footer
 * appears and message 0 goes to the handler. The handler asks for the next page, or removes the
 * footer and shows a closing toast once no pages are left. Tapping a row opens HistoryDetailAct
 * and closes this screen.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.NotifyInfo;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.xml.PayoutListParser;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.PayTypeConverter;
import com.mividor.paybox.util2.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryTradeAct extends BaseFragmentActivity implements
		AbsListView.OnScrollListener {

	private ZFTApp app;
	/**
	 * Every request carries this tag, and onEventMainThread matches it, so only replies meant for
	 * this screen are handled.
	 */
	public String logTag = "HistoryTradeAct";
	private ListView listView;
	private boolean noData = false;
	private Button operateButton;
	private Button backButton;
	private TextView headTitleView;
	private TextView hisTypesView;
	/**
	 * Index of the last visible row, updated by onScroll and restored after each page is added.
	 */
	private int lastVisibleIndex;
	private LinearLayout footerView;
	/**
	 * Page counters are kept as strings because they are sent as request parameters and come back
	 * from the parser. The handler parses them to numbers to compare them.
	 */
	private String totalPage = "0";
	private String currentPage = "1";
	private List<NotifyInfo> records = new ArrayList<NotifyInfo>();
	private String typeName;
	public String tranType;
	private TradeHistoryAdapter adapter;

	@SuppressLint("InflateParams")
	private void saveBitmapToFile() {
		headTitleView = (TextView) findViewById(R.id.head_title);
		backButton = (Button) findViewById(R.id.head_back);
		operateButton = (Button) findViewById(R.id.head_operate);
		hisTypesView = (TextView) findViewById(R.id.his_types);
		listView = (ListView) findViewById(R.id.trade_his_list);

		headTitleView.setText(R.string.his);
		operateButton.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		typeName = intent.getExtras().getString("text");
		hisTypesView.setText(typeName + "记录");
		tranType = PayTypeConverter.getInstance().getTypeCode(typeName);
		requestTradeList(currentPage, tranType);
		// Removes a footer left from an earlier setup, so the list never carries two.
		if (null != footerView) {
			listView.removeFooterView(footerView);
		}
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.more, null);
		listView.setOnScrollListener(this);
		listView.addFooterView(footerView);
		// The footer stays hidden until onScrollStateChanged shows it at the bottom of the list.
		footerView.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindItemClick(tranType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_trade_act);
		saveBitmapToFile();
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent message) {
		footerView.setVisibility(View.GONE);
		// Replies with other tags are ignored, but the footer is hidden for any success event.
		if (message.tag.equals(logTag)) {
			if (!CommonUtil.isEmpty(totalPage)) {
				String response = (String) message.params.get("response");
				// totalPage is replaced by the page count from this reply. The handler later
				// compares it with currentPage.
				totalPage = (String) PayoutListParser.getInstance()
						.parse(response).get("totalPage");
				List<NotifyInfo> payList = (List<NotifyInfo>) SessionHolder
						.getInstance().getSession().get("payoutListInfo");
				if (null == payList) {
					FileLogger.logWithTag(logTag,
							"onEventMainThread payList == null");
				} else {
					records.addAll(payList);
					// Each page builds a new adapter over the same growing list. setSelection then
					// brings the view back to the row the user last saw.
					adapter = new TradeHistoryAdapter(this, records);
					listView.setAdapter(adapter);
					listView.setSelection(lastVisibleIndex);
					adapter.notifyDataSetChanged();

					if (!CommonUtil.isEmpty(totalPage)) {
						// A total of "0" pages marks the result as empty, so the handler shows the
						// no-data toast instead of the all-loaded one.
						if (totalPage.equals("0")) {
							noData = true;
						}
					}
				}
			}

		}
	}

	private void requestTradeList(String currentPage, String tranType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_payout");
		map.put("tran_type", tranType);
		map.put("currPage", currentPage);
		g params = new g(map);
		// logTag is passed as the request tag, which ties the reply to onEventMainThread.
		HostHelper.request(this, AppConfig.payoutUrl, logTag, false, params);
	}

	private class TradeHistoryAdapter extends RecordBaseAdapter {

		public TradeHistoryAdapter(Context context, List<NotifyInfo> items) {
			super(context, items);
		}

		public class HistoryItemHolder {
			TextView orderIdView;
			TextView tranTypeNameView;
			TextView amountView;
			TextView payTimeView;
			TextView statusNameView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryItemHolder holder;
			// A view with no holder tag is inflated again rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.history_result_item,
						null);
				holder = new HistoryItemHolder();
				holder.orderIdView = (TextView) convertView
						.findViewById(R.id.order_id);
				holder.tranTypeNameView = (TextView) convertView
						.findViewById(R.id.tran_type_name);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.amount);
				holder.payTimeView = (TextView) convertView
						.findViewById(R.id.pay_time);
				holder.statusNameView = (TextView) convertView
						.findViewById(R.id.status_name);
				convertView.setTag(holder);
			} else {
				holder = (HistoryItemHolder) convertView.getTag();
			}

			// Rows read the activity's records list, the same list the adapter was given. The
			// amount gets the yuan suffix, and the pay time is shortened by AppUtils.getFirstWord.
			NotifyInfo phResult = records.get(position);
			holder.amountView.setText(phResult.getNotifyRemark() + "元");
			holder.statusNameView.setText(phResult.getNotifyRetry());
			holder.payTimeView
					.setText(AppUtils.getFirstWord(phResult.getNotifyMsg()));
			holder.orderIdView.setText(phResult.getNotifyType());
			holder.tranTypeNameView.setText(phResult.getNotifyStatus());
			return convertView;
		}
	}

	private void bindItemClick(final String type) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at index records.size(), so taps on it or any later position
				// are ignored.
				if (position >= records.size()) {
					return;
				}
				NotifyInfo phResult = records.get(position);
				Intent newIntent = new Intent();
				newIntent.putExtra("pay_time",
						phResult.getNotifyMsg());
				newIntent.putExtra("order_id",
						phResult.getNotifyType());
				newIntent.putExtra("status_name",
						phResult.getNotifyRetry());
				newIntent.putExtra("amount", phResult.getNotifyRemark());
				newIntent.putExtra("tran_type_name",
						phResult.getNotifyStatus());
				newIntent.putExtra("tran_type",
						phResult.getNotifyMsg());
				newIntent.putExtra("type", type);
				newIntent.setClass(HistoryTradeAct.this, HistoryDetailAct.class);
				startActivity(newIntent);
				// This screen finishes after starting the detail screen, so going back does not
				// return here.
				finish();
			}

		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling stops with the last row (the footer) visible and the
		// footer still attached. Once the handler removes the footer, no more pages are requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listView.getFooterViewsCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			footerView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 5 with 8 rows on screen gives index 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int page = Integer.parseInt(currentPage);
				// With totalPage "3", page 1 requests 2 and page 2 requests 3. At page 3 the
				// footer is removed and the closing toast is shown.
				if (Integer.parseInt(totalPage) > page) {
					currentPage = String.valueOf(Integer.parseInt(currentPage) + 1);
					requestTradeList(String.valueOf(page + 1), tranType);
				} else {
					listView.removeFooterView(footerView);
					if (noData) {
						ToastUtils.showToast(HistoryTradeAct.this, "暂无查询数据");
					} else {
						ToastUtils.showToast(HistoryTradeAct.this, "数据已经全部加载完成");
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
