/*
 * Contract for a chart entry that supplies a name, a description and an Intent built from a
 * Context.
 */
package com.telvitor.ble_bracelet_sim.chart;

import android.content.Context;
import android.content.Intent;

public interface ChartItem {

	String NAME = "name";
	String DESCRIPTION = "desc";
	Intent createIntent(Context context);
	String getName();
	String getDescription();

}
