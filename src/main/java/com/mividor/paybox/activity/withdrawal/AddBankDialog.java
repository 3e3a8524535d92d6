/*
 * Shows the user's bank cards in a list dialog and tells a listener which row was tapped,
 * dismissing itself before the callback. Rows are built by BankCardSpinnerAdapter from the list
 * passed to the constructor, and tapping outside the dialog cancels it. Its onClick handler does
 * something else: it starts WithdrawalAddBankActivity, dismisses the dialog and finishes the host
 * activity, which it reaches by casting the stored context.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrenia.ddp.R;

import java.util.List;

public class AddBankDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<BankCard> bankList;
    private Context context;
    private ListView bankListView;

    /**
     * The context must be an Activity, because onClick casts it to one in order to finish it.
     */
    public AddBankDialog(Context context, List<BankCard> bankList) {
        super(context, R.style.MyDialog);

        this.context = context;
        this.bankList = bankList;
    }

    public interface OnBankSelectedListener {
        public void onSelected(int which);
    }

    /**
     * This must be set before any row is tapped, since onItemClick calls it without a null check.
     */
    private OnBankSelectedListener listener;

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(context, WithdrawalAddBankActivity.class);
        context.startActivity(i);
        this.dismiss();
        ((Activity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_bank);
        bankListView = (ListView) findViewById(R.id.choose_bank_list);

        BankCardSpinnerAdapter adapter =
                new BankCardSpinnerAdapter(context, bankList);
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dismiss();
        // The position is also the index into bankList, because the adapter maps rows one-to-one
        // to list entries.
        listener.onSelected(position);
    }
}
