/*
 * Shows a paged list of payout records: each page is requested through HostHelper, the response
 * comes back as an EventBus SuccessEvent tagged with TAG, and its rows are appended to
 * mListShowData and rebound through TradeNotPayAdapter. Scrolling to the last row while idle posts
 * message 0 to mHandler, which requests the next page until mCurrPage reaches mTotalPage.
 * changeExpendShowMode switches between the all-records query and a date-range query and restarts
 * from page 1. A ParamsEvent drops the adapter so that the next onStart rebuilds the view and
 * reloads. The host must be a BaseActivity, and the fragment stays registered on the event bus
 * from onAttach to onDetach.
 */
package com.mividor.paybox.view.accountbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.net.http.client.RequestParams;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.apply.traderecord.RecordBaseAdapter;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.xml.PayoutListParser;
import com.mividor.paybox.bean.InvoiceInfo;
import com.mividor.paybox.bean.NotifyInfo;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeNotPayFragment extends Fragment implements OnScrollListener {
	private final String TAG = "TradeNotPayFragment";
	private LayoutInflater inflater;
	private BaseActivity context;
	private TradeNotPayAdapter mAdapter;
	private ListView mListView;
	// 查询所有数据
	private List<NotifyInfo> mListShowData = new ArrayList<NotifyInfo>();
	private List<InvoiceInfo> mListQueryData;

	private String mTotalPage = "0"; //总页数

	private String mCurrPage = "1";  //当前页
	private LinearLayout mMoreLayout;
	private Button mMoreBt;
	private ProgressBar mLoadingBar;
	/**
	 * Index of the last visible row, updated by onScroll and reused after each page load to keep
	 * the list at the same place.
	 */
	private int mLastItem;
	private String mError;
	/**
	 * Passed as the page number of every first-page request; clearData keeps it at "1".
	 */
	private String mPageSize = "1";
	private View rootView;
	private String showMode; // 展示模式 全部 或者是按日期查询
	private String startTime; // 查询的开始时间
	private String endTime; // 查询的结束时间

	/**
	 * Set when a response reports totalPage "0"; the handler shows the no-data toast once paging
	 * stops.
	 */
	private boolean isNoData = false;

	/**
	 * 分页加载：未到最后一页则请求下一页，否则隐藏footer
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Trace: with mCurrPage "1" and mTotalPage "3", page 2 is requested and mCurrPage
				// becomes "2"; once mCurrPage is not below the total, the footer is hidden
				// instead. An empty total counts as 0, so no further page is requested.
				int mCpage = Integer.parseInt(mCurrPage);
				int mPage = CommonUtil.isEmpty(mTotalPage) ? 0 : Integer.parseInt(mTotalPage);
				if (mPage > mCpage) {
					mCurrPage = (Integer.parseInt(mCurrPage) + 1) + "";
					initData(mCurrPage);
				} else {
					// 隐藏footer
					mMoreLayout.setVisibility(View.GONE);

					if (isNoData) {
						ToastUtils.showToast(context, "暂无查询数据");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 *  清理操作
	 */
	private void clearData() {
		// Resets paging to page 1 with no known total; the adapter is left in place and is
		// replaced on the next successful response.
		mListShowData.clear();
		mTotalPage = "0"; //总页数
		mCurrPage = "1";  //当前页
		mLastItem = 0;
		mPageSize = "1";
		isNoData = false;
	}

	/**
	 * 查询数据
	 */
	private void initData(String pageNo) {
		// Nothing is sent unless AppStatus reports busy; the response arrives later as a
		// SuccessEvent carrying TAG, which onEventMainThread filters on.
		if (AppStatus.getInstance().isBusy()) {
			
			// show_all sends an empty tran_type, while show_one_day sends the stored startTime and
			// endTime; any other showMode sends no request.
			if ("show_all".equals(showMode)) {
				Map<String,String> params=new HashMap<String,String>();
				params.put("tradeId", "c_expenditure");
				params.put("tran_type", "");
		        params.put("currPage", pageNo);
		        
		        RequestParams requestParams = new RequestParams(params);
		        
		        HostHelper.request(context, AppConfig.payoutUrl, TAG, false, requestParams);

			} else if ("show_one_day".equals(showMode)) {
				Map<String,String> params=new HashMap<String,String>();
				params.put("tradeId", "c_expenditure");
				params.put("begin_date", startTime);
				params.put("end_date", endTime);
				params.put("currPage", pageNo);
		        
		        RequestParams requestParams = new RequestParams(params);
		        
		        HostHelper.request(context, AppConfig.payoutUrl, TAG, false, requestParams);

			}
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Every call resets the mode to show_all, so a rebuild after ParamsEvent drops any date
		// range set earlier.
		showMode = "show_all";
		mListView = (ListView) rootView.findViewById(R.id.trade_no_pay_list);

		// 先删除底部Layout再添加，防止重复添加，较粗糙的容错做法
		if (mMoreLayout != null) {
			mListView.removeFooterView(mMoreLayout);
		}
		// The footer holds the more button and loading bar; it stays hidden until the list is
		// scrolled to its end.
		mMoreLayout = (LinearLayout) inflater.inflate(R.layout.more, null);
		mMoreBt = (Button) mMoreLayout.findViewById(R.id.more_text);
		mLoadingBar = (ProgressBar) mMoreLayout.findViewById(R.id.more_loading);
		mListView.setOnScrollListener(this);
		mListView.addFooterView(mMoreLayout);
		// 设置footer不可见
		mMoreLayout.setVisibility(View.GONE);

		setListener();
	}

	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer row fall at or beyond the data size and are ignored.
				if (position >= mListShowData.size()) {
					return;
				}
				NotifyInfo info = mListShowData.get(position);
				Intent intent = new Intent();
				intent.putExtra("order_time", info.getNotifyMsg());
				intent.putExtra("transaction_amount", info.getNotifyRemark());
				intent.putExtra("order_status", info.getNotifyRetry());
				intent.putExtra("pay_type", info.getNotifyStatus());
			}
		});
	}

	/**
	 * 更新数据
	 */
	public void changeExpendShowMode(String showMode, String startTime, String endTime) {
		// The range is stored before clearData so that the following page-1 request uses the new
		// mode and dates.
		this.startTime = startTime;
		this.endTime = endTime;
		// 每次都清除之前的
		this.showMode = showMode;
		clearData();

		// 进来的时候第一页 初始化
		initData(mPageSize);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a BaseActivity; this reference is used for
		// requests, toasts and the adapter.
		this.context = (BaseActivity) activity;
		//注册订阅者(加入事件总线)
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreation; on reuse it is first removed from its previous
		// FrameLayout parent because a view cannot have two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.trade_not_pay_act, null);
		} else {

			FrameLayout parent = (FrameLayout)rootView.getParent(); 
			if (parent != null) { 
				parent.removeView(rootView); 
			} 

		}
		// Stored for initView, which runs in onStart after this and inflates the footer with it.
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		//取消订阅(脱离事件总线)
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化刷新
	 */
	public void onEventMainThread(EventMessages.ParamsEvent paramsEvent) {
		// Clearing the adapter makes the next onStart call initView and request page 1 again;
		// mTotalPage and isNoData keep their values.
		mAdapter = null;
		mListShowData.clear();
		mCurrPage = "1";
	}

	/**
	 * 查询数据成功回调
	 */
	public void onEventMainThread(EventMessages.SuccessEvent successEvent) {
		// The footer is hidden for every SuccessEvent, including ones tagged for another screen.
		if (mMoreLayout != null) {
			mMoreLayout.setVisibility(View.GONE);
		}
		if (successEvent.tag.equals(TAG)) {
			String result = (String) successEvent.params.get("response");

			// parse returns header values such as totalPage, while the rows themselves are read
			// from the session map under payoutListInfo.
			PayoutListParser parser = PayoutListParser.getInstance();
			Map<String, String> map = parser.parse(result);
			mTotalPage = (String) map.get("totalPage");

			List<NotifyInfo> payList = (List<NotifyInfo>)SessionHolder.getInstance().getSession().get("payoutListInfo");
			if (payList == null) {
				FileLogger.logWithTag(TAG, "onEventMainThread payList == null");
			} else {
				// Each page is appended to the shared list and bound through a new adapter;
				// setSelection(mLastItem) returns to the row last seen so the reload does not jump
				// to the top.
				mListShowData.addAll(payList);
				mAdapter = new TradeNotPayAdapter(context, mListShowData);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mLastItem);
				mAdapter.notifyDataSetChanged();

				new CommonUtil();
				// With an empty total the method returns before isNoData is set; a total of "0"
				// marks the query as empty for the handler's toast.
				if (CommonUtil.isEmpty(mTotalPage)) {
					return;
				}

				if (mTotalPage.equals("0")) {
					isNoData = true;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 记录最后一个可见项的位置
		mLastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the last position visible; getCount
		// includes the footer, so the footer row must be on screen. mHandler then decides between
		// loading the next page and hiding the footer.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				mMoreLayout.setVisibility(View.VISIBLE);
				// 发送更多
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// mAdapter is null on first start and after a ParamsEvent, which triggers a full rebuild
		// and a page-1 request; otherwise the existing rows are just redrawn.
		if (null == mAdapter) {
			initView();
			// 进来的时候第一页 初始化
			initData(mPageSize);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * NotifyInfo fields are used by position, not by name (as PayoutListParser fills them):
	 * notifyRemark holds the amount, notifyMsg the order time, notifyStatus the pay-type code and
	 * notifyRetry the status code.
	 */
	public static class TradeNotPayAdapter extends RecordBaseAdapter {
		
		public TradeNotPayAdapter(Context context, List<NotifyInfo> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a ViewHolder tag is inflated fresh; otherwise its holder is
			// reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.payout_list_item, null);

				holder = new ViewHolder();
				holder.payType = (TextView) convertView.findViewById(R.id.pay_type);
				holder.orderStatus= (TextView) convertView.findViewById(R.id.order_status);
				holder.orderTime= (TextView) convertView.findViewById(R.id.order_time);
				holder.transactionAmount= (TextView) convertView.findViewById(R.id.transaction_amount);
				

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			NotifyInfo info = (NotifyInfo) items.get(position);
			// 金额
			double amount=Double.parseDouble(info.getNotifyRemark());
			if(info.getNotifyRemark().startsWith(".")){
				holder.transactionAmount.setText(String.format("%.2f", amount)+"元");
			}else{
				holder.transactionAmount.setText(String.format("%.2f", amount)+"元");
			}
			// 订单时间
			String notifyMsg=info.getNotifyMsg();
			// Drops the first five and last three characters; for a value shaped like yyyy-MM-dd
			// HH:mm:ss this leaves MM-dd HH:mm, and values shorter than eight characters throw.
			holder.orderTime.setText(notifyMsg.substring(5, notifyMsg.length()-3));

			// 充值类型
			String notifyDate=info.getNotifyStatus();
			String payType = notifyDate;
			// Only codes 2, 4 and 5 get labels; any other code is shown as its raw value.
			if (payType.equals("2")) {
				payType = "深圳通充值";
			} else if (payType.equals("4")) {
				payType = "提现";
			} else if (payType.equals("5")) {
				payType = "夺宝";
			}
			holder.payType.setText(payType);
			// 状态
			String notifyRemark = info.getNotifyRetry();
			String orderStatus = notifyRemark;
			// Codes 3 and 6 read as withdrawal success, 4 and 7 as withdrawal failure, 0, 1, 2 and
			// 5 as bank processing, and 10 as recharge success; other codes appear unchanged.
			if (orderStatus.equals("3") || orderStatus.equals("6")) {
				orderStatus = "提现成功";
			} else if (orderStatus.equals("4") || orderStatus.equals("7")) {
				orderStatus = "提现失败";
			} else if (orderStatus.equals("0") || orderStatus.equals("1") || orderStatus.equals("2") || orderStatus.equals("5")) {
				orderStatus = "银行处理中";
			} else if(orderStatus.equals("10")){
				orderStatus="充值成功";
			}
			holder.orderStatus.setText(orderStatus);
			return convertView;
		}

		/**
		 * 保存的item
		 */
		private class ViewHolder {
			TextView payType
			,orderStatus
			,orderTime
			,transactionAmount;
		}

	}
}
