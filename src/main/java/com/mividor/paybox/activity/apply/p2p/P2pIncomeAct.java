/*
 * Shows the user's accumulated earnings screen: it sends two requests to
 * AppConfig.p2pOperactionUrl, one with tradeId c_incomeTotal whose total fills earningsView, and
 * one with tradeId c_incomeRecords for the range from AppUtils.getPrevMonth(today) to today. The
 * records reply is XML. parseRecords turns it into AccountInfo3 objects in the shared records
 * list, where the log date goes in accountNo and the amount in accountName. The success callback
 * then builds a fresh RecordAdapter from that list and attaches it to the ListView.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.RequestParams;
import com.common.net.http.client.ResponseCallback;
import com.common.net.http.client.AsyncHttpHelper;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AccountInfo3;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class P2pIncomeAct extends BaseActivity {
    private TextView titleView;
    private ListView recordList;
    private TextView earningsView;
    private RecordAdapter adapter;
    /**
     * Scratch object that parseRecords reassigns for each income_record element before adding it
     * to records.
     */
    private AccountInfo3 currentRecord;
    /**
     * Created in onCreate before any request is sent, because both parseRecords and the records
     * callback dereference it.
     */
    private List<AccountInfo3> records;
    private String today;
    private String startDate;
    static class IncomeViewHolder {
        TextView dateView;
        TextView moneyView;
        View layoutView;
    }
    /**
     * Each row is a map with the keys "logDate" and "money", built by createRecordMap.
     */
    private class RecordAdapter extends BaseAdapter {
        private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        private LayoutInflater inflater = getLayoutInflater();
        public RecordAdapter() {
        }
        public Map<String, Object> getRow(int position) {
            return rows.get(position);
        }
        /**
         * HashMap equality compares contents, so two records with the same date and the same
         * amount collapse into one row.
         */
        public void addRow(Map<String, Object> map) {
            if( !rows.contains(map)) {
                rows.add(map);
            }
        }
        @Override
        public int getCount() {
            return rows.size();
        }
        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {
            IncomeViewHolder holder;
            View _currentView = null;
            // _currentView is assigned null and reuseView is never read, so every call inflates
            // and tags a new row view and the else branch does not run.
            if( null == _currentView) {
                holder = new IncomeViewHolder();
                _currentView = inflater.inflate(R.layout.list_item_incom_records, null);
                holder.dateView = (TextView)_currentView.findViewById(R.id.tv_log_date);
                holder.moneyView = (TextView)_currentView.findViewById(R.id.tv_money);
                holder.layoutView = _currentView.findViewById(R.id.incom_recorde_layout);
                _currentView.setTag(holder);
            } else {
                holder = (IncomeViewHolder)_currentView.getTag();
            }
            String date = (String)rows.get(position).get("logDate");
            String money = (String)rows.get(position).get("money");
            // A row missing either value keeps the text and background from the layout.
            if( null != date && null != money ) {
                holder.dateView.setText(date);
                holder.moneyView.setText(money);
                // Only the first row gets the orange background; every other row gets gray.
                holder.layoutView.setBackgroundResource(0 == position ? R.color.bg_orange : R.color.gray_bg);
            }
            return _currentView;
        }
    }
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch( v.getId()) {

            case R.id.head_back:
                P2pIncomeAct.this.finish();
                break;

            default:
                break;
            }  
        }
    };
    /**
     * 请求第月收益
     * @param fromDate
     * @param toDate
     */
    private void loadRecords(String fromDate, String toDate) { 
        // The loading dialog is dismissed only inside onSuccess.
        DialogManager.getInstance().showMainDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_incomeRecords");
        params.put("log_time_start", fromDate);
        params.put("log_time_end", toDate);
        AsyncHttpHelper.send(this, AppConfig.p2pOperactionUrl, new RequestParams(params), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().dismissMainDialog();
                InputStream in = new ByteArrayInputStream(result.getBytes());
                parseRecords(in);
                // Each response builds a new adapter from everything in records, replacing the one
                // the list showed before.
                adapter = new RecordAdapter();
                for( int i = 0; i < records.size(); i++ ) {
                	// Amounts under one unit arrive without a leading digit, so ".35" is shown as
                	// "0.35".
                	if( records.get(i).getAccountName().startsWith(".")) {
                		
                		//不足1元显示为0.XX.元
                		String money = 0+records.get(i).getAccountName();
                		// The last 8 characters of log_date are cut off, so a 14-character value
                		// keeps its first 6; a value shorter than 8 characters makes substring
                		// throw StringIndexOutOfBoundsException.
                		adapter.addRow(createRecordMap((records.get(i).getAccountNo()).substring(0,records.get(i).getAccountNo().length()-8),money));
                	}
                	else {
                		 String money = records.get(i).getAccountName();
                     	 adapter.addRow(createRecordMap((records.get(i).getAccountNo()).substring(0,records.get(i).getAccountNo().length()-8),money));
                    }
                }
                recordList.setAdapter(adapter);
            }
        });
    }
    /**
     * 解析收益记录
     * @param inputStream
     */
    private void parseRecords(InputStream inputStream) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream, "utf-8");
            Element root = document.getDocumentElement();
            // Every body element is walked, and all of their records are appended to the same
            // list.
            NodeList bodyList = root.getElementsByTagName("body");
            for( int j = 0; j < bodyList.getLength(); j++ ) {
                Element ele = (Element)bodyList.item(j);
                NodeList incomeList = ele.getElementsByTagName("income_records");
                // Only the first income_records element inside each body is read.
                Element eleIncomelist = (Element)incomeList.item(0);
                NodeList list = eleIncomelist.getElementsByTagName("income_record");
                for( int i = 0; i < list.getLength(); i++ ) {
                	 currentRecord = new AccountInfo3();
                    Element element = (Element)list.item(i);
                    // DOM getAttribute returns an empty string, not null, when the attribute is
                    // absent, so rows built from such records still pass the null check in
                    // getView.
                    String date = element.getAttribute("log_date");
                    currentRecord.setAccountNo(date);
                    String money = element.getAttribute("money");
                    currentRecord.setAccountName(money);
                    records.add(currentRecord);
                }
            }
        } catch( ParserConfigurationException e ) {
            e.printStackTrace();
            ToastUtils.showToast(this, "收益记录解析失败");
        } catch( SAXException e ) {
            e.printStackTrace();
            ToastUtils.showToast(this, "收益记录解析失败");
        } catch( IOException e ) {
            e.printStackTrace();
            ToastUtils.showToast(this, "收益记录解析失败");
        }
    }
    
    /**
     * 刷新收益条目
     */
    private void refreshRecords() {
        // The rows are added with the raw date and amount, with no trimming and no "0" prefix. The
        // adapter must already exist. records is then swapped for an empty list.
        List<AccountInfo3> temp = new ArrayList<AccountInfo3>();
        for( int i = 0; i < records.size(); i++ ) {
            adapter.addRow(createRecordMap(records.get(i).getAccountNo(), records.get(i).getAccountName()));
        }
        records.clear();
        records = temp;
        ToastUtils.showToast(this, "下拉的处理");
    }
    private Map<String, Object>  createRecordMap(String date, String money) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("logDate", date);//日期
        map.put("money", money);//理财收益
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daydayprofit_total_earnings_layout);
        ActivityCollector.addStackedActivity(this);
        // Views are looked up and records is created before the two requests start, since their
        // callbacks use them.
        records = new ArrayList<AccountInfo3>();
        titleView = (TextView)findViewById(R.id.head_title);
        titleView.setText("累计收益");
        setBackBtnOnClick(this, backClickListener);
        recordList = (ListView)findViewById(R.id.lv_earnings_recorde);
        earningsView = (TextView)findViewById(R.id.earnings_money);
        today = AppUtils.getCurrentDate();
        startDate = AppUtils.getPrevMonth(today);
        loadTotalIncome();
        loadRecords(startDate, today);
    }
    
    /**
     * 加载总收益
     */
    private void loadTotalIncome() {
        Map<String, String> params = new HashMap<String, String>();
    	params.put("tradeId", "c_incomeTotal");
		// Sent through HttpRequest, whose callback receives a parsed StoreHolder instead of raw
		// XML. onFailure is empty, so a failed request leaves earningsView unchanged.
		HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {
		    @Override
		    public void onFailure(Exception e) {
		    }

		    @Override
            public void onSuccess(StoreHolder holder, String result) {
                String succeed = holder.getRecord().getHeaderText("succeed");
                String error = null;
                if ("true".equals(succeed)) {
                	String moneyTotal = holder.getRecord().getBodyText("income_total");
                	//不足1元时前面补0，为空时填写0.00
                	if(moneyTotal.startsWith(".")) {
                		moneyTotal = 0+moneyTotal;
                    }
                	else if(TextUtils.isEmpty(moneyTotal)){
                		moneyTotal ="0.00";
                	}
                	else {
                		moneyTotal =holder.getRecord().getBodyText("income_total");
                    }
                    earningsView.setText(moneyTotal);
                }
                // When succeed is "false" the header errMsg is toasted; any other succeed value
                // shows nothing.
                if ("false".equals(succeed)) {
                    error = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(P2pIncomeAct.this, error);
                }
            }
        });
    }
}
