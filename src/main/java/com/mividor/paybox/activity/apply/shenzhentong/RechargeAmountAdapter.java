/*
 * Supplies grid cells for a list of recharge amount strings, each drawn as selected or not
 * according to a parallel list of Boolean flags. Index i of selections describes index i of
 * amounts. Both lists are kept by reference, so changes the caller makes to them show up the next
 * time getView runs.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.ArrayList;

public class RechargeAmountAdapter extends BaseAdapter {
    private Context context;
    /**
     * selections must have at least as many entries as amounts, because getCount counts amounts
     * and getView reads selections at the same position.
     */
    private ArrayList<String> amounts;
    private ArrayList<Boolean> selections;

    public RechargeAmountAdapter(Context context, ArrayList<String> amounts, ArrayList<Boolean> selections) {
        this.context = context;
        this.amounts = amounts;
        this.selections = selections;
    }

    private class ItemViewHolder {
        LinearLayout layout;
        TextView amountText;
    }

    @Override
    public int getCount() {
        return amounts.size();
    }

    @Override
    public Object getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A newly inflated cell gets a holder stored as its tag, and a recycled cell reuses that
        // holder, so findViewById runs only once per cell.
        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_grid, null);
            holder.amountText = (TextView) convertView.findViewById(R.id.recharge_amout);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_recharge_grid_ly);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Both branches set the background and the text color, so a recycled cell never keeps the
        // look of its previous position.
        boolean bool = selections.get(position);

        if (bool) {
            holder.amountText.setBackgroundResource(R.drawable.szt_select_s);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.szt_price_select_s));
        } else {
            holder.amountText.setBackgroundResource(R.drawable.szt_select_n);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.szt_price_select_n));
        }

        // The amount string is passed as the only format argument of the shenzhen_tong_amount
        // resource.
        holder.amountText.setText(String.format(context.getResources().getString(R.string.shenzhen_tong_amount),amounts.get(position)));

        return convertView;
    }
}
