/*
 * Shows a withdrawal screen: the available balance from the login session, a list of bank cards
 * built from cached maps, and an amount field whose text is trimmed as it is typed. The list
 * view's tag holds the index of the selected card, set either from a card whose default status is
 * "1" or "2" or by tapping a row. On confirm, submitWithdrawal checks the amount against the
 * server-queried withdrawable money, a per-withdrawal limit and a minimum, both read from the
 * session. It then asks the server for fees and opens ConfirmWithdrawalInfoActivity with the
 * amount, fees and card details, finishing itself. onResume refreshes the withdrawable figure
 * asynchronously and recomputes the available balance on every resume.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.image.ImageLoader;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for amount text changes, button clicks, bank row taps and
 * ForkEditText input callbacks.
 */
public class WithdrawalActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, ForkEditText.InputListener {

    private TextView withdrawalMoneyView;
    private TextView availMoneyView;
    private EditText amountEdit;
    private ForkEditText tradePwdEdit;
    private Button confirmButton;
    private ImageView headerIconView;
    private ImageView bankIconView;
    private ListView bankListView;
    private List<BankCard> bankCards;
    private BankCardListAdapter bankAdapter;
    private ImageLoader logoLoader;
    private PaymentDetail loginUser;
    /**
     * Balance parsed from the login session's extra field; afterTextChanged compares the typed
     * amount with it to decide whether confirm is enabled, and onResume resets it each time the
     * screen resumes.
     */
    private Double availableBalance;

    /**
     * 初始化view
     */
    private void initViews() {
        // The balance is set here only when extra is non-empty; onResume later overwrites it,
        // treating an empty extra as 0.00.
        PaymentDetail login = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        if (login != null && !TextUtils.isEmpty(login.getExtra())) {
            availableBalance = Double.parseDouble(login.getExtra());
        }

        logoLoader = new ImageLoader(this, R.drawable.yin_lin);

        setBackBtnOnClick(this, this);

        withdrawalMoneyView = (TextView) findViewById(R.id.withdrawal_money);
        availMoneyView = (TextView) findViewById(R.id.avail_money);

        amountEdit = (EditText) findViewById(R.id.withdrawal_money_et);
        tradePwdEdit = (ForkEditText) findViewById(R.id.trade_pwd_et);
        confirmButton = (Button) findViewById(R.id.confirm_withdrawal);
        bankIconView = (ImageView) findViewById(R.id.bank_icon_iv);

        amountEdit.addTextChangedListener(this);
        // Confirm starts disabled, and afterTextChanged is the only place that enables it.
        confirmButton.setEnabled(false);
        // 从内存中获取银行卡信息
        List<Map<String, String>> items = (List<Map<String, String>>) SessionHolder.getInstance().getItems()
                .get((Object) "withdrawal_banks");
        bankListView = (ListView) findViewById(R.id.withdrawal_bank_listview);
        // The list view must already be looked up, because loadBankCards sets its tag, adapter and
        // click listener.
        loadBankCards(items);// 加载银行列表
        confirmButton.setOnClickListener(this);
    }

    /**
     * 加载银行卡信息
     * 
     * @param items 内存中存储的银行卡信息
     */
    private void loadBankCards(List<Map<String, String>> items) {
        if (bankCards == null) {
            bankCards = new ArrayList<BankCard>();
        }

        // Each cached map becomes one BankCard; keys are matched ignoring case, and keys not
        // listed below are ignored.
        for (Map<String, String> item : items) {
            Iterator<String> iterator = item.keySet().iterator();
            BankCard bankCard = new BankCard();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equalsIgnoreCase("abname")) {
                    bankCard.setBankName(item.get(key));
                }
                if (key.equalsIgnoreCase("account_no")) {
                    bankCard.setAccountNo(item.get(key));
                }
                if (key.equalsIgnoreCase("account_card_type")) {
                    bankCard.setCardType(item.get(key));
                }
                if (key.equalsIgnoreCase("bank_id")) {
                    bankCard.setBankId(item.get(key));
                }
                if (key.equalsIgnoreCase("logo")) {
                    bankCard.setLogo(item.get(key));
                }
                if (key.equalsIgnoreCase("def_card_status")) {
                    bankCard.setDefCardStatus(item.get(key));
                }
                if (key.equalsIgnoreCase("seq_id")) {
                    bankCard.setSeqId(item.get(key));
                }
            }

            bankCards.add(bankCard);
        }
        // The loop keeps overwriting the tag, so the last card with status "1" or "2" becomes the
        // selection; for statuses ["3","1","2"] the tag ends as 2. If no card matches, the tag
        // stays null and submitWithdrawal returns without a message.
        for (int i = 0; i < bankCards.size(); i++) {
            if (bankCards.get(i).getDefCardStatus().equals("1") || bankCards.get(i).getDefCardStatus().equals("2")) {
                bankListView.setTag(i);
            }
        }
        bankAdapter = new BankCardListAdapter(this, bankCards);
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(this);
    }

    /**
     * 查询可提现金额
     */
    private void queryAvailableMoney() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_queryAvailDrawMoney");
        // On success, the "money" body value is shown with two decimals, for example 1234.5 as
        // "1234.50"; submitWithdrawal later parses this text as the upper bound. On failure, the
        // view keeps its previous text.
        HttpRequest.send(this, AppConfig.withdrawPageUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder result, String response) {
                String value = result.getRecord().getBodyText("money");
                double d = Double.parseDouble(value);
                withdrawalMoneyView.setText(String.format("%.2f", d));
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
    }

    /**
     * 校验选中的银行卡和提现金额,通过后查询手续费并进入确认页面
     */
    private void submitWithdrawal() {
        // 确认提交做验证处理
        if (bankCards == null || bankCards.size() == 0) {
            ToastUtils.showToast(this, "请添加银行");
            return;
        }
        // 没有默认卡且未选择时tag为空
        Object tag = bankListView.getTag();
        // A null tag, meaning no default card and no tap, becomes -1.
        int position = tag == null ? -1 : (Integer) tag;

        if (position == -1) {
            return;
        }

        // 获取用户选中的银行卡信息
        BankCard selectedBank = bankCards.get(position);
        if (selectedBank == null) {
            /* 银行卡未选中 */
            ToastUtils.showToast(this, "请选择银行");
            return;
        }

        String bankName = selectedBank.getBankName(); // 获取开户行名称
        String accountNumber = selectedBank.getAccountNo(); // 帐号
        String bankAccNumMsg = "";
        // Only the last four characters are kept, so "6222020012345678" gives "5678"; numbers of
        // four characters or fewer leave the suffix empty.
        if (accountNumber != null && accountNumber.length() > 4) {
            bankAccNumMsg = accountNumber.substring(accountNumber.length() - 4);
        }
        StringBuilder bankMsg = new StringBuilder(bankName);
        bankMsg.append("  尾号为").append(bankAccNumMsg);

        final String amount = amountEdit.getText().toString();
        // Empty input and a bare "0" are both rejected here, before any number is parsed.
        if (amount == null || "".equals(amount) || "0".equals(amount)) {
            ToastUtils.showToast(this, "请输入金额");
            return;
        }
        if (amount.equals("0")) {
            ToastUtils.showToast(this, "请输入有效金额");
            return;
        }
        String withdrawalMoney = withdrawalMoneyView.getText().toString();

        String withdrawMsg;
        // 从内存获取提现的单笔限额
        AppSession session = (AppSession) SessionHolder.getInstance().getSession().get("pubDataInfo");
        String singleQuota = session.getBizType();
        // The checks run in order: withdrawable money, then the session's single limit, then the
        // minimum. With withdrawable 500.00, limit 200 and amount 300, the first check passes and
        // the second shows "提现金额不能大于200".
        if (Double.valueOf(withdrawalMoney) < Double.valueOf(amount)) {
            ToastUtils.showToast(this, "提现金额不能大于用户可提现金额");
            return;
        }
        else if (Double.valueOf(amount) > Double.valueOf(singleQuota)) {
            withdrawMsg = "提现金额不能大于" + singleQuota;
            ToastUtils.showToast(this, withdrawMsg);
            return;
        }

        /**
         * 提现金额不能小于最低提现金额
         */
        String minPutForwardMoney = SessionAccessor.getPubDataInfo().getSignType();
        String message;

        if (Double.parseDouble(amountEdit.getText().toString()) < Double.parseDouble(minPutForwardMoney)) {
            message = "提现金额不能小于" + minPutForwardMoney + "元";
            ToastUtils.showToast(this, message);
            return;
        }

        // 获取提现的手续费处理
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_calculateDrawFee");
        params.put("amount", amount);

        // The progress dialog is shown before the request, and both callbacks dismiss it.
        DialogManager.getInstance().showMainDialog(this);

        // The anonymous callback captures these final copies of the label and card.
        final StringBuilder bankMsg2 = bankMsg;
        final BankCard selectedBank2 = selectedBank;
        HttpRequest.send(this, AppConfig.withdrawPageUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder result, String response) {
                DialogManager.getInstance().dismissMainDialog();
                // A "succeed" header of "true" moves on to confirmation, and "false" shows errMsg;
                // any other value only dismisses the dialog.
                if ("true".equals(result.getRecord().getHeaderText("succeed"))) {

                    String immediateProcessFee = result.getRecord().getBodyText("immediateProcessFee");
                    String totalFee = result.getRecord().getBodyText("totalFee");
                    Intent intent = new Intent();
                    intent.setClass(WithdrawalActivity.this, ConfirmWithdrawalInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", amount);
                    bundle.putString("immediateProcessFee", immediateProcessFee);
                    bundle.putString("totalFee", totalFee);
                    bundle.putString("bank", bankMsg2.toString());
                    bundle.putString("bankID", selectedBank2.getBankId());
                    bundle.putString("bankLogo", selectedBank2.getLogo());
                    bundle.putString("seq_id", selectedBank2.getSeqId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The screen is finished, so backing out of the confirmation screen does not
                    // return here.
                    finish();
                }
                if ("false".equals(result.getRecord().getHeaderText("succeed"))) {
                    String errorMsg = result.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(WithdrawalActivity.this, errorMsg);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                DialogManager.getInstance().dismissMainDialog();
            }
        });
    }

    @Override
    public void onFocusChanged(View view, boolean isFocus) {
        switch (view.getId()) {
            case R.id.trade_pwd_et:
                String tradePwd = tradePwdEdit.getText().toString();
                if (tradePwd == null || "".equals(tradePwd)) {
                    tradePwdEdit.showErrorState();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onTextChanged2(EditText view) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String bankMoney = amountEdit.getText().toString();
        if (bankMoney.startsWith(".")) {
            // A leading dot is dropped, so ".5" becomes "5"; if nothing is left, confirm is
            // disabled.
            bankMoney = bankMoney.replaceFirst("\\.", "");
            amountEdit.setText(bankMoney);
            if (bankMoney.length() == 0) {
                confirmButton.setEnabled(false);
            }
        }

        if (bankMoney.contains(".")) {
            // The measured length includes the dot itself, so a value over 3 means more than two
            // decimal digits; "12.345" has length 4 and is cut to substring(0, 2 + 3), giving
            // "12.34".
            int length = bankMoney.substring(bankMoney.indexOf('.')).length();// 小数点及其后的长度
            if (length > 3) {// 超过两位小数
                bankMoney = bankMoney.substring(0, bankMoney.indexOf('.') + 3);// 只保留两位小数
                amountEdit.setText(bankMoney);
            }
        }
        if (!TextUtils.isEmpty(amountEdit.getText())) {
            if (Double.parseDouble(amountEdit.getText().toString().trim()) > 0
                    && Double.parseDouble(amountEdit.getText().toString().trim()) <= availableBalance) {
                confirmButton.setBackgroundResource(R.drawable.shape_green_bg);
                confirmButton.setEnabled(true);
            }
            else {
                confirmButton.setBackgroundResource(R.drawable.shape_gray);
                confirmButton.setEnabled(false);
            }
        }
        else {
            confirmButton.setBackgroundResource(R.drawable.shape_gray);
            confirmButton.setEnabled(false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.confirm_withdrawal:
                // 金额以小数点结尾时补0
                String bankMoney = amountEdit.getText().toString();
                // A trailing dot gets a "0" appended, so "12." is submitted as "12.0".
                if (bankMoney.endsWith(".")) {
                    bankMoney = bankMoney + "0";
                    amountEdit.setText(bankMoney);
                }
                submitWithdrawal();
                break;

            default:
                break;
        }
    }

    /**
     * The layout has to be set before initViews, because initViews looks up every view with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_activity);
        setTitle(this, R.string.withdrawl);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < bankCards.size(); i++) {
            bankCards.get(i).setDefCardStatus("3");
            if (i == position) {
                bankCards.get(position).setDefCardStatus("1");
            }
        }
        bankListView.setTag(position);
        bankAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        queryAvailableMoney();
        loginUser = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        String loginValues = loginUser.getExtra(); // 登录账户的可用余额
        String strAvailableBalance;
        if (TextUtils.isEmpty(loginValues) || "0".equals(loginValues)) {
            strAvailableBalance = "0.00";
        }
        else {
            strAvailableBalance = loginValues;
        }
        availableBalance = Double.parseDouble(strAvailableBalance);
        availMoneyView.setText(String.format("%.2f", availableBalance));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
