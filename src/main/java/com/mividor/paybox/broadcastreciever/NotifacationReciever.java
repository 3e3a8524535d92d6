/*
 * Broadcast receiver that takes a notification list from the "NOTY_INFO" extra and forwards it to
 * NotifacationShowAct under the "info" key. It does nothing when the list is missing or empty.
 */
package com.mividor.paybox.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mividor.paybox.bean.NotifacationInfo;

import java.util.ArrayList;

/**接收通知信息并打开消息展示页面
 * 
 */
public class NotifacationReciever extends BroadcastReceiver  {
	private ArrayList<NotifacationInfo> list;
	@Override
	public void onReceive(Context context, Intent intent) {
		list = new ArrayList<NotifacationInfo>();
		list.clear();
		list = intent.getParcelableArrayListExtra("NOTY_INFO");
		if(list != null && list.size() > 0){
			Intent nofiIntent = new Intent(context, NotifacationShowAct.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("info", list);
			nofiIntent.putExtras(bundle);
			// Needed because a receiver's context is not an Activity, and starting an activity
			// from such a context requires a new task.
			nofiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(nofiIntent);
		}

	}

}
