/*
 * List adapter that renders each map in profits as one row of date and amount text from
 * item_shared_profits. getView inflates a row only when no recycled view is passed in. It caches
 * the row's two TextViews in a ViewHolder stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.mividor.paybox.activity.personal.sharedprofit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.ArrayList;
import java.util.Map;

public class SharedProfitAdapter extends BaseAdapter {

    private ArrayList<Map<String, String>> profits;
    private Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it appear once the adapter is
     * told to redraw.
     */
    public SharedProfitAdapter(ArrayList<Map<String, String>> profits, Context context) {
        this.profits = profits;
        this.context = context;
    }

    @Override
    public int getCount() {
        return profits.size();
    }

    @Override
    public Object getItem(int position) {
        return profits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shared_profits, null);
            holder = new ViewHolder();

            holder.dateText = (TextView) convertView.findViewById(R.id.profit_date);
            holder.amountText = (TextView) convertView.findViewById(R.id.profit_accout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each map must hold "date" and "profit" keys; a missing key returns null, and toString
        // then throws.
        holder.dateText.setText(profits.get(position).get("date").toString());
        holder.amountText.setText(profits.get(position).get("profit").toString());

        return convertView;
    }

    private class ViewHolder {
        TextView dateText;
        TextView amountText;
    }
}
