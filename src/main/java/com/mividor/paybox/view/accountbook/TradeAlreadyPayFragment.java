/*
 * Lists received payments page by page and shows today's total. initData sends a revenue request
 * through HostHelper with TAG. The SuccessEvent handler takes only events carrying that tag: it
 * parses the totals, appends the page's rows to mListShowData and rebuilds the adapter. When a
 * scroll stops at the footer, message 0 goes to mHandler, which requests the next page while
 * mCurrPage is below mTotalPage. mPageLoading blocks a second request until the reply is handled.
 * onStart runs initView and the first request only while mAdapter is null.
 */
package com.mividor.paybox.view.accountbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.apply.traderecord.RecordBaseAdapter;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.xml.RevenueListParser;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.TransferInfo;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.Validator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeAlreadyPayFragment extends Fragment implements ListView.OnScrollListener {

    /**
     * Also the tag checked against SuccessEvent.tag, where the same literal is written out.
     */
    private static final String TAG = "TradeAlreadyPayAct";
    private BaseActivity context;
    private LayoutInflater inflater;
    private View rootView;
    private TextView todayTradeMoney;
    private LinearLayout tradeDetail;
    private TextView tradeTotalNumber;
    private TextView tradeSuccessNumber;
    private TextView tradeFailNumber;
    private TextView tradeRevokeNumber;
    private TextView tradeReverseNumber;
    private List<TransferInfo> mListQueryData;
    /**
     * Every row loaded so far across pages; each reply appends to it, and the new adapter wraps
     * this same list.
     */
    private List<TransferInfo> mListShowData = new ArrayList<TransferInfo>();
    private ListView mListView;
    private LinearLayout mMoreLayout;

    private TradeRecordAdapter mAdapter;

    /**
     * Paging counters are kept as strings and parsed with Integer.parseInt on each scroll trigger;
     * mTotalPage is overwritten with the reply's totalPage.
     */
    private String mTotalPage = "0";
    private String mCurrPage = "1";
    /**
     * Last visible row index, set by onScroll and used to restore the scroll position after the
     * adapter is replaced.
     */
    private int mLastItem = 0;
    private String showMode;//显示模式
    private String startTime;//开始日期
    private String endTime;//结束日期
    /**
     * Set when a reply reports totalPage "0"; the handler then shows the no-data toast when the
     * user scrolls to the end.
     */
    private boolean isNoData = false;
    /**
     * True from when a next-page request is sent until its reply is handled, so repeated scroll
     * triggers do not ask for the same page twice.
     */
    private boolean mPageLoading = false;

    /**
     * Resets paging to page 1 and hides the summary panel; tradeDetail must already be bound by
     * initView, so this needs onStart to have run.
     */
    private void clearData() {
        mListShowData.clear();
        mTotalPage = "0";
        mCurrPage = "1";
        mLastItem = 0;
        isNoData = false;
        mPageLoading = false;
        tradeDetail.setVisibility(View.GONE);
    }

    private void initData(String currentPage) {
        // Nothing is requested unless AppStatus reports busy, and nothing for a showMode other
        // than the two handled values.
        if (AppStatus.getInstance().isBusy()) {
            if ("show_all".equals(showMode)) {
                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("tradeId", "c_revenue");
                hashParams.put("currPage", currentPage);
                g params = new g(hashParams);
                HostHelper.request(context, AppConfig.revenueUrl, TAG, false, params);

            } else if ("show_one_day".equals(showMode)) {
                // 显示起始日期的交易记录
                HashMap<String, String> hashParams = new HashMap<String, String>();
                // The show_one_day branch adds begin_date, end_date and trade_type 0 to the page
                // request, so startTime and endTime must be non-null here.
                hashParams.put("tradeId", "c_revenue");
                hashParams.put("currPage", currentPage);
                hashParams.put("begin_date", startTime.toString());
                hashParams.put("end_date", endTime.toString());
                hashParams.put("trade_type", "0");
                g params = new g(hashParams);
                HostHelper.request(context, AppConfig.revenueUrl, TAG, false, params);

            }
        }
    }

    private void initView() {
        // Every initView sets the mode back to show_all, so a date filter set earlier is dropped
        // when the view is rebuilt.
        showMode = "show_all";
        todayTradeMoney = (TextView) rootView
                .findViewById(R.id.today_trade_money);
        tradeDetail = (LinearLayout) rootView.findViewById(R.id.trade_detail);
        // The summary panel is visible only while AppStatus reports busy.
        if (AppStatus.getInstance().isBusy()) {
            tradeDetail.setVisibility(View.VISIBLE);
        } else {
            tradeDetail.setVisibility(View.GONE);
        }
        mListView = (ListView) rootView.findViewById(R.id.trade_all_pay_list);
        // Removes the footer left by an earlier initView before adding a new one, so rebuilding
        // after a ParamsEvent does not stack footers.
        if (mMoreLayout != null) {
            mListView.removeFooterView(mMoreLayout);
        }
        mMoreLayout = (LinearLayout) inflater.inflate(R.layout.more, null);
        mListView.setOnScrollListener(this);
        mListView.addFooterView(mMoreLayout);
        mMoreLayout.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or past the data size, such as the footer row, return early.
                if (position >= mListShowData.size()) {
                    return;
                }
                mListShowData.get(position).getPayerAccount();
            }
        });
    }

    /**
     * Handles message 0 from onScrollStateChanged. Example: with mTotalPage "3" and mCurrPage "1",
     * it sets mPageLoading, moves mCurrPage to "2" and requests page 2; once mCurrPage reaches
     * mTotalPage it only hides the footer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mPageLoading) {
                        break;
                    }
                    int currPage = Integer.parseInt(mCurrPage);
                    if (Integer.parseInt(mTotalPage) > currPage) {
                        mPageLoading = true;
                        mCurrPage = String.valueOf(Integer.parseInt(mCurrPage) + 1);
                        initData(mCurrPage);
                    } else {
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
     * Takes a new mode and date range, clears the loaded rows and paging state, then requests page
     * 1 with the new filter.
     */
    public void changeIncomeShowMode(String showMode, String startTime,
                                     String endTime) {
        this.showMode = showMode;
        this.startTime = startTime;
        this.endTime = endTime;
        clearData();
        initData(mCurrPage);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a BaseActivity. Registration here pairs with unregister in
        // onDetach, so events arrive for the whole attached period, even while the view is gone.
        context = (BaseActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is kept across view recreation; when reused, it is first removed from
        // its previous parent, which is cast to FrameLayout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.trade_already_pay_act, null);
        } else {
            if (rootView.getParent() != null) {
                ((FrameLayout) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clearing mAdapter makes the next onStart run initView and initData again from page 1;
     * mTotalPage and isNoData are not reset here.
     */
    public void onEventMainThread(EventMessages.ParamsEvent event) {
        mAdapter = null;
        mListShowData.clear();
        mCurrPage = "1";
        mPageLoading = false;
    }

    public void onEventMainThread(EventMessages.SuccessEvent event) {
        // The footer is hidden for every SuccessEvent, including those with other tags.
        mMoreLayout.setVisibility(View.GONE);

        // Only replies carrying this fragment's TAG literal are handled.
        if (event.tag.equals("TradeAlreadyPayAct")) {
            mPageLoading = false;
            new CommonUtil();
            // Parsing is skipped when CommonUtil.isEmpty reports mTotalPage empty; mPageLoading
            // has already been cleared either way.
            if (!CommonUtil.isEmpty(mTotalPage)) {
                String res = (String) event.params.get("response");
                RevenueListParser revenueListParser = RevenueListParser
                        .getInstance();
                Map result = revenueListParser.parse(res);
                // mTotalPage takes whatever the reply reports, and the handler later compares it
                // with mCurrPage.
                mTotalPage = (String) result.get("totalPage");
                if (result.get("today_trade_money") != null) {
                    todayTradeMoney.setText((String) result
                            .get("today_trade_money") + "元");
                }

                // The page's rows are read from the session map under revenueListInfo, not from
                // the parse result.
                List<TransferInfo> payList = (List<TransferInfo>) SessionHolder
                        .getInstance().getSession()
                        .get("revenueListInfo");
                // A missing list leaves the shown rows unchanged, although mTotalPage and today's
                // total were already updated.
                if (payList == null) {
                    FileLogger.logWithTag(TAG, "onEventMainThread payList == null");
                    return;
                }
                // Rows accumulate, so page 2's rows follow page 1's; a new adapter over the whole
                // list is set, and the list scrolls back to mLastItem.
                mListShowData.addAll(payList);
                mAdapter = new TradeRecordAdapter(context, mListShowData);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(mLastItem);
                mAdapter.notifyDataSetChanged();
                // 暂无数据
                new CommonUtil();
                if (!CommonUtil.isEmpty(mTotalPage)) {
                    if (mTotalPage.equals("0")) {
                        isNoData = true;
                    }
                }
            }
        }
    }

    /**
     * The last visible position is firstVisibleItem + visibleItemCount - 1; for example, first 10
     * with 6 visible gives 15. This can be the footer row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 计算最后一个可见视图在适配器中的位置
        mLastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position on screen; getCount includes the
        // footer row added in initView.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            mMoreLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is null on first start and after a ParamsEvent; otherwise a restart keeps the
        // loaded rows.
        if (mAdapter == null) {
            initView();
            initData(mCurrPage);
        }

    }


    /**
     * Shows each TransferInfo row: the amount from getPayeeName, the status from getPayerAccount,
     * the time from getPayerName and the type from getPayeeAccount.
     */
    public static class TradeRecordAdapter extends RecordBaseAdapter {

        public TradeRecordAdapter(Context context, List<TransferInfo> items) {
            super(context, items);
        }

        /**
         * Returns the second space-separated part of the string, or an empty string for null or
         * empty input.
         */
        private String extractTime(String time) {
            if (time == null || Validator.isEmpty(time)) {
                return "";
            } else {
                return time.split(" ")[1];
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the row and its ViewHolder when the recycled view carries one; otherwise
            // inflates trade_list_item and caches the four TextViews in its tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.trade_list_item, null);
                holder = new ViewHolder();
                holder.amountView = (TextView) convertView
                        .findViewById(R.id.transAmount);
                holder.statusView = (TextView) convertView
                        .findViewById(R.id.transStatusName);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tradeTime);
                holder.typeView = (TextView) convertView
                        .findViewById(R.id.transTypeName);
                convertView.setTag(holder);
            }
            TransferInfo transferInfo = (TransferInfo) items.get(position);

            String amount = transferInfo.getPayeeName();
            // An amount such as ".50" gets a leading zero and shows as "0.50元".
            if (amount.startsWith(".")) {
                amount = "0" + amount;
            }
            holder.amountView.setText(amount + "元");

            String status = transferInfo.getPayerAccount();
            // Only the code S is turned into the success label; other status values are shown as
            // received.
            if (status.equals("S")) {
                status = "成功";
            }
            holder.statusView.setText(status);

            String time = transferInfo.getPayerName();
            // Drops the first five and the last three characters, so the time string must be at
            // least eight characters long.
            holder.timeView.setText(time.substring(5, time.length() - 3));

            String type = transferInfo.getPayeeAccount();
            // Type codes 8 and 9 map to the two recharge labels; any other value is shown as it
            // is.
            if (type.equals("8")) {
                type = "微信充值";

            } else if (type.equals("9")) {
                type = "支付宝充值";

            }
            holder.typeView.setText(type);
            return convertView;
        }

        private class ViewHolder {
            TextView amountView;
            TextView statusView;
            TextView timeView;
            TextView typeView;
        }
    }

}
