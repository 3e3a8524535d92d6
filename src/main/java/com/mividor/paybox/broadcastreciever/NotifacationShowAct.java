/*
 * Activity that reads the notification list from the "info" extra and shows it in a centered
 * NotificationDialog. Pressing the dialog's acknowledge button dismisses the dialog and finishes
 * the activity. With an empty list no dialog appears, and the activity stays open on its layout.
 */
package com.mividor.paybox.broadcastreciever;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.NotifacationInfo;
import com.mividor.paybox.view.dialog.NotificationDialog;

import java.util.ArrayList;

/**消息展示
 * 
 */
public class NotifacationShowAct extends Activity {

	private ArrayList<NotifacationInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifacation_show);
		Intent intent = getIntent();
		list = new ArrayList<NotifacationInfo>();
		list.clear();
		
		list = intent.getParcelableArrayListExtra("info");
		
		if(list.size() > 0){
			NotificationDialog dialog = new NotificationDialog(this, list) {
				/* (non-Javadoc)
				 * @see com.mividor.paybox.view.dialog.NotificationDialog#onKnowClick()
				 */
				@Override
				public void onKnowClick() {
					dismiss();
					NotifacationShowAct.this.finish();
				}
			};
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
		}
		
	}
	
	

}
