/*
 * Shows a list of OrderItem fees in a dialog and reports the tapped one through FeeSelectListener.
 * The constructor sets the layout, stores the context, callback and list, then initViews binds a
 * FeeAdapter to the list view and wires the close icon. Each row displays the item's code but
 * carries the item's name as its tag, and a tap dismisses the dialog before passing that name to
 * the callback.
 */
package com.mividor.paybox.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class MerchantFeeDialog extends Dialog {

    /**
     * Used to inflate rows and, cast to Activity, to build the adapter, so it has to be an
     * Activity.
     */
    private Context context;

    private ListView feeListView;

    private ImageView closeButton;

    private FeeSelectListener callback;
    
    private List<OrderItem> fees = new ArrayList<OrderItem>();
    
    /**
     * Acts only on the close icon's id; any other view given this listener is ignored.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.close_dialog:
                    dismiss();
                    break;
            }
        }
    };

    public MerchantFeeDialog(Context context, FeeSelectListener callback, List<OrderItem> fees) {
        super(context, R.style.multi_dialog);
        // Clears the window's default background so only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.merchant_multi_fee_dialog);
        this.context = context;
        this.callback = callback;
        this.fees = fees;
        // Has to run after setContentView, since it looks views up in that layout, and after the
        // fields are set, since it reads context and fees.
        initViews();
    }

    class FeeAdapter extends BaseAdapter {
        private Activity activity;
        private List<OrderItem> fees = new ArrayList<OrderItem>();

        public FeeAdapter(Activity activity, List<OrderItem> fees) {
            this.activity = activity;
            this.fees = fees;
        }

        @Override
        public int getCount() {
            return fees.size();
        }

        @Override
        public Object getItem(int position) {
            return fees.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.merchant_fee_list_item, null);
            TextView feeKindName = (TextView) view.findViewById(R.id.fee_kind_name);
            OrderItem fee = fees.get(position);
            feeKindName.setText(fee.getItemCode());
            // The tag, not the displayed text, is what reaches the callback: a row showing code X
            // and holding name Y reports Y.
            view.setTag(fee.getItemName());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses first, so the callback runs with the dialog already closed; the
                    // callback has to be non-null or the tap throws after closing.
                    dismiss();
                    String value = v.getTag().toString();
                    callback.onFeeSelected(value);
                }
            });
            return view;
        }

    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close_dialog);
        feeListView = (ListView) findViewById(R.id.merchant_fee_list);
        // Throws ClassCastException if the dialog was built with a context that is not an
        // Activity.
        FeeAdapter adapter = new FeeAdapter((Activity) context, fees);
        feeListView.setAdapter(adapter);
        closeButton.setOnClickListener(closeListener);
    }

    /**
     * Receives the selected item's name, not its code.
     */
    public interface FeeSelectListener {
        public void onFeeSelected(String fee);
    }
}
