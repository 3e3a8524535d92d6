/*
 * Sends a share request for a given id and turns the reply into stored text plus a handler
 * notification. share() records the caller's context and handler on the shared instance, builds
 * the request parameters and, when the network is available, hands them to postShare, whose
 * callback parses the reply with PackageParser. A successful reply stores the current package
 * title under "content" in the "access_token" preferences. A reply that is not successful, or a
 * failed request, stores a fixed fallback text instead, and all three paths then send message -104
 * to the handler if one is set.
 */
package com.mividor.paybox.share;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.mividor.paybox.bean.PackageInfo;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.widget.dialog.DialogManager;
import com.mividor.paybox.xml.PackageParser;

import java.util.HashMap;
import java.util.Map;

public class WeiboShareHelper {
	
	/**
	 * Written by share() and read later by the asynchronous callbacks, so a second share() before
	 * the first reply arrives sends that reply to the newer context and handler.
	 */
	Context context;
	Handler handler;
    static final WeiboShareHelper INSTANCE = new WeiboShareHelper();

    public static WeiboShareHelper getInstance() {
        return INSTANCE;
    }

	private void postShare(g params) {
		a_2.a (context, "services/weiboShare.do", params, new c(){
			
					@Override
					public void a(String content) {
						if(content != null){
							Log.i("TAG", content);
							PackageInfo pack = PackageParser.getInstance().parse(content);
							// A null reply or a reply the parser cannot turn into a package stores
							// nothing and sends no message.
							if(pack != null){
								// Checked before the succeed flag: error code ePos0001 only shows
								// the login-exception dialog, with no stored text and no handler
								// message.
								if(pack.getErrCode().equals("ePos0001")){
									DialogManager.getInstance().showLoginExceptionDialog(context);
									
								}else if(pack.getSucceed().equals("true")){
									// The stored title comes from the parser's current package
									// rather than from pack.
									String content2 = PackageParser.getInstance().getCurrentPackage().getTitle();
									PrefsHelper.getInstance().putString("access_token", context,
											"content", content2);
									
									if(handler != null){
										handler.sendMessage(handler.obtainMessage(-104, ""));
									}
								}else{
									PrefsHelper.getInstance().putString("access_token", context,
											"content", "示例应用,示例科技公司！");
									if (handler != null) {
										handler.sendMessage(handler.obtainMessage(-104, ""));
									}
								}
							}
						}
					}

					// A failed request is treated like an unsuccessful reply: the fallback text is
					// stored and the handler still gets -104.
					@Override
					public void a(Throwable error, String content) {
						PrefsHelper.getInstance().putString("access_token", context,
								"content", "示例应用,示例科技公司！");
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage(-104, ""));
						}
					}

					@Override
					public void b() {
						a_2.a (context ,true);
					}                   				
		});
		
	}
		
	public void share(final Context context, Handler handler, String sinaId){
		this.context = context;
		this.handler = handler;
		Map<String , String> rawParams = new HashMap<String , String> ();
		rawParams.put("tradeId" , "weiboShare");
		rawParams.put("sinaId" , sinaId);
		rawParams.put("mbsc_phoneOS" , "0");
		rawParams.put("mbsc_clientVersion" , "1.2.1");
		rawParams.put("mbsc_channel" , "mpos");
		final g params = new g(rawParams);
		
		boolean isNetworkOk = NetworkUtil.isNetworkAvailable(context);
		// Without a network no request is made, nothing is stored and the handler gets no message.
		if(isNetworkOk){
			postShare(params);
		}else{
			Toast.makeText(context, "联网失败，请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}
		
	}
	

}
