/*
 * Shows a list of NotifacationInfo entries as read-only rows under a title and leaves the confirm
 * button's behaviour to subclasses. The constructor inflates the layout, takes the title from the
 * first entry, attaches an inner adapter that draws each entry's content, and routes the confirm
 * tap to onKnowClick.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.bean.NotifacationInfo;

import java.util.List;

public abstract class NotificationDialog extends Dialog {
	private List<NotifacationInfo> notifications;
	private ListView listView;
	private TextView knowButton, titleText;
	private NotificationAdapter adapter;

	public NotificationDialog(Context context, List<NotifacationInfo> list) {
		super(context, R.style.style_define_dialog);
		this.notifications = list;
		setContentView(R.layout.notifacation_dialog);
		listView = (ListView) this.findViewById(R.id.notifacation_listview);
		knowButton = (TextView) this.findViewById(R.id.know_text_noty);
		titleText = (TextView) this.findViewById(R.id.noty_title_dialog);
		adapter = new NotificationAdapter();
		// The list must hold at least one entry, since an empty list throws here; only the first
		// entry's title is shown.
		titleText.setText(list.get(0).getTitle());
		listView.setAdapter(adapter);
		knowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself here; the subclass decides whether and when
				// it closes.
				NotificationDialog.this.onKnowClick();
			}
		});
	}

	public abstract void onKnowClick();

	class NotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when no old view is passed in, and its
			// TextView is cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.notifacation_item_layout, null);
				holder.contentText = (TextView) convertView.findViewById(R.id.content_text_noty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentText.setText(notifications.get(position).getContent());
			return convertView;
		}

		/**
		 * Every row is disabled, so rows ignore taps and show no selection highlight.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		class ViewHolder {
			TextView contentText;
		}

	}

}
