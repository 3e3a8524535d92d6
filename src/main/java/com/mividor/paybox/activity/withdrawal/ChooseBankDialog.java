/*
 * Lists bank branch entries (BankCardInfo) in a dialog that reuses the choose_bank layout,
 * retitled with the text meaning "choose bank branch". Tapping a row dismisses the dialog and
 * passes the row index to the listener. Tapping outside cancels it. Rows are built by
 * BankInfoAdapter from the list given to the constructor. The onClick handler has an empty body.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.List;

public class ChooseBankDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<BankCardInfo> bankInfos;
    private TextView titleView;
    private ListView bankListView;
    private Context context;

    public ChooseBankDialog(Context context, List<BankCardInfo> bankInfos) {
        super(context, R.style.MyDialog);

        this.context = context;
        this.bankInfos = bankInfos;
    }

    public interface OnBankChosenListener {
        public void onChosen(int index);
    }

    /**
     * This must be set before a row is tapped, since onItemClick calls it without a null check.
     */
    private OnBankChosenListener listener;

    public void setOnBankChosenListener(OnBankChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_bank);
        bankListView = (ListView) findViewById(R.id.choose_bank_list);
        titleView = (TextView) findViewById(R.id.choose_bank);
        // The title from the shared layout is replaced at runtime.
        titleView.setText("选择银行支行");
        BankInfoAdapter bankAdapter = new BankInfoAdapter(context, bankInfos);
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dismiss();
        // The index refers to bankInfos, because the adapter maps rows one-to-one to that list.
        listener.onChosen(position);
    }
}
