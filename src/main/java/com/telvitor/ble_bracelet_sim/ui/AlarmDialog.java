/*
 * Shows a dialog without a title bar that holds a message and an optional stop button, which
 * closes the dialog. The constructor only stores the message and the visibility flag. onCreate
 * sets the layout and then calls initViews, so the views exist only after that. dismiss is
 * overridden so the dialog closes only while its owning activity is not finishing.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class AlarmDialog extends Dialog{

	private TextView messageView;
	private String message;
	private Activity ownerActivity;
	
	private RelativeLayout alarmLine;
	private Button stopButton;
	private boolean stopVisible = false;
	
	public AlarmDialog(Context context,String message,boolean stopVisible) {
		super(context);
		this.message=message;
		// The context is cast straight to Activity, so the constructor throws ClassCastException
		// for any other kind of Context.
		ownerActivity = (Activity) context;
		this.stopVisible = stopVisible;
	}
	
	private void initViews() {
		alarmLine = (RelativeLayout) findViewById(R.id.alarm_line);
		stopButton = (Button) findViewById(R.id.alarm_btn_stop_alarm);
		messageView = (TextView) findViewById(R.id.alarm_tv_message);
		messageView.setText(message);
		
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// When hidden, the alarm line keeps its space in the layout (INVISIBLE) while the button
		// gives up its space (GONE).
		if(!stopVisible){
			alarmLine.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.GONE);
		}else {
			alarmLine.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void dismiss() {
		if(ownerActivity!=null && !ownerActivity.isFinishing()){
			super.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bracelet_dialog_alarm);
		initViews();
	}
}
