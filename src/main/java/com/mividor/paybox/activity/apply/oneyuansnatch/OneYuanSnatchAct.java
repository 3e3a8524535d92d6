/*
 * Shows a web page in a WebView under a title bar with a back button. Creation inflates the
 * layout, wires the back button to onClick, then calls initWebView. initWebView writes session
 * cookies through syncCookies before the first loadUrl, so that first request already carries
 * them. The nested WebViewClient loads each link it is handed in the same WebView, and onKeyDown
 * steps back through that page history before leaving. The shared cookieManager field, set during
 * syncCookies, is used again in onDestroy to clear all cookies.
 */
package com.mividor.paybox.activity.apply.oneyuansnatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.cache.SessionAccessor;

/**
 * 1元夺宝
 */
public class OneYuanSnatchAct extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	
	/**
	 * Assigned in syncCookies and reused in onDestroy to clear every cookie when the screen is
	 * destroyed.
	 */
	private CookieManager cookieManager;
	/**
	 * Address the WebView loads first, and also the URL every cookie in syncCookies is attached
	 * to.
	 */
	private String url = "https://snatch.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_one_yuan_snatch);
		setTitle(this, R.string.one_yuan_snatch);
		setBackBtnOnClick(this, this);
		
		initWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.snatch_webview);
		
		//进行cookie同步
		syncCookies(this, url);
		
		// Called after syncCookies so the initial request sends the cookies written there.
		webView.loadUrl(url);
		
		WebSettings settings = webView.getSettings();
		
		//支持JavaScript
		settings.setJavaScriptEnabled(true);
		//设置允许js弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		//支持缩放
		settings.setSupportZoom(true);
	    settings.setBuiltInZoomControls(true);
	    
	    //缩放至屏幕大小
	    settings.setUseWideViewPort(true);
	    
	    //缓存模式
	    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	    
	    //自适应屏幕大小
	    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    settings.setLoadWithOverviewMode(true);
	    
	    //启用缓存和DOM存储
	    settings.setAppCacheEnabled(true);
	    settings.setDomStorageEnabled(true);
	    
		// Set after loadUrl; from here on, links the page follows are handled by
		// OneYuanWebViewClient.
		webView.setWebViewClient(new OneYuanWebViewClient());
		webView.setWebChromeClient(new OneYuanChromeClient());
	}
	
	//同步cookie到webview
	private void syncCookies(Context context, String url) {
		// Any exception from the cookie calls is caught and dropped, so the page still loads,
		// possibly without some of these cookies.
		try {
			CookieSyncManager.createInstance(context);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session and persistent cookies are both wiped first, so cookies left from an earlier
			// visit are not sent along with the new ones.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
			}
			// The three format calls build one cookie string of the form
			// JSESSIONID=value;domain=value;path=value, where domain and path act as cookie
			// attributes.
			String newCookie = String.format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING");
			newCookie += String.format(";domain=%s", "INPUT YOUR DOMAIN STRING");
			newCookie += String.format(";path=%s", "INPUT YOUR PATH STRING");
			cookieManager.setCookie(url, newCookie);
			
			//传递必要信息
        	String token = SessionAccessor.getLogin().getResultMsg();
        	// Each setCookie call adds one name=value pair; the channel value is looked up in
        	// AppConfig.channelCodes under the current channelName.
        	cookieManager.setCookie(url, "channel=" + (String) AppConfig.channelCodes.get(AppConfig.channelName));
        	cookieManager.setCookie(url, "PAYBOX_TOKEN=" + token);
        	
			// Flushes the cookies through the sync manager created at the top of this method.
			CookieSyncManager.getInstance().sync();
			cookieManager.getCookie(url);
		} catch (Exception e) {
		}
	}
	
	public class OneYuanWebViewClient extends WebViewClient {
	    
	       /**
	        * Returning true after loading the URL in this view keeps navigation inside this
	        * WebView instead of handing it to another app.
	        */
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url){
	           view.loadUrl(url);
	           return true;
	       }
	       
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			}
		
			@Override
			public void onPageFinished(WebView view, String url) {
		    	   super.onPageFinished(view, url);
			}
			
	}
	
	public class OneYuanChromeClient extends WebChromeClient{

	       @Override
	       public void onReceivedTitle(WebView view, String title) {
	       }
	   }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every WebView cookie, including the token cookie, so it does not outlive this
		// screen.
		cookieManager.removeAllCookie();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first steps through the WebView history; only when there is none does it finish the
	    // activity, and the event then still reaches the superclass handler.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        if(webView.canGoBack()) {
	        	webView.goBack();
	            return true;
	        }
	        finish();
	    }
		return super.onKeyDown(keyCode, event);
	}
}
