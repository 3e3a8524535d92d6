/*
 * Each start sends at most one notice query: the querying flag makes repeat starts return at once
 * until the callback's b clears it and stops the service. A reply goes through parseNotices, which
 * yields an empty list for a null, unparseable or unsuccessful reply, and only a non-empty list is
 * broadcast under the extra key "NOTY_INFO".
 */
package com.mividor.paybox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.NotifacationInfo;
import com.mividor.paybox.broadcastreciever.NotifacationReciever;
import com.mividor.paybox.util.XmlResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器通知服务：启动后向服务器查询通知（tradeId "c_notice"，返回 body 中 id 为 "notice" 的
 * items，每个 item 带 title、content），有通知时广播给 NotifacationReciever 展示，查询结束后停止自身。
 */
public class ServerPushService extends Service {

	/** 查询进行中，重复启动时不再发请求 */
	private boolean querying;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (querying) {
			// START_NOT_STICKY: if the process is killed, the system does not restart the service
			// just to repeat the query.
			return START_NOT_STICKY;
		}
		querying = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_notice");
		a_2.a(this, AppConfig.pubDataUrl, new g(params), new c() {
			@Override
			public void a(String content) {
				ArrayList<NotifacationInfo> notices = parseNotices(content);
				if (!notices.isEmpty()) {
					Intent broadcast = new Intent(ServerPushService.this, NotifacationReciever.class);
					broadcast.putParcelableArrayListExtra("NOTY_INFO", notices);
					sendBroadcast(broadcast);
				}
			}

			@Override
			public void b() {
				querying = false;
				// stopSelf with no id stops the service even if more starts arrived during the
				// query; those starts were already dropped by the flag.
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * 解析返回报文中的通知；报文无法解析或处理失败时为空列表
	 */
	private static ArrayList<NotifacationInfo> parseNotices(String content) {
		ArrayList<NotifacationInfo> notices = new ArrayList<NotifacationInfo>();
		if (content == null) {
			return notices;
		}
		try {
			XmlResponse response = new XmlResponse(content);
			if (!response.isSucceed()) {
				return notices;
			}
			List<Map<String, String>> items = response.getItemsById("notice");
			// Each item becomes one NotifacationInfo from its title and content; a missing key
			// gives null for that value.
			for (Map<String, String> item : items) {
				notices.add(new NotifacationInfo(item.get("title"), item.get("content")));
			}
		} catch (Exception e) {
			// 不是有效的报文，不展示
		}
		return notices;
	}
}
