/*
 * Shows a drop-down list under an anchor view. showAt sizes the popup to the anchor, records the
 * anchor's screen rectangle and flips an arrow image, and dismiss flips the arrow back. Rows come
 * from SpinnerAdapter, which marks the row at selectedIndex and reports taps to itemClickListener
 * with the row position as the view tag. Both fields are static, so every popup and adapter share
 * one listener and one selection. onTouch tells the VisibilityListener whether an outside touch
 * landed on the anchor.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.CardInfo;

import java.util.List;

/**
 * <p>
 * 选择框
 */
public class SpinnerPopupWindow extends BasePopupWindow implements OnClickListener, OnTouchListener {
    /**
     * Static, so the static SpinnerAdapter can reach it without a popup reference. Each
     * constructor and setItemClickListener replaces it for all instances.
     */
    private static BasePopupWindow.PopupItemClickListener itemClickListener;
    /**
     * -1 means no row. It is written by setSelection and read by the getView of every adapter.
     */
    private static int selectedIndex = -1;
    protected final int margin = 10;
    private ImageView arrowImage;
    private String title;

    private Rect anchorRect = new Rect();
    private VisibilityListener touchCallback;
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;
    private View contentView;

    private final int[] location = new int[2];

    public SpinnerPopupWindow(Context context, BasePopupWindow.PopupItemClickListener listener) {
        this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, listener);
        this.context = context;
        SpinnerPopupWindow.itemClickListener = listener;
    }

    public SpinnerPopupWindow(Context context, int width, int height, BasePopupWindow.PopupItemClickListener listener) {
        super(context);
        this.context = context;
        SpinnerPopupWindow.itemClickListener = listener;
        // Not focusable but touchable outside, with this object intercepting touches so that
        // onTouch receives ACTION_OUTSIDE events.
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(this);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.spinner_popup, null);
        setContentView(contentView);
        initViews();
        // A finger-up on the content above the top edge of the list layout dismisses the popup.
        // Every touch on the content view itself is consumed, because the listener returns true.
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int listHeight = contentView.findViewById(R.id.popup_list_layout).getTop();
                int height = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (height < listHeight) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.popup_list);
    }

    public VisibilityListener getTouchCallback() {
        return touchCallback;
    }

    /**
     * Scrolls the list to the row and records it as selected. The adapter marks that row when it
     * next builds it.
     */
    public void setSelection(int selectPosition){
        listView.setSelection(selectPosition);
        selectedIndex = selectPosition;
    }
    /**
     * <p>
     * pop提供
     * 
     * @param view，参照pop展示位置
     * @param img，需要替换背景的图片
     */

    public void showAt(View view, ImageView img) {
        // The arrow switches to the up image only when one is given. The popup takes the anchor's
        // width and opens below it, and the anchor's screen rectangle is stored for onTouch.
        this.arrowImage = img;
        if (img != null) {
            arrowImage.setBackgroundResource(R.drawable.up);
        }
        view.getLocationOnScreen(location);
        this.setWidth(view.getWidth());
        anchorRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        showAsDropDown(view);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setTouchCallback(BasePopupWindow.VisibilityListener touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setItemClickListener(BasePopupWindow.PopupItemClickListener itemClickListener) {
        SpinnerPopupWindow.itemClickListener = itemClickListener;
    }

    /**
     * Restores the pull_down image on the arrow that showAt switched to up.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.arrowImage != null) {
            this.arrowImage.setBackgroundResource(R.drawable.pull_down);
        }
    }

    /**
     * Forwards any click to the shared listener unchanged, without a position tag.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onPopupitemClick(v);
        }
    }

    public static class SpinnerAdapter extends BaseAdapter {
        private Activity activity;
        List items;
        private boolean showCheck = true;

        /**
         * Leaves activity and items unset, so getCount and getView need the three-argument
         * constructor.
         */
        public SpinnerAdapter() {

        }

        public SpinnerAdapter(Activity activity, List items, boolean showCheck) {
            this.activity = activity;
            this.items = items;
            this.showCheck = showCheck;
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
        public View getView(final int position, View v, ViewGroup parent) {
            // A row is inflated fresh on every call. CardInfo items show getCvv, and other items
            // show their toString.
            final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.spinner_popup_item,
                    null);
            TextView text = (TextView) layout.findViewById(R.id.popup_txt);
            if (items.get(position) instanceof CardInfo) {
                text.setText(((CardInfo) items.get(position)).getCvv());
            } else {
                text.setText(items.get(position).toString());
            }
            ImageView img = (ImageView) layout.findViewById(R.id.popup_img);
            // The check image is hook_s only on the selected row. When showCheck is false, the
            // image is hidden and the selected row is marked by green text instead of black.
            img.setBackgroundResource(R.drawable.hook_n);
            if (selectedIndex == position) {
                img.setBackgroundResource(R.drawable.hook_s);
            }
            if (!showCheck) {
                img.setVisibility(View.GONE);
                text.setTextColor(activity.getResources().getColor(R.color.black));
                if (selectedIndex == position) {
                    text.setTextColor(activity.getResources().getColor(R.color.green));
                }
            }
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a row only notifies the listener. It does not change selectedIndex
                    // or dismiss the popup, so the listener has to call setSelection or dismiss
                    // itself.
                    if (itemClickListener != null) {
                        // 将选中的位置传递到列表外
                        v.setTag(position);
                        itemClickListener.onPopupitemClick(v);
                    }
                }

            });
            return layout;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An outside touch inside the anchor's recorded rectangle reports true, and any other
        // outside touch reports false. Nothing is reported without a callback. Returning false
        // leaves the popup's own touch handling in place.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && event.getRawX() <= anchorRect.right
                && anchorRect.left <= event.getRawX() && event.getRawY() >= anchorRect.top
                && event.getRawY() <= anchorRect.bottom) {
            if (this.touchCallback != null) {
                this.touchCallback.onVisibilityChanged(true);
            }
        }else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            if (this.touchCallback != null) {
                this.touchCallback.onVisibilityChanged(false);
            }
        }
        return false;
    }

}
