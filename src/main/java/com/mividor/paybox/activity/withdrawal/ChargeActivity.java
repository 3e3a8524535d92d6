/*
 * Lets the user enter a top-up amount, pick a pay method from a list and send a pay request.
 * initViews attaches an amount watcher that trims the input and enables the next button only for a
 * positive amount, then fills the list with one method. The adapter's selectedIndex changes when a
 * row is tapped, and onClick reads it to decide which request to send. Index 0 sends the amount
 * text to requestWechatPay, which shows a progress dialog, posts to the AppConfig pay URL and
 * toasts the result from the response header. onCreate must set the layout before initViews looks
 * up the views.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.torrenia.ddp.wxapi.PayMethod;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 充值页面
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    private ListView payList;
    private EditText amountEdit;
    private Button nextButton;
    private PayListAdapter payAdapter;
    /**
     * The adapter keeps this same list reference, so any later change to it appears in the list
     * once the adapter is notified.
     */
    private List<PayMethod> payItems = new ArrayList<PayMethod>();

    private String TAG = "ChargeActivity";

    private void initViews() {
        amountEdit = (EditText) findViewById(R.id.input_money_edit);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        payList = (ListView) findViewById(R.id.lv_pay_list);


        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText inside afterTextChanged runs this watcher again on the new text.
                // That nested pass sets the button state for the trimmed value, while this outer
                // pass carries on with its own local copy.
                String text = amountEdit.getText().toString();
                // A leading dot is removed, so ".5" becomes "5". The dot is escaped because
                // replaceFirst takes a regex, and a bare "." would match any first character.
                if (text.startsWith(".")) {
                    text = text.replaceFirst("\\.", "");
                    amountEdit.setText(text);
                }
                // 当小数点之后的位数多于两位数时截取

                if (text.contains(".")) {
                    // The substring taken from the dot includes the dot itself, so a length over 3
                    // means more than two decimals. For example, with "12.345" the dot is at index
                    // 2, ".345" has length 4, and the field is set to substring(0, 5), which is
                    // "12.34".
                    if (text.substring(text.indexOf('.')).length() > 3) {
                        amountEdit
                                .setText(text.substring(0, text.indexOf('.') + 3));
                    }
                }
                // isPositiveAmount returns false for text that is not a number, so "", "abc", "0"
                // and "0.00" all disable the button, while "0.01" enables it.
                if(!TextUtils.isEmpty(text)&&isPositiveAmount(text)&&text.length()!=0&&text!=null){

                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.shape_green_bg);}
                else{
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
                }
            }
        });

        // Builds the single pay method entry from resource ids. The icon set by setSelectIcon is
        // replaced in getView by the selection state.
        List<PayMethod> methodList = new ArrayList<PayMethod>();

        PayMethod m1 = new PayMethod();
        m1.setIcon(R.drawable.wechat_pay);
        m1.setTitle(R.string.wechat_pay_method);
        m1.setTips(R.string.wechat_pay_tips);
        m1.setSelectIcon(R.drawable.hook_s);

        methodList.add(m1);

        payItems.addAll(methodList);

        // selectedIndex starts at 0, so the first method counts as chosen even if no row is ever
        // tapped.
        payAdapter = new PayListAdapter(this, payItems);
        payList.setAdapter(payAdapter);
        payList.setOnItemClickListener(itemClickListener);

    }

    /**
     * The fixed code "weChatAppCode" goes under the "tradeId" key, and this method's tradeId
     * argument goes under "goods". The amount is sent as the raw field text. Both callbacks
     * dismiss the progress dialog shown here.
     */
    private void requestWechatPay(String tradeId, String amount) {
        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "weChatAppCode");
        params.put("goods", tradeId);
        params.put("amount", amount);

        HttpRequest.send(this, AppConfig.weChatAppPayUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String url) {
                DialogManager.getInstance().dismissMainDialog();
                // Only the exact header value "true" counts as success. Any other value, or a
                // missing header, shows the failure toast with the header errMsg appended.
                if ("true".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
                    ToastUtils.showToast(ChargeActivity.this, "成功");

                } else {
                    String errMemssage = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(ChargeActivity.this, "失败" + errMemssage);
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(ChargeActivity.this, "失败");
            }
        });

    }

    /**
     * Any text that Double.parseDouble rejects counts as not positive. "NaN" parses but fails the
     * comparison, and forms such as "1e2" or "5." parse and pass.
     */
    private static boolean isPositiveAmount(String text) {
        try {
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds the same parameters and handles success the same way as requestWechatPay. Its failure
     * callback is empty.
     */
    private void requestWechatPayLegacy(String tradeId, String amount) {
        DialogManager.getInstance().showMainDialog(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "weChatAppCode");
        params.put("goods", tradeId);
        params.put("amount", amount);

        HttpRequest.send(this, AppConfig.weChatAppPayUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder storeHolder, String url) {
                DialogManager.getInstance().dismissMainDialog();
                if ("true".equals(storeHolder.getRecord().getHeaderText("succeed"))) {
                    ToastUtils.showToast(ChargeActivity.this, "成功");

                } else {
                    String errMemssage = storeHolder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(ChargeActivity.this, "失败" + errMemssage);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // head_back is the header back button; finishing returns to the previous screen.
            case R.id.head_back:
                finish();
                break;
            case R.id.next_btn:
                // Dispatches on the adapter's selected row. Only index 0 exists in the list, and
                // any other index does nothing.
                switch (payAdapter.getSelectedIndex()) {

                    case 0:
                        ToastUtils.showToast(this, "微信支付.....");
                        // The amount is whatever the watcher left in the field, with at most two
                        // decimals.
                        requestWechatPay("wechatAcquirer", amountEdit.getText()
                                .toString());
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * A row tap stores its position, then notifyDataSetInvalidated forces every row to bind again
     * so the check icon moves to the tapped row.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            payAdapter.setSelectedIndex(position);
            payAdapter.notifyDataSetInvalidated();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        setBackBtnOnClick(this, this);
        setTitle(ChargeActivity.this, R.string.charge);
        initViews();

    }

    /**
     * Caches a row's four child views in its tag, so reused rows skip the findViewById lookups.
     */
    static class PayItemViewHolder {
        ImageView icon, selectIcon;
        TextView title, tips;
    }

    private class PayListAdapter extends BaseAdapter {

        private Context context;
        private List<PayMethod> items;
        private LayoutInflater inflater;
        /**
         * Index of the chosen row. It is read by onClick and compared with each position in
         * getView.
         */
        private int selectedIndex = 0;

        public PayListAdapter(Context context, List<PayMethod> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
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

            PayItemViewHolder holder;
            if (convertView == null) {
                holder = new PayItemViewHolder();
                // When convertView is null, a new row is inflated and its holder stored as the
                // tag. A recycled row gets its holder back from the tag instead.
                convertView = inflater.inflate(R.layout.item_pay_list, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_pay_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_pay_title);
                holder.tips = (TextView) convertView.findViewById(R.id.tv_pay_tips);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select_icon);
                convertView.setTag(holder);
            } else {
                holder = (PayItemViewHolder) convertView.getTag();
            }
            PayMethod item = items.get(position);
            holder.icon.setBackgroundResource(item.getIcon());
            holder.title.setText(item.getTitle());
            holder.tips.setText(item.getTips());
            // The item's own select icon is applied first, but the branch below replaces it on
            // every bind, so a row shows only hook_s when it is selected and hook_n when it is
            // not.
            holder.selectIcon.setBackgroundResource(item.getSelectIcon());
            if (selectedIndex == position)
                holder.selectIcon.setBackgroundResource(R.drawable.hook_s);
            else
                holder.selectIcon.setBackgroundResource(R.drawable.hook_n);

            return convertView;
        }

    }
}
