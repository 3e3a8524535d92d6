/*
 * Lets the user choose a bank and a card type from two SpinnerPopupWindow lists, tick the
 * agreement, and move on. Both text fields take no typing; they are filled only when
 * onPopupitemClick handles a tap in a popup. clickedViewId records which popup was opened, so that
 * shared callback knows which list the tapped index belongs to. The two showing flags track each
 * popup, so a second tap closes it. On next, the chosen bank code and card type are stored on
 * OpenQuickAct, and the card type text picks the second or third fragment slot. Without a session
 * bank list no popups are built, and the click and focus handlers skip popup actions through null
 * checks.
 */
package com.mividor.paybox.view.personal.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SpinnerPopupWindow;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, popup-item, focus and input listener for its own views, and must be hosted by
 * OpenQuickAct because initView casts the context.
 */
public class SelectBankFragment extends BaseFragment implements BaseFragment.ClickActionListener, BasePopupWindow.PopupItemClickListener,
        ForkEditText.FocusListener, ForkEditText.InputListener{
    private ForkEditText leftEdit;
    private ForkEditText typeEdit;

    /**
     * Bank list popup and its adapter; both stay null when the session bank list is missing.
     */
    private SpinnerPopupWindow bankPopup;
    private SpinnerPopupWindow.SpinnerAdapter bankAdapter;
    private SpinnerPopupWindow typePopup;
    private SpinnerPopupWindow.SpinnerAdapter typeAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView remindIcon;  // 提醒图标
    /** 下一步 */
    private Button nextButton;
    private Button spareButton;
    private RelativeLayout leftLayout;

    private RelativeLayout rightLayout;
    private OpenQuickAct activity;

    /**
     * bankList and bankNames are parallel: entry i of bankNames is the getZipCode of bankList
     * entry i. One popup index therefore selects both the shown name and the getCity value used as
     * the bank code.
     */
    List<AppSession> bankList;
    List<String> bankNames;
    List<String> typeNames;
    /**
     * cardTypeNames holds the two fixed card types; index 0 maps to cardType "1" and index 1 to
     * "2".
     */
    List<String> cardTypeNames;

    /**
     * Values handed to the activity on next; they stay null until an item is chosen from the
     * matching popup.
     */
    private String bankCode;
    private String cardType;
    private TextView protocolText;     // 快捷支付协议

    /**
     * A value of -1 means nothing is chosen yet. It is passed to setSelection each time the popup
     * opens, so the last choice is marked.
     */
    private int bankIndex = -1;
    private int typeIndex = -1;

    /**
     * Starts ticked; the agreement icon toggles it, and it is the third condition for enabling
     * next.
     */
    private boolean agreed = true;   // 是否同意开通快捷支付协议
    /**
     * Set directly on open and dismiss, and also by each popup's visibility callback, so a tap on
     * the field of a showing popup closes it.
     */
    private boolean bankPopupShowing = false;
    private boolean typePopupShowing = false;

    /**
     * Normalized id, left_edit or type_edit, of the field whose popup was last opened;
     * onPopupitemClick branches on it.
     */
    private int clickedViewId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_select_bank, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    public void initView() {
        activity = (OpenQuickAct) context;

        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        leftLayout = (RelativeLayout) rootView.findViewById(R.id.left);
        rightLayout = (RelativeLayout) rootView.findViewById(R.id.right);
        leftEdit = (ForkEditText) rootView.findViewById(R.id.left_edit);
        typeEdit = (ForkEditText) rootView.findViewById(R.id.type_edit);
        // TYPE_NULL here and setFocusable(false) below keep the soft keyboard away; these fields
        // change only through popup selections.
        leftEdit.setInputType(InputType.TYPE_NULL);
        typeEdit.setInputType(InputType.TYPE_NULL);
        remindIcon = (ImageView) rootView.findViewById(R.id.remind_account);
        leftArrow = (ImageView) rootView.findViewById(R.id.left_btn);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_btn);
        protocolText = (TextView) rootView.findViewById(R.id.protocol_text);

        leftEdit.setIcons(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
        leftEdit.setInputListener(this);
        leftEdit.setFocusListener(this);
        typeEdit.setFocusListener(this);
        leftEdit.setFocusable(false);
        typeEdit.setFocusable(false);


        setTitle(R.string.open_quick_pay);
        addOnclickListener(nextButton);
        addOnclickListener(leftEdit);
        addOnclickListener(typeEdit);
        addOnclickListener(protocolText);
        nextButton.setClickable(true);
        setClickActionListener(this);

        // Ends gray and unclickable, despite the setClickable(true) above; only onTextChanged2
        // enables it.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);


        remindIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement, swaps the tick drawable and re-runs onTextChanged2. That
                // method does not read its argument, so passing null is fine.
                agreed = !agreed;
                remindIcon.setBackgroundResource(agreed ? R.drawable.hook_s : R.drawable.hook_n);
                onTextChanged2(null);
            }
        });

        bankList = SessionAccessor.getDrawBankList();
        // With no cached bank list, the busy indicator is shown and both popups and their adapters
        // stay null.
        if(bankList == null){
            DialogManager.getInstance().showBusyIndicator(activity);
        }else {
            bankNames = new ArrayList<String>();

            for(int i = 0; i < bankList.size(); i ++){
                bankNames.add(bankList.get(i).getZipCode());
            }

            bankAdapter = new SpinnerPopupWindow.SpinnerAdapter(activity, bankNames, false);
            bankPopup = new SpinnerPopupWindow(activity, this);
            bankPopup.setAdapter(bankAdapter);
            // The flag follows the visibility changes that the popup reports through this
            // callback.
            bankPopup.setTouchCallback(new BasePopupWindow.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    bankPopupShowing = visible;
                }
            });

            cardTypeNames = new ArrayList<String>();
            cardTypeNames.add("储蓄卡");
            cardTypeNames.add("信用卡");

            typeAdapter = new SpinnerPopupWindow.SpinnerAdapter(activity, cardTypeNames, false);
            typePopup = new SpinnerPopupWindow(activity, this);
            typePopup.setAdapter(typeAdapter);
            typePopup.setTouchCallback(new BasePopupWindow.VisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    typePopupShowing = visible;
                }
            });
        }

    }

    @Override
    public void beforeClick(View view) {
        final int judgeId;

        switch (view.getId()) {
            case R.id.next_btn:
                if (isFormValid()) {
                    // Routes by the label text, not by typeIndex: the first card type goes to the
                    // second slot and anything else to the third.
                    if(typeEdit.getText().toString().equals("储蓄卡")){
                        activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
                    }else {
                        activity.replaceFragment(BaseFragmentActivity.FragmentSlot.THREEFRAGMENT);
                    }

                    activity.setBankCode(bankCode);
                    activity.setCardType(cardType);
                }
                break;
            case R.id.type_edit:
            case R.id.right_btn:
                // The field and its arrow share one branch; judgeId stores the field id either
                // way, so onPopupitemClick matches R.id.type_edit.
                judgeId = R.id.type_edit;
                clickedViewId = judgeId;
                // A tap while the popup is showing only closes it, and return skips the rest of
                // the method.
                if(typePopupShowing){
                    if(typePopup != null) {
                        typePopupShowing = false;
                        typePopup.dismiss();
                    }
                    return;
                }

                if(typePopup != null){
                    typePopupShowing = true;
                    // Marks the previous choice, or none at -1, before anchoring the popup to the
                    // right layout and arrow.
                    typePopup.setSelection(typeIndex);
                    typePopup.showAt(rightLayout, rightArrow);
                }
                break;
            case R.id.left_edit:
            case R.id.left_btn:
                judgeId = R.id.left_edit;
                clickedViewId = judgeId;
                if(bankPopupShowing){
                    if(bankPopup != null) {
                        bankPopupShowing = false;
                        bankPopup.dismiss();
                    }
                    return;
                }
                if(bankPopup != null){
                    bankPopupShowing = true;
                    bankPopup.setSelection(bankIndex);
                    bankPopup.showAt(leftLayout, leftArrow);
                }

                break;

            case R.id.protocol_text:    // 快捷支付协议
                Intent intent = new Intent(activity, AgreementAct.class);
                // Opens the agreement screen, passing an address built from AppConfig.baseUrl
                // under the "urlK" extra.
                intent.putExtra("urlK", AppConfig.baseUrl + "server/agreement/serviceAgreement.do");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void afterClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                // Back here finishes the whole activity instead of switching fragments.
                activity.finish();
                break;
            default:
                break;
        }
    }

    private Boolean isFormValid() {

        Boolean result = true;
        return result;
    }



    @Override
    public void onFocusChanged(View view, boolean b){
        // When the bank field's focus changes and it has no text, its error icon is shown; the
        // type field is not checked here.
        if (view == leftEdit) {
            if (Validator.isEmpty(leftEdit.getText().toString())) {
                leftEdit.applyErrorIcon();
            }
        }
    }

    /**
     * Focus-driven twin of the click branches: gaining focus toggles the matching popup the same
     * way, and losing focus does nothing.
     */
    @Override
    public void onFocusChanged2(View view, boolean hasFocus) {
        if(view == leftEdit){
            if(hasFocus && bankPopup != null){
                if(bankPopupShowing){
                    bankPopupShowing = false;
                    bankPopup.dismiss();
                    return;
                }
                clickedViewId = R.id.left_edit;
                bankPopupShowing = true;
                bankPopup.setSelection(bankIndex);
                bankPopup.showAt(leftLayout, leftArrow);

            }
        }else if(view == typeEdit){
            if(typePopup != null && hasFocus){
                if(typePopupShowing){
                    typePopupShowing = false;
                    typePopup.dismiss();
                    return;
                }
                clickedViewId = R.id.type_edit;
                typePopupShowing = true;
                typePopup.setSelection(typeIndex);
                typePopup.showAt(rightLayout, rightArrow);
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText){
        if(Validator.isEmpty(leftEdit.getText().toString())){
            leftEdit.applyNormalIcon();
        }else{
            leftEdit.applyInvalidIcon();
        }
        // Enabled only when both fields have text and the agreement is ticked. For example, with
        // bank and type chosen but the tick cleared, the button stays gray.
        boolean isHaveUnfinish = !Validator.isEmpty(leftEdit.getText().toString()) && !Validator.isEmpty(typeEdit.getText().toString())
                && agreed;
        if(isHaveUnfinish) {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        }else{
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Both popups are dismissed on pause, so neither is left showing while the fragment is
        // paused.
        if(bankPopup != null) {
            bankPopup.dismiss();
        }
        if(typePopup != null){
            typePopup.dismiss();
        }
    }


    @Override
    public void onPopupitemClick(View view) {
        // clickedViewId tells which popup produced the tap, and the tapped view's tag is read as
        // the position in that list.
        if(clickedViewId == R.id.left_edit){
            bankPopup.dismiss();
            bankIndex = (Integer)view.getTag();
            // Guards against an empty list or an index past its end before reading the parallel
            // lists.
            if(bankList.size() > 0 && bankIndex < bankList.size()) {
                leftEdit.setText(bankNames.get(bankIndex));
                bankCode = bankList.get(bankIndex).getCity();
            }
        }else if(clickedViewId == R.id.type_edit){
            typePopup.dismiss();
            typeIndex = (Integer)view.getTag();
            if(cardTypeNames.size() > 0 && typeIndex < cardTypeNames.size()) {
                typeEdit.setText(cardTypeNames.get(typeIndex));
                // For example, tapping the second entry gives typeIndex 1 and cardType "2".
                if(typeIndex == 0){
                    cardType = "1";
                }else{
                    cardType = "2";
                }
            }
        }
        // Refreshes the next button after any selection.
        onTextChanged2(null);
    }
}
