/*
 * Collects a bank card number, cardholder name and ID number, then sends the user to a follow-up
 * binding screen chosen by a card-BIN lookup. A shared text watcher enables the next button only
 * when all three fields pass length checks. A second watcher on the card field regroups the digits
 * into blocks of four separated by spaces. When the launching intent marks the holder as already
 * verified, the name and ID fields are filled and locked, and the real ID number comes from the
 * intent rather than the masked field. Clicking next calls queryCardBin: type "1" opens
 * WithdrawalAddBankActivity directly, while types "2" and "3" first call queryBindState, which
 * reuses the bank fields stored from the BIN reply before opening BindCreditCardAct.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.widget.GuideButton;

import java.util.HashMap;

/**
 * 实名认证绑定银行卡
 */
public class RealNameBindBank extends BaseActivity{

    /**
     * Holds "true" only when the launching intent carried checkCardFourResult "true", otherwise
     * "false". It is forwarded unchanged as the "checkResult" extra to whichever screen opens
     * next.
     */
    private String checkResult;

    private TextView titleView;
    private GuideButton backButton;
    // 输入银行卡号
    private EditText cardNumEdit;
    // 输入持卡人真实姓名
    private EditText userNameEdit;
    // 输入持卡人身份证号
    private EditText idCardEdit;
    // 提示图标
    private ImageView attentionIcon;
    // 下一步
    private TextView nextButton;

    /**
     * Last values read from the inputs. The card number and name are overwritten on every edit, and
     * all three on the next-button click (the ID only while its field is editable), where the card
     * number has its spaces removed.
     */
    private String cardNumber;
    private String userName;
    private String idNumber;


    //持卡人说明 本人的银行卡
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_back:
                    showExitDialog();
                    break;

                case R.id.next_bind_bank_text:
                    cardNumber = cardNumEdit.getText().toString().trim().replace(" ", "");
                    userName = userNameEdit.getText().toString().trim();
                    // A locked ID field shows only the asterisk mask, so idNumber is refreshed
                    // only while the field is editable. For verified holders it keeps the
                    // id_number extra read in onCreate.
                    if (idCardEdit.isEnabled()) {
                        idNumber = idCardEdit.getText().toString();
                    }
                    if(!TextUtils.isEmpty(cardNumber) || !TextUtils.isEmpty(userName) || !TextUtils.isEmpty(idNumber)){
                        queryCardBin(cardNumber);
                    } else {
                        //提示 请填写完成信息
                        ToastUtils.showToast(RealNameBindBank.this,"请填写完整信息");
                    }
                    break;

                case R.id.atten_bind_img:
                    BindBankAttentionDialog dialog = new BindBankAttentionDialog(RealNameBindBank.this) {

                        @Override
                        public boolean isCancelVisible() {
                            return false;
                        }

                        @Override
                        public boolean isConfirmVisible() {
                            return false;
                        }

                        @Override
                        public boolean isTitleVisible() {
                            return true;
                        }

                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    String servePhone=getString(R.string.telephone);
                    dialog.setTitleText("持卡人说明");
                    dialog.setContentText(
                            "为了您的账户安全，只能绑定持卡人本人的银行卡。\n获取更多帮助，请致电客服" + servePhone);
                    dialog.setCancelText("知道了");
                    dialog.show();
                    break;
            }
        }
    };


    /**
     * Registered on all three inputs, so any edit re-evaluates whether the next button can be
     * pressed. It also keeps cardNumber and userName current, with spaces and outer whitespace
     * removed.
     */
    private TextWatcher cardInputWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            // 验证输入的长度是否小于指定的位数，如果小于指定的位数，设置下一步的按钮置灰，不可点击
            cardNumber = cardNumEdit.getText().toString().trim().replace(" ", "");
            userName = userNameEdit.getText().toString().trim();
            String idText = idCardEdit.getText().toString();

            // The card check runs on the space-free digits, so the grouped text "6222 0212 3456
            // 7890" counts as 16 and enables the button, while 15 digits keep it gray. The ID text
            // is measured as typed, untrimmed, and must reach 18 characters.
            if (CommonUtil.isEmpty(cardNumber) ||CommonUtil.isEmpty(userName)|| CommonUtil.isEmpty(idText)
                    || cardNumber.length() < 16 || idText.length() < 18) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            } else{
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.shape_green_bg);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_bind_bank);
        titleView = (TextView) findViewById (R.id.head_title);
		nextButton = (TextView) findViewById(R.id.next_bind_bank_text);
        backButton = (GuideButton) findViewById(R.id.head_back);
        attentionIcon = (ImageView) findViewById(R.id.atten_bind_img);
        userNameEdit = (EditText) findViewById(R.id.user_name_bind_edit);//持卡人姓名
        userNameEdit.addTextChangedListener(cardInputWatcher);
        idCardEdit = (EditText) findViewById(R.id.id_card_number_bind_edit);//证件号
        idCardEdit.addTextChangedListener(cardInputWatcher);
        cardNumEdit = (EditText)findViewById(R.id.card_id_bind_edit);//银行卡账号
        cardNumEdit.addTextChangedListener(cardInputWatcher);
        titleView.setText("添加银行卡");
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        attentionIcon.setOnClickListener(clickListener);
		Intent intent=getIntent();
		String checkCardFourResult=intent.getStringExtra("checkCardFourResult");
		String real_name=intent.getStringExtra("real_name");
        idNumber=intent.getStringExtra("id_number");
		// Only the exact string "true" counts as verified. A missing extra or any other value
		// leaves both fields editable and sets checkResult to "false".
		if("true".equals(checkCardFourResult)) {
			userNameEdit.setText(real_name);
            idCardEdit.setText("******************");
            userNameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
			checkResult="true";//已经核对了持卡人的姓名和身份证号
		}else checkResult = "false";//没有核对过 没有实名认证
        // The setText calls above already ran the shared watcher, but the card field is still
        // empty here. The button is forced gray until real input satisfies the watcher.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        // 卡号每4位加1个空格
        cardNumEdit.addTextChangedListener(new TextWatcher() {
            // State carried from beforeTextChanged through onTextChanged to afterTextChanged for a
            // single edit: the old length, a copy of the new text, the number of spaces before the
            // edit, and a flag marking whether this edit should be reformatted.
            int lastLength = 0;
            int newLength  = 0;
            boolean formatting = false;
            int cursorPos = 0;
            private StringBuffer buffer = new StringBuffer();
            int spaceCount = 0;
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                cardNumber = charSequence.toString();
                newLength = charSequence.length();
                buffer.append(charSequence.toString());
                //newLength为此时编辑框中字符串的长度，lastLength等于改变前的长度
                if(newLength != lastLength&& newLength > 3 && !formatting){
                    formatting = true;
                }else{
                    formatting = false;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Clearing the buffer here means it only ever holds the text of the current edit,
                // which onTextChanged appends next.
                lastLength = charSequence.length();

                //如果原来有字符在的话
                if(buffer.length() > 0){
                    buffer.delete(0, buffer.length());
                }

                // Spaces present before the edit, compared later with the spaces inserted to
                // decide how far to move the cursor.
                spaceCount = 0;
                for(int i = 0; i < charSequence.length(); i++){
                    if(charSequence.charAt(i) == ' '){
                        spaceCount++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(formatting){
                    //一进来先把光标的位置复制下来，因为下面的操作会使光标跑到最后
                    cursorPos = cardNumEdit.getSelectionEnd();
                    int i = 0;
                    //在buffer中找到所有的空格字符，然后删除
                    while(i < buffer.length()){
                        if(buffer.charAt(i) == ' '){
                            buffer.deleteCharAt(i);
                        }else{
                            i++;
                        }
                    }
                    //判断是否要添加空格，每4个数字加一个空格
                    int index = 0;
                    int tmpSpace = 0;
                    while(index < buffer.length()){
                        if(index % 5 == 4){
                            buffer.insert(index, ' ');
                            tmpSpace++;
                        }
                        index++;
                    }
                    //如果添加了空格字符就将光标后移
                    if(tmpSpace > spaceCount){
                        cursorPos += (tmpSpace - spaceCount);
                    }
                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    if(cursorPos > str.length()){//防止光标位置超出字符串范围
                        cursorPos = str.length();
                    }else if(cursorPos < 0){
                        cursorPos = 0;
                    }
                    //将字符串显示在edittext中，并把光标挪到刚才的位置
                    cardNumEdit.setText(str);
                    Editable ea = cardNumEdit.getText();
                    Selection.setSelection(ea, cursorPos);
                    formatting = false;

                }
            }
            private char[] chars;
        });
	}


    /**
     * Back is consumed here so the activity is not closed directly; the user must confirm leaving
     * in the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /* 退出提示框 */
    private void showExitDialog() {
        // Confirming opens FragmentHome and finishes this screen, dropping whatever was typed. The
        // cancel callback does nothing extra.
        BindBankAttentionDialog dialog = new BindBankAttentionDialog(this) {
            @Override
            public boolean isTitleVisible() {
                return false;
            }

            @Override
            public void onConfirm() {//跳转到主页
                startActivity(new Intent(RealNameBindBank.this, FragmentHome.class));
                finish();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public boolean isConfirmVisible() {
                return true;
            }

            @Override
            public boolean isCancelVisible() {
                return true;
            }
        };
        dialog.setContentText("是否放弃绑定银行卡");
        dialog.setConfirmText("是");
        dialog.setCancelText("否");
        dialog.setContentTextSize(18.0F);
        dialog.show();
    }

    //查询持卡人真实姓名
    private void loadRealName() {
        String merchantNo = ((PaymentDetail) SessionHolder.getInstance().getSession().get("login")).getSign();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_attachment_info");
        map.put("merchant_no", merchantNo);
        HttpRequest.send(this, AppConfig.attachmentInfoUrl, map, new HttpCallback() {
            @Override
            public void onSuccess(final StoreHolder response, String errorMsg) {
                if ("true".equals(response.getRecord().getHeaderText("succeed"))) {
                    String realName = response.getRecord().getBodyText("user_real_name");
                    userNameEdit.setText(realName);
                    userNameEdit.setEnabled(false);
                } else {
                    ToastUtils.showToast(RealNameBindBank.this, "网络链接有问题，请稍后再试");
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    //查询卡信息
    private static final String queryCardBinUrl = AppConfig.baseUrl + "client/quick/queryCardBin.html";
    private String cardType;
    private String cardName;
    private String bankName;
    private String bankCode;
   //查询CardBin
    private void queryCardBin(String cardNum){

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_queryCardBin");
        map.put("card_no", cardNum);//用户账号
        Log.e("", "getCardCategory--type==========" + cardNum);

        // The request carries only the space-free card number. On a successful reply the card type
        // picks the next step; on an unsuccessful one the header's errMsg is shown.
        HttpRequest.send(this, queryCardBinUrl, map, new HttpCallback() {
            @Override
            public void onSuccess(final StoreHolder response, String errorMsg) {
                if ("true".equals(response.getRecord().getHeaderText("succeed"))) {
                    // Kept in fields because queryBindState, called from the type "2"/"3" branch,
                    // forwards them to the credit-card screen.
                    cardType = response.getRecord().getBodyText("card_type");//卡类别

                    cardName = response.getRecord().getBodyText("card_name");//卡名
                    bankName = response.getRecord().getBodyText("bank_name");//银行名称
                    bankCode = response.getRecord().getBodyText("bank_code");

                    if(cardType.equals("1")){
                        // Re-read from the inputs so the extras reflect the fields as they are
                        // when the asynchronous reply arrives, not as they were at the click.
                        cardNumber = cardNumEdit.getText().toString().trim().replace(" ", "");
                        userName = userNameEdit.getText().toString().trim();

                        Intent intent = new Intent(RealNameBindBank.this,WithdrawalAddBankActivity.class);
                        intent.putExtra("card_num",cardNumber);
                        intent.putExtra("id_no",idNumber);
                        intent.putExtra("name",userNameEdit.getText().toString());
                        intent.putExtra("bank_name",bankName);
                        intent.putExtra("bank_code",bankCode);
                        intent.putExtra("checkResult",checkResult);
                        startActivity(intent);
                        finish();

                    }else if(cardType.equals("2") || cardType.equals("3")){
                        queryBindState();
                    }

                } else {
                    if(response.getRecord().getHeaderText("errMsg").equals("查询卡bin信息失败")){
                        ToastUtils.showToast(RealNameBindBank.this,"暂时无法添加该类型卡");
                    }
                    ToastUtils.showToast(RealNameBindBank.this, response.getRecord().getHeaderText("errMsg"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(RealNameBindBank.this, "网络链接有问题，请稍后再试");
            }
        });

    }

    //查询绑定状态
    private static final String QUERY_QUICK_PAY_STATE_URL = AppConfig.baseUrl + "client/base/queryQuikPayState.html";
    /**
     * Sends no card data. It depends on cardNumber, cardName, bankName, bankCode and idNumber
     * already set by queryCardBin, so it must only run from that success path. A successful reply
     * passes quick_flag on as the "isBind" extra.
     */
    private void queryBindState(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_queryQuikPayState");
        HttpRequest.send(this, QUERY_QUICK_PAY_STATE_URL, map, new HttpCallback() {
            @Override
            public void onSuccess(final StoreHolder response, String errorMsg) {
                String isBind = response.getRecord().getHeaderText("succeed");
                Log.e("", "RealNameBindBank--isBind--succeed==========" + isBind);
                if ("true".equals(isBind)) {
                    String quickFlag= response.getRecord().getBodyText("quick_flag");

                    Intent intent = new Intent(RealNameBindBank.this,BindCreditCardAct.class);
                    intent.putExtra("isBind",quickFlag);
                    intent.putExtra("card_num",cardNumber);
                    intent.putExtra("card_name",cardName);//查询接口返回来的值
                    intent.putExtra("bank_name",bankName);//银行名称
                    intent.putExtra("bank_code",bankCode);
                    intent.putExtra("id_no",idNumber);
                    intent.putExtra("name",userNameEdit.getText().toString());
                    intent.putExtra("checkResult",checkResult);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showToast(RealNameBindBank.this, response.getRecord().getHeaderText("errMsg"));
                }
            }
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(RealNameBindBank.this, "网络链接有问题，请稍后再试");
            }
        });
    }
}
