/*
 * All four request overloads narrow to one: those without showDialog default it to true, and those
 * without a callback wrap the tag in an EventCallback. The chosen callback gets the caller's
 * context stored in it before the request is handed to a_2.a, and its a methods classify the reply
 * by parsing it as an XmlResponse. EventCallback turns the resulting onSuccess, onError and
 * onFailure into EventBus posts carrying the tag.
 */
package com.mividor.paybox.common;

import android.content.Context;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util.XmlResponse;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 业务请求发送类。以 POST 把参数发往 url（经由应用共用的 HTTP 客户端），按返回报文头的 succeed
 * 判断成功与否：
 * <ul>
 * <li>带 NoOpCallback 的请求：结果交给回调；</li>
 * <li>不带回调的请求：成功时发出 {@link EventMessages.SuccessEvent}，失败时提示错误信息并发出
 * {@link EventMessages.FailureEvent}，两者的 tag 都是调用方给的 tag。</li>
 * </ul>
 * showDialog 为 true 时请求期间显示主等待框；请求结束时总会关闭主等待框。
 */
public class HostHelper {

	/**
	 * 回调，onError 默认提示错误信息，其余方法默认什么都不做，按需覆盖。
	 * 返回报文 succeed 为 true 时依次调用 onSuccess、onResult；否则调用 onError；不是报文的页面只交给 onResult。
	 * 网络失败或报文无法解析时调用 onFailure。回调在发请求的线程（主线程）执行。
	 */
	public static class NoOpCallback extends c {

		/**
		 * Set by request just before sending and passed to onError; a callback never sent through
		 * request keeps it null, and then the default toast is skipped because ToastUtils ignores
		 * a null context.
		 */
		private Context context;

		/** 请求成功返回，content 为报文原文 */
		@Override
		public void a(String content) {
			XmlResponse response;
			// A reply that cannot be parsed goes to onFailure with the raw content, so onSuccess
			// and onError only ever see parseable replies.
			try {
				response = new XmlResponse(content);
			} catch (Exception e) {
				onFailure(e, content);
				return;
			}
			if (response.getHeaderText("succeed").isEmpty()) {
				// 不是报文（如协议页面）：原样交给 onResult
				onResult(content);
			} else if (response.isSucceed()) {
				onSuccess(content);
				onResult(content);
			} else {
				onError(context, response.getErrCode(), response.getErrMsg());
			}
		}

		/** 网络请求失败 */
		@Override
		public void a(Throwable error, String content) {
			onFailure(error, content);
		}

		/** 请求结束 */
		@Override
		public void b() {
			DialogManager.getInstance().dismissMainDialog();
		}

		/** 业务处理成功，content 为报文原文 */
		public void onSuccess(String content) {
		}

		/** 业务处理成功，在 onSuccess 之后调用 */
		public void onResult(String content) {
		}

		/** 业务处理失败，默认提示服务器返回的错误信息 */
		public void onError(Context context, String errCode, String errMsg) {
			ToastUtils.showToast(context, errMsg);
		}

		/** 网络失败或返回内容无法解析 */
		public void onFailure(Throwable error, String content) {
		}
	}

	public static void request(Context context, String url, String tag, boolean showDialog,
			NoOpCallback callback, g params) {
		// Overwritten on every call, so reusing one callback for two requests makes both use the
		// later context.
		callback.context = context;
		if (showDialog) {
			DialogManager.getInstance().showMainDialog(context);
		}
		a_2.a(context, url, params, callback);
	}

	public static void request(Context context, String url, String tag, NoOpCallback callback,
			g params) {
		request(context, url, tag, true, callback, params);
	}

	public static void request(Context context, String url, String tag, boolean showDialog,
			g params) {
		// A fresh EventCallback per request, so its tag belongs to this request alone.
		request(context, url, tag, showDialog, new EventCallback(tag), params);
	}

	public static void request(Context context, String url, String tag, g params) {
		request(context, url, tag, true, params);
	}

	/**
	 * 不带回调的请求：结果以 EventBus 事件发出
	 */
	private static class EventCallback extends NoOpCallback {

		private final String tag;

		EventCallback(String tag) {
			this.tag = tag;
		}

		@Override
		public void onSuccess(String content) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("response", content);
			EventMessages.SuccessEvent event = new EventMessages.SuccessEvent(params);
			event.tag = tag;
			EventBus.getDefault().post(event);
		}

		@Override
		public void onError(Context context, String errCode, String errMsg) {
			// super.onError shows the toast first; the FailureEvent then carries errCode and
			// errMsg with a null response.
			super.onError(context, errCode, errMsg);
			postFailure(errCode, errMsg, null);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			a(super.context, error, content);
			postFailure(null, null, content);
		}

		/**
		 * Any argument may be null; HashMap stores null values, so subscribers find all three keys
		 * present, some mapped to null, rather than missing.
		 */
		private void postFailure(String errCode, String errMsg, String content) {
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("errCode", errCode);
			params.put("errMsg", errMsg);
			params.put("response", content);
			EventMessages.FailureEvent event = new EventMessages.FailureEvent(params);
			event.tag = tag;
			EventBus.getDefault().post(event);
		}
	}
}
