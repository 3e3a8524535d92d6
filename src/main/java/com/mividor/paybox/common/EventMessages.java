package com.mividor.paybox.common;

import java.util.Map;

/**
 * EventBus 消息定义。订阅者以 onEventMainThread(EventMessages.XxxEvent) 接收，
 * 用 tag 区分是哪个页面发出的请求。
 */
public class EventMessages {

	/**
	 * 请求成功。HostHelper 发出时 params 中 "response" 为服务器返回的报文原文。
	 */
	public static class SuccessEvent {
		public String tag;
		public Map<Object, Object> params;

		public SuccessEvent(Map<Object, Object> params) {
			this.params = params;
		}
	}

	/**
	 * 请求失败。params 中 "errCode"、"errMsg" 为服务器返回的错误码和错误信息（网络失败时为空），
	 * "response" 为返回的报文原文（可能为空）。
	 */
	public static class FailureEvent {
		public String tag;
		public Map<Object, Object> params;

		public FailureEvent(Map<Object, Object> params) {
			this.params = params;
		}
	}

	/**
	 * 关闭页面
	 */
	public static class FinishEvent {
	}

	/**
	 * 通知消息
	 */
	public static class NoticeEvent {
	}

	/**
	 * 查询条件变化，列表需要从第一页重新加载
	 */
	public static class ParamsEvent {
		public Map<Object, Object> params;

		public ParamsEvent(Map<Object, Object> params) {
			this.params = params;
		}
	}
}
