/*
 * Shows the time deposit home screen, filled by two requests that initData starts: product terms
 * and the user's purchase records. loadProjectInfo fills the product fields and labels, and the
 * transfer-in button forwards those fields to TimeDepTraInActivity. requestRecords parses the XML
 * reply into allRecords. refreshDisplayList then copies records in state 1 or 2 into
 * displayRecords, the list the adapter was built on, and updateTotalAmount sums state-2 purchases
 * into the frozen amount label. PaymentRecord setters hold fields unrelated to their names, and
 * the adapter reads them back by the same mapping.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.AsyncHttpHelper;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.common.net.http.client.RequestParams;
import com.common.net.http.client.ResponseCallback;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentRecord;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.widget.GuideButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * 定期宝主页
 */
public class TimeDepositsAct extends BaseActivity implements View.OnClickListener {

	public static final String TIME_DEPOSITS_TYPE = "timedeposites";

	private GuideButton helpButton;
	private TextView infoText;
	private TextView frozenAmountText;
	private TextView deadlineText;
	private TextView yearProfitsText;
	private TextView minInvestmentText;
	private Button transferInButton;
	/**
	 * 投资项目列表
	 */
	private ListView projectList;
	/**
	 * 所有的交易记录
	 */
	private List<PaymentRecord> allRecords;
	/**
	 * 显示的交易记录
	 */
	private List<PaymentRecord> displayRecords;

	private TimeDepositsRecordAdapter recordAdapter;
	private String logTag = "TimeDepositsAct";

	private String financId;//产品编码
	private String minPurchase;//最小购买份额
	private String payBack;//收益率
	private String limitedNumber;//理财期数，单位为月
	private String financName;//理财名

	private void initViews() {
		helpButton = (GuideButton) findViewById(R.id.head_operate);
		setTitleString(this, R.string.time_deposits);
		helpButton.setBackgroundResource(R.drawable.question_mark);
		frozenAmountText = (TextView) findViewById(R.id.time_deposits_frozen_amount);
		deadlineText = (TextView) findViewById(R.id.time_deposits_project_deadline_tv);
		yearProfitsText = (TextView) findViewById(R.id.time_deposits_year_profits_tv);
		minInvestmentText = (TextView) findViewById(R.id.time_deposits_min_investment_amount_tv);
		transferInButton = (Button) findViewById(R.id.time_deposits_transfer_in);
		projectList = (ListView) findViewById(R.id.time_deposits_invested_project_list_lv);

		initData();
	}

	private void initData() {
		setBackBtnOnClick(this, this);
		helpButton.setOnClickListener(this);
		transferInButton.setOnClickListener(this);
		allRecords = new ArrayList<>();
		displayRecords = new ArrayList<>();
		// The adapter keeps this same list object, so adding to displayRecords and calling
		// notifyDataSetChanged is enough to redraw the list.
		recordAdapter = new TimeDepositsRecordAdapter(this, displayRecords);
		projectList.setAdapter(recordAdapter);
		// Each reply is handled in its own callback, and the two callbacks touch separate fields
		// and views, so the order of arrival does not matter.
		loadProjectInfo();
		requestRecords();
	}

	/**
	 * 解析数据
	 *
	 * @param in 输入的数据流
	 */
	private void parseRecords(InputStream in) {
		try {
			// Expected shape: a root element holding body elements. Each body holds a
			// t_regular_treasure_logs element whose t_regular_treasure_log children carry one
			// record each as attributes.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, "utf-8");
			Element element = document.getDocumentElement();
			NodeList bodyList = element.getElementsByTagName("body");
			for (int i = 0; i < bodyList.getLength(); i++) {
				Element body = (Element) bodyList.item(i);
				// Only the first logs element of each body is read.
				Element logs = (Element) body.getElementsByTagName("t_regular_treasure_logs").item(0);
				//得到记录节点列表
				NodeList logList = logs.getElementsByTagName("t_regular_treasure_log");
				for (int j = 0; j < logList.getLength(); j++) {
					PaymentRecord record = new PaymentRecord();
					Element recordEle = (Element) logList.item(j);
					String orderId = recordEle.getAttribute("order_id");
					String purchaseDate = recordEle.getAttribute("req_time");
					String purchaseAmount = recordEle.getAttribute("purchase_amount");
					String expectBack = recordEle.getAttribute("expect_pay_back");
					String actualBack = recordEle.getAttribute("actual_pay_back");
					String state = recordEle.getAttribute("state");
					String financCode = recordEle.getAttribute("financ_id");
					String deadLine = recordEle.getAttribute("limited");
					String deadLineUnit = recordEle.getAttribute("unit");

					// Values are stored by position, not by name: order id in payAmount, purchase
					// amount in payerName, request time in payeeName, expected payback in payType,
					// actual payback in payStatus, state in payTime, product id in bankCode, term
					// length in bankAccount and term unit in memo.
					record.setPayAmount(orderId);
					record.setPayerName(purchaseAmount);
					record.setPayeeName(purchaseDate);
					record.setPayType(expectBack);
					record.setPayStatus(actualBack);
					record.setPayTime(state);
					record.setBankCode(financCode);
					record.setBankAccount(deadLine);
					record.setMemo(deadLineUnit);
					allRecords.add(record);
				}
			}
			// Reached only when the whole document parsed. A parser or IO exception skips both
			// updates, so the shown list and total stay as they were.
			refreshDisplayList();
			updateTotalAmount();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void requestRecords() {
		Map<String, String> params = new HashMap<>();
		params.put("tradeId", "c_regularInRecords");
		RequestParams requestParams = new RequestParams(params);
		AsyncHttpHelper.send(this, AppConfig.regularTreasureOperactionUrl, requestParams, new ResponseCallback() {
			@Override
			public void onSuccess(final String response) {
				// The reply text is turned back into bytes so the DOM parser can read it as a
				// stream.
				ByteArrayInputStream bin = new ByteArrayInputStream(response.getBytes());
				parseRecords(bin);
			}
		});
	}

	/**
	 * Sums the purchase amounts (held in payerName) of records whose state, held in payTime, is
	 * "2". For example, two such records of "100" and "50.5" show 150.50. Each amount goes through
	 * Double.parseDouble.
	 */
	private void updateTotalAmount() {
		Double totalAmout = 0.00;
		for (int i = 0; i < allRecords.size(); i++) {
			String state = allRecords.get(i).getPayTime();
			if ("2".equals(state)) {
				totalAmout += Double.parseDouble(allRecords.get(i).getPayerName());
			}
		}
		frozenAmountText.setText(String.format("%.2f", totalAmout));
	}

	/**
	 * Adds records in state "1" or "2" to whatever displayRecords already holds, then tells the
	 * adapter to redraw.
	 */
	private void refreshDisplayList() {
		for (int i = 0; i < allRecords.size(); i++) {
			PaymentRecord record = allRecords.get(i);
			String state = record.getPayTime();
			if ("1".equals(state) || "2".equals(state)) {
				displayRecords.add(record);
			}
		}
		recordAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取项目信息并显示
	 */
	private void loadProjectInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("tradeId", "c_queryRegularInfo");
		HttpRequest.send(this, AppConfig.regularTreasureOperactionUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(StoreHolder holder, String result) {
				// The header flag picks the branch: "true" fills the product fields and labels,
				// "false" shows the header's errMsg, and any other value changes nothing.
				String succeed = holder.getRecord().getHeaderText("succeed");
				if ("true".equals(succeed)) {
					financId = holder.getRecord().getBodyText("financ_id");
					financName = holder.getRecord().getBodyText("financ_name");
					minPurchase = holder.getRecord().getBodyText("interval_purchase_min");
					payBack = holder.getRecord().getBodyText("financ_payback");
					limitedNumber = holder.getRecord().getBodyText("financ_limited_number");
					// The term and rate strings are inserted into format resources; for example,
					// limitedNumber "12" fills the months text.
					String deadline = String.format(getString(R.string.time_deposits_months), limitedNumber);
					deadlineText.setText(deadline);
					minInvestmentText.setText(minPurchase);
					String profits = String.format(getString(R.string.time_deposits_percent), payBack);
					yearProfitsText.setText(profits);
				}
				if ("false".equals(succeed)) {
					final String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(TimeDepositsAct.this, errMsg);
				}
			}

			// A failed request leaves financId unset, so the transfer-in button stays inert.
			@Override
			public void onFailure(Exception ex) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.head_operate:
				Intent help = new Intent(this, TimeDepositsHelpAct.class);
				startActivity(help);
				break;
			case R.id.time_deposits_transfer_in:
				// Only a successful project info reply sets financId, so taps before then are
				// ignored. The extras carry the product terms to the transfer-in screen.
				if (!TextUtils.isEmpty(financId)) {
					Intent intent = new Intent(this, TimeDepTraInActivity.class);
					intent.putExtra("financId", financId);
					intent.putExtra("payBack", payBack);
					intent.putExtra("limitedNumber", limitedNumber);
					intent.putExtra("purchaseMin", minPurchase);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_deposits);
		initViews();
		ActivityCollector.addStackedActivity(this);
	}
}
