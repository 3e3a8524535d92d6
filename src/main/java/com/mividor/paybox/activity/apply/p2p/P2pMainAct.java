/*
 * Runs the 活期宝 screen: onCreate inflates the layout and initViews wires the views and fires five
 * requests to the same p2pOperactionUrl, each told apart only by its tradeId parameter. The
 * HttpRequest callbacks read header "succeed" and body fields to fill total income, total and
 * frozen assets, the annual and per-10000 daily yield, and the minimum investment. The two
 * AsyncHttpHelper callbacks parse raw XML into the shared incomeRecords and withdrawalsRecords
 * lists, which then set yesterday's income and feed FundAdapter for the withdrawal list. Each
 * withdrawal row's estimated daily income reads the annual yield text written by the investment
 * callback, so it uses whatever yearIncomeView shows when the withdrawal response arrives. The
 * transfer buttons re-request c_dynamicInvestment to get financ_id before opening the next screen,
 * and onResume reloads account info on every return.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.AsyncHttpHelper;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.common.net.http.client.RequestParams;
import com.common.net.http.client.ResponseCallback;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.bean.WithdrawalRecord;
import com.mividor.paybox.bean.AccountInfo3;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 活期宝
 */

public class P2pMainAct extends BaseActivity {
    private TextView  headTitle;// 抬头
    private Button transferOutButton;// 转出
    private Button transferInButton;// 转入
    private GuideButton operateButton;// 操作
    private TextView allMoneyView;// 总资产
    private TextView freezeMoneyView;// 冻结资金
    private View historyIncomeView;// 历史收益
    private View yesterdayIncomeLayout;
    private TextView totalIncomeView;// 总收益
    private TextView yesterdayIncomeView;// 昨日收益
    private TextView yearIncomeView;// 年化收益
    private TextView dayIncomeView;// 万分收益（日）
    private TextView startPutFundView;// 起投金额
    private ListView fundList;// 提现记录

    /**
     * Filled by parseIncomeRecords and read right after it in the income-records callback; items
     * are appended, never cleared.
     */
    private List<AccountInfo3> incomeRecords;
    /**
     * Scratch field reassigned for each parsed income_record element; each new object is added to
     * incomeRecords.
     */
    private AccountInfo3 incomeRecord;
    /**
     * Filled by parseWithdrawalsRecords; index i must match row i of fundAdapter, because the item
     * click handler reads both with the same position.
     */
    private List<WithdrawalRecord> withdrawalsRecords;
    /**
     * Scratch field, replaced with a new object for each parsed record element.
     */
    private WithdrawalRecord withdrawalsRecord;

    /**
     * Rebuilt from scratch on each withdrawals response and only then set on fundList, so it is
     * null until that response arrives.
     */
    private FundAdapter fundAdapter;

    /**
     * Caches the six TextViews of one list_item_funds row; it is stored as the row view's tag so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView fundDate;
        TextView name;
        TextView showFund;
        TextView fund;
        TextView showIncome;
        TextView income;
    }

    /**
     * Backs fundList with one map per row, using the keys written by buildRow; getView and
     * getIncome read them back with casts to String.
     */
    private class FundAdapter extends BaseAdapter {

        private List<Map<String, Object>> items;
        private LayoutInflater inflater;

        public FundAdapter() {
            items = new ArrayList<Map<String, Object>>();
            inflater = getLayoutInflater();
        }

        /**
         * Returns the row's formatted income text, e.g. "+0.10", or "" when no annual rate could
         * be parsed; the click handler forwards it to the detail screen.
         */
        public String getIncome(int i) {
            return (String) items.get(i).get("mIncome");

        }

        public void addItem(Map<String, Object> item) {
            // Skips a row equal to one already added; HashMap equality compares every key and
            // value, so two withdrawals with identical date, masked name, amount and income give
            // one row.
            if (items.contains(item)) {
                return;
            }
            items.add(item);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg) {
            return items.get(arg);
        }

        @Override
        public long getItemId(int arg) {

            // The position doubles as the id, since rows have no key of their own.
            return arg;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder= null ;
            // A null convertView means a fresh row: inflate it and cache its views in a new
            // holder; otherwise reuse the holder stored in the tag.
            if(convertView==null){
            	holder=new ViewHolder();
            	convertView = inflater.inflate(R.layout.list_item_funds, null);
                holder.fundDate = (TextView) convertView.findViewById(R.id.fund_date);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.showFund = (TextView) convertView.findViewById(R.id.show_fund);
                holder.fund = (TextView) convertView.findViewById(R.id.fund);
                holder.showIncome = (TextView) convertView.findViewById(R.id.show_income);
                holder.income = (TextView) convertView.findViewById(R.id.income);
                convertView.setTag(holder);
            }else{
            	holder=(ViewHolder) convertView.getTag();
            }
            String fundDate = (String) items.get(position).get("mFundDate");
            String name = (String) items.get(position).get("mName");
            String showFund = (String) items.get(position).get("mShowFund");
            String fund = (String) items.get(position).get("mFund");
            String showIncome = (String) items.get(position).get("mShowIncome");
            String income = (String) items.get(position).get("mIncome");
            // Text is set only when all six values are non-null; otherwise the row keeps whatever
            // a recycled view last showed.
            if (fundDate != null && name != null && showFund != null && fund != null && showIncome != null && income != null) {
                holder.fundDate.setText(fundDate);
                holder.name.setText(name);
                holder.showFund.setText(showFund);
                holder.fund.setText(fund);
                holder.showIncome.setText(showIncome);
                holder.income.setText(income);
            }

            return convertView;
        }

    }

    /**
     * Opens StockFundAct for the tapped withdrawal, passing its fields plus the row's income
     * inside a Bundle stored under the extra "bundle", so the receiver must read that bundle
     * rather than plain extras.
     */
    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String createDate = withdrawalsRecords.get(i).getCreateDate();
            String money = withdrawalsRecords.get(i).getMoney();
            String name = withdrawalsRecords.get(i).getName();
            String idNo = withdrawalsRecords.get(i).getIdNo();
            String mobile = withdrawalsRecords.get(i).getMobile();
            String merchantNo = withdrawalsRecords.get(i).getMerchantNo();
            // Reads the same position from the adapter as from withdrawalsRecords, which assumes
            // no row was skipped in addItem.
            String income = fundAdapter.getIncome(i);
            Intent intent = new Intent(P2pMainAct.this, StockFundAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("createDate", createDate);
            bundle.putString("money", money);
            bundle.putString("name", name);
            bundle.putString("idNo", idNo);
            bundle.putString("mobile", mobile);
            bundle.putString("merchantNo", merchantNo);
            bundle.putString("income", income);
            intent.putExtra("bundle", bundle);
            startActivity(intent);

        }
    };

    private void initViews() {
        // head_back gets the shared clickListener, where it finishes the activity; clickListener
        // is a field initializer, so it already exists when onCreate calls this.
        setBackBtnOnClick(this, clickListener);
        // The lists must exist before the load calls below, since the parsers append to them.
        incomeRecords = new ArrayList<AccountInfo3>();
        withdrawalsRecords = new ArrayList<WithdrawalRecord>();
        headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText("活期宝");

        transferOutButton = (Button) findViewById(R.id.tv_transferout);
        transferInButton = (Button) findViewById(R.id.tv_transferin);
        transferOutButton.setOnClickListener(clickListener);
        transferInButton.setOnClickListener(clickListener);

        allMoneyView = (TextView) findViewById(R.id.all_money);
        allMoneyView.setOnClickListener(clickListener);
        freezeMoneyView = (TextView) findViewById(R.id.freeze_money);
        freezeMoneyView.setOnClickListener(clickListener);
        totalIncomeView = (TextView) findViewById(R.id.total_income);

        yesterdayIncomeView = (TextView) findViewById(R.id.yesterday_income);
        yearIncomeView = (TextView) findViewById(R.id.year_income);
        dayIncomeView = (TextView) findViewById(R.id.day_income);
        startPutFundView = (TextView) findViewById(R.id.start_put_fund);
        historyIncomeView = findViewById(R.id.history_income);
        historyIncomeView.setOnClickListener(clickListener);

        yesterdayIncomeLayout = findViewById(R.id.yesterday_income_layout);
        yesterdayIncomeLayout.setOnClickListener(clickListener);

        operateButton = (GuideButton) findViewById(R.id.head_operate);
        operateButton.setBackgroundResource(R.drawable.question_mark);
        operateButton.setOnClickListener(clickListener);

        fundList = (ListView) findViewById(R.id.fund_list);

        // Each load runs asynchronously, so the callbacks may run in any order; the withdrawal
        // income estimate depends on loadInvestmentInfo having already written yearIncomeView.
        loadIncomeTotal();
        loadAccountInfo();
        loadInvestmentInfo();
        // Start and end are both the previous day, so the query covers yesterday only, which is
        // what the yesterday-income view shows.
        loadIncomeRecords(AppUtils.getPrevDay(AppUtils.getCurrentDate()), AppUtils.getPrevDay(AppUtils.getCurrentDate()));
        // Requests withdrawals from five days back up to now; this call also shows the main
        // dialog.
        loadWithdrawalsRecords(AppUtils.getFiveDaysBefore(AppUtils.getCurrentDateTime()), AppUtils.getCurrentDateTime());

        fundList.setOnItemClickListener(itemClickListener);

    }

    /**
     * Packs one list row into the map keys FundAdapter reads; showFund and showIncome carry the
     * labels shown before the amount and the income.
     */
    private Map<String, Object> buildRow(String fundDate, String name, String showFund, String fund, String showIncome, String income) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mFundDate", fundDate);
        map.put("mName", name);
        map.put("mShowFund", showFund);
        map.put("mFund", fund);
        map.put("mShowIncome", showIncome);
        map.put("mIncome", income);
        return map;
    }

    /*
       * 活期宝（收益记录） 请求参数
       */
    private void loadIncomeRecords(String startDate, String endDate) {
        // Both time bounds are sent as given, as log_time_start and log_time_end.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_incomeRecords");
        params.put("log_time_start", startDate);
        params.put("log_time_end", endDate);
        RequestParams requestParams = new RequestParams(params);

        AsyncHttpHelper.send(this, AppConfig.p2pOperactionUrl, requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String responseValue) {

                // Wraps the response text in a stream for the DOM parser; getBytes uses the
                // platform default charset.
                InputStream inputStream = new ByteArrayInputStream(responseValue.getBytes());

                parseIncomeRecords(inputStream);
                // Each record overwrites the same view, so the last record's money is shown; an
                // empty list leaves the view as it was.
                for (int i = 0; i < incomeRecords.size(); i++) {
                    // An empty money shows ￥0.00, and a value starting with "." gets a leading
                    // zero, e.g. ".35" becomes ￥0.35.
                    if (TextUtils.isEmpty(incomeRecords.get(i).getMoney())) {
                        yesterdayIncomeView.setText("￥0.00");
                    } else if (incomeRecords.get(i).getMoney().startsWith(".")) {
                        yesterdayIncomeView.setText("￥0" + incomeRecords.get(i).getMoney());
                    } else {
                        yesterdayIncomeView.setText("￥" + incomeRecords.get(i).getMoney());
                    }

                }
            }
        });
    }

    /*
      * 活期宝（收益记录）返回参数
      */
    private void parseIncomeRecords(InputStream xml) {
        Document document;
        try {
            // Parses the whole document in memory; the second argument is passed as the parse
            // call's system ID.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml, "utf-8");
            Element root = document.getDocumentElement();
            // Walks every body element, takes the first income_records under it and reads each
            // income_record's log_date and money attributes; a missing attribute comes back from
            // getAttribute as "".
            NodeList successNodes = root.getElementsByTagName("body");
            for (int i = 0; i < successNodes.getLength(); i++) {
                Element income = (Element) successNodes.item(i);
                NodeList successNodee = income.getElementsByTagName("income_records");
                Element ka = (Element) successNodee.item(0);
                NodeList successNode = ka.getElementsByTagName("income_record");
                for (int j = 0; j < successNode.getLength(); j++) {
                    incomeRecord = new AccountInfo3();
                    Element record = (Element) successNode.item(j);
                    String logDate = record.getAttribute("log_date");
                    incomeRecord.setLogDate(logDate);
                    String money = record.getAttribute("money");
                    incomeRecord.setMoney(money);

                    incomeRecords.add(incomeRecord);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
        * 活期宝（提现记录） 请求参数
        */
    private void loadWithdrawalsRecords(String dateStart, String dateEnd) {
    	// Shows the blocking dialog before the request; it is dismissed at the start of onSuccess.
    	DialogManager.getInstance().showMainDialog(P2pMainAct.this) ;
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_withdrawalsRecords");
        params.put("log_time_start", dateStart);
        params.put("log_time_end", dateEnd);
        RequestParams requestParams = new RequestParams(params);
        AsyncHttpHelper.send(this, AppConfig.p2pOperactionUrl, requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String responseValue) {
            	DialogManager.getInstance().dismissMainDialog() ;
                InputStream inputStream = new ByteArrayInputStream(responseValue.getBytes());
                parseWithdrawalsRecords(inputStream);
                // A fresh adapter per response, so rows from an earlier response are not carried
                // over.
                fundAdapter = new FundAdapter();
                for (int i = 0; i < withdrawalsRecords.size(); i++) {

                    // Rounds the amount to two decimals, e.g. "1000" becomes "1000.00"; a money
                    // value that is not a number throws NumberFormatException here, which is not
                    // caught.
                    String demoMoney = String.format("%.2f",Double.parseDouble(withdrawalsRecords.get(i).getMoney()));
                    String sumYearString = yearIncomeView.getText().toString();
                    String income = "";
                    // The estimate is made only when the annual yield text ends with "%";
                    // otherwise income stays "" and the row still shows, with an empty income.
                    if (sumYearString.endsWith("%")) {
                        try {
                            // 去掉末尾的百分号
                            String subYearString = sumYearString.substring(0, sumYearString.length() - 1);
                            double sumYear = Double.parseDouble(subYearString);
                            double demoYear = sumYear / 100;
                            // One day's simple interest on the amount: with "3.72%" and 1000.00,
                            // 0.0372 × 1000 / 365 = 0.1019, shown as "+0.10".
                            double sumDay = (demoYear * Double.parseDouble(demoMoney)) / 365;
                            income = "+" + String.format("%.2f",sumDay);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Keeps the first ten characters of create_date, so the value must have at
                    // least ten.
                    String fundDate = withdrawalsRecords.get(i).getCreateDate().substring(0, 10);
                    String name = AppUtils.maskName(withdrawalsRecords.get(i).getName());
                    String fund = "￥" + demoMoney;
                    fundAdapter.addItem(buildRow(fundDate, name, "金额", fund, "收益", income));
                }
                // Setting the adapter after all rows are added makes the list show the full set at
                // once.
                fundList.setAdapter(fundAdapter);
            }
        });
    }

    /*
      * 活期宝（提现记录）返回参数
      */
    private void parseWithdrawalsRecords(InputStream xml) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml, "utf-8");
            Element root = document.getDocumentElement();
            // Same layout as the income parser: the first withdrawals_records under each body,
            // then each record's money, create_date, merchant_no, mobile, name and id_no
            // attributes.
            NodeList successNodes = root.getElementsByTagName("body");
            for (int i = 0; i < successNodes.getLength(); i++) {
                Element income = (Element) successNodes.item(i);
                NodeList successNodee = income.getElementsByTagName("withdrawals_records");
                Element ka = (Element) successNodee.item(0);
                NodeList successNode = ka.getElementsByTagName("record");
                for (int j = 0; j < successNode.getLength(); j++) {
                    withdrawalsRecord = new WithdrawalRecord();
                    Element record = (Element) successNode.item(j);
                    String money = record.getAttribute("money");
                    withdrawalsRecord.setMoney(money);
                    String createDate = record.getAttribute("create_date");
                    withdrawalsRecord.setCreateDate(createDate);
                    String merchantNo = record.getAttribute("merchant_no");
                    withdrawalsRecord.setMerchantNo(merchantNo);
                    String mobile = record.getAttribute("mobile");
                    withdrawalsRecord.setMobile(mobile);
                    String name = record.getAttribute("name");
                    withdrawalsRecord.setName(name);
                    String idNo = record.getAttribute("id_no");
                    withdrawalsRecord.setIdNo(idNo);
                    withdrawalsRecords.add(withdrawalsRecord);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
         * 活期宝（转入）
         */
    private void transferIn() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for c_dynamicInvestment, the same trade loadInvestmentInfo uses, to get the
        // financ_id the transfer screen needs.
        params.put("tradeId", "c_dynamicInvestment");
        HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String responseValue) {
                // User info is refreshed on every response, before succeed is checked.
                AppStatus.getInstance().refreshUserInfo(P2pMainAct.this) ;
                // 服务端是否成功处理请求
                String succeed = storeHolder.getRecord().getHeaderText("succeed");
                // 处理成功，继续解析返回参数
                if ("true".equals(succeed)) {
                    // Passes the displayed minimum investment text and the financ_id on to
                    // P2pTransferInAct.
                    String financId = storeHolder.getRecord().getBodyText("financ_id");
                    Intent intent = new Intent(P2pMainAct.this, P2pTransferInAct.class);
                    intent.putExtra("startPutFund", startPutFundView.getText().toString());
                    intent.putExtra("financId", financId);
                    startActivity(intent);
                }

                // Only the exact strings "true" and "false" are handled; any other or missing
                // succeed value, like a failed request, leaves the screen unchanged.
                if ("false".equals(succeed)) {
                    String errMsg = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pMainAct.this, errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });
    }

    /*
        * 活期宝（转出）
        */
    private void transferOut() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the same trade as transferIn; only the target screen and the extras differ.
        params.put("tradeId", "c_dynamicInvestment");
        HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String responseValue) {

                AppStatus.getInstance().refreshUserInfo(P2pMainAct.this) ;
                String succeed = storeHolder.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    String financId = storeHolder.getRecord().getBodyText("financ_id");

                    Intent intent = new Intent(P2pMainAct.this, P2pTransferOutAct.class);
                    intent.putExtra("financId", financId);
                    // Passes the frozen amount as the view's CharSequence under the key
                    // "frezzeMoney", which P2pTransferOutAct must read by that exact spelling.
                    intent.putExtra("frezzeMoney", freezeMoneyView.getText());
                    startActivity(intent);

                }
                if ("false".equals(succeed)) {
                    String errMsg = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pMainAct.this, errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });

    }

    /*
         * 活期宝（收益统计）
         */
    private void loadIncomeTotal() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_incomeTotal");
        HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String responseValue) {
                String succeed = storeHolder.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    String incomeTotal = storeHolder.getRecord().getBodyText("income_total");
                    // The "." check runs before the empty check; an empty total fails the first
                    // test and shows ￥0.00, and ".5" shows ￥0.5.
                    if (incomeTotal.startsWith(".")) {
                        totalIncomeView.setText("￥0" + incomeTotal);
                    } else if (TextUtils.isEmpty(incomeTotal)) {
                        totalIncomeView.setText("￥0.00");
                    } else {
                        totalIncomeView.setText("￥" + incomeTotal);
                    }
                }
                if ("false".equals(succeed)) {
                    String errMsg = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pMainAct.this, errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });
    }

    /*
        * 活期宝（账户信息）
        */
    private void loadAccountInfo() {
        // Called from initViews and again from onResume, so the first display sends this request
        // twice.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_dynamicAccountInfo");
        HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String responseValue) {
                String succeed = storeHolder.getRecord().getHeaderText("succeed");

                if ("true".equals(succeed)) {
                    String temp_money = storeHolder.getRecord().getBodyText("usable_dynamic_temp_money");
                    // Each empty or blank field becomes "0" so the Double.parseDouble calls below
                    // do not fail on it.
                    if(temp_money.trim().isEmpty()){
                        temp_money = "0";
                    }
                    String money = storeHolder.getRecord().getBodyText("usable_dynamic_money");
                    if(money.trim().isEmpty()){
                        money = "0";
                    }
                    String revenue_money = storeHolder.getRecord().getBodyText("usable_dynamic_revenue_money");
                    if(revenue_money.trim().isEmpty()){
                        revenue_money = "0";
                    }
                    String in_accounted = storeHolder.getRecord().getBodyText("not_in_accounted");
                    if(in_accounted.trim().isEmpty()){
                        in_accounted = "0";
                    }
                    String out_accounted = storeHolder.getRecord().getBodyText("not_out_accounted");
                    if(out_accounted.trim().isEmpty()){
                        out_accounted = "0";
                    }
                    //总资产
                    double doubleTempMoney = Double.parseDouble(temp_money);
                    // Total assets add the temp, usable and revenue money and the not-in-accounted
                    // amount, then subtract the not-out-accounted amount: 100 + 200 + 5 + 50 − 20
                    // = 335.00.
                    String tempMoney = String.format("%.2f",doubleTempMoney + Double.parseDouble(money) + Double.parseDouble(revenue_money) + Double.parseDouble(in_accounted) - Double.parseDouble(out_accounted));
                    allMoneyView.setText(tempMoney);
                    //冻结资金
                    String freezeMoney = String.format("%.2f",Double.parseDouble(in_accounted) + Double.parseDouble(out_accounted));
                    freezeMoneyView.setText(freezeMoney);
                }
                if ("false".equals(succeed)) {
                    String errMsg = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pMainAct.this, errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });
    }

    /*
       * 活期宝（查看周期）
       */
    private void loadInvestmentInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_dynamicInvestment");
        HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String responseValue) {
                String succeed = storeHolder.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    String financPayback = storeHolder.getRecord().getBodyText("financ_payback");

                    // financ_payback is an annual percentage; income per 10000 per day is 10000 ×
                    // rate / 365, e.g. 3.65 gives 10000 × 0.0365 / 365 = 1.00.
                    String dayIncomeResult =  String.format("%.2f",10000*(Double.parseDouble(financPayback)/100)/365);
                    // One plus the daily rate, held as a float: 3.65 gives 1.0001.
                    float s = (float) ((Double.parseDouble(financPayback) / 100 / 365) + 1);
                    Log.i("", "num");
                    float result = 1;
                    //求复利值
                    DecimalFormat df2 = new DecimalFormat("0.00");
                    // Compounds the daily factor 365 times in float, so rounding error builds up;
                    // 1.0001 to the 365th power is about 1.0372.
                    for (int i = 1; i <= 365; i++) {
                        result *= s;
                    }
                    // Shows the compounded yield, e.g. (1.0372 − 1) × 100 as "3.72%"; the
                    // withdrawal rows later parse this text back after removing the "%".
                    yearIncomeView.setText(df2.format((result - 1) * 100) + "%");
                    dayIncomeView.setText(dayIncomeResult);
                    String minInvest = storeHolder.getRecord().getBodyText("interval_purchase_min");
                    // The raw minimum-purchase text is also what transferIn forwards as
                    // startPutFund.
                    startPutFundView.setText(minInvest);
                }
                if ("false".equals(succeed)) {
                    String errMsg = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pMainAct.this, errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads it.
        setContentView(R.layout.daydayprofit_layout);
        initViews();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id for the back button, both transfer buttons, the help icon,
            // both income areas and both asset amounts.
            switch (v.getId()) {
                case R.id.head_back:
                    finish();
                    break;
                case R.id.tv_transferin:
                    transferIn();
                    break;
                case R.id.tv_transferout:
                    transferOut();
                    break;
                // The question-mark button set up in initViews opens the introduction screen.
                case R.id.head_operate:

                    Intent pay_intent = new Intent(P2pMainAct.this, P2pIntroduceAct.class);
                    startActivity(pay_intent);
                    break;
                // Both the history-income view and the yesterday-income layout open the same
                // income screen.
                case R.id.history_income:
                    Intent intent = new Intent(P2pMainAct.this, P2pIncomeAct.class);
                    startActivity(intent);
                    break;
                case R.id.yesterday_income_layout:
                    Intent intent2 = new Intent(P2pMainAct.this, P2pIncomeAct.class);
                    startActivity(intent2);
                    break;
                // Both asset amounts open StockFundAct with number 1 and then finish this
                // activity, so Back does not return here.
                case R.id.all_money:
                    Intent intent5 = new Intent(P2pMainAct.this,StockFundAct.class);
                    intent5.putExtra("number",1) ;
                    startActivity(intent5);
                    finish();
                    break;
                case R.id.freeze_money:
                    Intent intent6 = new Intent(P2pMainAct.this,StockFundAct.class);
                    intent6.putExtra("number",1) ;
                    startActivity(intent6);
                    finish();
                    break;

            }

        }

    };
    @Override
    protected void onResume() {
        super.onResume();
        loadAccountInfo();
    }
}
