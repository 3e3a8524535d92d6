/*
 * Shows a short toast from a string resource, with optional leading text, and posts it to the UI
 * thread so callers on any thread can use it. A Context that is not an Activity shows nothing.
 */
package com.telvitor.api.test;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil 
{
	public static void showToast(final Context context, final int messageId)
	{
		if (context instanceof Activity)
		{
			((Activity) context).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public static void showToast(final Context context, final int messageId, final String text)
	{
		if (context instanceof Activity)
		{
			((Activity) context).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The text comes first and the resource string follows with no separator, so
					// "A1" plus "ready" gives "A1ready".
					Toast.makeText(context, text + context.getString(messageId), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
