/*
 * A share sheet with two share targets and a cancel text. The constructor inflates the layout and
 * keeps the three views; each setter attaches a caller's listener to one of them, and no share or
 * dismiss logic lives in the dialog.
 */
package com.mividor.paybox.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class WechatShareDialog extends Dialog {

	private LinearLayout friendsLayout, circleLayout;

	private TextView cancelText;

	public WechatShareDialog(Context context) {
		super(context, R.style.style_define_dialog);
		initViews();
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		// Public and already run by the constructor; running it again swaps in a new layout and
		// leaves listeners set earlier on the old views.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.wechat_share_dialog, null);
		friendsLayout = (LinearLayout) view.findViewById(R.id.weixin_freinds_layout);
		circleLayout = (LinearLayout) view.findViewById(R.id.circle_of_friends_layout);
		cancelText = (TextView) view.findViewById(R.id.cancel_share);
		super.setContentView(view);
	}

	/**
	 * Only the friends row gets this listener; the circle row is wired separately.
	 */
	public void setFriendsClickListener(View.OnClickListener l) {
		friendsLayout.setOnClickListener(l);
	}

	public void setCircleClickListener(View.OnClickListener l) {
		circleLayout.setOnClickListener(l);
	}

	/**
	 * The cancel text does nothing, not even dismiss, until a listener is given here.
	 */
	public void setCancelClickListener(View.OnClickListener l) {
		cancelText.setOnClickListener(l);
	}
}
