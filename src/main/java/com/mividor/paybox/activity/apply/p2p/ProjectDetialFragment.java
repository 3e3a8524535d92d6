/*
 * Shows a stock-fund detail screen: investment figures and masked personal data come from the host
 * activity's intent bundle, while the merchant's POS transactions are fetched from
 * AppConfig.p2pOperactionUrl as XML, parsed into RefundInfo records and listed through
 * TradeAdapter. onCreateView calls initViews first because it creates tradeRecords, binds the
 * views and sets merchantNo, all of which the later requests use. Tapping a row re-sends a query
 * for that row's merchant and, on success, downloads the row's signature image on a worker thread.
 * imageHandler brings the result back to the main thread, blurs it and shows it in a
 * SalesSlipDialog, or shows a failure toast.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.d;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.RefundInfo;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.view.dialog.SalesSlipDialog;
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
 * 备货金详情
 * 
 */
public class ProjectDetialFragment extends Fragment {

	private View rootView;
	private String TAG = "ProjectDetialFragment";
	private TextView yearIncomeView;// 年收益
	private TextView timeView;
	private TextView moneyView;
	private TextView nameView;// 姓名
	private TextView idNoView;// 身份证号
	private TextView mobileView;// 手机号
	private TextView todayRecordView;//商户当日交易记录
	private TextView investMoneyView;// 投资总金额
	private ListView tradeListView;// 交易记录列表
	private TradeAdapter tradeAdapter;
	/**
	 * Filled by parseTradeRecords and indexed by list position in itemClickListener; it is created
	 * in initViews, so it is null until the view is built.
	 */
	private List<RefundInfo> tradeRecords;//交易记录信息
	/**
	 * Starts as the bundle value and is overwritten by the tapped record's merchant_no;
	 * loadSignViews and buildSignViewsParams send whatever it holds at call time.
	 */
	private String merchantNo;//商户号
	/**
	 * Path appended to AppConfig.uploadUrl by imageLoadTask; it is written on the main thread
	 * before the worker thread starts.
	 */
	private String signImgPath;//签名图片
	private Thread imageThread;
	private static final int MSG_SHOW_IMAGE = 0;
	private static final int MSG_LOAD_FAILED = 1;
	/**
	 * Scratch holder reassigned for every pos_trans element during parsing; afterwards it points
	 * at the last record added.
	 */
	private RefundInfo currentRecord;
	/**
	 * After loadSignViews' loop it holds the create_time of the last record, whose date part
	 * becomes the list header.
	 */
	private String tradeTime;

	/**
	 * 构造列表项
	 */
	private Map<String, Object> buildRecordItem(String consume, String cardNum,
			int icon, String time, String money, String query,String signImg) {
		// The keys written here are the ones getView reads back; icon is boxed as Integer and must
		// stay so for the cast in getView.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("consume", consume);
		item.put("cardNum", cardNum);
		item.put("icon", icon);
		item.put("time", time);
		item.put("money", money);
		item.put("query", query);
		item.put("signImg", signImg);
		return item;
	}

	/**
	 * 交易记录
	 * 
	 */
	private class TradeAdapter extends BaseAdapter {
		private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;

		public TradeAdapter() {
			// Uses rootView's context, so the adapter can only be built after onCreateView has
			// inflated rootView.
			inflater = (LayoutInflater) rootView.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(Map<String, Object> item) {

			// contains compares maps with HashMap equality, so an item whose seven values all
			// equal an existing item's is dropped, e.g. two transactions with the same masked
			// card, time, amount and image path show as one row.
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
			ViewHolder holder = null;
			// Rows are inflated once and then recycled; the ViewHolder kept as the tag spares
			// repeated findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_trade_recorde,
						null);
				holder.consumeView = (TextView) convertView
						.findViewById(R.id.consume);
				holder.cardNumView = (TextView) convertView
						.findViewById(R.id.card_num);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.sales_slip_icon);
				holder.consumeTimeView = (TextView) convertView
						.findViewById(R.id.consume_time);
				holder.consumeMoneyView = (TextView) convertView
						.findViewById(R.id.consume_money);
				holder.querySlipView = (TextView) convertView
						.findViewById(R.id.query_sales_slip);
				holder.signImgView = (TextView) convertView
						.findViewById(R.id.sign_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String consume = (String) items.get(position).get("consume");
			String cardNum = (String) items.get(position).get("cardNum");
			int icon = (Integer) items.get(position).get("icon");
			String time = (String) items.get(position).get("time");
			String money = (String) items.get(position).get("money");
			String query = (String) items.get(position).get("query");
			String signImg = (String) items.get(position).get("signImg");
			
			// A row with any null value among these keeps whatever text the recycled view showed
			// before; query is not part of the check.
			if (consume != null && cardNum != null && time != null
					&& money != null && signImg != null) {
				holder.consumeView.setText(consume);
				holder.cardNumView.setText(cardNum);
				holder.iconView.setBackgroundResource(icon);
				holder.consumeTimeView.setText(time);
				holder.consumeMoneyView.setText(money);
				holder.querySlipView.setText(query);
				holder.signImgView.setText(signImg);
			}

			// A new listener is attached on each bind, and setting it makes the label clickable,
			// so a tap on this label is consumed there and does not reach the list's item click.
			holder.querySlipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	static class ViewHolder {
		TextView consumeView;// 消费
		TextView cardNumView;// 卡号
		ImageView iconView;// 签购单图标
		TextView consumeTimeView;// 消费时间
		TextView consumeMoneyView;// 消费金额
		TextView querySlipView;// 查询签购单
		TextView signImgView;//签名图片
	}

	private void parseTradeRecords(InputStream is) {
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The second argument is the system ID used to resolve relative URIs, not a character
			// encoding.
			Document dom = builder.parse(is, "utf-8");
			Element root = dom.getDocumentElement();
			NodeList body = root.getElementsByTagName("body");
			for (int i = 0; i < body.getLength(); i++) {
				Element body1 = (Element) body.item(i);
				NodeList merchantPos = body1.getElementsByTagName("merchant_pos_trans");
				// Only the first merchant_pos_trans of each body is read; a body without one
				// leaves merchantPos1 null and the next line throws NullPointerException, which
				// none of the catch clauses below handles.
				Element merchantPos1 = (Element) merchantPos.item(0);
				NodeList posTransNodes = merchantPos1.getElementsByTagName("pos_trans");
				for (int j = 0; j < posTransNodes.getLength(); j++) {
					// Attributes are kept in these fields: sign_img in refundNo, card_type in
					// origOrderNo, account_no in refundAmount, trans_amount in reason, merchant_no
					// in operator and create_time in refundTime; loadSignViews and
					// itemClickListener read them back through the same getters.
					currentRecord = new RefundInfo();
					Element trans = (Element) posTransNodes.item(j);
					String signImg = trans.getAttribute("sign_img");//签购单图片
					currentRecord.setRefundNo(signImg);
					String accountNo = trans.getAttribute("card_type");
					currentRecord.setOrigOrderNo(accountNo);
					String amount = trans.getAttribute("account_no");
					currentRecord.setRefundAmount(amount);
					String traceNo = trans.getAttribute("trans_amount");
					currentRecord.setReason(traceNo);
					String merchantNo = trans.getAttribute("merchant_no");//商户号
					currentRecord.setOperator(merchantNo);
					String tradeTime = trans.getAttribute("create_time");//交易时间
					currentRecord.setRefundTime(tradeTime);
					// Records are appended without clearing the list, so a second parse adds to
					// the first.
					tradeRecords.add(currentRecord);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			// Only a malformed response is reported to the user; configuration and I/O errors are
			// just printed.
			ToastUtils.showToast(rootView.getContext(), "获取失败！");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void loadSignViews() {

		// The loading dialog is dismissed only in the response override below.
		DialogManager.getInstance().showMainDialog(rootView.getContext());/** 加载对话框 */
		Map<String, String> bizParams = new HashMap<String, String>();
		bizParams.put("tradeId", "c_querySignViews");
		bizParams.put("merchant_no", merchantNo);
		g params = new g(bizParams);
		// The request carries tradeId c_querySignViews and the current merchantNo, the same pair
		// buildSignViewsParams produces.
		com.c.a.a.a.a_2.a(rootView.getContext(), AppConfig.p2pOperactionUrl, params, new c() {
			
			@Override
			public void a(String responseBody) {
				DialogManager.getInstance().dismissMainDialog();/** 关闭加载对话框 */
				// getBytes encodes with the platform default charset before the bytes are parsed
				// as XML.
				InputStream is = new ByteArrayInputStream(responseBody.getBytes());
				parseTradeRecords(is);
				
				tradeAdapter = new TradeAdapter();
				for (int i = 0 ; i < tradeRecords.size() ; i++) {
					// reason holds trans_amount, e.g. "12.5" becomes "12.50元"; a value that is not
					// numeric throws and stops the loop.
					double amont = Double.parseDouble(tradeRecords.get(i).getReason()); 
					String consumeMoney = String.format("%.2f", amont) + "元";
					tradeTime = tradeRecords.get(i).getRefundTime();
					// The last 8 characters of create_time are shown as the row's time, so
					// create_time must be at least 8 characters long; with a form like yyyy-MM-dd
					// HH:mm:ss this yields HH:mm:ss.
					tradeAdapter
					.addItem(buildRecordItem(
							"消费",
							Validator.maskCardNumber(tradeRecords.get(i).getRefundAmount()),
							R.drawable.stock_funds,
							tradeTime.substring(tradeTime.length() - 8, tradeTime.length()),
							consumeMoney, "查询签购单",tradeRecords.get(i).getRefundNo()));
				}
				
				// tradeTime stays null when the response had no records, which leaves the header
				// without a date; otherwise everything before the last 8 characters of the last
				// record's time is appended, e.g. the date and trailing space of yyyy-MM-dd
				// HH:mm:ss.
				if (!TextUtils.isEmpty(tradeTime)) {
					todayRecordView.setText("商户当日交易记录 " + tradeTime.substring(0, tradeTime.length() - 8));
				} else {
					todayRecordView.setText("商户当日交易记录 ");
				}
				tradeListView.setAdapter(tradeAdapter);
			}
		});
	
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// position indexes tradeRecords, which was filled in the same order as the adapter's
			// items.
			merchantNo = tradeRecords.get(position).getOperator();
			signImgPath = tradeRecords.get(position).getRefundNo();
			Log.i(TAG, "图片....." + signImgPath);
			
			DialogManager.getInstance().showMainDialog(rootView.getContext());/** 加载对话框 */
			// buildSignViewsParams is evaluated after merchantNo was reassigned above, so the
			// request uses the tapped row's merchant; the response text is ignored, and success
			// only starts the image download.
			HostHelper.request(rootView.getContext(), AppConfig.p2pOperactionUrl, TAG, false,
					new HostHelper.NoOpCallback() {

						@Override
						public void onSuccess(String jsonString) {
							// The download runs off the main thread; its result comes back through
							// imageHandler, which also dismisses the loading dialog opened above.
							imageThread = new Thread(imageLoadTask);
							imageThread.start();
						}
					}, buildSignViewsParams());
		}
	};

	Runnable imageLoadTask = new Runnable() {

		@Override
		public void run() {
			Bitmap bitmap = null;
			byte[] bytes = null;
			try {
				Log.i(TAG, "图片:" + signImgPath);
				String url = AppConfig.uploadUrl + signImgPath;
				Log.i(TAG, "路径:" + url);
				if (url != null && !Validator.isEmpty(url)) {
					 bytes =  AppUtils.downloadBytes(url);// 下载签名文件
				 }
				// When the URL is empty, bytes stays null and this line throws; like a download
				// error, that lands in the catch and posts MSG_LOAD_FAILED.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				imageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
				return;
			}
			// The decoded bitmap travels as msg.obj to the handler.
			imageHandler.obtainMessage(MSG_SHOW_IMAGE, bitmap).sendToTarget();
		}
	};

	/**
	 * 图片消息处理器
	 */
	private Handler imageHandler = new Handler() {
		// The handler is created when the fragment is constructed, so it is bound to that thread's
		// Looper and handleMessage runs on the main thread, where views and dialogs may be
		// touched; the loading dialog is closed first for every message.
		public void handleMessage(android.os.Message msg) {
			DialogManager.getInstance().dismissMainDialog();/** 关闭加载对话框 */
			switch (msg.what) {
			case MSG_SHOW_IMAGE:
				Bitmap bitmap = AppUtils.blurBitmap((Bitmap) msg.obj, rootView.getContext());
				final SalesSlipDialog dialog = new SalesSlipDialog(rootView
						.getContext());
				dialog.setSignBitmap(bitmap);
				dialog.setCancelClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						imageHandler.removeCallbacks(imageLoadTask);
					}
				});
				dialog.show();
				break;
			case MSG_LOAD_FAILED:
				Toast.makeText(rootView.getContext(), "获取失败！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据活动传递的值，初始化相应的组件
	 */
	public void initViews() {
		// Created here, so initViews must run before the response in loadSignViews is handled.
		tradeRecords= new ArrayList<RefundInfo>();
		yearIncomeView = (TextView) rootView.findViewById(R.id.year_income);
		timeView = (TextView) rootView.findViewById(R.id.time);
		moneyView = (TextView) rootView.findViewById(R.id.money);
		nameView = (TextView) rootView.findViewById(R.id.name);
		idNoView = (TextView) rootView.findViewById(R.id.id_no);
		mobileView = (TextView) rootView.findViewById(R.id.mobile);
		todayRecordView = (TextView) rootView.findViewById(R.id.today_trade_record);
		investMoneyView = (TextView) rootView.findViewById(R.id.invest_money);
		tradeListView = (ListView) rootView.findViewById(R.id.trade_list);
		tradeListView.setOnItemClickListener(itemClickListener);
		
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");

		// Without a bundle all detail fields are blanked except yearIncomeView, which keeps its
		// layout text.
		if (bundle != null) {
			merchantNo = bundle.getString("merchantNo");
			String money = bundle.getString("money");//投资总金额
			// money must be numeric or parseDouble throws; e.g. "5000" shows as 5000.00 and
			// ￥5000.00.
			double investMoney = Double.parseDouble(money);
			investMoneyView.setText(String.format("%.2f", investMoney));
			timeView.setText(bundle.getString("createDate"));
			moneyView.setText("￥" + String.format("%.2f", investMoney));
			String name = bundle.getString("name");//姓名
			nameView.setText(AppUtils.maskName(name));
			String idNo = bundle.getString("idNo");
			idNoView.setText(AppUtils.maskIdNumber(idNo));
			String mobile = bundle.getString("mobile");// 手机号
			// The run of characters from length-8 up to length-2 is replaced by six stars, and
			// String.replace changes every occurrence of that run; for an 11-digit number this
			// keeps the first three and last two digits. The number must have at least 8
			// characters.
			String str = mobile.replace(bundle.getString("mobile").substring(
					bundle.getString("mobile").length() - 8,
					bundle.getString("mobile").length() - 2), "******");
			mobileView.setText(str);
			String income1 = bundle.getString("income"); // 年收益率
			// Every plus sign is removed, e.g. "+8%" becomes "8%".
			yearIncomeView.setText(income1.replace("+", ""));//去掉“+”号

	    }else{
	    	Log.i(TAG, "数据为空。。。。。");
			investMoneyView.setText("");// 投资总金额
			timeView.setText("");
			moneyView.setText("");
			nameView.setText("");// 姓名
			idNoView.setText("");// 身份证号
			mobileView.setText("");// 手机号
	    }
	}
	
	
	/**
	 * merchantNo is read at call time, so callers set it first.
	 */
	public g buildSignViewsParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_querySignViews");
		params.put("merchant_no", merchantNo);
		return new g(params);
	}
	
	
	/**
	 * 查询投资动态
	 */
	private void queryDynamicInvestment() {
		Map<String, String> bizParams = new HashMap<String, String>();
		bizParams.put("tradeId", "c_dynamicInvestment");

		d.a(rootView.getContext(), AppConfig.p2pOperactionUrl, bizParams,
				new com.c.a.a.a.b() {

					@Override
					public void a(StoreHolder data, String rawData) {
						// Only the values "true" and "false" lead to action; any other or missing
						// succeed value does nothing, and the exception override below has an
						// empty body.
						String succeed = data.getRecord().getHeaderText("succeed");

						/** 操作成功 */
						if ("true".equals(succeed)) {
							data.getRecord().getBodyText("financ_payback");
							
						}
						
						/** 操作失败 */
						if ("false".equals(succeed)) {
							String responseMsg = data.getRecord().getHeaderText(
									"errMsg");
							ToastUtils.showToast(rootView.getContext(), responseMsg);
						}

					}

					@Override
					public void a(Exception ex) {
					}
				});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; the container still supplies layout parameters.
		rootView = inflater.inflate(R.layout.fragment_project_detial, container,
				false);
		initViews();
		queryDynamicInvestment();
		loadSignViews();
		
		return rootView;
	}

}
