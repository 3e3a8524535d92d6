/*
 * A fragment dialog listing ways to pay a time-deposit transfer: account balance, a bound bank
 * card, or adding a new card. The host activity must implement OnWaySelectedListener, checked in
 * onAttach and cleared in onDetach, and receives the choice as a BankCard plus a pay-type string.
 * onActivityCreated binds the views, fills the balance line from the session's "login" entry, and
 * fills the list from the serialized card list under DATA_SOURCE. loadBankCards and showBankCards
 * fetch the bound cards from the server, append them to the same list and rebuild the adapter.
 */
package com.mividor.paybox.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.apply.timedeposits.BankCardAdapter;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.activity.withdrawal.RealNameComPwd;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeDepositTransferInWayDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The argument key under which the caller must put an ArrayList of BankCard before showing the
     * dialog.
     */
    public static final String DATA_SOURCE = "dataSource";
    private ImageView backImg;
    private TextView balanceText;
    private LinearLayout balanceLayout;
    private ListView bankList;
    private LinearLayout newCardLayout;

    private ArrayList<BankCard> bankCards;
    private BankCardAdapter adapter;

    private Context context;
    private OnWaySelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.style_define_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_deposits_transfer_in_way_dialog, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnWaySelectedListener) {
            listener = (OnWaySelectedListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context is set before initViews, because initBankList hands it to the adapter.
        context = getActivity();
        initViews(getView());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Card type "1" is reported as "debitCard" and "2" as "creditCard"; any other type
        // triggers no callback. Unlike the balance option, an item click does not dismiss the
        // dialog.
        if ("1".equals(bankCards.get(position).getCardType())) {
            listener.onWaySelected(bankCards.get(position), "debitCard");
        } else if ("2".equals(bankCards.get(position).getCardType())) {
            listener.onWaySelected(bankCards.get(position), "creditCard");
        }
    }

    private void initViews(View view) {
        backImg = (ImageView) view.findViewById(R.id.pay_way_back);
        balanceText = (TextView) view.findViewById(R.id.transfer_in_way_balance);
        PaymentDetail paymentDetail = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        if (paymentDetail != null) {
            // When the session has no login entry, the text keeps its layout default. getExtra
            // must parse as a double, or parseDouble throws.
            balanceText.setText(String.format(getString(R.string.time_deposits_transfer_in_available_money), Double.parseDouble(paymentDetail.getExtra())));
        }
        balanceLayout = (LinearLayout) view.findViewById(R.id.ly_use_banlance);
        bankList = (ListView) view.findViewById(R.id.bank_lv);
        newCardLayout = (LinearLayout) view.findViewById(R.id.ly_use_new_card);

        backImg.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        newCardLayout.setOnClickListener(this);

        initBankList();
    }

    private void initBankList() {
        // This is an unchecked cast, so the argument must hold an ArrayList of BankCard.
        // onItemClick indexes this same list by the clicked position, so the list must match what
        // the adapter shows.
        bankCards = (ArrayList<BankCard>) getArguments().getSerializable(DATA_SOURCE);
        adapter = new BankCardAdapter(context, bankCards);
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 使用余额转入
            case R.id.ly_use_banlance:
                // Balance has no card, so null is passed with "balance" and the dialog closes.
                listener.onWaySelected(null, "balance");
                dismiss();
                break;
            // 使用新卡转入
            case R.id.ly_use_new_card:
                // Adding a new card opens RealNameComPwd and closes this dialog without calling
                // the listener.
                startActivity(new Intent(getActivity(), RealNameComPwd.class));
                dismiss();
                break;
            // 关闭对话框
            case R.id.pay_way_back:
                dismiss();
                break;

            default:
                break;
        }
    }

    private void loadBankCards() {
        // Asks the withdraw page endpoint for the bound cards, with tradeId "c_getBindCard" and
        // withdraw "0".
        Map<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_getBindCard");
        params.put("withdraw", "0");

        // The progress dialog is dismissed in both onSuccess and onFailure, so every completed
        // request closes it.
        DialogManager.getInstance().showMainDialog(context);
        HttpRequest.send(context, AppConfig.withdrawPageUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder bank, String scanner) {
                DialogManager.getInstance().dismissMainDialog();
                // The "succeed" header decides the outcome: "true" shows the items, "false" shows
                // errMsg as a toast, and any other value does neither.
                if("true".equals(bank.getRecord().getHeaderText("succeed"))){
                    List<Map<String, String>> list = bank.getRecord().getItems();
                    showBankCards(list);
                }
                if(("false").equals(bank.getRecord().getHeaderText("succeed"))){
                    String errMsg = bank.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(context, errMsg);
                }

            }

            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
            }
        });
    }

    private void showBankCards(List<Map<String, String>>  list) {
        // Cards are appended to the existing list, so the cards from the argument stay and a
        // repeated load adds the same cards again.
        if (bankCards == null) {
            bankCards = new ArrayList<BankCard>();
        }
        for (Map<String, String> map : list) {
            Iterator<String> itsKey = map.keySet().iterator();
            BankCard card = new BankCard();
            // Keys are compared case-insensitively. Keys not listed are ignored, and a missing key
            // leaves that BankCard field unset.
            while (itsKey.hasNext()) {
                String key = itsKey.next();
                if (key.equalsIgnoreCase("abname")) {
                    card.setBankName(map.get(key));
                }
                if (key.equalsIgnoreCase("account_no")) {
                    card.setAccountNo(map.get(key));
                }
                if (key.equalsIgnoreCase("account_card_type")) {
                    card.setCardType(map.get(key));
                }
                if (key.equalsIgnoreCase("bank_id")) {
                    card.setBankId(map.get(key));
                }
                if (key.equalsIgnoreCase("def_card_status")) {
                    card.setDefCardStatus(map.get(key));
                }
                if (key.equalsIgnoreCase("seq_id")) {
                    card.setSeqId(map.get(key));
                }
                if (key.equalsIgnoreCase("logo")) {
                    card.setLogo(map.get(key));
                }
                if (key.equalsIgnoreCase("status")) {
                    card.setIconUrl(map.get(key));
                }
                if (key.equalsIgnoreCase("yzf_signid")) {
                    card.setBankCode(map.get(key));
                }
                if (key.equalsIgnoreCase("mobile")) {
                    card.setBankAddress(map.get(key));
                }
                if (key.equalsIgnoreCase("expiry_date")) {
                    card.setBranchName(map.get(key));
                }
                if (key.equalsIgnoreCase("cvv")) {
                    card.setCardHolder(map.get(key));
                }
            }
            bankCards.add(card);
        }
        // A new adapter is built over the grown list, and the item listener is set again.
        adapter = new BankCardAdapter(context, bankCards);
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(this);
    }

    public static interface OnWaySelectedListener {

        public void onWaySelected(BankCard bankCard, String payType);
    }
}
