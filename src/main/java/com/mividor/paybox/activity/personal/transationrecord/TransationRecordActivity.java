/*
 * Shows the trade record as two pages: TradeAlreadyPayFragment for income and TradeNotPayFragment
 * for expenses, both hosted in record_layout. The radio group and the title popup each switch
 * pages through switchFragment, which keeps the added fragments in fragmentMap by tag and hides
 * every page other than the target. radioGroup's tag stores the current page as "income" or
 * "expand", and refreshCurrentList reads it after a date is chosen in the date picker so the
 * matching fragment can show that single day. isShowing follows the popup's visibility so the
 * title cannot open it twice. initViews finds fragments restored after recreation by their tags
 * before anything is added.
 */
package com.mividor.paybox.activity.personal.transationrecord;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.accountbook.TradeAlreadyPayFragment;
import com.mividor.paybox.view.accountbook.TradeNotPayFragment;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.IncomeExpendPopup;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * Description:交易记录---支出，收入
 *
 */
public class TransationRecordActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		BasePopupWindow.VisibilityListener,
		BasePopupWindow.PopupItemClickListener, IncomeExpendPopup.DismissCallback {
	
	/** LOG打印标识. */
    private String logTag = "TransationRecordActivity";
    
	/**
	 * Opens the date filter; initFilterButton wires it and then hides it.
	 */
	private GuideButton filterButton;
	
	private RadioGroup radioGroup;
	
	private TextView title;

	/**
	 * Set when the title opens the popup and updated by onVisibilityChanged, so it goes false
	 * again once the popup closes.
	 */
	private boolean isShowing = false;

	/**
	 * Created in initViews with this activity as all four of its listeners.
	 */
	private IncomeExpendPopup incomeExpendPopup;
	
	/**
	 * Tag to fragment for every page added or restored, used to hide pages that are not the
	 * target.
	 */
	private Map<String, Fragment> fragmentMap;
	
	private TradeAlreadyPayFragment alreadyPayFragment;
	
	private TradeNotPayFragment notPayFragment;
	
	private LinearLayout incomeLinearLayout;
	
	private LinearLayout payOutLinearLayout;
	
	/**
	 * Null until the picker's positive button runs; the refresh methods are reached only from
	 * there, after it is set.
	 */
	private String selectDate;

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_operate:
                // 筛选
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The date-set listener is null, so the picked values are read only inside the
                // positive-button handler below.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, DatePickerDialog.THEME_HOLO_LIGHT,
                        null, year, monthOfYear, dayOfMonth);
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "完成", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DatePicker datePickerView = datePickerDialog.getDatePicker();
                                String year = datePickerView.getYear() + "";
                                // 补充月前的零
                                String month;
                                // getMonth is zero-based, so months 0 to 8 become "01" to "09"
                                // after adding one, and index 9 becomes "10" with no padding.
                                if (String.valueOf(datePickerView.getMonth()).length() == 1
                                        && datePickerView.getMonth() < 9) {
                                    month = "0" + String.valueOf(datePickerView.getMonth() + 1);
                                } else {
                                    month = String.valueOf(datePickerView.getMonth() + 1);
                                }

                                // 补充日前的零
                                String day;
                                // Days 1 to 9 gain a leading zero, so 5 becomes "05"; days 10 and
                                // up are used as they are.
                                if (String.valueOf(datePickerView.getDayOfMonth()).length() == 1 &&
                                        datePickerView.getDayOfMonth() < 10) {
                                    day = "0" + String.valueOf(datePickerView.getDayOfMonth());
                                } else {
                                    day = String.valueOf(datePickerView.getDayOfMonth());
                                }
                                // The date is stored as year-month-day with dashes, and the same
                                // string is later passed as both the start and the end of a
                                // one-day range.
                                selectDate = year + "-" + month + "-" + day;
                                refreshCurrentList();
                            }
                        });
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePickerDialog.show();
                break;
            case R.id.head_back: // 返回
                this.finish();
                break;
            case R.id.head_title:

                if (!isShowing) {
                    isShowing = true;
                    RelativeLayout head_layout = (RelativeLayout) findViewById(R.id.head_layout);
                    // The bottom edge of the header is passed as the popup's offset, and the title
                    // shows the down arrow while the popup is open.
                    int bottom = head_layout.getBottom();
                    setTitleDrawable(R.drawable.spinner_down_bg);
                    incomeExpendPopup.showAnchored(v, bottom);
                }
                break;
        }
	}

	/**
	 * The bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
	 * for a drawable without bounds.
	 */
	private void setTitleDrawable(int id) { // 设置标题下拉图片
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		title.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onPopupitemClick(View v) {
		switch (v.getId()) {
		case R.id.income_btn:
			title.setText(R.string.income);
			setTitleDrawable(R.drawable.spinner_up_bg);
			if (null == alreadyPayFragment) {
				alreadyPayFragment = new TradeAlreadyPayFragment();
			}
			switchFragment(alreadyPayFragment, "alreadyPayFragment");
			radioGroup.setTag("income");
			incomeExpendPopup.dismiss();
			break;
		case R.id.expand_btn:
			title.setText(R.string.expend);
			setTitleDrawable(R.drawable.spinner_up_bg);
			if (null == notPayFragment) {
				notPayFragment = new TradeNotPayFragment();
			}
			switchFragment(notPayFragment, "notPayFragment");
			radioGroup.setTag("expand");
			incomeExpendPopup.dismiss();
			break;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		isShowing = visible;
	}

	@Override
	public void onDismiss() {
		setTitleDrawable(R.drawable.spinner_up_bg);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.rbtn_income:
			incomeLinearLayout.setBackgroundResource(R.color.bracelet_header);
			payOutLinearLayout.setBackgroundResource(R.color.write);
			if (null == alreadyPayFragment) {
				alreadyPayFragment = new TradeAlreadyPayFragment();
			}
			switchFragment(alreadyPayFragment, "alreadyPayFragment");
			radioGroup.setTag("income");
			break;
		case R.id.rbtn_expand:
			incomeLinearLayout.setBackgroundResource(R.color.write);
			payOutLinearLayout.setBackgroundResource(R.color.bracelet_header);
			if (null == notPayFragment) {
				notPayFragment = new TradeNotPayFragment();
			}
			switchFragment(notPayFragment, "notPayFragment");
			radioGroup.setTag("expand");
			break;
		}

	}
	
	/**
	 * Each call commits one transaction: it hides the other tracked fragments, then adds the
	 * target into record_layout on first use or shows it again. A fragment enters fragmentMap when
	 * it is added, or in initViews when it is restored.
	 */
	private void switchFragment(Fragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideOtherFragments(tag, transaction);
		if (!fragment.isAdded()) { // 如果当前fragment未被加入到FragmentList里面，则添加之
			fragmentMap.put(tag, fragment);
			// The fragment is placed under its tag so that initViews can find it again with
			// findFragmentByTag after the activity is recreated.
			transaction.add(R.id.record_layout, fragment, tag).commit();
		} else {
			transaction.show(fragment).commit();
		}
	}

	/**
	 * 隐藏其他fragment
	 */
	private void hideOtherFragments(String sllvtag,
			FragmentTransaction transaction) {
		Set<String> set = fragmentMap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!sllvtag.equals(key)) {
				transaction.hide(fragmentMap.get(key));
			}
		}
	}
    
	private void initViews() {
		
		// The map must exist before the first switchFragment call below, which reads it and writes
		// to it.
		fragmentMap = new HashMap<String, Fragment>();
		// 重建时恢复已存在的fragment
		FragmentManager fm = getSupportFragmentManager();
		// After recreation, the FragmentManager brings back previously added pages under their
		// tags; reusing them here stops a second copy from being added to record_layout.
		alreadyPayFragment = (TradeAlreadyPayFragment) fm.findFragmentByTag("alreadyPayFragment");
		notPayFragment = (TradeNotPayFragment) fm.findFragmentByTag("notPayFragment");
		if (null != alreadyPayFragment) {
			fragmentMap.put("alreadyPayFragment", alreadyPayFragment);
		}
		if (null != notPayFragment) {
			fragmentMap.put("notPayFragment", notPayFragment);
		}
		this.setBackBtnOnClick(this, this);
		title = (TextView) findViewById(R.id.head_title);
		title.setText(R.string.trade_record);
		title.setOnClickListener(this);
		incomeExpendPopup = new IncomeExpendPopup(this, this, this, this);
		filterButton = (GuideButton) findViewById(R.id.head_operate);
		radioGroup = (RadioGroup) findViewById(R.id.rg_trade_record);// 按钮
		radioGroup.setOnCheckedChangeListener(this);

		// Wires the filter button and then hides it, so on this screen the date picker path in
		// onClick is reached only if the button is shown again.
		initFilterButton();
		
		if (null == alreadyPayFragment) { // 实例化已支付的fragment
			alreadyPayFragment = new TradeAlreadyPayFragment();
		}
		// The income page is always the one shown at startup, restored or not, and the tag is set
		// to match.
		switchFragment(alreadyPayFragment, "alreadyPayFragment");
		radioGroup.setTag("income");
		// onCheckedChanged writes to these layouts, so they must be found before the user can
		// change the radio selection.
		incomeLinearLayout = (LinearLayout) findViewById(R.id.income_ly);// 收入的线性布局
		payOutLinearLayout = (LinearLayout) findViewById(R.id.pay_out_ly);// 未支付的线性布局
		
	}
	
	/**
	 * 初始化筛选按钮
	 */
	private void initFilterButton(){
        filterButton.setBackgroundResource(R.drawable.head_opbtn_filter_more_selector_bg);
        filterButton.setOnClickListener(this);
		// 隐藏筛选按钮
		filterButton.setVisibility(View.GONE);
	}
	
    /**
     * 根据筛选条件，刷新相应的数据列表
     */
    private void refreshCurrentList() {
        // The tag is compared with equals, so an unset or unknown tag refreshes neither page.
        if ("income".equals(radioGroup.getTag())) {
            refreshIncomeList();
        } else if ("expand".equals(radioGroup.getTag())) {
            refreshExpendList();
        }
    }
	
    /**
     * 刷新已支付的数据列表
     */
    private void refreshIncomeList() {
        TradeAlreadyPayFragment fragment = alreadyPayFragment;
        if (fragment != null) {
        	// Passes selectDate as both the start and the end with mode "show_one_day", so the
        	// page lists the picked day only.
        	fragment.changeIncomeShowMode("show_one_day",
        			selectDate.toString(), selectDate.toString());
        }
    }
    
	/**
	 * 刷新未支付的数据列表
	 */
	private void refreshExpendList() {
		TradeNotPayFragment fragment = notPayFragment;
		if (fragment != null) {
			// Same one-day request as refreshIncomeList, sent to the expense page.
			fragment.changeExpendShowMode("show_one_day",
					selectDate.toString(), selectDate.toString());
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transation_record);
		initViews();
	}

}
