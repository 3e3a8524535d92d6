/*
 * A notice dialog that sets its layout and closes itself when the close image is tapped;
 * TrafficPayDialog shows it in place of paying during the last two days of a month.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torrenia.ddp.R;

public class TrafficAttentionDialog extends Dialog {

	public TrafficAttentionDialog(Context context) {
		super(context, R.style.style_define_dialog);
		setContentView(R.layout.traffic_dialog_attention);
		this.findViewById(R.id.close_img_traffic).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrafficAttentionDialog.this.dismiss();
			}
		});
	}

}
