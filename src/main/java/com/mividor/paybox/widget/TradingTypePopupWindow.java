/*
 * Shows a four-row filter menu under an anchor view and writes the chosen row's label into a
 * TextView stored as the anchor's tag. showAt needs setType to be called first. It may relabel the
 * rows, records the anchor's screen rectangle and flips an arrow image. Clicking a row copies its
 * text, dismisses the popup, then notifies the click listener. updateSelection marks one row with
 * a check image and green text, and onTouch reports whether an outside touch landed on the anchor.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class TradingTypePopupWindow extends BasePopupWindow implements OnClickListener, OnTouchListener {

    protected final int margin = 10;

    private PopupItemClickListener itemClickListener;
    private VisibilityListener touchCallback;
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private String type;
    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    /**
     * Parallel arrays: index i names the layout, text and check button of one row, in the order
     * all, success, cancel, positive. updateSelection depends on this pairing.
     */
    private int[] layoutIds = new int[] { R.id.all_layout, R.id.success_layout, R.id.cancle_layout,
            R.id.positive_layout };
    private int[] textIds = new int[] { R.id.all_text, R.id.success_text, R.id.cancle_text, R.id.positive_text };
    private int[] buttonIds = new int[] { R.id.all_btn, R.id.success_btn, R.id.cancle_btn, R.id.positive_btn };
    private RelativeLayout allLayout, successLayout, cancelLayout, positiveLayout;
    private TextView allText, successText, cancelText, positiveText, targetText;

    private ImageView arrowImage;
    private View anchorView;

    /**
     * Only this constructor and setItemClickListener store a listener. The four-argument
     * constructor leaves it null, and onClick does nothing while it is null.
     */
    public TradingTypePopupWindow(Context context, PopupItemClickListener listener) {
        this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, listener);
        this.context = context;
        this.itemClickListener = listener;
    }

    public TradingTypePopupWindow(Context context, int width, int height, PopupItemClickListener listener) {
        super(context);
        this.context = context;
        // Not focusable but touchable outside, with this object as the interceptor so that onTouch
        // receives ACTION_OUTSIDE events.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(this);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.trading_type_popup, null);
        setContentView(contentView);
        initViews();
    }

    private void setTexts(int allTextId, int successTextId, int cancleTextId, int positiveTextId) {
        allText.setText(allTextId);
        successText.setText(successTextId);
        cancelText.setText(cancleTextId);
        positiveText.setText(positiveTextId);
    }

    private void initViews() {
        allText = (TextView) contentView.findViewById(R.id.all_text);
        successText = (TextView) contentView.findViewById(R.id.success_text);
        cancelText = (TextView) contentView.findViewById(R.id.cancle_text);
        positiveText = (TextView) contentView.findViewById(R.id.positive_text);

        allLayout = (RelativeLayout) contentView.findViewById(R.id.all_layout);
        successLayout = (RelativeLayout) contentView.findViewById(R.id.success_layout);
        cancelLayout = (RelativeLayout) contentView.findViewById(R.id.cancle_layout);
        positiveLayout = (RelativeLayout) contentView.findViewById(R.id.positive_layout);
        // Every row layout sends its clicks to onClick, which tells them apart by view id.
        allLayout.setOnClickListener(this);
        successLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        positiveLayout.setOnClickListener(this);
    }

    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Accepts either a row's layout id or its button id. For success_btn, index 1 matches, so that
     * row gets hook_s and green text and the other three get hook_n and black. An id that matches
     * no row clears all four.
     */
    public void updateSelection(int id) {
        for (int i = 0; i < layoutIds.length; i++) {
            if (id == layoutIds[i] || id == buttonIds[i]) {
                ((Button) contentView.findViewById(buttonIds[i])).setBackgroundResource(R.drawable.hook_s);
                ((TextView) contentView.findViewById(textIds[i])).setTextColor(context.getResources().getColor(
                        R.color.green));
            } else {
                ((TextView) contentView.findViewById(textIds[i])).setTextColor(context.getResources().getColor(
                        R.color.black));
                ((Button) contentView.findViewById(buttonIds[i])).setBackgroundResource(R.drawable.hook_n);
            }
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * <p>
     * pop.show
     * 
     * @param view 参照pop展示位置
     * @param img 需要替换背景的图片
     */
    public void showAt(View view, ImageView img) {
        this.arrowImage = img;
        if (img != null) {
            arrowImage.setBackgroundResource(R.drawable.up);
        }
        // The anchor's tag must be the TextView that receives the chosen label. type must already
        // be set, since it is compared here. When it equals the expend string, the rows are
        // relabeled with the consume strings, and nothing here changes them back for later shows.
        targetText = (TextView) view.getTag();
        if (type.equals(context.getResources().getString(R.string.expend))) {
            setTexts(R.string.consume_credit_pay, R.string.consume_bank_trans, R.string.consume_phone_pay,
                    R.string.consume_one_pay);
        }
        // The width and screen rectangle both come from the anchor, and onTouch reads the
        // rectangle.
        this.setWidth(view.getWidth());
        view.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        showAsDropDown(view);
    }

    public void setTouchCallback(VisibilityListener touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setItemClickListener(PopupItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public VisibilityListener getTouchCallback() {
        return touchCallback;
    }

    @Override
    public void dismiss() {
        // Restores the pull_down image on the arrow that showAt switched to up.
        super.dismiss();
        if (this.arrowImage != null) {
            this.arrowImage.setBackgroundResource(R.drawable.pull_down);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click changes nothing. Otherwise the row's current label is copied
        // to targetText, the popup closes, and the listener receives the clicked layout. An id
        // outside the four rows copies nothing but still dismisses and notifies.
        if (itemClickListener != null) {
            switch (v.getId()) {
            case R.id.all_layout:
                targetText.setText(allText.getText());
                break;
            case R.id.success_layout:
                targetText.setText(successText.getText());
                break;
            case R.id.cancle_layout:
                targetText.setText(cancelText.getText());
                break;
            case R.id.positive_layout:
                targetText.setText(positiveText.getText());
                break;
            default:
                break;
            }
            dismiss();
            itemClickListener.onPopupitemClick(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An outside touch inside the anchor's recorded rectangle reports true, and any other
        // outside touch reports false. Returning false keeps the popup's own handling of the
        // touch.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && event.getRawX() <= anchorRect.right
                && anchorRect.left <= event.getRawX() && event.getRawY() >= anchorRect.top
                && event.getRawY() <= anchorRect.bottom) {
            if (this.touchCallback != null) {
                this.touchCallback.onVisibilityChanged(true);
            }
        } else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            if (this.touchCallback != null) {
                this.touchCallback.onVisibilityChanged(false);
            }
        }
        return false;
    }
}
