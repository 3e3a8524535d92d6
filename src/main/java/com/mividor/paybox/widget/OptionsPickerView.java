/*
 * A picker dialog with a title, submit and cancel buttons, and up to three wheel levels driven by
 * an OptionsPicker. Setters pass items, labels, cyclic flags and selected indexes straight to that
 * picker. The buttons are told apart by their tags. Submit reads the current indexes, passes them
 * to the listener and dismisses; cancel only dismisses.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;

import java.util.ArrayList;

/**
 * 三级联动带按钮的 PickerView
 */
public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
	private static final String SUBMIT_TAG = "submit";
	private static final String CANCEL_TAG = "cancel";

	private TextView titleView;

	private OnOptionsSelectListener listener;

	OptionsPicker pickerView;

	private View submitButton;
	private View cancelButton;

	public OptionsPickerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
		// -----确定和取消按钮
		submitButton = findViewById2(R.id.btnSubmit);
		// onClick compares tags rather than view ids, so these tag strings must match the
		// constants it checks.
		submitButton.setTag(SUBMIT_TAG);
		cancelButton = findViewById2(R.id.btnCancel);
		cancelButton.setTag(CANCEL_TAG);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// ----转轮
		titleView = (TextView) findViewById2(R.id.tvTitle);

		final View optionspicker = findViewById2(R.id.optionspicker);
		pickerView = new OptionsPicker<T>(optionspicker);

	}

	public void setCurrentItems(int options1, int option2) {
		// With only two levels given, the third index is passed as 0.
		pickerView.setCurrentItems(options1, option2, 0);
	}

	public void setCurrentItems(int options1, int option2, int options3) {
		pickerView.setCurrentItems(options1, option2, options3);
	}

	public void setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.listener = optionsSelectListener;
	}

	public void setPickerItems(String label1) {
		// A null label means no label for that level.
		pickerView.setSelectedItems(label1, null, null);
	}

	public void setPickerItems(String label1, String label2) {
		pickerView.setSelectedItems(label1, label2, null);
	}

	public void setPickerItems(String label1, String label2, String label3) {
		pickerView.setSelectedItems(label1, label2, label3);
	}

	public void setPickerItems(ArrayList<T> optionsItems) {
		pickerView.setPicker(optionsItems, null, null, false);
	}

	public void setPickerItems(ArrayList<T> optionsItems, ArrayList<ArrayList<T>> options2Items, ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
		pickerView.setPicker(optionsItems, options2Items, options3Items, linkage);
	}

	public void setPickerItems(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
		pickerView.setPicker(options1Items, options2Items, null, linkage);
	}

	public void setCyclicFlags(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		pickerView.setCyclic(cyclic1, cyclic2, cyclic3);
	}


	/**
	 * 设置选中的item位置
	 *
	 * @param option1   第一级
	 */
	public void setCurrentItem(int option1) {
		pickerView.setCurrentItems(option1, 0, 0);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCyclic(boolean cyclic) {
		pickerView.setCyclic(cyclic);
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Only the cancel tag dismisses without reporting. A view with any other tag is treated as
		// submit, and a view without a tag throws NullPointerException.
		if (tag.equals(CANCEL_TAG)) {
			dismiss();
			return;
		} else {
			if (listener != null) {
				int[] optionsCurrentItems = pickerView.getCurrentItems();
				// Reads the first three entries of getCurrentItems(), one per wheel level.
				listener.onOptionsSelect(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2]);
			}
			dismiss();
			return;
		}

	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

}
