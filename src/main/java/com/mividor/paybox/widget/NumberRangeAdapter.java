package com.mividor.paybox.widget;

/**
 * 数字适配器
 */
public class NumberRangeAdapter implements WheelAdapter {
	// constants
	public static final int DEFAULT_MAX = 9;
	private static final int DEFAULT_MIN = 0;

	// Range
	private int minValue;
	private int maxValue;

	// format
	private String format;

	/**
	 * Default constructor	
	 */
	public NumberRangeAdapter()
	{
		this(DEFAULT_MIN, DEFAULT_MAX);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumberRangeAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumberRangeAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * Both bounds are inclusive, so the default 0..9 gives 10 items.
	 */
	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public Object getItem(int adapterIndex) {
		Object item = 0;
		if (adapterIndex >= 0 && adapterIndex < getItemsCount()) {
			int value = minValue + adapterIndex;
			item = format != null ? String.format(format, value) : Integer.toString(value);
		}
		return item;
	}

	@Override
	public int indexOf(Object object) {
		return Integer.parseInt(object.toString()) - minValue;
	}
}
