/*
 * Reads the card balance stored on a Bluetooth bracelet and shows it, with links to the recharge
 * and trade-record screens. On start it either asks the bracelet for its serial, when
 * FragmentApply.braceltSn is empty, or goes straight to startBalanceQuery. Commands are written
 * one at a time on UUID_2005. The broadcast receiver reassembles framed replies, acknowledges each
 * frame on UUID_2006 and posts complete replies to messageHandler. The handler sends the next
 * queued command or, at the end of the queue, moves queryStage from 1 to 2 to 3 and then parses
 * the balance, all through fields shared by the receiver, handler and startBalanceQuery.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.f;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 深圳通主页 
 *
 */
public class ShenZhenTongAct extends BaseActivity implements OnClickListener
{
	/**
	 * 调试标签
	 */
	private String			TAG					= "ShenZhenTongAct";

	private BluetoothAdapter	bluetoothAdapter;
	
	private GuideButton			backButton;
	private TextView			balanceView;
	private Button				rechargeButton;
	private TextView			queryRecordButton;

	private BleManager			bleController;
	/**
	 * 数据分包缓存集合
	 */
	private List<byte[]>	rxChunks			= new ArrayList<byte[]>();

	/**
	 * 当前步骤
	 */
	private int				stepIndex			= -1;									// 从零开始计数

	/**
	 * Stage of the balance query: 0 before any query, 1 while the first two commands run, 2 for
	 * the follow-up built from the stage-1 reply, 3 for writeKeyApdu, whose reply holds the
	 * balance.
	 */
	private int				queryStage			= 0;


	private PaymentDetail		loginUser;

	/**
	 * Balance as text with two decimals, passed on to the recharge screen; null until a query
	 * succeeds.
	 */
	private String				lastBalance;
	
	/**
	 * 当前所处阶段
	 */
	private String				action				= "";

	/**
	 * 指令集合
	 */
	private List<byte[]>		commandQueue		= new ArrayList<byte[]>();

	/**
	 * 指令返回集合
	 */
	private List<String>		responses			= new ArrayList<String>();

	private List<byte[]>		commandHistory	= new ArrayList<byte[]>();

	private final Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String cmdRsp = (String) msg.obj;
			// Whitespace is removed so the substring offsets below count only the reply's own
			// characters.
			cmdRsp = cmdRsp.replaceAll("\\s", "");
			
			//汇总返回的指令
			responses.add(cmdRsp);

			// E.g. with two queued commands totalStep is 1: the first reply moves stepIndex from 0
			// to 1 and sends the second command, and the second reply runs the stage logic. An
			// empty queue gives -1, so replies then match neither branch.
			int totalStep = commandQueue.size() - 1;

			// 是否到达队列尾部
			if (stepIndex < totalStep)
			{
				stepIndex++;
				byte[] command = commandQueue.get(stepIndex);
				bleController.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
			}
			else if (stepIndex == totalStep )
			{
				if("inquiry_balance".equals(action))
				{
					if (1 == queryStage)
					{
						String getBalance90 = "00C00000";
						// The last two characters of the reply are appended to the fixed command,
						// so a reply ending in 0C gives 00C000000C.
						String cmdRSPLen = cmdRsp.substring(cmdRsp.length() - 2);
						getBalance90 = getBalance90 + cmdRSPLen;
						// Each stage replaces the queue with one command and resets stepIndex to
						// 0, so its single reply goes straight back to the stage logic.
						commandQueue.clear();
						responses.clear();
						byte[] getBalanceCommand = com.ble.api.a_2.a(getBalance90);
						commandQueue.add(getBalanceCommand);
						queryStage = 2;
						stepIndex = 0;

						byte[] command = commandQueue.get(stepIndex);
						bleController.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
					}
					else if (2 == queryStage)
					{
						commandQueue.clear();
						responses.clear();
						commandQueue.add(CommandCodes.writeKeyApdu);
						queryStage = 3;
						stepIndex = 0;

						// 启动下一条命令
						byte[] command = commandQueue.get(stepIndex);
						bleController.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
					}
					else if (3 == queryStage)
					{
						// The last 12 characters are used: 8 for the balance and 4 for the status
						// code, which must be 9000.
						cmdRsp = cmdRsp.substring(cmdRsp.length() - 12);
						String balance = cmdRsp.substring(0, 8);
						String rspCode = cmdRsp.substring(8);
						
						if ("9000".equals(rspCode))
						{
							ByteBuffer buffer = ByteBuffer.wrap(com.ble.api.a_2.a(balance));
							// order() with no argument only reads the byte order, so getInt reads
							// big-endian.
							buffer.order();
							int intBalance = buffer.getInt();
							// Flipping the top bit gives a signed amount in cents: 80000064 gives
							// 100, shown as 1.00; 7FFFFF9C gives -100, shown as -1.00.
							intBalance = intBalance ^ 0b10000000000000000000000000000000;
							BigDecimal decimal = new BigDecimal(intBalance);
							// Dividing by 100 always terminates, so BigDecimal.divide needs no
							// rounding mode.
							double fBalance = decimal.divide(new BigDecimal("100")).doubleValue();
							balanceView.setText(String.format("%.2f", fBalance));
							lastBalance = String.format("%.2f", fBalance);
							
							DialogManager.getInstance().dismissMainDialog();
						}
						else
						{
							ToastUtils.showToast(ShenZhenTongAct.this, "深圳通余额查询失败");
							DialogManager.getInstance().dismissMainDialog();
						}
					}
				}
			}
		}
	};

	/**
	 * 接收手环广播
	 *
	 */
	private final BroadcastReceiver	gattReceiver	= new BroadcastReceiver()
													{
														@Override
														public void onReceive(Context context,
																Intent intent)
														{
															if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED"
																	.equals(intent.getAction()))
															{
																Log.i(TAG, "connected");
															}
															else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED"
																	.equals(intent.getAction()))
															{
																Log.w(TAG, "disconnected");
															}
															else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED"
																	.equals(intent.getAction()))
															{
																Log.i(TAG, "services discovered");
															}
															else if ("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE"
																	.equals(intent.getAction()))
															{
																String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");
																byte[] data = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
																byte[] retByte;

																f.a((Object) ("0x" + uuid.substring(4, 8) + " RX: "
																		+ com.ble.api.a_2.a(data)));

																//如果为分包
																if (data != null && data.length >= 4 && data[0] == -12
																		&& data[3] >= 0 && data[3] <= data.length - 4)
																{
																	// Only framed packets reach here: the first byte is
																	// -12, there are at least 4 bytes, and byte 3 gives
																	// a payload length that fits in what follows; e.g. 8
																	// bytes with byte 3 = 4 carry payload bytes 4 to 7.
																	retByte = new byte[data[3]];
																	System.arraycopy(data, 4, retByte, 0, data[3]);
																	rxChunks.add(retByte);
																	
																	//已到达包尾
																	if (data[1] == data[2])
																	{

																		// When bytes 1 and 2 are equal the frame counts as
																		// the last one: all buffered payloads are joined as
																		// text and posted to messageHandler on the thread
																		// that created it.
																		StringBuilder sb = new StringBuilder();
																		for (byte[] chunk : rxChunks)
																		{
																			sb.append(com.ble.api.a_2
																					.a(chunk));
																		}
																		Message msg = new Message();
																		msg.obj = sb.toString();

																		messageHandler.sendMessage(msg);
																	}

																	//返回确认包
																	byte[] targetData = new byte[3];
																	// Every framed packet, last or not, is acknowledged
																	// by echoing its first three bytes on UUID_2006.
																	System.arraycopy(data, 0, targetData, 0, 3);
																	bleController.sendBytes(FragmentApply.myBraceletMac, targetData,
																			BleManager.UUID_2006);
																}
																
																// Replies on UUID_2006 matter only while reading the
																// serial: the text left after removing cmdFa
																// followed by 05 becomes the serial, and the balance
																// query then starts.
																if(BleManager.UUID_2006.toString().equals(uuid))
																{
																	f.a((Object) ("0x" + uuid.substring(4, 8) + " RX: "
																			+ com.ble.api.a_2.a(data)));
																	String retData = com.ble.api.a_2.a(data);
																	retData = retData.replaceAll("\\s","");
																	if("read_sn".equals(action) && retData.startsWith(CommandCodes.cmdFa))
																	{
																		FragmentApply.braceltSn = retData.replaceAll(CommandCodes.cmdFa + "05", "");
																		ToastUtils.showToast(ShenZhenTongAct.this, "手环sn为：" + FragmentApply.braceltSn);
																		startBalanceQuery();
																	}
																}
															}
														}

	};

	/**
	 * 开启异步查询交易余额
	 */
	private void startBalanceQuery()
	{
		DialogManager.getInstance().showMainDialog(ShenZhenTongAct.this);
		
		//清空分包传输的数据缓存
		rxChunks.clear();
		
		action = "inquiry_balance";
		
		// The bracelet address comes from loginUser.getBankCode(); getRemoteDevice throws
		// IllegalArgumentException if it is not a valid Bluetooth address.
		BluetoothDevice targetDevice = bluetoothAdapter.getRemoteDevice(loginUser.getBankCode());
		int state = FragmentApply.bluetoothManager.getConnectionState(targetDevice, BluetoothProfile.GATT);
		// Without a GATT connection nothing is sent, and the loading dialog is closed again.
		if (BluetoothProfile.STATE_CONNECTED != state)
		{
			ToastUtils.showCustomToastLong(getApplicationContext(), "未连接手环");
			DialogManager.getInstance().dismissMainDialog();
		}
		else
		{
			// Stage 1 queues selectApdu and then ackPayload; the handler sends ackPayload after
			// the first reply.
			commandQueue.clear();
			commandHistory.clear();
			responses.clear();
			commandQueue.add(CommandCodes.selectApdu);
			commandQueue.add(CommandCodes.ackPayload);
			queryStage = 1;
			stepIndex = 0;
			// 启动第一条命令
			byte[] command = commandQueue.get(stepIndex);
			bleController.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
		}
	}

	/**
	 * 获取元件
	 */
	private void bindViews()
	{
		backButton = (GuideButton) findViewById(R.id.head_back);
		balanceView = (TextView) findViewById(R.id.balance);
		rechargeButton = (Button) findViewById(R.id.recharge);
		queryRecordButton = (TextView) findViewById(R.id.query_trade_record);

		backButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		queryRecordButton.setOnClickListener(this);
	}

	/**
	 * 订阅广播
	 */
	private IntentFilter buildGattFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
		return intentFilter;

	}


	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.query_trade_record:
			// Emptying the queue before leaving makes late replies fall through both of the
			// handler's step checks.
			commandQueue.clear();
			commandHistory.clear();
			startActivity(new Intent(ShenZhenTongAct.this, ShenZhenTongTradeRecord.class));
			break;
		case R.id.head_back:
			finish();
			break;
		case R.id.recharge:
			intent = new Intent(ShenZhenTongAct.this, ShenZhenTongRechargeAct.class);
			// lastBalance is null if no query has succeeded; this screen then finishes.
			intent.putExtra("BALANCE_AM", lastBalance);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenzhen_tong);

		bindViews();

		bleController = BleManager.getInstance(this);
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
					.getAdapter();

		loginUser = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");

		// Registered here and unregistered in onDestroy, so replies keep arriving while the
		// activity is stopped.
		registerReceiver(gattReceiver, buildGattFilter());

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(gattReceiver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		f.a((Object) ("sn:" + FragmentApply.braceltSn));
		// onStart runs on every return to this screen, so the balance is queried again each time.
		if (TextUtils.isEmpty(FragmentApply.braceltSn))
		{
			action = "read_sn";
			byte[] command = com.ble.api.a_2.a(CommandCodes.cmdFa);
			bleController.sendBytes(FragmentApply.myBraceletMac, command, BleManager.UUID_2005);
		}
		else
		{
			startBalanceQuery();
		}
	}



}
