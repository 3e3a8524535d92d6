/*
 * Shows a list of recent withdrawal records, each with a masked name, an amount and a time.
 * onCreateView starts loadRecords for the window from five days before now up to now. loadRecords
 * shows a progress dialog and passes the request and a callback to a_2.a. When the callback
 * receives the response string, parseRecords reads it as XML into the records field. Each record
 * is then formatted into a map and added to a new RecordAdapter, which is set on the list.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.WithdrawalRecord;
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

/**
 * P2p投资交易列表fragment
 * 
 */
public class InvestRecordFragment extends Fragment {
	private ListView recordListView;
	private View rootView;
	private RecordAdapter adapter;
	/**
	 * Filled by parseRecords and read by the response callback; replaced with an empty list each
	 * time the view is created.
	 */
	private List<WithdrawalRecord> records;
	/**
	 * Scratch reference used only inside parseRecords for the record being built.
	 */
	private WithdrawalRecord currentRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_invest_record, container,
				false);
		records = new ArrayList<WithdrawalRecord>();
		recordListView = (ListView)rootView.findViewById(R.id.invest_record_list);
        //加载投资交易记录
        loadRecords(AppUtils.getFiveDaysBefore(AppUtils.getCurrentDateTime()), AppUtils.getCurrentDateTime());
		return rootView;
	}

	/**
	 * These keys must match the ones RecordAdapter.getView reads back; a null value there leaves
	 * that row's text unset.
	 */
	private Map<String, Object> buildRecordMap(String name, String money, String time) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mInvestName", name);
		map.put("mInvestMoney", money);
		map.put("mInvestTime", time);
		return map;
	}

	private void loadRecords(String startDate, String endDate) {
		DialogManager.getInstance().showMainDialog(rootView.getContext());
		Map<String, String> data = new HashMap<String, String>();
		// tradeId names the operation; the two log_time values bound the query window.
		data.put("tradeId", "c_withdrawalsRecords");
		data.put("log_time_start", startDate);
		data.put("log_time_end", endDate);
		// The form values are wrapped in g and passed, together with the callback below, to a_2.a
		// against AppConfig.p2pOperactionUrl.
		g params = new g(data);
		a_2.a(rootView.getContext(), AppConfig.p2pOperactionUrl, params,
			new c() {
				@Override
				public void a(String data) {
					// The dialog is dismissed first, so it closes even if parsing or formatting
					// below throws.
					DialogManager.getInstance().dismissMainDialog();
					// The response text is turned back into bytes so the DOM parser can read it as
					// a stream.
					ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
					parseRecords(bais);
					// A fresh adapter is built for each response, replacing any earlier one on the
					// list.
					adapter = new RecordAdapter();
					for (int i = 0; i < records.size(); i++) {
						String investMoney;
						//金额保留两位小数
						investMoney = String.format("%.2f", Double.parseDouble(records.get(i).getMoney()));
						//添加数据前，日期切割处理
						
						adapter.addItem(buildRecordMap(AppUtils.maskName(records.get(i).getName()),
								investMoney, records.get(i)
								.getCreateDate().substring(records.get(i).getCreateDate().length()-8, records.get(i).getCreateDate().length() - 3)));
					}
					recordListView.setAdapter(adapter);
				}
			});
	}

	/**
	 * Appends one WithdrawalRecord to records for each record element found, leaving entries
	 * already in the list in place.
	 */
	private void parseRecords(InputStream is) {
		NodeList records_group;
		Element records_element;
		Element record_element;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is, "utf-8");
			Element rootElement = doc.getDocumentElement();
			// Every body element is scanned, but only the first withdrawals_records element inside
			// each is used; a body without one is skipped.
			NodeList body_array = rootElement.getElementsByTagName("body");
			for (int i = 0; i < body_array.getLength(); i++) {
				Element body_element = (Element) body_array.item(i);
				records_element = (Element) body_element
						.getElementsByTagName("withdrawals_records").item(0);
				if (records_element == null) {
					continue;
				}
				records_group = records_element.getElementsByTagName("record");
				for (int j = 0; j < records_group.getLength(); j++) {
					currentRecord = new WithdrawalRecord();
					record_element = (Element) records_group.item(j);
					// getAttribute returns an empty string for a missing attribute, so absent
					// fields become empty text rather than null.
					String money = record_element.getAttribute("money");
					currentRecord.setMoney(money);
					String create_date = record_element.getAttribute("create_date");
					currentRecord.setCreateDate((create_date));
					String merchant_no = record_element
							.getAttribute("merchant_no");
					currentRecord.setMerchantNo(merchant_no);
					String mobile = record_element.getAttribute("mobile");
					currentRecord.setMobile((mobile));
					String name = record_element.getAttribute("name");
					currentRecord.setName(name);
					String id_no = record_element.getAttribute("id_no");
					currentRecord.setIdNo(id_no);
					records.add(currentRecord);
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

	static class RecordViewHolder {
		TextView nameText;
		TextView moneyText;
		TextView timeText;
	}

	private class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> items;

		public RecordAdapter() {
			items = new ArrayList<Map<String, Object>>();
			inflater = (LayoutInflater) rootView.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * HashMap equality compares contents, so a row whose masked name, amount and time all
		 * match an earlier row is shown only once.
		 */
		public void addItem(Map<String, Object> item) {
			if (!items.contains(item)) {
				items.add(item);
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder = null;
			//每次都重新创建条目视图
			if (holder == null) {
				holder = new RecordViewHolder();
				convertView = inflater.inflate(R.layout.list_item_invest, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.invest_name);
				holder.moneyText = (TextView) convertView
						.findViewById(R.id.invest_money);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.invest_time);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			String name = (String) items.get(position).get("mInvestName");
			String money = (String) items.get(position).get("mInvestMoney");
			String time = (String) items.get(position).get("mInvestTime");
			// If any of the three values is null, the row is returned without setting its text.
			if (name == null || money == null || time == null) {
				return convertView;
			}
			
			holder.nameText.setText(name);
			holder.moneyText.setText(money);
			holder.timeText.setText(time);
			return convertView;
		}
	}

}
