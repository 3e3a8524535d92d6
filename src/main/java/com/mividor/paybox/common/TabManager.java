/*
 * addTab records a TabInfo per tag, gives the TabHost an empty content view and detaches any
 * fragment already restored under that tag. onTabChanged detaches the previous tab's fragment and
 * attaches, or on first selection creates, the new one in a single transaction, remembering it in
 * lastTab. Fragments are detached rather than removed, so each one is created once and reused on
 * later switches. The FragmentManager is the owner's child manager when owner is non-null,
 * otherwise the activity's.
 */
package com.mividor.paybox.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 选项卡管理：把 TabHost 的每个选项卡和一个 Fragment 对应起来，切换选项卡时在容器 containerId
 * 中切换 Fragment（用 owner 的子 FragmentManager），并通知 OnTabSwitchListener。
 */
public class TabManager implements TabHost.OnTabChangeListener {

	/**
	 * 选项卡切换监听
	 */
	public interface OnTabSwitchListener {
		void onTabSelected(String tabName);
	}

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		/**
		 * Null until the tab is first selected or a restored fragment with this tag is found;
		 * afterwards reused through attach.
		 */
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * 选项卡本身不显示内容，内容由容器中的 Fragment 显示
	 */
	private static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyTabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private final FragmentActivity activity;
	private final Fragment owner;
	private final TabHost tabHost;
	private final int containerId;
	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	private TabInfo lastTab;
	private OnTabSwitchListener listener;

	public TabManager(FragmentActivity activity, Fragment owner, TabHost tabHost, int containerId) {
		this.activity = activity;
		this.owner = owner;
		this.tabHost = tabHost;
		this.containerId = containerId;
		// Registered in the constructor so that selecting the first added tab already reaches
		// onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	public void setListener(OnTabSwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加选项卡。tabSpec 的 tag 同时作为 Fragment 的 tag；第一个选项卡添加后即被选中。
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(activity));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		// 页面重建时可能已有同 tag 的 Fragment，先把它分离，选中时再显示
		FragmentManager fm = fragmentManager();
		info.fragment = fm.findFragmentByTag(tag);
		// Only a fragment that is still attached is detached; one already detached is left alone
		// and reused when its tab is selected.
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.detach(info.fragment);
			// commitAllowingStateLoss lets this run even after the host's state was saved, at the
			// price of losing the change if that saved state is restored.
			ft.commitAllowingStateLoss();
		}

		tabs.put(tag, info);
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = tabs.get(tabId);
		// Reselecting the current tab, or an unknown tabId, skips the transaction but still
		// notifies the listener below.
		if (newTab != null && lastTab != newTab) {
			FragmentManager fm = fragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (lastTab != null && lastTab.fragment != null) {
				ft.detach(lastTab.fragment);
			}
			if (newTab.fragment == null) {
				// Fragment.instantiate builds it by class name with args, so the class needs a
				// public no-argument constructor.
				newTab.fragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
				ft.add(containerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
			lastTab = newTab;
			ft.commitAllowingStateLoss();
		}
		if (listener != null) {
			listener.onTabSelected(tabId);
		}
	}

	private FragmentManager fragmentManager() {
		return owner != null ? owner.getChildFragmentManager() : activity.getSupportFragmentManager();
	}
}
