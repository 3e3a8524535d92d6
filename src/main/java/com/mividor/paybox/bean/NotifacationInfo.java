/*
 * Wraps a title and content pair that Android can pass between components through a Parcel; with
 * no setters, both values are fixed at construction.
 */
package com.mividor.paybox.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器推送的通知消息：标题和内容。通过 Intent 以 Parcelable 列表传给通知展示页面。
 */
public class NotifacationInfo implements Parcelable {

	private String title;
	private String content;

	public NotifacationInfo(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<NotifacationInfo> CREATOR = new Parcelable.Creator<NotifacationInfo>() {
		@Override
		public NotifacationInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString becomes the title
			// and the second the content.
			return new NotifacationInfo(source.readString(), source.readString());
		}

		@Override
		public NotifacationInfo[] newArray(int size) {
			return new NotifacationInfo[size];
		}
	};
}
