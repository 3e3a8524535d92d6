/*
 * Lets a user link a bank card, with its branch, for withdrawals. onCreate calls initViews, which
 * masks the session phone number and starts two loads. One is a network chain: banks, then
 * provinces, then cities. The other is a background thread that fills the static three-level area
 * lists and then wakes the handler to enable the address picker. Picking an address turns the
 * province and city names into server ids, and a keyword search fills the branch chooser, whose
 * chosen index is kept as the bankBatchEdit tag. The Next button checks the inputs, then either
 * verifies four card details first or submits straight away. Every request shows the shared main
 * dialog and closes it in both callbacks.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.widget.AreaDataLoader;
import com.mividor.paybox.widget.AreaItem;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.OptionsPickerView;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提现储蓄卡支行
 */
public class WithdrawalAddBankActivity extends BaseActivity implements View.OnClickListener
{
	private static String TAG = "WithdrawalAddBankActivity";
	private RelativeLayout bankAddressLayout;
	private TextView bankAddressText, bankNameText, cardNumText, phoneText;
	private EditText smsCodeEdit, payPwdEdit, bankBatchEdit;
	private ImageView agreeCheckIcon;
	private Button nextButton, sendCodeButton, searchBranchButton;
	private CaptchaCountDown countDownTimer;
	/**
	 * Set in setBanks by matching the bank name passed in the intent against the loaded bank list,
	 * then sent as bank_id.
	 */
	private String bankId;
	/**
	 * Starts true and is flipped by the check icon; Next refuses to submit while it is false.
	 */
	private boolean agreed = true;
	private GuideButton headBackButton;
	private Button protocolButton;
	/**
	 * provinceId and cityId first hold the names chosen in the picker. They are swapped for server
	 * ids when a loaded province or city entry matches, and are then sent as province and city.
	 */
	private String checkResult, provinceId, cityId;

	private void initViews()
	{
		setBackBtnOnClick(this, this);
		bankAddressLayout = (RelativeLayout) findViewById(R.id.bank_address_layout);
		bankAddressText = (TextView) findViewById(R.id.tv_bank_address);
		bankNameText = (TextView) findViewById(R.id.tv_bank);
		cardNumText = (TextView) findViewById(R.id.card_num);
		phoneText = (TextView) findViewById(R.id.phone_num);
		smsCodeEdit = (EditText) findViewById(R.id.withdrawal_sms);
		payPwdEdit = (EditText) findViewById(R.id.pay_pwd);
		bankBatchEdit = (EditText) findViewById(R.id.bank_batch);
		agreeCheckIcon = (ImageView) findViewById(R.id.check_iv);
		agreeCheckIcon.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.next_btn);
		sendCodeButton = (Button) findViewById(R.id.get_chaptch_btn);
		searchBranchButton = (Button) findViewById(R.id.search_bank_batch);
		headBackButton = (GuideButton) findViewById(R.id.head_back);
		protocolButton = (Button) findViewById(R.id.protocol_text);
		protocolButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		searchBranchButton.setOnClickListener(this);
		// Created before any city response can arrive, because setCities clears this list rather
		// than creating it.
		cities = new ArrayList<BankNameInfo>();
		// 获取登录成功后的账户信息
		String phone = SessionAccessor.getLogin().getMerchantName();// 手机
		// Only numbers longer than four characters are masked: an 11-digit "13812345678" becomes
		// "138****5678". Shorter values are shown as they are.
		if (phone.length() > 4)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(phone.subSequence(0, 3)).append("****").append(phone.substring(phone.length() - 4));
			phoneText.setText(sb.toString());
		} else
		{
			phoneText.setText(phone);
		}
		// Starts the chain bank list, then provinces, then cities. The chain goes past the bank
		// list only when the intent carries both a card number and a bank name.
		loadBanks();
		addressPicker = new OptionsPickerView<Object>(this);
		
		// Builds the area tree off the UI thread. The class-level lock stops two instances filling
		// the shared static lists at the same time. If the data is already there, the thread only
		// signals the handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				System.out.println(System.currentTimeMillis());
				synchronized (WithdrawalAddBankActivity.class)
				{
				// topAreas starts null while the other two lists start empty, so a non-null
				// topAreas means an earlier run in this process already loaded everything.
				if (topAreas != null && secondAreas != null && thirdAreas != null)
				{
					handler.sendEmptyMessage(291);
				} else
				{
					// secondAreas gets one child list per top-level area, in the same order, so
					// secondAreas.get(i) belongs to topAreas.get(i).
					topAreas = (ArrayList) AreaDataLoader.getAreasByLevel(1);

					for (AreaItem area01 : topAreas)
					{
						secondAreas.add((ArrayList) AreaDataLoader.getChildAreas(area01.getId()));
					}
					// thirdAreas.get(i).get(j) holds the children of secondAreas.get(i).get(j).
					// Both the picker and the select listener rely on these indexes lining up.
					for (ArrayList<AreaItem> secondList : secondAreas)
					{
						ArrayList<ArrayList<AreaItem>> thirdAreasIn = new ArrayList<ArrayList<AreaItem>>();
						for (AreaItem area02 : secondList)
						{
							thirdAreasIn.add((ArrayList) AreaDataLoader.getChildAreas(area02.getId()));
						}
						thirdAreas.add(thirdAreasIn);
					}
					handler.sendEmptyMessage(291);
				}
				}
			}
		}).start();

		// The three indexes pick from the parallel lists; for example (2,0,1) joins the names from
		// topAreas[2], secondAreas[2][0] and thirdAreas[2][0][1]. provinceId starts as the
		// province name. It is replaced by the id of the loaded province whose name (kept in
		// cardNumber) matches.
		addressPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options01, int options02, int options03)
			{
				String address = topAreas.get(options01).getName() + secondAreas.get(options01).get(options02).getName()
						+ thirdAreas.get(options01).get(options02).get(options03).getName();
				provinceId = topAreas.get(options01).getName();
				// Holds the city name for now; setCities replaces it with the matching city id
				// once the city list arrives.
				cityId = secondAreas.get(options01).get(options02).getName();
				for (int i = 0; provinces != null && i < provinces.size(); i++)
				{
					if (provinceId.equals(provinces.get(i).getCardNumber()))
					{
						provinceId = provinces.get(i).getCardType();
					}
				}
				// Cities are requested only when there is a province value to send.
				if(!TextUtils.isEmpty(provinceId)){				
					loadCities(provinceId);
				}
				bankAddressText.setText(address);
			}
		});
		bankAddressLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addressPicker.show();
			}
		});
		// The row stays disabled until the handler has given the picker its data, so the picker
		// cannot open empty.
		bankAddressLayout.setClickable(false);
	}

	// 省市区数据
	static ArrayList<AreaItem> topAreas;
	static ArrayList<ArrayList<AreaItem>> secondAreas = new ArrayList<ArrayList<AreaItem>>();
	static ArrayList<ArrayList<ArrayList<AreaItem>>> thirdAreas = new ArrayList<ArrayList<ArrayList<AreaItem>>>();
	/**
	 * Created while the activity is built, so handleMessage runs on the UI thread. It ignores the
	 * message contents. It loads the picker with the three lists, turns off wrapping in all
	 * columns, selects the first item of each and enables the address row.
	 */
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			addressPicker.setPickerItems(topAreas, secondAreas, thirdAreas, true);
			addressPicker.setCyclicFlags(false, false, false);
			addressPicker.setCurrentItems(0, 0, 0);
			bankAddressLayout.setClickable(true);
		}
	};

	/**
	 * Posts the province id and passes the items to setCities when succeed is "true". It shows
	 * errMsg when succeed is "false"; any other value shows nothing. A transport failure only
	 * closes the dialog.
	 */
	private void loadCities(String provinceId)
	{
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("tradeId", "c_pubData"); //具体见接口介绍文档
		paraMap.put("province_id", provinceId);
		DialogManager.getInstance().showMainDialog(this);
		HttpRequest.send(this, AppConfig.cityUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					// 业务返回字段
					List<Map<String, String>> reponse = result.getRecord().getItems();
					setCities(reponse);
				}
				// 失败
				if ("false".equals(result.getRecord().getHeaderText("succeed")))
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(WithdrawalAddBankActivity.this, desc);
				}
			}

			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}
	/**
	 * The tag holds the index set by the branch chooser; Next checks that it is not null before
	 * this runs. On success it toasts, returns to WithdrawalBankManager and finishes this screen.
	 */
	private void submitAddBank(final String accCode, final String smsCode, final String payPwd){
		int selI = (Integer)bankBatchEdit.getTag();
		//提交添加银行卡
		HashMap<String, String> paraMap = new HashMap<String, String>();// 参数
		paraMap.put("tradeId", "c_pWebDrawBankAdd"); // 模块名
		paraMap.put("bank_id", bankId); // 具体见接口介绍文档
		paraMap.put("account_no", accCode);
		paraMap.put("province", provinceId);
		paraMap.put("city", cityId);
		paraMap.put("validate_code", smsCode);//短信验证码
		// The branch name and its cnaps code both come from the same branches entry, so they
		// always belong to one branch.
		paraMap.put("batch", branches.get(selI).getBankName());
		paraMap.put("cnaps", branches.get(selI).getBankCode());
		paraMap.put("payPwd", payPwd);
		DialogManager.getInstance().showMainDialog(this);
		HttpRequest.send(this, AppConfig.withdrawPageUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					// 业务返回字段
					ToastUtils.showToast(WithdrawalAddBankActivity.this, "添加成功");
					// CLEAR_TOP closes any activities that sit above an existing
					// WithdrawalBankManager in the task.
					Intent intent = new Intent(WithdrawalAddBankActivity.this, WithdrawalBankManager.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				if ("false".equals(result.getRecord().getHeaderText("succeed")))
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(WithdrawalAddBankActivity.this, desc);
				}
			}
			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}
	/**
	 * Checks card number, real name, ID number and mobile number together. The SMS code and pay
	 * password are not sent here; they go on to submitAddBank only after the check passes.
	 */
	private void validateDebitCard(final String smsCode, final String cardNo, String realName, String cardId, final String mobileNo, final String payPwd){
		DialogManager.getInstance().showMainDialog(this);
		HashMap<String, String> paraMap = new HashMap<String, String>();// 参数
		paraMap.put("tradeId", "c_validateCardFour"); // 模块名 固定的
		paraMap.put("card_no",cardNo); //	银行卡号
		paraMap.put("name",realName); //真实姓名
		paraMap.put("id_no",cardId); // 	身份证号
		paraMap.put("mobile",mobileNo); // 手机号码
		HttpRequest.send(this, AppConfig.bankFourResultUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				Log.d("借记卡验证四要素。。。。", tradeId);
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					// The verdict is in the response body, not the header. Only "00" leads to
					// submission; any other code shows retMsg.
					String retCode = result.getRecord().getBodyText("retCode");
					if("00".equals(retCode)){
						// retCode 为"00"代表验证一致通过
						submitAddBank(cardNo, smsCode, payPwd);
					}else{
						// retCode 为其他为验证一致不通过上面retMsg显示不通过的原因
						String retMsg  = result.getRecord().getBodyText("retMsg");
						ToastUtils.showToast(WithdrawalAddBankActivity.this, retMsg );
					}
					
				}
				else
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(WithdrawalAddBankActivity.this, desc);
				}
			}
			
			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}
	/**
	 * Rebuilds the branch list from the search result. It clears the previous entries and the
	 * stored index first, so an index from an older search cannot be submitted. Keys are matched
	 * without regard to case: batch gives the name and cnaps gives the code.
	 */
	private void showBranchDialog(List<Map<String, String>> dataList){
		if (branches == null)
			branches = new ArrayList<BankCardInfo>();
		branches.clear();
		// A null tag makes Next ask for a branch until one is picked from these new results.
		bankBatchEdit.setTag(null);
		for (Map<String, String> map : dataList)
		{
			Set<String> sets = map.keySet();
			Iterator<String> it = sets.iterator();
			BankCardInfo cnapsInfo = new BankCardInfo();
			while (it.hasNext())
			{
				String xmlKey = (String) it.next();
				if (xmlKey.equalsIgnoreCase("batch"))
					cnapsInfo.setBankName(map.get(xmlKey));
				if (xmlKey.equalsIgnoreCase("cnaps"))
					cnapsInfo.setBankCode(map.get(xmlKey));
			}
			branches.add(cnapsInfo);
		}
		ChooseBankDialog chooserDialog = new ChooseBankDialog(this, branches);
		chooserDialog.show();
		chooserDialog.setOnBankChosenListener(new ChooseBankDialog.OnBankChosenListener(){
			@Override
			public void onChosen(int pos)
			{
				bankBatchEdit.setText(branches.get(pos).getBankName());
				// This position is the index into branches that submitAddBank reads back.
				bankBatchEdit.setTag(pos);
			}
		});
	}
	// 按关键字查询支行
	private void searchBranches()
	{
		String bankBatch = bankBatchEdit.getText().toString();
		String bankName = bankNameText.getText().toString();
		HashMap<String, String> paraMap = new HashMap<String, String>();// 参数
		paraMap.put("tradeId", "c_getAjaxCnaps"); // 模块名
		paraMap.put("bank_name", bankName);
		paraMap.put("batch", bankBatch);
		paraMap.put("city", cityId);
		DialogManager.getInstance().showMainDialog(this);
		HttpRequest.send(this, AppConfig.withdrawPageUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					List<Map<String, String>> branches = result.getRecord().getItems();
					showBranchDialog(branches);
				}
				if ("false".equals(result.getRecord().getHeaderText("succeed")))
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showCustomToastLong(WithdrawalAddBankActivity.this, desc);
				}
			}
			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}

	/**
	 * Filled by setBanks. Its entries are appended, never cleared.
	 */
	List<BankCard> banks;
	private OptionsPickerView addressPicker;

	/**
	 * Maps abname, bankid and logo, ignoring case. If the intent carries both card_num and
	 * bank_name, it shows them, locks the card field, looks up bankId and loads provinces.
	 */
	private void setBanks(List<Map<String, String>> dataList)
	{
		if (banks == null)
			banks = new ArrayList<BankCard>();
		for (Map<String, String> map : dataList)
		{
			Set<String> sets = map.keySet();
			Iterator<String> it = sets.iterator();
			BankCard bankCard = new BankCard();
			while (it.hasNext())
			{
				String xmlKey = (String) it.next();
				if (xmlKey.equalsIgnoreCase("abname"))
					bankCard.setBankName(map.get(xmlKey));
				if (xmlKey.equalsIgnoreCase("bankid"))
					bankCard.setBankId(map.get(xmlKey));
				if (xmlKey.equalsIgnoreCase("logo"))
					bankCard.setLogo(map.get(xmlKey));
			}
			banks.add(bankCard);
		}
		new BankSpinnerAdapter(WithdrawalAddBankActivity.this, banks);
		Intent intent = getIntent();
		String bankName = intent.getStringExtra("bank_name");
		String accCode = intent.getStringExtra("card_num");
		if (!TextUtils.isEmpty(accCode) && !TextUtils.isEmpty(bankName)){
			cardNumText.setText(accCode);
			bankNameText.setText(bankName);
			cardNumText.setEnabled(false);
			Log.e("", "=============="+bankName);
			for (int i = 0; i < banks.size(); i++)
			{
				// An exact name match; the loop does not stop early, so the last matching bank
				// sets bankId.
				if (banks.get(i).getBankName().equals(bankName)){
					bankId = banks.get(i).getBankId();
				}
			}
			loadProvinces();
		}
	}

	// 获取所有银行列表
	private void loadBanks()
	{
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("tradeId", "c_pubData"); // 模块名c_pubData
		DialogManager.getInstance().showMainDialog(this);
		HttpRequest.send(this, AppConfig.cardBinUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					// 业务返回字段
					List<Map<String, String>> reponse = result.getRecord().getItems();
					setBanks(reponse);
				}
				// 失败
				if ("false".equals(result.getRecord().getHeaderText("succeed")))
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(WithdrawalAddBankActivity.this, desc);
				}
			}
			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}

	/**
	 * The bean fields are reused. For provinces, cardType holds province_id and cardNumber holds
	 * province_name. For cities, branchName holds city_id and branchCode holds city_name. For
	 * branches, bankName holds batch and bankCode holds cnaps.
	 */
	List<BankDetailInfo> provinces;
	List<BankNameInfo> cities;
	List<BankCardInfo> branches;

	/**
	 * Appends provinces, then, if a province id is already known, records its name for the address
	 * text and requests its cities.
	 */
	private void setProvinces(List<Map<String, String>> dataList)
	{
		if (provinces == null)
			provinces = new ArrayList<BankDetailInfo>();
		for (Map<String, String> map : dataList)
		{
			Set<String> sets = map.keySet();
			Iterator<String> it = sets.iterator();
			BankDetailInfo provinceInfo = new BankDetailInfo();
			while (it.hasNext())
			{
				String xmlKey = (String) it.next();
				if (xmlKey.equalsIgnoreCase("province_id"))
					provinceInfo.setCardType(map.get(xmlKey));
				if (xmlKey.equalsIgnoreCase("province_name"))
					provinceInfo.setCardNumber(map.get(xmlKey));
			}
			provinces.add(provinceInfo);
		}
		if (!TextUtils.isEmpty(provinceId))
		{
			for (int i = 0; i < provinces.size(); i++)
			{
				if (provinceId.equals(provinces.get(i).getCardType()))
				{
					provinceName = provinces.get(i).getCardNumber();
				}
			}
			loadCities(provinceId);
		}

		new ProvinceAdapter(WithdrawalAddBankActivity.this, provinces);
	}

	// 获取所有省列表
	private void loadProvinces()
	{
		DialogManager.getInstance().showMainDialog(this);
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("tradeId", "c_pubData"); // 模块名c_pubData
		HttpRequest.send(this, AppConfig.provinceUrl, paraMap, new HttpCallback()
		{
			@Override
			public void onSuccess(StoreHolder result, String tradeId)
			{
				DialogManager.getInstance().dismissMainDialog();
				if ("true".equals(result.getRecord().getHeaderText("succeed")))
				{
					// 业务返回字段
					List<Map<String, String>> reponse = result.getRecord().getItems();
					setProvinces(reponse);
				}
				// 失败
				if ("false".equals(result.getRecord().getHeaderText("succeed")))
				{
					String desc = result.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(WithdrawalAddBankActivity.this, desc);
				}
			}
			@Override
			public void onFailure(Exception e)
			{
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}

	/**
	 * Replaces the city list, then reconciles cityId. A city name becomes its id, and an id
	 * records the city name. Example: with an entry of id "C1" and name "X", a cityId of "X"
	 * becomes "C1"; a cityId of "C1" sets cityName to "X".
	 */
	private void setCities(List<Map<String, String>> dataList)
	{
		cities.clear();
		for (Map<String, String> map : dataList)
		{
			Set<String> sets = map.keySet();
			Iterator<String> it = sets.iterator();
			BankNameInfo bankNameInfo = new BankNameInfo();
			while (it.hasNext())
			{
				String xmlKey = (String) it.next();
				if (xmlKey.equalsIgnoreCase("city_id"))
					bankNameInfo.setBranchName(map.get(xmlKey));
				if (xmlKey.equalsIgnoreCase("city_name"))
					bankNameInfo.setBranchCode(map.get(xmlKey));
			}
			cities.add(bankNameInfo);
		}
		for(int i = 0; i < cities.size(); i++){
			if (cityId.equals(cities.get(i).getBranchCode())){
				cityId = cities.get(i).getBranchName();
			} else if (cityId.equals(cities.get(i).getBranchName())){
				cityName = cities.get(i).getBranchCode();
			}
		}
		// The address text is rewritten only when both the province name and the city name were
		// found.
		if(!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName) ){
			bankAddressText.setText(provinceName+cityName);			
		}
	}

	private String provinceName, cityName;

	/**
	 * Loads the cities for the chosen province's id, but only when the position is inside the
	 * loaded list.
	 */
	private AdapterView.OnItemSelectedListener provinceSelectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			if (provinces != null && provinces.size() > position)
			{
				loadCities(provinces.get(position).getCardType());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	@Override
	public void onClick(View view)
	{
		final Intent intent;
		switch (view.getId())
		{
			case R.id.next_btn:
				String cardNo = cardNumText.getText().toString();
				String payPwd = payPwdEdit.getText().toString();
				final String smsCode = smsCodeEdit.getText().toString();
				// Checks run in order: address, branch (text and chosen index), card number,
				// password, SMS code, agreement. Only the first failure is shown.
				if (TextUtils.isEmpty(bankAddressText.getText().toString()))
				{
					ToastUtils.showToast(this, "请选择城市");
				}
				else if (TextUtils.isEmpty(bankBatchEdit.getText().toString()) || bankBatchEdit.getTag() == null)
				{
					ToastUtils.showToast(this, "请选择银行支行");
				}
				else if (cardNo == null || cardNo.equals(""))
				{
					ToastUtils.showToast(this, "请输入卡号");
				}
				else if(cardNo != null && cardNo.length()<16 ){
					ToastUtils.showToast(this,"银行卡号不正确");
				}
				else if (payPwd == null || payPwd.equals(""))
				{
					ToastUtils.showToast(this, "请输入支付密码");
				}
				else if (smsCode == null || smsCode.equals(""))
				{
					ToastUtils.showToast(this, "请输入短信验证码");
				}
				else if (!agreed )
				{
					ToastUtils.showToast(this, "请同意用户协议");
				}else{
					// If the intent's checkResult is "false", the card, name and ID number from
					// the intent are verified first. The session merchant name is sent as the
					// mobile number, and submission follows on success. Any other value, including
					// a missing one, submits the displayed card number at once.
					intent = getIntent();
					String result = intent.getStringExtra("checkResult");
					final String cardNum = intent.getStringExtra("card_num");
					final String name = intent.getStringExtra("name");
					final String idNo = intent.getStringExtra("id_no");
					final PaymentDetail login = SessionAccessor.getLogin();
					if("false".equals(result)){
						checkResult = "0";
						//借记卡四要素验证
						validateDebitCard(smsCode, cardNum, name, idNo, login.getMerchantName(), payPwd);
					}else{
						checkResult = "1";
						//提交添加银行卡
						submitAddBank(cardNo, smsCode, payPwd);
					}
				}
				break;
			// A search needs both a keyword and a chosen address, since the city is sent with it.
			case R.id.search_bank_batch:
				if(bankBatchEdit.getText().toString()==null||bankBatchEdit.getText().toString().equals("")){
					ToastUtils.showToast(this, "请输入关键字进行查询");
				}else if(TextUtils.isEmpty(bankAddressText.getText().toString())){
					ToastUtils.showToast(this, "请先选择城市");
				}else{
					searchBranches();
				}
				break;
			// Any running countdown is reset before a new 60-second countdown with 1-second ticks
			// starts on the send button. The code is sent to the session phone number.
			case R.id.get_chaptch_btn:
				if (countDownTimer != null)
					countDownTimer.resetButton();
				String phone = SessionAccessor.getLogin().getMerchantName();
				if (phone == null || phone.equals(""))
				{
					ToastUtils.showToast(this, "请输入手机号码");
					return;
				}
				countDownTimer = new CaptchaCountDown(60000L, 1000L, this, sendCodeButton);
				countDownTimer.start();
				SmsCodeSender.sendSmsCode(this, phone, "c_regSendSms", "addBankCardCode", AppConfig.sendSmsUrl);
				break;
			// Flips the agreement flag and swaps the check icon to match.
			case R.id.check_iv:
				if (agreed)
				{
					agreeCheckIcon.setBackgroundResource(R.drawable.hook_n);
					agreed = false;
				} else
				{
					agreeCheckIcon.setBackgroundResource(R.drawable.hook_s);
					agreed = true;
				}
				break;
			case R.id.head_back:
				finish();
				break;
			// Opens the agreement page in an outside viewer. If starting it throws, for example
			// when no app can handle it, the click is quietly dropped.
			case R.id.protocol_text:
				Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.bindCardUrl));
				try
				{
					startActivity(openUrl);
				} catch (Exception e)
				{
					return;
				}
				break;
		}
	}

	/**
	 * The layout must be set before initViews, because initViews looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_add_bank);
		setTitle(this, R.string.withdrawl_add_bank);
		initViews();
	}
}
