/*
 * Home-tab fragment that keeps a bound bracelet connected over BLE, talks to it with queued hex
 * commands, and runs a multi-step card activation that relays command/response exchanges between
 * the bracelet and remote request endpoints. initView binds BleService, registers mPhoneReceiver
 * and starts a connect timer; scanCallback connects when it sees the bound MAC, and mBleCallback
 * then sends an authentication command and, once it succeeds, a data sync. Notifications reach
 * handleCharacteristic, which advances the static queue mSendMsgList, and also reach
 * mPhoneReceiver, which reassembles fragmented UUID_2005 replies and hands them to sendMsgHandler.
 * sendMsgHandler steps the activation through activeStep 1 to 5 using the shared static lists
 * cmds, temp and mRAPDUList. onAttach must set appContext before initView runs, because almost
 * every path reads it.
 */
package com.mividor.paybox.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a.a.b;
import com.c.a.a.a.d;
import com.e.a.f;
import com.h.b.c_2;
import com.torrenia.ddp.R;
import com.telvitor.ble.BleCallback;
import com.telvitor.ble.BleService;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.ui.AlarmDialog;
import com.telvitor.ble_bracelet_sim.ui.ScanActivity;
import com.telvitor.ble_bracelet_sim.ui.SleepActivity;
import com.telvitor.ble_bracelet_sim.ui.SportActivity;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.ForegroundChecker;
import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.NotificationHelper;
import com.telvitor.ble_bracelet_sim.util.ScanRecordUtil;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.apply.shenzhentong.ShenZhenTongAct;
import com.mividor.paybox.activity.apply.shenzhentong.ShenZhenTongRechargeUnfnshAct;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages.SuccessEvent;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.DateUtils;
import com.mividor.paybox.util2.ErrorCodes;
import com.mividor.paybox.util2.ServiceApi;
import com.mividor.paybox.view.home.CarouselAdapter;
import com.mividor.paybox.view.home.CarouselItem;
import com.mividor.paybox.view.home.CarouselViewPager;
import com.mividor.paybox.widget.GuideGridView;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentApply extends BaseFragment {
	private static final int DEFAULT_REQUEST_CODE = 1;
	private static AlarmDialog alertDialog;
	// 蓝牙存储器
	private static SettingsStore settingsStorage;
	/**
	 * Set to "activate_sim" by startActivation; MSG_RECEIVED_DATA drives the activation steps only
	 * while it holds that value.
	 */
	private static String currentAction;
	public static final String TAG = "FragmentApply";
	/**
	 * Adapter and manager are set in initView; isBraceletConnected, activateSim and onClick
	 * dereference them, so they must run after initView.
	 */
	public static BluetoothAdapter bluetoothAdapter;
	public static BluetoothManager bluetoothManager;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; the send and retry paths
	 * check it before writing.
	 */
	public static BleService bleService;
	/**
	 * Read from the session key "login" in initView; its bank code supplies myBraceletMac and its
	 * order number supplies braceltSn.
	 */
	public static PaymentDetail loginEntity;
	/**
	 * Target of every write and connection check; when empty, the click handlers show the unbound
	 * toast and the connect timer stops itself.
	 */
	public static String myBraceletMac;
	// 手环的编号
	public static String braceltSn;
	private static Context appContext;
	// 是否已经处于低电量状态
	public static boolean hasBattLow = false;
	// 手机的mac地址
	public static String phoneMacAdr = "";
	public static boolean isSyncingData = false;
	/**
	 * BleManager singleton assigned in initView before the service is bound, so onServiceConnected
	 * can hand it the service.
	 */
	private static BleManager bluttoothUtil = null;
	/**
	 * Holds one of the STATE_ codes and starts at STATE_ENABLECARD; it is updated only through
	 * sStateHander.
	 */
	public static int CURRENT_STATE = 1001;
	/**
	 * -1 means unknown; it is reset on disconnect and in onDestroy and set from a status packet
	 * starting with 54.
	 */
	public static int batteryLevel = -1;
	/**
	 * initView resets this list to the host context alone; the dialog helpers use its last
	 * element, so it must be non-empty whenever they run.
	 */
	public static List<Context> ACTIVITY_STAK = new ArrayList<Context>();
	/**
	 * FIFO of hex commands for UUID_2001; the head is the command in flight and is removed only
	 * when MSG_SEND_NEXT confirms it; enqueue paths skip duplicates.
	 */
	public static List<String> mSendMsgList = new ArrayList<String>();
	/**
	 * True while a queue head has been written and not yet confirmed; the enqueue paths call
	 * sendNextMessage only when it is false.
	 */
	private static boolean mIsSendingArrayMsg = false;
	/**
	 * Set after syncDeviceData has run and cleared on disconnect; it gates the display-mode writes
	 * in sStateHander.
	 */
	private static boolean isDeviceInitialized = false;
	/**
	 * Number of resends of the current queue head; reset whenever the queue advances.
	 */
	private static int mSendCount = 0;
	/**
	 * Payloads of 0xF4 fragments collected until the fragment whose index equals the total
	 * arrives.
	 */
	private static List<byte[]> receivedFramentList = new ArrayList<byte[]>();
	/**
	 * Index in cmds of the command most recently written; each reply moves it forward by one until
	 * it reaches the last index.
	 */
	private static int firstPosition = -1;
	/**
	 * Activation stage, 1 to 5; it is read only after the whole current cmds batch has been
	 * answered.
	 */
	private static int activeStep = 0;
	/**
	 * Current batch of command bytes written one per reply to UUID_2005.
	 */
	private static List<byte[]> cmds = new ArrayList<byte[]>();
	/**
	 * Replies collected in arrival order; some steps keep earlier replies so later steps read them
	 * by fixed index.
	 */
	private static List<String> mRAPDUList = new ArrayList<String>();
	/**
	 * Holds the second head/body pair prepared in step 3 until step 4 copies it into cmds.
	 */
	private static List<byte[]> temp = new ArrayList<byte[]>();
	/**
	 * "1" means activated and "0" means not yet; onResume loads it from the login remark, and each
	 * success branch sets it to "1".
	 */
	private static String mActvtSim = "";

	/**
	 * Delay in milliseconds (300) before mSendRunnable fires after a partial or data packet.
	 */
	private static final int MSG_TIMEOUT = 300;
	private static final int MSG_SEND_NEXT = 3001;
	private static final int MSG_RECEIVED_DATA = 3002;
	private static final int STATE_ENABLECARD = 1001;
	private static final int STATE_TRAFFICCARD = 1002;
	private static final int STATE_BANKCARD = 1003;

	/**
	 * Posted after each partial or data packet. Runs that find mSendCount at 0, 1 or 2 resend the
	 * queue head, giving three resends; the next run finds 3 and drops the queue. Without a
	 * service it drops the queue and leaves mIsSendingArrayMsg unchanged.
	 */
	private static Runnable mSendRunnable = new Runnable() {
		@Override
		public void run() {
			if (bleService != null) {
				if (mSendCount < 3) {
					mSendCount++;
					sendNextMessage();
				} else {
					mSendCount = 0;
					mSendMsgList.clear();
					mIsSendingArrayMsg = false;
				}
			} else {
				mSendCount = 0;
				mSendMsgList.clear();
			}
		}
	};

	/**
	 * Records a requested display state in CURRENT_STATE and forwards it to the bracelet only once
	 * it is initialized, so a state chosen earlier stays stored until then. The fragment also
	 * posts its delayed connect and sync runnables here.
	 */
	public static Handler sStateHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case STATE_ENABLECARD: {
					CURRENT_STATE = STATE_ENABLECARD;
					if (isDeviceInitialized) {
						BraceletProtocol.setDisplayMode(CURRENT_STATE);
					}
					break;
				}
				case STATE_TRAFFICCARD: {
					CURRENT_STATE = STATE_TRAFFICCARD;
					if (isDeviceInitialized) {
						BraceletProtocol.setDisplayMode(CURRENT_STATE);
					}
					break;
				}
				case STATE_BANKCARD: {
					CURRENT_STATE = STATE_BANKCARD;
					if (isDeviceInitialized) {
						BraceletProtocol.setDisplayMode(CURRENT_STATE);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * The host activity cast in initView; BLE callbacks use it to move work onto the UI thread.
	 */
	private FragmentHome homeActivity;
	private String orderNo;
	private CarouselViewPager carouselViewPager;
	private TextView dateCurrent;
	private GuideGridView guideGridView;
	private LinearLayout purchaseLayout;
	private LinearLayout sportLayout;
	private LinearLayout sleepLayout;
	private LinearLayout sztLayout;
	private LinearLayout unfinishedRechargeLayout;
	private View rootView;
	private ImageView current_bluetooth_state_iv;
	private List<CarouselItem> carouselData = new ArrayList<CarouselItem>();
	/**
	 * Cleared in onDestroy; the timer task, scanCallback and sendAuthCommand stop acting once it
	 * is false.
	 */
	private boolean isAlive = true;
	/**
	 * Timer and task are created together in startConnectTimer and nulled together in
	 * stopConnectTimer, so either one being null means scanning is idle.
	 */
	private Timer t1 = null;
	private TimerTask task1 = null;
	/**
	 * Bond value read from the bracelet's scan record. "-1" means none seen yet, twelve zeros
	 * means unbound, and a value equal to phoneMacAdr means bound to this phone; sendAuthCommand
	 * chooses its command from it.
	 */
	private String bond_state = "-1";
	// 判断是否有未完成充值的订单,默认无
	private boolean hasUnfinishedOrder = false;
	// 应用轮播画面图片
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	/**
	 * Drawables shown in order by setupCarousel.
	 */
	private int[] image_arr = new int[] { R.drawable.ddp_1, R.drawable.ddp_2, R.drawable.ddp_3 };

	/**
	 * Posted 2 s after initView and 1 s after Bluetooth turns on; it starts scanning only while
	 * the app is in the foreground.
	 */
	private Runnable mConnectcallback = new Runnable() {
		@Override
		public void run() {
			if (ForegroundChecker.isAppInForeground(appContext)) {
				startConnectTimer();
			}
		}
	};

	/**
	 * Runs the device sync first and only then marks the device initialized, so display-mode
	 * writes wait for the sync.
	 */
	private Runnable mSyncRunnable = new Runnable() {
		@Override
		public void run() {
			BraceletProtocol.syncDeviceData(appContext, settingsStorage);
			isDeviceInitialized = true;
		}
	};

	/**
	 * Service callbacks. Each one rebroadcasts its event as an intent with the MAC, and any view
	 * work goes through homeActivity.runOnUiThread.
	 */
	private final BleCallback mBleCallback = new BleCallback() {
		@Override
		public void onDeviceConnected(String mac) {
			super.onDeviceConnected(mac);
			f.c(TAG, "onConnected() - " + mac);
			f.a(TAG, new Object[] { mac + "已经走到了onConnected方法" });
			broadcastState("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED", mac);
			// Once connected, the periodic scan-and-connect task is no longer needed.
			stopConnectTimer();
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onServicesUndiscovered(String mac, int status) {
			super.onServicesUndiscovered(mac, status);
			f.a(TAG, new Object[] { "onServicesUndiscovered() - " + mac });
			broadcastState("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_UNDISCOVERED", mac);
		}

		@Override
		public void onCharacteristicChanged(final String mac, final BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(mac, characteristic);
			f.a(TAG, new Object[] { "onCharacteristicChanged" });
			// The broadcast lets mPhoneReceiver reassemble UUID_2005 fragments, while
			// handleCharacteristic below processes the same notification for the other
			// characteristics.
			broadcastData("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE", mac, characteristic);
			List<BluetoothDevice> devices = bleService.getConnectedDevices();
			f.a((Object) "下面是连接到的设备开始");
			for (int i = 0; i < devices.size(); i++) {
				f.a(TAG, new Object[] { "getAddress=" + devices.get(i).getAddress() + ", getName="
						+ devices.get(i).getName() });
			}
			f.a((Object) "下面是连接到的设备结束");
			// handleCharacteristic calls getString and shows dialogs, so it is run on the UI
			// thread.
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleCharacteristic(mac, characteristic);
				}
			});
		}

		@Override
		public void onConnectTimeout(String mac) {
			super.onConnectTimeout(mac);
			f.a(TAG, new Object[] { "onConnectTimeout() - " + mac });
			// With auto-reconnect off, a timeout resumes scanning here, but only in the
			// foreground.
			broadcastState("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECT_TIME_OUT", mac);
			if (ForegroundChecker.isAppInForeground(appContext)) {
				startConnectTimer();
			}
		}

		@Override
		public void onDeviceDisconnected(String mac) {
			super.onDeviceDisconnected(mac);
			f.a(TAG, new Object[] { "onDisconnected() - " + mac });
			broadcastState("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED", mac);
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			// Clearing the init flag holds back display-mode writes until the next sync finishes.
			isDeviceInitialized = false;
			batteryLevel = -1;
			if (ForegroundChecker.isAppInForeground(appContext)) {
				startConnectTimer();
			}
		}

		@Override
		public void onServicesDiscovered(String mac) {
			super.onServicesDiscovered(mac);
			f.a(TAG, new Object[] { "onServicesDiscovered() - " + mac });
			broadcastState("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED", mac);
			// The authentication command goes out only after services are discovered, because it
			// is written to a characteristic.
			sendAuthCommand();
		}
	};

	/**
	 * bluttoothUtil must be assigned before bindService is called, since onServiceConnected hands
	 * the service to it.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			bleService = ((BleService.LocalBinder) binder).getService(mBleCallback);
			// Allows up to 4 connections and a 5000 ms connect timeout. Auto-reconnect stays off
			// because the connect timer in this class handles reconnection after a timeout or
			// disconnect.
			bleService.setMaxConnectedNumber(4);
			bleService.initialize();
			bleService.setConnectTimeout(5000);
			bleService.setAutoReconnect(false);
			bleService.setDecode(false);
			bluttoothUtil.setBleService(bleService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}
	};

	/**
	 * Runs two flows: MSG_SEND_NEXT advances the command queue, and MSG_RECEIVED_DATA feeds
	 * reassembled UUID_2005 replies into the activation steps.
	 */
	private Handler sendMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SEND_NEXT: {
					f.a((Object) "走到了handler的3001");
					f.a((Object) ("mSendMsgList.size():" + mSendMsgList.size()));
					// The head was confirmed, so any pending resend is cancelled before the head
					// is removed and the next command is sent.
					sendMsgHandler.removeCallbacks(mSendRunnable);
					if (mSendMsgList.size() > 0) {
						mSendCount = 0;
						mSendMsgList.remove(0);
						sendNextMessage();
						break;
					}
					// When the queue is empty, the flag is cleared and the sync event is posted so
					// the loading dialog closes.
					mIsSendingArrayMsg = false;
					postSyncMessage();
					break;
				}
				case MSG_RECEIVED_DATA: {
					String response = ((String) msg.obj).replaceAll("\\s", "");
					mRAPDUList.add(response);
					// Each reply triggers the next command in the batch. Example: cmds holds 2 and
					// firstPosition is 0; the first reply writes cmds[1] and the second reply
					// finds 1 == lastIndex and falls through to the step logic.
					int lastIndex = cmds.size() - 1;
					// 当前批次还有指令未发送
					if (firstPosition < lastIndex) {
						firstPosition++;
						byte[] cmd = cmds.get(firstPosition);
						bluttoothUtil.writeDevice(myBraceletMac, cmd, BleManager.UUID_2005, false);
						break;
					}
					if (firstPosition == lastIndex && "activate_sim".equals(currentAction)) {
						// Step 1 ends after selectApdu and ackPayload are answered; the lists are
						// reset and a single derived command is written.
						if (activeStep == 1) {
							// 用最后响应的长度字节取回响应数据
							String getResponseCmd = "00C00000" + response.substring(response.length() - 2);
							cmds.clear();
							mRAPDUList.clear();
							byte[] cmd = com.mividor.paybox.codec.HexUtil.fromHex(getResponseCmd);
							cmds.add(cmd);
							activeStep = 2;
							firstPosition = 0;
							byte[] me = cmds.get(firstPosition);
							bluttoothUtil.writeDevice(myBraceletMac, me, BleManager.UUID_2005, false);
							f.a((Object) ("step:" + activeStep + "执行完毕"));
							break;
						}
						// Step 2 clears neither list, so the step 2 reply stays at mRAPDUList
						// index 0 for step 3. The map holds only tradeId and goes to d.a with the
						// activate-request URL. The b callback's first a method handles a reply
						// record; a(Exception) resets the UI.
						if (activeStep == 2) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tradeId", "c_szt_activateRequest");
							d.a(appContext, AppConfig.sztActivateRequestUrl, map, new b() {
								@Override
								public void a(StoreHolder bmo, String itemId) {
									if ("true".equals(bmo.getRecord().getHeaderText("succeed"))) {
										String retCode = bmo.getRecord().getBodyText("retCode");
										// Only retCode 30, 99 and 00 have branches. 30 sends
										// apdu02 and apdu03 as the step 3 batch, 99 ends with a
										// failure toast, and 00 marks the card activated.
										if ("30".equals(retCode)) {
											cmds.clear();
											bmo.getRecord().getBodyText("apdu01");
											String apdu02 = bmo.getRecord().getBodyText("apdu02");
											String apdu03 = bmo.getRecord().getBodyText("apdu03");
											byte[] cmd02 = com.mividor.paybox.codec.HexUtil.fromHex(apdu02);
											byte[] cmd03 = com.mividor.paybox.codec.HexUtil.fromHex(apdu03);
											cmds.add(cmd02);
											cmds.add(cmd03);
											activeStep = 3;
											firstPosition = 0;
											byte[] me = cmds.get(firstPosition);
											bluttoothUtil.writeDevice(myBraceletMac, me, BleManager.UUID_2005, false);
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_REQUEST_URL接口retCode：30"));
										} else if ("99".equals(retCode)) {
											cmds.clear();
											mRAPDUList.clear();
											sztLayout.setTag("enabled");
											DialogManager.getInstance().dismissSideDialog();
											ToastUtils.showToast(appContext, "激活请求失败");
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_REQUEST_URL接口retCode：99"));
										} else if ("00".equals(retCode)) {
											cmds.clear();
											mRAPDUList.clear();
											sztLayout.setTag("enabled");
											DialogManager.getInstance().dismissSideDialog();
											AppStatus.getInstance().refreshUserInfo(appContext);
											mActvtSim = "1";
											ToastUtils.showToast(appContext, "激活请求成功");
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_REQUEST_URL接口retCode：00"));
										}
									} else {
										cmds.clear();
										mRAPDUList.clear();
										sztLayout.setTag("enabled");
										DialogManager.getInstance().dismissSideDialog();
										String errMsg = bmo.getRecord().getHeaderText("errMsg");
										String errCode = bmo.getRecord().getHeaderText("errCode");
										// A recognised errCode shows the localized failure text;
										// any other code shows the reply's own errMsg.
										ToastUtils.showToast(appContext,
												ErrorCodes.isKnownCode(errCode)
														? getResources().getString(R.string.home_activate_failure)
														: errMsg);
									}
								}

								@Override
								public void a(Exception e) {
									cmds.clear();
									mRAPDUList.clear();
									sztLayout.setTag("enabled");
									DialogManager.getInstance().dismissSideDialog();
									ToastUtils.showToast(appContext, "激活请求失败");
								}
							});
							f.a((Object) ("step:" + activeStep + "执行完毕"));
							break;
						}
						// mRAPDUList now holds three entries: the step 2 reply, then the replies
						// to apdu02 and apdu03. Their last 108, 20 and 12 hex characters (54, 10
						// and 6 bytes) become rapdu01 to rapdu03.
						if (activeStep == 3) {
							String rapduResp1 = mRAPDUList.get(0);
							if (!CommonUtil.isBlank(rapduResp1) && rapduResp1.length() >= 108) {
								String rapdu01 = rapduResp1.substring(rapduResp1.length() - 108);
								String rapduResp2 = mRAPDUList.get(1);
								if (!CommonUtil.isBlank(rapduResp2) && rapduResp2.length() >= 20) {
									String rapdu02 = rapduResp2.substring(rapduResp2.length() - 20);
									String rapduResp3 = mRAPDUList.get(2);
									if (!CommonUtil.isBlank(rapduResp3) && rapduResp3.length() >= 12) {
										String rapdu03 = rapduResp3.substring(rapduResp3.length() - 12);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("tradeId", "c_szt_activateInitResponse");
										map.put("rapdu01", rapdu01);
										map.put("rapdu02", rapdu02);
										map.put("rapdu03", rapdu03);
										d.a(appContext, AppConfig.sztActivateInitResponseUrl, map, new b() {
											@Override
											public void a(StoreHolder bmo, String itemId) {
												if ("true".equals(bmo.getRecord().getHeaderText("succeed"))) {
													String retCode = bmo.getRecord().getBodyText("retCode");
													if ("30".equals(retCode)) {
														String apdu01 = bmo.getRecord().getBodyText("apdu01");
														String apdu02 = bmo.getRecord().getBodyText("apdu02");
														bmo.getRecord().getBodyText("cardno");
														cmds.clear();
														temp.clear();
														mRAPDUList.clear();
														// Step 3 prepares two commands, each split into a
														// 5-byte head and the rest of its bytes. Only the
														// first pair goes into cmds now; the second waits in
														// temp for step 4.
														activeStep = 4;
														firstPosition = 0;
														byte[] cmd01 = com.mividor.paybox.codec.HexUtil.fromHex(apdu01);
														byte[] cmd02 = com.mividor.paybox.codec.HexUtil.fromHex(apdu02);
														// 指令拆成前5字节头和其余数据两包发送
														byte[] cmd01Head = Arrays.copyOfRange(cmd01, 0, 5);
														byte[] cmd01Body = Arrays.copyOfRange(cmd01, 5, cmd01.length);
														cmds.add(cmd01Head);
														cmds.add(cmd01Body);
														byte[] cmd02Head = Arrays.copyOfRange(cmd02, 0, 5);
														byte[] cmd02Body = Arrays.copyOfRange(cmd02, 5, cmd02.length);
														temp.add(cmd02Head);
														temp.add(cmd02Body);
														byte[] me = cmds.get(firstPosition);
														bluttoothUtil.writeDevice(myBraceletMac, me, BleManager.UUID_2005,
																false);
														f.a((Object) ("step:" + activeStep
																+ "SZT_ACTIVATE_INIT_RESPONSE_URL接口retCode：30"));
													} else if ("99".equals(retCode)) {
														cmds.clear();
														mRAPDUList.clear();
														sztLayout.setTag("enabled");
														DialogManager.getInstance().dismissSideDialog();
														ToastUtils.showToast(appContext, "激活初始化响应失败");
														f.a((Object) ("step:" + activeStep
																+ "SZT_ACTIVATE_INIT_RESPONSE_URL接口retCode：99"));
													} else if ("00".equals(retCode)) {
														cmds.clear();
														mRAPDUList.clear();
														sztLayout.setTag("enabled");
														DialogManager.getInstance().dismissSideDialog();
														AppStatus.getInstance().refreshUserInfo(appContext);
														mActvtSim = "1";
														ToastUtils.showToast(appContext, "激活成功");
														f.a((Object) ("step:" + activeStep
																+ "SZT_ACTIVATE_INIT_RESPONSE_URL接口retCode：00"));
													}
												} else {
													cmds.clear();
													mRAPDUList.clear();
													sztLayout.setTag("enabled");
													String errMsg = bmo.getRecord().getHeaderText("errMsg");
													DialogManager.getInstance().dismissSideDialog();
													String errCode = bmo.getRecord().getHeaderText("errCode");
													ToastUtils.showToast(appContext,
															ErrorCodes.isKnownCode(errCode)
																	? getResources().getString(R.string.home_activate_failure)
																	: errMsg);
												}
											}

											@Override
											public void a(Exception e) {
												cmds.clear();
												mRAPDUList.clear();
												sztLayout.setTag("enabled");
												DialogManager.getInstance().dismissSideDialog();
												ToastUtils.showToast(appContext, "激活失败");
											}
										});
										f.a((Object) ("step:" + activeStep + "执行完毕"));
										break;
									}
									// A blank or too-short reply ends the activation by
									// re-enabling the layout. cmds and mRAPDUList are left as they
									// are; startActivation clears them before the next attempt.
									sztLayout.setTag("enabled");
									DialogManager.getInstance().dismissSideDialog();
									ToastUtils.showToast(appContext, "激活请求失败");
									break;
								}
								sztLayout.setTag("enabled");
								DialogManager.getInstance().dismissSideDialog();
								ToastUtils.showToast(appContext, "激活请求失败");
								break;
							}
							sztLayout.setTag("enabled");
							DialogManager.getInstance().dismissSideDialog();
							ToastUtils.showToast(appContext, "激活请求失败");
							break;
						}
						// Step 4 does not clear mRAPDUList, so the two replies to the first pair
						// stay at indexes 0 and 1 while the second pair's replies are added at 2
						// and 3.
						if (activeStep == 4) {
							cmds.clear();
							cmds.add(temp.get(0));
							cmds.add(temp.get(1));
							activeStep = 5;
							firstPosition = 0;
							byte[] me = cmds.get(firstPosition);
							bluttoothUtil.writeDevice(myBraceletMac, me, BleManager.UUID_2005, false);
							f.a((Object) ("step:" + activeStep + "执行完毕"));
							break;
						}
						// Of the four replies, only the last 4 hex characters of the two body
						// replies (indexes 1 and 3) are sent. braceltSn comes from the login data
						// or from a UUID_2006 serial notification.
						if (activeStep == 5) {
							String rapduResp1 = mRAPDUList.get(0);
							rapduResp1.substring(rapduResp1.length() - 2);
							String rapduResp2 = mRAPDUList.get(1);
							String rapdu01 = rapduResp2.substring(rapduResp2.length() - 4);
							String rapduResp3 = mRAPDUList.get(2);
							rapduResp3.substring(rapduResp3.length() - 2);
							String rapduResp4 = mRAPDUList.get(3);
							String rapdu02 = rapduResp4.substring(rapduResp4.length() - 4);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tradeId", "c_szt_activateResponse");
							map.put("bracelet_sn", braceltSn);
							map.put("rapdu01", rapdu01);
							map.put("rapdu02", rapdu02);
							d.a(appContext, AppConfig.sztActivateResponseUrl, map, new b() {
								@Override
								public void a(StoreHolder bmo, String itemId) {
									String succeed = bmo.getRecord().getHeaderText("succeed");
									// This callback re-enables the layout and dismisses the dialog
									// before it checks the result, so every reply ends the
									// activation state.
									sztLayout.setTag("enabled");
									DialogManager.getInstance().dismissSideDialog();
									if ("true".equals(succeed)) {
										String retCode = bmo.getRecord().getBodyText("retCode");
										if ("30".equals(retCode)) {
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_RESPONSE_URL接口retCode：30"));
										} else if ("99".equals(retCode)) {
											cmds.clear();
											mRAPDUList.clear();
											temp.clear();
											ToastUtils.showToast(appContext, "激活失败");
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_RESPONSE_URL接口retCode：99"));
										} else if ("00".equals(retCode)) {
											cmds.clear();
											mRAPDUList.clear();
											temp.clear();
											AppStatus.getInstance().refreshUserInfo(appContext);
											mActvtSim = "1";
											ToastUtils.showToast(appContext, "激活成功");
											f.a((Object) ("step:" + activeStep
													+ "SZT_ACTIVATE_RESPONSE_URL接口retCode：00"));
										}
									} else {
										cmds.clear();
										mRAPDUList.clear();
										temp.clear();
										String errMsg = bmo.getRecord().getHeaderText("errMsg");
										String errCode = bmo.getRecord().getHeaderText("errCode");
										ToastUtils.showToast(appContext,
												ErrorCodes.isKnownCode(errCode)
														? getResources().getString(R.string.home_activate_failure)
														: errMsg);
									}
								}

								@Override
								public void a(Exception e) {
									cmds.clear();
									mRAPDUList.clear();
									temp.clear();
									sztLayout.setTag("enabled");
									DialogManager.getInstance().dismissSideDialog();
									ToastUtils.showToast(appContext, "激活失败");
								}
							});
							f.a((Object) ("step:" + activeStep + "执行完毕"));
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Handles the fragment's own rebroadcast BLE events and the system Bluetooth and time
	 * broadcasts registered through createIntentFilter.
	 */
	private BroadcastReceiver mPhoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND")) {
				if (bluttoothUtil != null) {
					bluttoothUtil.disconnectAll();
				}
				stopConnectTimer();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// A missing extra is treated as STATE_OFF, which only logs.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
					case BluetoothAdapter.STATE_OFF: {
						Log.w(TAG, "Bluetooth off.");
						break;
					}
					case BluetoothAdapter.STATE_ON: {
						Log.w(TAG, "Bluetooth STATE_ON.");
						// The 1 s delay runs mConnectcallback, which still checks that the app is
						// in the foreground.
						sStateHander.postDelayed(mConnectcallback, 1000L);
						break;
					}
					case BluetoothAdapter.STATE_TURNING_OFF: {
						Log.w(TAG, "Bluetooth turning off.");
						stopConnectTimer();
						break;
					}
					default:
						break;
				}
			} else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
				Log.i(TAG, "Time changed");
				// The time update is written directly rather than through mSendMsgList, so it
				// neither waits for nor advances the queue.
				if (bleService != null) {
					bluttoothUtil.sendHexString(myBraceletMac, "A10101" + BraceletProtocol.buildDatetimeHex(),
							BleManager.UUID_2001);
				}
			} else if (!"android.intent.action.APP_GOTO_BACKGROUND".equals(intent.getAction())
					&& !"android.intent.action.APP_GOTO_FOREGROUND".equals(intent.getAction())
					&& intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE")) {
				byte[] data = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
				String hex = HexUtil.toHexString(data);
				String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");
				String trimmed = hex.trim();
				f.a((Object) (uuid + "-" + trimmed));
				f.a((Object) trimmed);
				if (BleManager.UUID_2005.toString().equals(uuid)) {
					f.a((Object) ("0x" + uuid.substring(4, 8) + " RX: " + com.mividor.paybox.codec.HexUtil.toHex(data)));
					// 0xF4分包：[1]为当前包序号，[2]为总包数，[3]为本包数据长度
					if (data != null && data.length >= 4 && data[0] == -12 && data[3] >= 0
							&& data[3] <= data.length - 4) {
						byte[] frame = new byte[data[3]];
						System.arraycopy(data, 4, frame, 0, data[3]);
						receivedFramentList.add(frame);
						// Fragments are joined in the order they arrived into one hex string, then
						// the list is cleared for the next reply.
						if (data[1] == data[2]) {
							StringBuilder builder = new StringBuilder();
							for (Iterator<byte[]> iterator = receivedFramentList.iterator(); iterator.hasNext();) {
								byte[] part = iterator.next();
								builder.append(com.mividor.paybox.codec.HexUtil.toHex(part));
							}
							Message message = new Message();
							message.obj = builder.toString();
							message.what = MSG_RECEIVED_DATA;
							sendMsgHandler.sendMessage(message);
							receivedFramentList.clear();
						}
						// 回复包头作为确认
						byte[] ack = new byte[3];
						System.arraycopy(data, 0, ack, 0, 3);
						bluttoothUtil.sendBytes(myBraceletMac, ack, BleManager.UUID_2006);
					}
				}
				if (BleManager.UUID_2006.toString().equals(uuid)) {
					trimmed.replaceAll("\\s", "").toUpperCase(Locale.CHINA);
				}
			}
		}
	};

	/**
	 * Acts only on the bound MAC with a scan record of at least 34 hex characters, and reads the
	 * bond value and firmware version from that record.
	 */
	private BleManager.ScanCallback scanCallback = new BleManager.ScanCallback() {
		@Override
		public void onScanStarted() {
		}

		@Override
		public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String record = HexUtil.toHexString(scanRecord);
			f.a((Object) ("扫描后连接前的名字：" + device.getName() + "和地址：" + device.getAddress()));
			if (!CommonUtil.isEmpty(myBraceletMac) && device.getAddress().equals(myBraceletMac) && record != null
					&& record.length() >= 34) {
				String bondState = ScanRecordUtil.extractMacAddress(scanRecord);
				float version = ScanRecordUtil.parseDecimalValue(scanRecord);
				bond_state = bondState;
				settingsStorage.setBraceletVersion(version);
				// Scanning and the timer are stopped before connecting; the bond value is saved
				// only when connectDevice returns true.
				if (bluttoothUtil != null && isAlive) {
					bluttoothUtil.scanLeDevices(false);
					stopConnectTimer();
					boolean connResult = bluttoothUtil.connectDevice(myBraceletMac, false);
					Log.i(TAG, "connResult:" + connResult);
					if (connResult) {
						settingsStorage.saveBondState(bondState);
					}
				}
			}
		}

		@Override
		public void onScanStopped() {
		}
	};

	/**
	 * Closes the loading dialog on the top context and posts a SuccessEvent tagged with TAG and
	 * the key "syncMessage" through EventBus.
	 */
	private static void postSyncMessage() {
		MessageManager.getInstance().dismissLoadingDialog(ACTIVITY_STAK.get(ACTIVITY_STAK.size() - 1));
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("syncMessage", "syncMessage");
		SuccessEvent event = new SuccessEvent(map);
		if (FragmentApply.TAG != null) {
			event.tag = FragmentApply.TAG;
		}
		EventBus.getDefault().post(event);
	}

	/**
	 * Marks the layout "disabled" so clicks show the activating toast, drops any partial
	 * fragments, loads the two step 1 commands and writes the first. MSG_RECEIVED_DATA drives
	 * everything after that.
	 */
	private void startActivation() {
		DialogManager.getInstance().showSideDialog(appContext);
		sztLayout.setTag("disabled");
		Toast.makeText(appContext, "正在激活中", Toast.LENGTH_SHORT).show();
		receivedFramentList.clear();
		currentAction = "activate_sim";
		cmds.clear();
		temp.clear();
		mRAPDUList.clear();
		cmds.add(CommandCodes.selectApdu);
		cmds.add(CommandCodes.ackPayload);
		activeStep = 1;
		firstPosition = 0;
		byte[] me = cmds.get(firstPosition);
		bluttoothUtil.writeDevice(myBraceletMac, me, BleManager.UUID_2005, false);
	}

	/**
	 * Does nothing if the timer already exists. Otherwise the task first runs after 1 s and then
	 * every 10 s on the Timer thread, and it stops itself once there is no MAC, the fragment is
	 * gone or the bracelet is connected.
	 */
	private void startConnectTimer() {
		Log.i(TAG, "startConnectTimer");
		if (task1 == null) {
			task1 = new TimerTask() {
				@Override
				public void run() {
					f.a((Object) ("mBluetoothUtil的连接状态:" + bluttoothUtil.isDeviceConnected(myBraceletMac)));
					if (CommonUtil.isEmpty(myBraceletMac) || !isAlive || bluttoothUtil.isDeviceConnected(myBraceletMac)) {
						stopConnectTimer();
						return;
					}
					bluttoothUtil.setScanListener(scanCallback);
					bluttoothUtil.scanLeDevices(true);
				}
			};
		}

		if (t1 == null) {
			t1 = new Timer();
			t1.schedule(task1, 1000, 10 * 1000);
		}
	}

	/**
	 * Both are nulled after cancelling, because a cancelled TimerTask cannot be scheduled again;
	 * the next start builds new ones.
	 */
	private void stopConnectTimer() {
		Log.i(TAG, "stopConnectTimer");
		if (t1 != null) {
			t1.cancel();
			t1 = null;
		}

		if (task1 != null) {
			task1.cancel();
			task1 = null;
		}
	}

	/**
	 * Two of the actions are broadcasts sent by broadcastState and broadcastData; the others come
	 * from the system or other screens.
	 */
	private IntentFilter createIntentFilter() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_MAC_BOUNDED");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND");
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");

		intentFilter.addAction("android.intent.action.APP_GOTO_FOREGROUND");
		intentFilter.addAction("android.intent.action.APP_GOTO_BACKGROUND");

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		return intentFilter;
	}

	/**
	 * Removes the colons, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", the form compared with
	 * bond_state and appended to commands. It returns "" when there is no adapter.
	 */
	private String getPhoneMac() {
		String mac = "";
		if (null != bluetoothAdapter) {
			String address = bluetoothAdapter.getAddress();
			f.a("FragmentApply,PHONE_MAC", new Object[] { address });
			String[] strMacList = address.split(":");
			for (int i = 0; i < strMacList.length; i++) {
				mac += strMacList[i];
			}
			f.a((Object) ("FragmentApply,PHONE_MAC" + phoneMacAdr));
		}
		return mac;
	}

	/**
	 * A message already queued is not added twice. While another command is in flight, the new one
	 * only waits its turn.
	 */
	public static void enqueueMessage(String msg) {
		if (!mSendMsgList.contains(msg)) {
			mSendMsgList.add(msg);
		}
		if (!mIsSendingArrayMsg) {
			sendNextMessage();
		}
	}

	/**
	 * Every non-null notification first goes through handleResponseData, which acknowledges it and
	 * advances or retries the queue; it is then routed by characteristic UUID and hex prefix.
	 */
	private void handleCharacteristic(String mac, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		String uuid = characteristic.getUuid().toString();
		String str = HexUtil.toHexString(value);
		if (str != null) {
			handleResponseData(str);
			if (BleManager.UUID_2002.toString().equals(uuid) && !CommonUtil.isEmpty(myBraceletMac)) {
				// Data packets starting with 50 or 51 are sport data, 52 sport day, 54 status and
				// 56 sleep. Each one schedules mSendRunnable as a resend fallback.
				if (!str.startsWith("50") && !str.startsWith("51")) {
					if (str.startsWith("52")) {
						BraceletProtocol.parseSportDay(appContext, str);
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					} else if (str.startsWith("54") && str.length() >= 12) {
						BraceletProtocol.parseStatusFlag(str);
						// Characters 8 and 9 hold the fifth byte; e.g. "14" parses to 20, which
						// counts as low.
						batteryLevel = Integer.parseInt(str.substring(8, 10), 16);
						Log.i(TAG, "电池电量:" + batteryLevel);
						if (batteryLevel <= 20 && !hasBattLow) {
							showLowBatteryAlert(getString(R.string.notify_text_low_battery_title),
									getString(R.string.notify_text_low_battery_content),
									getString(R.string.alarm_text_low_battery_message), 0);
						}
						// The alert fires only when the level first drops to 20 or below; a later
						// reading above 20 re-arms it.
						hasBattLow = batteryLevel <= 20;
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					} else if (str.startsWith("56")) {
						BraceletProtocol.parseSleepData(appContext, str);
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					}
				} else {
					BraceletProtocol.parseSportData(appContext, str);
					sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
				}
			} else if (BleManager.UUID_2003.toString().equals(uuid)) {
				if (!str.startsWith("a70101") && !str.startsWith("a80101")) {
					if (str.startsWith("fc0101")) {
						f.a((Object) "LOGIN ERROR ,HAS LOGINED!");
					} else if (str.startsWith("fd0101")) {
						f.a((Object) "BOUNDD ERROR ,HAS BOUNDED!");
					} else if (str.startsWith("a40101")) {
						if (!bond_state.equals("-1") && !bond_state.equals("000000000000")
								&& !bond_state.equals(phoneMacAdr)) {
							enqueueMessage("A80101" + phoneMacAdr);
						}
					} else if (str.startsWith("A2")) {
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					} else if (str.startsWith("A1")) {
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					} else if (str.startsWith("A0")) {
						sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
					}
				} else {
					// 登录或绑定成功后开始同步数据
					bond_state = "-1";
					f.b("正在同步数据中,哈哈", new Object[0]);
					sStateHander.postDelayed(mSyncRunnable, 100L);
					sStateHander.postDelayed(new Runnable() {
						@Override
						public void run() {
							enqueueSyncMessage();
						}
					}, 1300L);
				}
			} else if (BleManager.UUID_2006.toString().equals(uuid) && !CommonUtil.isEmpty(myBraceletMac)) {
				String upper = str.replaceAll("\\s", "").toUpperCase(Locale.CHINA);
				if (upper.startsWith(CommandCodes.cmdFa)) {
					// Removing the command code followed by "05" leaves the serial that step 5
					// sends as bracelet_sn.
					braceltSn = upper.replaceAll(CommandCodes.cmdFa + "05", "");
					f.a((Object) ("FragmentApply.bracelet_sn:::" + braceltSn));
				}
			}
		}
	}

	/**
	 * Rebroadcasts a connection event with the MAC as an extra.
	 */
	private void broadcastState(String action, String mac) {
		Intent intent = new Intent(action);
		intent.putExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC", mac);
		appContext.sendBroadcast(intent);
	}

	/**
	 * Carries the raw characteristic value and its UUID; mPhoneReceiver reads both back.
	 */
	private void broadcastData(String action, String mac, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		intent.putExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC", mac);
		intent.putExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID", characteristic.getUuid().toString());
		Log.e(TAG, "uuid:" + characteristic.getUuid().toString());
		intent.putExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA", characteristic.getValue());
		appContext.sendBroadcast(intent);
	}

	/**
	 * Shows a system notification in the background or a dialog on the top context in the
	 * foreground.
	 */
	private void showLowBatteryAlert(String title, String content, String message, int type) {
		if (!ForegroundChecker.isAppInForeground(appContext)) {
			NotificationHelper.showNotification(appContext, title, content);
		} else {
			new AlarmDialog(ACTIVITY_STAK.get(ACTIVITY_STAK.size() - 1), message, true).show();
		}
	}

	private void setUnfinishedVisible(boolean visibleFlag) {
		if (visibleFlag) {
			unfinishedRechargeLayout.setVisibility(View.VISIBLE);
		} else {
			unfinishedRechargeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the head without removing it; only MSG_SEND_NEXT removes it. When disconnected, the
	 * whole queue is dropped and the sync event is posted so the waiting dialog still closes.
	 */
	protected static void sendNextMessage() {

		if (mSendMsgList.size() > 0) {
			if (bleService != null && isBraceletConnected()) {
				mIsSendingArrayMsg = true;
				// 发送数组中的第一个
				bluttoothUtil.sendHexString(myBraceletMac, mSendMsgList.get(0), BleManager.UUID_2001);
			} else {
				mSendCount = 0;
				mSendMsgList.clear();
				mIsSendingArrayMsg = false;

				postSyncMessage();
			}
		} else {

			mIsSendingArrayMsg = false;
			postSyncMessage();
		}
	}

	/**
	 * Shows the loading dialog on the top context; postSyncMessage closes it.
	 */
	private static void showSyncStatus(String str) {
		MessageManager.getInstance().showLoadingDialog(ACTIVITY_STAK.get(ACTIVITY_STAK.size() - 1), str);
	}

	/**
	 * Lets other screens post STATE_ codes to sStateHander.
	 */
	public static Handler getStateHandler() {
		return sStateHander;
	}

	/**
	 * Asks the system for the GATT state of the bound MAC and needs the adapter and manager from
	 * initView.
	 */
	public static boolean isBraceletConnected() {
		if (myBraceletMac != null) {
			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);
			if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Rebuilds the image views on each onCreateView call and auto-scrolls them every 3000 ms.
	 */
	private void setupCarousel() {
		imageViewList.clear();
		for (int i = 0; i < image_arr.length; i++) {
			ImageView image = new ImageView(getActivity());
			image.setBackgroundResource(image_arr[i]);
			imageViewList.add(image);
		}

		carouselViewPager.setAdapter(new CarouselAdapter(imageViewList));
		carouselViewPager.setInterval(3000);
		carouselViewPager.startAutoScroll();
	}

	/**
	 * Per the logs, a bond equal to this phone gets the login command, twelve zeros gets the bind
	 * command, and any other value, including "-1", gets the unbind command.
	 */
	private void sendAuthCommand() {
		if (isAlive && myBraceletMac != null) {
			if (bond_state.equals(phoneMacAdr)) {
				f.a((Object) "走到了receivedActionDiscovered的登录命令");
				enqueueMessage("A70101" + phoneMacAdr);
			} else if (bond_state.equals("000000000000")) {
				f.a((Object) "走到了receivedActionDiscovered的绑定命令");
				enqueueMessage("A80101" + phoneMacAdr);
			} else {
				f.a((Object) "走到了receivedActionDiscovered的解绑命令");
				enqueueMessage("A401010901");
			}
		}
	}

	/**
	 * A non-empty order_no shows the unfinished-recharge banner and keeps the number for the click
	 * handlers. The banner update needs bindViews to have run first.
	 */
	private void queryUnfinishedOrder() {
		f.a((Object) "开始查询未完成充值订单步骤");
		ServiceApi.queryUnfinishedOrder(appContext, new b() {

			@Override
			public void a(StoreHolder bmo, String itemId) {
				String respAfter = bmo.getRecord().getHeaderText("succeed");
				DialogManager.getInstance().dismissMainDialog();
				f.a((Object) "查询未完成充值订单步骤成功");
				if ("true".equals(respAfter)) {
					String order_no = bmo.getRecord().getBodyText("order_no");
					if (!TextUtils.isEmpty(order_no)) {
						// 初始化状态为有未完成充值状态
						hasUnfinishedOrder = true;
						orderNo = order_no;
					} else {
						hasUnfinishedOrder = false;
						orderNo = "";
					}
					setUnfinishedVisible(hasUnfinishedOrder);

				} else {
					DialogManager.getInstance().dismissMainDialog();
					String errMsg = bmo.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(appContext, errMsg);
				}

			}

			@Override
			public void a(Exception e) {
				DialogManager.getInstance().dismissMainDialog();
			}

		});

	}

	private void activateSim() {
		f.a((Object) "进入到activateSim方法");
		f.a((Object) ("发送消息队列mSendMsgList.size()：" + mSendMsgList.size()));
		f.a((Object) ("消息队列是否完成mIsSendingArrayMsg:" + mIsSendingArrayMsg));
		f.a((Object) ("是否走了激活SIM卡mActvtSim：" + mActvtSim));
		// Activation starts only when the bracelet is connected, the command queue is idle and the
		// card is marked "0".
		if (!TextUtils.isEmpty(myBraceletMac)) {
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);
			if ((bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED)
					&& !mIsSendingArrayMsg && !TextUtils.isEmpty(mActvtSim) && "0".equals(mActvtSim)) {
				f.a((Object) "激活SIM卡activateSim");
				startActivation();
			}
		}
	}

	public void bindViews() {
		dateCurrent = (TextView) rootView.findViewById(R.id.main_home_txtvew_bottom_date);
		current_bluetooth_state_iv = (ImageView) rootView.findViewById(R.id.connect_state);
		purchaseLayout = (LinearLayout) rootView.findViewById(R.id.purchase_layout);
		sportLayout = (LinearLayout) rootView.findViewById(R.id.sport_layout);
		sleepLayout = (LinearLayout) rootView.findViewById(R.id.sleep_layout);
		sztLayout = (LinearLayout) rootView.findViewById(R.id.szt_layout);
		unfinishedRechargeLayout = (LinearLayout) rootView.findViewById(R.id.ly_unfinh_rechrg);
		carouselViewPager = (CarouselViewPager) rootView.findViewById(R.id.mCarouselView);
		dateCurrent.setText(DateUtils.getWeekdayDate());
		// "enabled" is the starting state; startActivation switches to "disabled" and every
		// activation end switches back.
		sztLayout.setTag("enabled");
		initListeners();
	}

	public void initListeners() {
		current_bluetooth_state_iv.setOnClickListener(this);

		purchaseLayout.setOnClickListener(this);
		sportLayout.setOnClickListener(this);
		sleepLayout.setOnClickListener(this);
		sztLayout.setOnClickListener(this);
		unfinishedRechargeLayout.setOnClickListener(this);
	}

	/**
	 * str is the hex form without separators and must hold at least six characters. Example:
	 * "520202..." has index "02" equal to total "02", so the queue advances; "520102..." only
	 * reschedules the resend.
	 */
	protected void handleResponseData(String str) {
		// 5开头的数据包回复前三个字节
		if (str.startsWith("5")) {
			bluttoothUtil.sendHexString(myBraceletMac, str.substring(0, 6), BleManager.UUID_2003);
		}

		// 当前包序号等于总包数时发送下一条消息
		if (str.subSequence(2, 4).equals(str.substring(4, 6))) {
			sendMsgHandler.sendEmptyMessage(MSG_SEND_NEXT);
		} else {
			sendMsgHandler.removeCallbacks(mSendRunnable);
			sendMsgHandler.postDelayed(mSendRunnable, MSG_TIMEOUT);
		}
	}

	/**
	 * Queues the four sync requests in the order 50, 52, 56, 51, skipping any already queued. The
	 * loading dialog stays up until the queue drains and postSyncMessage closes it.
	 */
	public void enqueueSyncMessage() {
		if (!mSendMsgList.contains("A6010150")) {
			mSendMsgList.add("A6010150");
		}
		if (!mSendMsgList.contains("A6010152")) {
			mSendMsgList.add("A6010152");
		}
		if (!mSendMsgList.contains("A6010156")) {
			mSendMsgList.add("A6010156");
		}
		if (!mSendMsgList.contains("A6010151")) {
			mSendMsgList.add("A6010151");
		}
		if (!mIsSendingArrayMsg) {
			sendNextMessage();
		}
		if (isBraceletConnected()) {
			showSyncStatus(getString(R.string.tab_text_syncing));
		} else {
			MessageManager.getInstance().showToast(appContext.getApplicationContext(), getString(R.string.tab_text_not_connect),
					Toast.LENGTH_LONG);
		}
	}

	@Override
	public void initView() {
		super.initView();

		// The host must be a FragmentHome, or the cast throws.
		homeActivity = (FragmentHome) appContext;

		ACTIVITY_STAK.clear();
		ACTIVITY_STAK.add(appContext);
		homeActivity.setCurrentTab(FragmentHome.FragmentTab.FRAGMENTAPPLY);
		bindViews();
		settingsStorage = new SettingsStore(appContext);
		appContext.registerReceiver(mPhoneReceiver, createIntentFilter());
		// Must come before bindService, which leads to onServiceConnected using this field.
		bluttoothUtil = BleManager.getInstance(appContext);

		appContext.bindService(new Intent(appContext, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		bluttoothUtil.setScanListener(scanCallback);

		// 获取本地蓝牙适配器
		bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// 获取手机蓝牙mac地址，这里是无分隔符形式
		phoneMacAdr = getPhoneMac();
		loginEntity = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");

		if (loginEntity != null) {
			myBraceletMac = loginEntity.getBankCode();
			settingsStorage.setBoundMac(myBraceletMac);
			braceltSn = loginEntity.getOrderNo();
		}

		// 启动连接任务
		if (!CommonUtil.isEmpty(myBraceletMac)) {
			// Connecting starts 2 s later and only when a bracelet MAC is known.
			sStateHander.postDelayed(mConnectcallback, 2000);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored in a static field, so every static helper in this class uses the most recently
		// attached activity.
		appContext = activity;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.connect_state: {
			startActivity(new Intent(appContext, ScanActivity.class));
			break;
		}
		case R.id.ly_unfinh_rechrg: {
			if (TextUtils.isEmpty(myBraceletMac)) {
				ToastUtils.showToast(appContext, getString(R.string.tab_text_unbind));
				return;
			} else {
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);
				f.a((Object) "点击深圳通页面判定条件");
				f.a((Object) ("mSendMsgList.size():" + mSendMsgList.size()));
				f.a((Object) ("是否发送中mIsSendingArrayMsg：" + mIsSendingArrayMsg));
				f.a((Object) ("是否执行查询或者激活操作mActvtSim" + mActvtSim));
				f.a((Object) ("cmds.isEmpty():" + cmds.isEmpty()));
				// Acts only when an order number exists. An activated card opens the
				// unfinished-recharge page and an unactivated one starts activation; with any
				// other activation value, nothing happens.
				if (("enabled").equals(sztLayout.getTag())) {
					if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
						// 如果有需要继续充值的订单
						if (!TextUtils.isEmpty(orderNo)) {
							// 如果卡已经激活
							if (!TextUtils.isEmpty(mActvtSim) && mActvtSim.equals("1")) {
								// 跳转到深圳通未完成充值页面
								Intent intent = new Intent(homeActivity, ShenZhenTongRechargeUnfnshAct.class);
								intent.putExtra("order_no", orderNo);
								startActivity(intent);
								// 如果卡没有激活
							} else if (!TextUtils.isEmpty(mActvtSim) && mActvtSim.equals("0")) {
								activateSim();
							}
						}
					} else {
						ToastUtils.showToast(appContext, getString(R.string.tab_text_not_connect));
					}
				} else if (("disabled").equals(sztLayout.getTag())) {
					ToastUtils.showToast(appContext, getResources().getString(R.string.home_is_activating));
				}
			}
			break;
		}
		case R.id.purchase_layout: {
			ToastUtils.showToast(appContext, getString(R.string.home_hint));
			break;
		}
		case R.id.szt_layout: {
			// 如果未绑定手环
			if (TextUtils.isEmpty(myBraceletMac)) {
				ToastUtils.showToast(appContext, getString(R.string.tab_text_unbind));
				return;
			} else {
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);
				// 如果已经连接手环
				if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

					f.a((Object) "点击深圳通页面判定条件");
					f.a((Object) ("mSendMsgList.size():" + mSendMsgList.size()));
					f.a((Object) ("是否发送中mIsSendingArrayMsg：" + mIsSendingArrayMsg));
					f.a((Object) ("是否执行查询或者激活操作mActvtSim" + mActvtSim));
					f.a((Object) ("cmds.isEmpty():" + cmds.isEmpty()));
					// With the card activated, the order number decides between the normal
					// recharge page and the unfinished one.
					if (("enabled").equals(sztLayout.getTag())) {
						// 如果卡已经激活
						if (!TextUtils.isEmpty(mActvtSim) && mActvtSim.equals("1")) {
							// 如果没有需要继续充值的订单
							if (TextUtils.isEmpty(orderNo)) {
								// 跳转到深圳通充值页面
								Intent intent = new Intent(appContext, ShenZhenTongAct.class);
								startActivity(intent);
								// 如果有需要继续充值的订单
							} else {
								Intent intent = new Intent(homeActivity, ShenZhenTongRechargeUnfnshAct.class);
								intent.putExtra("order_no", orderNo);
								startActivity(intent);
							}
							// 如果卡没有激活
						} else if (!TextUtils.isEmpty(mActvtSim) && mActvtSim.equals("0")) {
							activateSim();
						}
					} else if (("disabled").equals(sztLayout.getTag())) {
						ToastUtils.showToast(appContext, getResources().getString(R.string.home_is_activating));
					}
				} else {
					// 提示未连接手环
					ToastUtils.showToast(appContext, getString(R.string.tab_text_not_connect));
				}
			}
			break;
		}
		// Sport and sleep pages open only when a bracelet is bound and connected.
		case R.id.sport_layout: {
			// 如果未绑定手环
			if (TextUtils.isEmpty(myBraceletMac)) {
				ToastUtils.showToast(appContext, getString(R.string.tab_text_unbind));
				return;
			} else {
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);

				// 如果未连接手环
				if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
					ToastUtils.showToast(appContext, getString(R.string.tab_text_not_connect));
					return;
				}
				startActivity(new Intent(appContext, SportActivity.class));
			}
			break;
		}
		case R.id.sleep_layout: {
			// 如果未绑定手环
			if (TextUtils.isEmpty(myBraceletMac)) {
				ToastUtils.showToast(appContext, getString(R.string.tab_text_unbind));
				return;
			} else {
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(myBraceletMac);

				// 如果未连接手环
				if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
					ToastUtils.showToast(appContext, getString(R.string.tab_text_not_connect));
					return;
				}
				startActivity(new Intent(appContext, SleepActivity.class));
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The query starts before the view exists, so its reply handler relies on the view being
		// bound by then.
		queryUnfinishedOrder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, after detaching it from any previous parent, which
		// is assumed to be a FrameLayout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_apply, null);
		}

		FrameLayout parent = (FrameLayout) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		super.onCreateView(inflater, container, savedInstanceState);

		setupCarousel();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A non-empty session "info" value also finishes the host activity.
		if (SessionHolder.getInstance().getSession().getString("info") != null
				&& !"".equals(SessionHolder.getInstance().getSession().getString("info"))) {
			((Activity) appContext).finish();
		}
		// Cancels the pending connect, the timer, the service binding and the receiver, then
		// clears isAlive so any callback still in flight does nothing.
		sStateHander.removeCallbacks(mConnectcallback);
		stopConnectTimer();
		appContext.unbindService(mServiceConnection);
		appContext.unregisterReceiver(mPhoneReceiver);
		isAlive = false;
		batteryLevel = -1;// 清除电池电量
		ACTIVITY_STAK.remove(appContext);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		if (event != null) {
			// Both recharge outcomes re-query the order so the banner matches the latest state.
			if ("recharge_failure".equals(event.tag)) {
				queryUnfinishedOrder();
			} else if ("recharge_success".equals(event.tag)) {
				queryUnfinishedOrder();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		c_2.a(appContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the activation flag on each resume; without a login, the login screen opens
		// instead.
		if (SessionAccessor.getLogin() != null) {
			mActvtSim = SessionAccessor.getLogin().getRemark();
		} else {
			startActivity(new Intent(appContext, LoginAct.class));
		}
		c_2.b(appContext);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
