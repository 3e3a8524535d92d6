/*
 * Runs the launch screen. Two seconds after each resume, the handler shows the bundled welcome
 * image and asks for location permission. It then opens the guide on first use, or otherwise
 * requests public data from the server when a network is available. A successful parse schedules
 * the move to `LoginAct` two seconds later, then fades in, downloads and saves the server's
 * welcome image. All delayed steps go through one handler with codes 1 and 2, and `onDestroy`
 * drops pending messages so neither step runs after the screen is gone.
 */
package com.mividor.paybox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c.a.a.c;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.xml.PubDataParser;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.util2.PermissionUtils;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.ServiceApi;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本应用启动加载和显示的界面
 */
public class LoadingAct extends BaseActivity {
	private static String TAG = "LoadingAct";
	/**
	 * Disk caching on, with RGB_565 decoding, which uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions imageOptions;  // 加载 应用 下载的图片
	private String logTag = "LoadingAct";
	private LinearLayout loadingLayout;
	private ImageView localIcon = null;
	private ImageView serverIcon = null;
	private Animation fadeOut, fadeIn;
	private int retryCount = 0;
	Thread loadingThread = null;
	private boolean finished = false;
	/**
	 * Built on the main thread with the activity, so `handleMessage` runs there; code 1 starts the
	 * startup checks, code 2 opens `LoginAct`.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadLocalWelcome();	

				// Continues only when `requestLocationPermission` returns true; the listener it
				// receives calls `ActivityCollector.finishAll`.
				if(PermissionUtils.requestLocationPermission(LoadingAct.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCollector.finishAll();
						System.gc();
					}
				})) {
					// First launch goes to `GuideActivity`; `GuideFragment` clears this flag from
					// its go button.
					if (PrefsHelper.getInstance().isFirstUse(LoadingAct.this)) {
						Intent intent = new Intent(LoadingAct.this, GuideActivity.class);
						startActivity(intent);
						finish();
					} else {
						requestDataIfOnline();
					}
				}

				break;
 
			case 2:
				handler.removeCallbacks(loadingThread);
				gotoLogin();
				break;

			default:
				break;
			}
		}
	};

	private void initViews() {
		localIcon = (ImageView) findViewById(R.id.wellcom_local);
		serverIcon = (ImageView) findViewById(R.id.wellcom_from_server);

		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	// 加载服务端返回的欢迎图片，并保存至本地
	private void loadWelcomeImage(String url) {
		ImageLoader.getInstance().displayImage(url, serverIcon,
				imageOptions);
		// Fades `serverIcon` from 3% to full opacity over 1.5 s; `setFillAfter` keeps it opaque
		// after the animation ends.
		AlphaAnimation alphaAnimaion = new AlphaAnimation(0.03f, 1.0f);
		alphaAnimaion.setDuration(1500);
		alphaAnimaion.setFillAfter(true);
		serverIcon.startAnimation(alphaAnimaion);

		InputStream is = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		try {
			URL imgUrl = new URL(url);
			conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			int length = conn.getContentLength();
			is = conn.getInputStream();

			// `getContentLength` gives -1 when the length is unknown, so the buffer matches the
			// body only for positive lengths, e.g. 20480 bytes, and otherwise uses the default
			// size.
			bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
			Bitmap bitmap = BitmapFactory.decodeStream(bis);

			// The copy is written only with external storage mounted, as a PNG named by the
			// current milliseconds under the `channelName` folder's img directory, and its
			// absolute path is saved as `lastWelcomeIconUrl`.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sd = Environment.getExternalStorageDirectory();
				String dir = sd + File.separator + AppConfig.channelName;
				File imgDir = new File(dir, "img");
				if (!imgDir.exists()) {
					imgDir.mkdir();
				}
				String imgName = System.currentTimeMillis() + ".PNG";
				File ft = new File(imgDir, imgName);
				fos = new FileOutputStream(ft);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				PrefsHelper.getInstance().putString("paybox_file_name", this,
						"lastWelcomeIconUrl", ft.getAbsolutePath());

				is.close();
				bis.close();
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path; `closeQuietly` skips nulls and only prints close errors, so
			// the connection is still disconnected.
			closeQuietly(fos);
			closeQuietly(bis);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Without a network it only shows the Wi-Fi settings dialog; a later resume schedules the
	 * check again.
	 */
	private void requestDataIfOnline() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			DialogManager.getInstance().showWifiSettingsDialog(this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
		} else {
			requestServerData();
		}
	}

	// 显示默认的欢迎图片
	private void loadLocalWelcome() {
		String lastWelcomeIconUrl = PrefsHelper.getInstance().getString2(
				"paybox_file_name", this, "lastWelcomeIconUrl");
		ImageLoader.getInstance().displayImage(
				"drawable://" + R.drawable.welcome,
				serverIcon, imageOptions);
	}


	// 下载该应用程序 欢迎页面的图片
	private void requestServerData() {
		//请求服务器返回公共参数
		ServiceApi.queryPublicData(this, new c() {
			@Override
			public void a() {

			}

			// For a non-null response, parses the public data, schedules code 2 two seconds later,
			// then loads the welcome image from the session's department value when non-null. A
			// parse error shows the dialog instead, and no navigation is scheduled.
			@Override
			public void a(String s) {
				if (s != null) {
					try {
						FileLogger.logWithTag(logTag, "\u89e3\u6790\u7684\u6570\u636e" + s);
						AppSession appSession = PubDataParser.getInstance().parsePubData(s);
						String welcomeIconUrl = appSession.getDepartment();
						handler.sendEmptyMessageDelayed(2, 2000);

						appSession.getRealName();

						if (welcomeIconUrl != null)
							loadWelcomeImage(welcomeIconUrl);

					} catch (Exception e) {
						e.printStackTrace();

						DialogManager.getInstance().showWifiSettingsDialog(LoadingAct.this, "\u8bf7\u6c42\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u662f\u5426\u6b63\u5e38");
					}
				}
			}

			@Override
			public void a(Throwable e, String info) {
				FileLogger.logWithTag(logTag, "onFailure");
				DialogManager.getInstance().showWifiSettingsDialog(LoadingAct.this, "\u8bf7\u6c42\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u662f\u5426\u6b63\u5e38");
			}

			@Override
			public void b() {
				FileLogger.logWithTag(logTag, "onFinish");
				com.c.a.a.a.a_2.a(LoadingAct.this, true);
			}
		});
	}

	private void gotoLogin() {
		Intent intent = new Intent(LoadingAct.this, LoginAct.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_pubdata_act);

		// Picks the server environment from the cached `test_pwd` preference before the first
		// request, which only starts after `onResume`.
		String cacheServer = PrefsHelper.getInstance().getString2("paybox_file_name", this, "test_pwd");
		AppConfig.switchEnvironment(cacheServer);

		SessionHolder.getInstance().getSession().clear();

		ActivityCollector.addActivity(this);

		initViews();

		setFullScreen(true);

		// Takes the third dot-separated part of the package name, e.g. a.b.c.d gives c, used by
		// `loadWelcomeImage` as the folder name; fewer than three parts would throw.
		AppConfig.channelName = getPackageName().split("\\.")[2];
	}
		
	@Override
	protected void onDestroy() {
		// Removes pending codes 1 and 2 so a closed screen neither starts the guide, requests data
		// nor opens `LoginAct`.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		String welcomeUrl = PrefsHelper.getInstance().getString2("paybox_file_name", LoadingAct.this, "lastWelcomeIconUrl");	

		if(welcomeUrl!=null && !Validator.isEmpty(welcomeUrl)){
		}
		// Removing the pending message first keeps a single startup check queued, however often
		// the screen resumes.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 2000);

	}

}
