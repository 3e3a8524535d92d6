/*
 * Runs the screen where a user picks a fixed top-up amount, confirms a payment password and then
 * tops up a card held in a Bluetooth bracelet, either from the account balance or by bank card
 * through a payment order. On the balance path, startBalanceRecharge writes the first command over
 * BLE, gattReceiver rebuilds each bracelet reply from packets and posts it to messageHandler, and
 * the handler sends the next queued command or, when a queue is finished, advances rechargeStep.
 * The step machine shares commandQueue, responseList, recordedApdus, commandIndex and rechargeStep
 * with createOrder and the reply callbacks, which load server-supplied commands into those lists.
 * The user-side order is: choose an amount, tap ensure, fill the password (which loads bound cards
 * and the pay-way dialog), choose a pay way, then confirm the password. Outcomes open a success,
 * failure or unfinished-order screen and finish this activity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a.a.d;
import com.c.a.a.g;
import com.e.a.f;
import com.torrenia.ddp.R;
import com.ble.api.HexUtils;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.unionpay.uppay.PayActivity;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.bean.DeviceInfo;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.ErrorCodes;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深圳通充值页面
 *
 */
public class ShenZhenTongRechargeAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RechargePayWayDialog.PayWaySelectionListener,
		RechargePwdDialog.PasswordListener {
	private String TAG = ShenZhenTongRechargeAct.class.getSimpleName();

	private GuideButton backButton;// 返回
	private RechargePayWayDialog payWayDialog;// 支付方式
	private Button ensureButton;// 确定按钮
	private ArrayList<String> amounts;// 金额列表
	private ArrayList<Boolean> checkedStates;// 金额点击状态
	private GridView amountGrid;// 充值金额布局
	/**
	 * Shows the BALANCE_AM intent extra; it is set once in initViews.
	 */
	private TextView returnName;
	private TextView returnAmount;// 充值金额
	private BankCard selectedBankCard;// 选中的银行卡
	private ArrayList<BankCard> bankCards;// 银行卡列表
	
	/**
	 * Extra key for the chosen amount sent to the failure screen; goToRechargeSuccess writes the
	 * same literal rather than this constant.
	 */
	public static final String EXTRA_RECHARGE_AMOUNT = "szt_recharge_amount";
	
	/**
	 * Pay-method values compared with rechargeDialog.getPayMethod() in doRecharge and
	 * buildPayWayLabel.
	 */
	public static final String PAY_TYPE_BALANCE = "balance";
	public static final String PAY_TYPE_BANK_CARD = "bankCard";
	public static final String PAY_TYPE_CREDIT_CARD = "creditCard";
	/**
	 * Passed as the modifyIntentData extra when the wrong-password dialog opens
	 * ModifyPayPwdActivity.
	 */
	public static final String MODIFY_PWD_SOURCE = "shenzhentongRecharge";

	/**
	 * Read from the session in onCreate; startBalanceRecharge uses its getBankCode() value as the
	 * Bluetooth address of the bracelet to check.
	 */
	private PaymentDetail login;// 用户登录信息
	/**
	 * Parsed in onResume and compared with the chosen amount in onClick before the password dialog
	 * is shown.
	 */
	private Double returnBalanceAm;// 账户余额
	private RechargeAmountAdapter shenzhentongAdapter;// 充值金额适配器
	private RechargePwdDialog rechargeDialog;// 充值支付密码弹框

	/**
	 * Values kept in ensureButton's tag: doRecharge sets disabled, and the not-connected, step-3
	 * failure, retCode 00 and step-10 reply paths set it back to enabled.
	 */
	public static final String TAG_ENABLED = "enabled";
	public static final String TAG_DISABLED = "disabled";

	// 待发送的APDU指令队列
	public static List<byte[]> commandQueue = new ArrayList<byte[]>();
	// 手环返回的响应
	public static List<String> responseList = new ArrayList<String>();
	// 服务端下发的APDU指令
	public static List<byte[]> recordedApdus = new ArrayList<byte[]>();

    /**
     * Assigned only in startBalanceRecharge; it is sent as the amount in createOrder and passed to
     * the success and failure screens.
     */
    private String mRechargeAmount;
    /**
     * Reloaded on every onResume so the balance below follows the latest session data.
     */
    private PaymentDetail session;

	/**
	 * initViews must run before initAmounts because initAmounts calls notifyDataSetChanged on the
	 * adapter that initViews creates. The receiver registered here is unregistered in onDestroy,
	 * so the two calls stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenzhentong_recharge);
		initViews();// 初始化视图
		initAmounts();// 初始化金额列表
		bleManager = BleManager.getInstance(this);
		bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		login = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        
        registerReceiver(gattReceiver, createGattFilter());
	}

	/**
	 * Recomputes the usable balance each time the screen returns to the front. A blank extra or
	 * "0" becomes 0.00; "12.5" becomes 12.5.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		session = SessionAccessor.getLogin();
		String balanceAm = session.getExtra();
		returnBalanceAm = Double
				.parseDouble((CommonUtil.isBlank(balanceAm) || "0"
						.equals(balanceAm)) ? "0.00" : balanceAm);
	}
	
	 /**
	  * While FragmentApply.braceltSn is empty, each start writes cmdF5 to the bracelet on
	  * UUID_2005. The recharge steps in messageHandler do not run while that serial is empty.
	  */
	 @Override  
     protected void onStart() {  
         super.onStart();  
         
         if (TextUtils.isEmpty(FragmentApply.braceltSn)) {  
             
             byte[] d = HexUtils.hexToBytes(CommandCodes.cmdF5);  
             bleManager.sendBytes(FragmentApply.myBraceletMac, d, BleManager.UUID_2005);  
         }  
     } 

	/**
	 * 显示绑定银行卡相关
	 */
	private void showBindCards(List<Map<String, String>> mData) {
		// Builds one BankCard per map by matching keys case-insensitively; unknown keys are
		// ignored and missing keys leave fields unset. Several values land in differently named
		// fields: status goes to iconUrl, yzf_signid to bankCode, mobile to bankAddress,
		// expiry_date to branchName and cvv to cardHolder. insertQuickPayOrder reads branchName
		// and cardHolder back as expiryDate and cvv, so these two places must change together.
		bankCards = new ArrayList<BankCard>();
		for (Map<String, String> map : mData) {
			Iterator<String> iterator = map.keySet().iterator();
			BankCard bankCard = new BankCard();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equalsIgnoreCase("abname")) {
					bankCard.setBankName(map.get(key));
				}
				if (key.equalsIgnoreCase("account_no")) {
					bankCard.setAccountNo(map.get(key));
				}
				if (key.equalsIgnoreCase("account_card_type")) {
					bankCard.setCardType(map.get(key));
				}
				if (key.equalsIgnoreCase("bank_id")) {
					bankCard.setBankId(map.get(key));
				}
				if (key.equalsIgnoreCase("def_card_status")) {
					bankCard.setDefCardStatus(map.get(key));
				}
				if (key.equalsIgnoreCase("seq_id")) {
					bankCard.setSeqId(map.get(key));
				}
				if (key.equalsIgnoreCase("logo")) {
					bankCard.setLogo(map.get(key));
				}
				if (key.equalsIgnoreCase("status")) {
					bankCard.setIconUrl(map.get(key));
				}
				if (key.equalsIgnoreCase("yzf_signid")) {
					bankCard.setBankCode(map.get(key));
				}
				if (key.equalsIgnoreCase("mobile")) {
					bankCard.setBankAddress(map.get(key));
				}
				if (key.equalsIgnoreCase("expiry_date")) {
					bankCard.setBranchName(map.get(key));
				}
				if (key.equalsIgnoreCase("cvv")) {
					bankCard.setCardHolder(map.get(key));
				}
			}
			bankCards.add(bankCard);
		}
		payWayDialog = new RechargePayWayDialog();
		// bankCards was just assigned, so this test always passes and the pay-way dialog is shown
		// even when mData is empty, with an empty list.
		if (bankCards != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("dataSource", bankCards);
			payWayDialog.setArguments(bundle);
			payWayDialog.show(getSupportFragmentManager(),
					"RechargePayWayDialog");
		}
	}
	
	 /**
	  * Obtained from the system BluetoothManager in onCreate; startBalanceRecharge uses it only to
	  * look up the bracelet device by address.
	  */
	 private BluetoothAdapter bluetoothAdapter;
	 private BleManager bleManager;
	 
	 /**
	  * Only ACTION_DATA_AVAILABLE does any work; the connect, disconnect and discovery actions are
	  * only logged. Bracelet replies arrive on UUID_2005 as framed packets, and UUID_2006 replies
	  * are only logged.
	  */
	 private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            // on connected  
	            if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED".equals(intent.getAction())) {  
	                Log.i(TAG, "connected");  
	            }  
	            // on disconnected  
	            else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {  
	                Log.w(TAG, "disconnected");  
	            }  
	            // on service discovered  
	            else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {  
	                Log.i(TAG, "services discovered");  
	            }  
	            // on data available  
	            else if ("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {  
	                String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");  
	                // 收到手环应答数据  
	                if(BleManager.UUID_2005.toString().equals(uuid)) {  
	                    byte[] data = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");  
	                    f.a((Object)("0x" + uuid.substring(4, 8) +" RX: " + HexUtils.bytesToHex(data)));
	                    
	                    // A packet is accepted only if it starts with 0xF4 and byte 3, the payload
	                    // length, fits in what follows the 4-byte header. Example: F4 01 02 05
	                    // followed by 5 bytes has length 9, payload 5 <= 9-4, so bytes 4..8 are
	                    // kept. Because byte 1 (01) differs from byte 2 (02), the reply is not yet
	                    // complete.
	                    if (data != null && data.length >= 4 && data[0] == (byte)0xF4
	                            && (data[3] & 0xFF) <= data.length - 4) {  
	                        byte[] out = new byte[data[3] & 0xFF];  
	                        System.arraycopy(data, 4, out, 0, out.length);  
	  
	                        // Chunks build up across broadcasts in receivedChunks until the packet
	                        // with equal bytes 1 and 2 arrives.
	                        receivedChunks.add(out);  
	  
	                        // 收到最后一包后拼接成完整应答
	                        if (data[1] == data[2]) {  
	                            // Joins the hex of every chunk in arrival order, then clears the
	                            // buffer so the next reply starts empty. The text goes through
	                            // messageHandler so that all step logic runs in handleMessage.
	                            StringBuilder msg = new StringBuilder();  
	                            for (Iterator iterator = receivedChunks.iterator(); iterator.hasNext();) {
	                                msg.append(HexUtils.bytesToHex((byte[]) iterator.next()));
	                            }
	                            receivedChunks.clear();
	                            Message message = new Message();  
	                            f.a((Object)("05发送的msg：" + msg.toString()));  
	                            message.obj = msg.toString();  
	                            messageHandler.sendMessage(message);  
	                        }  
	  
	                        // 应答包头
	                        byte[] ack = new byte[3];  
	                        // Every accepted packet, including the last one, is answered by
	                        // echoing its first three header bytes on UUID_2006; for the last
	                        // packet this happens after the full reply has been posted.
	                        System.arraycopy(data, 0, ack, 0, 3);  
	                    
	                        bleManager.sendBytes(FragmentApply.myBraceletMac, ack, BleManager.UUID_2006);  
	                    }  
	                }
	                else if(BleManager.UUID_2006.toString().equals(uuid)) {  
	                    byte[] data = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");  
	                    f.a((Object)("0x" + uuid.substring(4, 8) +" RX: " + HexUtils.bytesToHex(data)));
	                    HexUtils.bytesToHex(data).replaceAll("\\s", "");
	                }
	            }  
	        }  
	    };
	    
	    /**
	     * Holds payload bytes of the reply being rebuilt; startBalanceRecharge clears it before a
	     * new run.
	     */
	    private List<byte[]> receivedChunks = new ArrayList<byte[]>();  
	    
	    /**
	     * Starts at -1; every time a queue is loaded it is set to 0 because element 0 is written
	     * at once, and handleMessage sends the rest one per reply.
	     */
	    private  int  commandIndex = -1;//当前发送指令的下标
	    /**
	     * Values 1 to 10 name the phase whose queue is in flight; handleMessage checks it only
	     * after the last queued command has been answered.
	     */
	    private  int  rechargeStep = 0;//顺序执步骤的标识
	    /**
	     * Only "recharge_sim" is ever set, by startBalanceRecharge; until then, finished queues
	     * trigger no step.
	     */
	    private  String  rechargeMode = ""; //充值模式标识
	    /**
	     * Set from the create-order reply and sent back with the final result in step 10.
	     */
	    private  String  orderNo = ""; //订单号
	    
	    public Handler messageHandler = new Handler(){  
	    
	        // Each reply has its whitespace removed and is appended to responseList. If commands
	        // remain, the next one is sent; when the last one has been answered, the current step
	        // runs. Example: with two queued commands and commandIndex 0, the first reply sends
	        // index 1, and the second reply finds commandIndex equal to 1 and dispatches.
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            
	            final String resp = ((String) msg.obj).replaceAll("\\s", "");  
	            
	            responseList.add(resp);  
	            f.a((Object)("rapdus:" + responseList));  
	  
                f.a((Object)("最新的rapdu：" + resp));
	            // With an empty queue this is -1, so a reply with commandIndex 0 matches neither
	            // branch and nothing is sent.
	            int lastFileCommandsIndex = commandQueue.size() - 1;  
	            if (commandIndex < lastFileCommandsIndex) {  
	                commandIndex++;   
	                
	                byte[] data = commandQueue.get(commandIndex);
	                bleManager.writeDevice(FragmentApply.myBraceletMac,  
	                        data,  
	                        BleManager.UUID_2005,  
	                        false);  
	            } else if (commandIndex == lastFileCommandsIndex) {  
	            	
	            	if("recharge_sim".equals(rechargeMode)){    	
		            	 if (TextUtils.isEmpty(FragmentApply.braceltSn)) { 
		            		 ToastUtils.showToastFromResource(ShenZhenTongRechargeAct.this,
									R.string.bloothteeth_sn_not_available);
		             } else {  
		            	 // Each step clears and refills commandQueue, sets the next step and index
		            	 // 0, and writes element 0 itself. Steps 1, 4, 7 and 9 follow up a reply
		            	 // with a command built from it; the others send fixed or server-supplied
		            	 // commands.
		            	 switch (rechargeStep) {  
			                case 1: 
			                   
			                    // The follow-up command is "00C00000" plus the last two hex digits
			                    // of the reply, that is its final byte. Example: a reply ending
			                    // "6110" yields "00C0000010".
			                    String apdu1 = "00C00000"+resp.substring(resp.length()-2);  
			                    commandQueue.clear();  
			                    responseList.clear();  
			                    byte[] data1 = HexUtils.hexToBytes(apdu1);  
			                    commandQueue.add(data1);  
			                    rechargeStep = 2;  
		                        commandIndex = 0; 
		                        
		                        byte[] data22 = commandQueue.get(commandIndex);
		                        bleManager.writeDevice(FragmentApply.myBraceletMac,  
		                                data22,  
		                                BleManager.UUID_2005,  
		                                false);  
		                        
		                        f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data22)+"执行完毕"));  
		                        
			                    break;  
			                case 2:
			                     
			                    commandQueue.clear();  
			                    responseList.clear();  
			                    // The reply to writeKeyApdu is handled in case 3.
			                    commandQueue.add(CommandCodes.writeKeyApdu);  
			                    rechargeStep = 3;  
		                        commandIndex = 0; 
		                        byte[] data3 = commandQueue.get(commandIndex);  
			                    bleManager.writeDevice(FragmentApply.myBraceletMac,  
			                            data3,  
			                            BleManager.UUID_2005,  
			                            false);  
			                    f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data3)+"执行完毕"));  
			                    break;  
			                case 3:
			                	
			                	// Takes the last 12 hex characters: 8 for the balance and 4 for
			                	// the status word. Example: a tail of "800003E89000" gives
			                	// balanceHex "800003E8" and status "9000".
			                	String str1 = resp.substring(resp.length()-12);//余额及状态字
			                	String balanceHex = str1.substring(0,8);
			    			    String str2 = str1.substring(8);//状态字
			    			    
			    			    f.a((Object)( "step:"+rechargeStep+",str2:"+str2 )); 
			    			  
			    			    if("9000".equals(str2)){
			    			    	// ByteBuffer reads big-endian by default, and order() only
			    			    	// returns the current order without changing it. The XOR flips
			    			    	// the top bit: 0x800003E8 becomes 0x000003E8, which is 1000.
			    			    	byte[] array = HexUtils.hexToBytes(balanceHex);ByteBuffer buffer = ByteBuffer.wrap(array);
			    			    	buffer.order();
			    			    	int  newvalue = buffer.getInt();	 		
			    			    	newvalue = newvalue^(0x80000000);
			    			    	
			    			    	// Work continues asynchronously in createOrder, and
			    			    	// rechargeStep stays 3 until the recharge-request reply sets
			    			    	// it to 4.
			    			    	createOrder(newvalue);//创建订单
			    			    }else{
			    			    	// A bad status word leaves the user on this page: the progress
			    			    	// dialog closes and the button is enabled again so they can
			    			    	// retry.
			    			    	DialogManager.getInstance().dismissSideDialog();
			    			    	
			    			    	 ToastUtils.showToast(ShenZhenTongRechargeAct.this, getResources().getString(R.string.szt_continue_failure_and_retry));
			 						 ensureButton.setTag(TAG_ENABLED);
			    			    }    
			    			    f.a((Object)("充值step"+rechargeStep+"整个执行完毕"));
				     			break;
			                case 4:
			                	
			                	// Runs after the select and ack commands that createOrder queues.
			                	// responseList is cleared here, so the reply to this follow-up
			                	// becomes index 0, which step 8 reads.
			                	String apduz = "00C00000"+resp.substring(resp.length()-2);
			                	commandQueue.clear();
			                	responseList.clear();
			                	byte[] dataz = HexUtils.hexToBytes(apduz);
			                	commandQueue.add(dataz);
			                	rechargeStep = 5;
			                	commandIndex =0;
			                	byte[] dataz1 = commandQueue.get(commandIndex);
			                	f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(dataz1)+"执行完毕"));
			                	 bleManager.writeDevice(FragmentApply.myBraceletMac, dataz1, BleManager.UUID_2005, false);
			                	
			                	break;
			                	
			                case 5:
			                	
			                	for (int i = 0; i < responseList.size(); i++) {
			                		f.a("step"+rechargeStep+"的rapdus",new Object[]{"rapdus.get("+i+"):"+responseList.get(i)});
			                	}
			                		
			                    // Queues every recorded command except the last. With the five
			                    // from createOrder, four are sent, and because responseList is not
			                    // cleared their replies land at indices 1 to 4.
			                    commandQueue.clear();
			                	for (int i = 0; i < recordedApdus.size()-1; i++) {
									byte[] data2 = recordedApdus.get(i);
									commandQueue.add(data2);
								}
			                	
			                	rechargeStep =6;
			                	
			                	commandIndex =0;
			                	 byte[] data41 = commandQueue.get(commandIndex);
			                	 f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data41)+"执行完毕"));
						           bleManager.writeDevice(FragmentApply.myBraceletMac, data41, BleManager.UUID_2005, false); 
			                	
			                	break;
			                case 6:
			                	 // The last recorded command is sent as bytes 0-4 and bytes 5-15.
			                	 // Arrays.copyOfRange pads with zero bytes when the source is
			                	 // shorter than 16. Replies to the two pieces land at responseList
			                	 // indices 5 and 6.
			                	 commandQueue.clear();
			                	 // 最后一条指令分两包发送
			                	 byte[] d102s = recordedApdus.get(recordedApdus.size()-1);  
			                	 
			                	 byte[] d1020 = Arrays.copyOfRange(d102s, 0, 5);  
			                	 byte[] d1021 = Arrays.copyOfRange(d102s, 5, 16); 
			                    commandQueue.add(d1020);  
			                    commandQueue.add(d1021); 
			                    rechargeStep = 7;  
		                        commandIndex = 0; 
			                    byte[] data21 = commandQueue.get(commandIndex);
			                    f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data21)+"执行完毕"));
			                    bleManager.writeDevice(FragmentApply.myBraceletMac,  
			                    		data21,  
			                            BleManager.UUID_2005,  
			                            false);  
			                    break;  
			                case 7:
			                    
			                    // Builds the same follow-up as case 1, but responseList is not
			                    // cleared, so its reply lands at index 7.
			                    String apdu7 = "00C00000"+resp.substring(resp.length()-2);  
			                    commandQueue.clear(); 
			                    byte[] data44 = HexUtils.hexToBytes(apdu7);  
			                    commandQueue.add(data44); 
			                    rechargeStep = 8;  
		                        commandIndex = 0; 
		                        byte[] data87 = commandQueue.get(commandIndex);
		                        
					            bleManager.writeDevice(FragmentApply.myBraceletMac,  
					            		data87,  
			                            BleManager.UUID_2005,  
			                            false);  
					            f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data87)+"执行完毕"));
			                    break; 
			                case 8:
			                									
								for (int i = 0; i < responseList.size(); i++) {
									f.a((Object)("rapdus.get("+i+")="+responseList.get(i)+"\n"));
								}
							
			                	// Takes fixed-length hex tails of the replies at indices 0 to 4
			                	// and 7 and skips the two split-command replies at 5 and 6. The
			                	// tails are 108, 20, 50, 68, 100 and 36 hex characters, that is
			                	// 54, 10, 25, 34, 50 and 18 bytes.
			                	String rapdu01 = responseList.get(0).substring(responseList.get(0).length()-108);
			                	String rapdu02 = responseList.get(1).substring(responseList.get(1).length()-20);
			                	String rapdu03 = responseList.get(2).substring(responseList.get(2).length()-50);
			                	String rapdu04 = responseList.get(3).substring(responseList.get(3).length()-68);
			                	String rapdu05 = responseList.get(4).substring(responseList.get(4).length()-100);
			                	String rapdu06 = responseList.get(7).substring(responseList.get(7).length()-36);
			                	
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("tradeId", "c_szt_rechargeInitResponse");
								hashMap.put("rapdu01", rapdu01);
								f.a((Object)("充值step"+rechargeStep+",rapdu01="+rapdu01+"\n"));
								hashMap.put("rapdu02", rapdu02);
								f.a((Object)("充值step"+rechargeStep+",rapdu02="+rapdu02+"\n"));
								hashMap.put("rapdu03", rapdu03);
								f.a((Object)("充值step"+rechargeStep+",rapdu03="+rapdu03+"\n"));
								hashMap.put("rapdu04", rapdu04);
								f.a((Object)("充值step"+rechargeStep+",rapdu04="+rapdu04+"\n"));
								hashMap.put("rapdu05", rapdu05);
								f.a((Object)("充值step"+rechargeStep+",rapdu05="+rapdu05+"\n"));
								hashMap.put("rapdu06", rapdu06);
								f.a((Object)("充值step"+rechargeStep+",rapdu06="+rapdu06+"\n"));
								
								
								// The reply callback acts on retCode 30 (continue with apdu01), 99
								// (failure screen) and 00 (success screen). A header succeed other
								// than "true" shows the known-code text or the server errMsg.
								d.a(ShenZhenTongRechargeAct.this, AppConfig.sztRechargeInitResponseUrl,
										hashMap,new com.c.a.a.a.b() {

									@Override
									public void a(StoreHolder holder,
											String respStr) {
										if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
											String result = holder.getRecord().getBodyText("retCode");
											
											if ("30".equals(result)) {
												
												//处理初始化响应接口的响应
										    	f.a((Object)"深圳通圈存初始化响应成功（第四步接口）");
												
												String apdu1 = holder.getRecord().getBodyText("apdu01");
												
												commandQueue.clear();
												responseList.clear();
												// The step is set to 9 before the first piece is
												// written, so the reply to the second piece routes
												// to case 9. apdu01 is split into 5 and 11 bytes in
												// the same way as case 6.
												rechargeStep = 9;  
												commandIndex =0;
												
												byte[] d391 = HexUtils.hexToBytes(apdu1);  
												
						                		 byte[] d1020 = Arrays.copyOfRange(d391, 0, 5);  
						                	 
						                		 byte[] d1021 = Arrays.copyOfRange(d391, 5, 16); 
												
					                		     commandQueue.add(d1020);  
							                    commandQueue.add(d1021); 
								                byte[] data21 = commandQueue.get(commandIndex);
											
												bleManager.writeDevice(FragmentApply.myBraceletMac,
														data21,
														BleManager.UUID_2005,
														false); 
												
												f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data21)+"执行完毕"));
												
												}else if ("99".equals(result)) {
													
													DialogManager.getInstance().dismissSideDialog();
													
													commandQueue.clear();
													responseList.clear();
													goToRechargeFail(rechargeStep+"");
													
													ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
		    												 "充值初始化响应失败");
													}else if ("00".equals(result)) {
														DialogManager.getInstance().dismissSideDialog();
														
														commandQueue.clear();
														responseList.clear();
														goToRechargeSuccess(); 													
		    											ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
		    													"充值初始化响应成功"); 
														}
											
											 } else {
												   
												  DialogManager.getInstance().dismissSideDialog();
												 
												  commandQueue.clear();
												  responseList.clear();
												  goToRechargeFail(rechargeStep+"");
												  
												  String errMsg = holder.getRecord().getHeaderText("errMsg");
												  String errorCode = holder
														  					.getRecord().getHeaderText("errCode");
												
												  ToastUtils.showToast(ShenZhenTongRechargeAct.this,
														  ErrorCodes.isKnownCode(errorCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);	
											 	}
												}

									@Override
									public void a(Exception exception) {
										DialogManager.getInstance().dismissSideDialog();
										 
										 commandQueue.clear();
										 responseList.clear();
										 goToRechargeFail(rechargeStep+"");
										 
										 ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
		    												 "充值初始化响应失败");	
										
									}
										});
								
								f.a((Object)"充值step8执行完毕");       	
			                	break;
			                case 9:
			                	
			                	 // responseList is cleared so that the reply to this follow-up is
			                	 // index 0 when step 10 reads it.
			                	 String apdu08 = "00C00000"+resp.substring(resp.length()-2);  
				                 commandQueue.clear(); 
				                 responseList.clear();
				                 byte[] bb51 = HexUtils.hexToBytes(apdu08);
				                 commandQueue.add(bb51); 
				                 rechargeStep = 10;  
			                     commandIndex = 0; 
			                     byte[] bb = commandQueue.get(commandIndex);
			     
						           bleManager.writeDevice(FragmentApply.myBraceletMac,  
						        		   bb,  
			                            BleManager.UUID_2005,  
			                            false);				  
			                     f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(bb)+"执行完毕"));
				             
			                	break;
			                case 10:
			                	
								// Sends the last 12 hex characters (6 bytes) of that reply
								// together with the stored orderNo.
								String sea = responseList.get(0);
								
								String rapdu0888888 = sea.substring(sea.length()-12);
								
								HashMap<String, String> resultMap = new HashMap<String, String>();
								resultMap.put("tradeId", "c_szt_rechargeResult");
								resultMap.put("rapdu01", rapdu0888888);
								resultMap.put("order_no", orderNo);
								
								d.a(ShenZhenTongRechargeAct.this, AppConfig.sztRechargeResultUrl,
										resultMap,new com.c.a.a.a.b() {

									@Override
									public void a(StoreHolder holder,
											String respStr) {
										
										 // The dialog is closed and the button enabled before the
										 // reply is examined, so every reply outcome does both.
										 DialogManager.getInstance().dismissSideDialog();
										 ensureButton.setTag(TAG_ENABLED);
										
										if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
									    	f.a((Object)("充值step"+rechargeStep+"深圳通充值结果成功（第五步接口）"));
											
											// errorCode 03 to 07 each replace the success text
											// with a specific message, and any other value keeps
											// it. The screen is then chosen by comparing the shown
											// text with the success string. Example: "05" shows
											// non_payment and opens the failure screen.
											String result = holder.getRecord().getBodyText("errorCode");
											
											String showMsg = getResources().getString(R.string.szt_recharge_success); 
											
											if ("03".equals(result)) {
												showMsg = getResources().getString(R.string.handler_business_exception);
												}else if ("04".equals(result)) {
													showMsg = getResources().getString(R.string.system_exception);
													}else if ("05".equals(result)) {
														showMsg = getResources().getString(R.string.non_payment);
														}else if ("06".equals(result)) {
															showMsg = getResources().getString(R.string.be_refunded);
															}else if ("07".equals(result)) {
																showMsg = getResources().getString(R.string.different_amount);
																}	
												
											ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, showMsg);
										
											
											if (getResources().getString(R.string.szt_recharge_success).equals(showMsg)) {
												    
												 	goToRechargeSuccess();
													
												} else {
													
													goToRechargeFail(rechargeStep+"");
													}
											}else{
												   
												commandQueue.clear();
												responseList.clear();    
												
												goToRechargeFail(rechargeStep+"");
												
												String errMsg = holder.getRecord().getHeaderText("errMsg");
												String errorCode = holder
														.getRecord()
														.getHeaderText("errCode");
												
												ToastUtils.showToast(ShenZhenTongRechargeAct.this,
														ErrorCodes.isKnownCode(errorCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);	
											}
									
											}

									@Override
									public void a(Exception exception) {
										DialogManager.getInstance().dismissSideDialog();
										
										commandQueue.clear();
										responseList.clear();    
										goToRechargeFail(rechargeStep+"");
										
										ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
												"获取充值结果失败");	
										
									}
										});
								
								f.a((Object)("充值step"+rechargeStep+",充值step10执行完毕"));
								
								break;
								}
			                	
			                	
						}  
	            }  
	        }  
	    }
	    };

	/**
	 * 创建充值订单，支付订单后发起圈存请求
	 */
	private void createOrder(final int balance) {
		// Chains three calls, each started from the previous one's success: create an order with
		// the amount and bracelet serial, pay it by order_no, then request the top-up with
		// order_no and the card balance. The same param map is cleared and reused for each call.
		// Only retCode 30 on the last call hands control back to the bracelet at step 4. Any
		// failure closes the dialog, clears the queues and opens the failure screen.
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("tradeId", "c_szt_createOrder");
		param.put("amount", String.valueOf(mRechargeAmount));
		param.put("dev_sn", FragmentApply.braceltSn);
		d.a(this, AppConfig.sztCreateOrderUrl, param, new com.c.a.a.a.b() {

			@Override
			public void a(StoreHolder holder, String respStr) {
				if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
					String createdOrderNo = holder.getRecord().getBodyText("order_no");
					if (CommonUtil.isBlank(createdOrderNo)) {
						ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, "创建充值订单失败");
						DialogManager.getInstance().dismissSideDialog();
						goToRechargeFail(rechargeStep+"");
						commandQueue.clear();
						responseList.clear();
					} else {
						f.a((Object)"创建深圳通充值订单成功（第一步接口）");
						// Stored for step 10, which reports the final result against this order
						// number.
						orderNo = createdOrderNo;
						param.clear();
						param.put("tradeId", "c_szt_payOrder");
						param.put("order_no", createdOrderNo);
						d.a(ShenZhenTongRechargeAct.this, AppConfig.sztPayOrderUrl, param, new com.c.a.a.a.b() {

							@Override
							public void a(StoreHolder payHolder, String payResp) {
								if ("true".equals(payHolder.getRecord().getHeaderText("succeed"))) {
									String paidOrderNo = payHolder.getRecord().getBodyText("order_no");
									if ("success".equals(payHolder.getRecord().getBodyText("pay_result"))) {
										f.a((Object)"支付深圳通充值订单成功（第二步接口）");
										param.clear();
										param.put("tradeId", "c_szt_rechargeRequest");
										param.put("order_no", paidOrderNo);
										// Sent as a decimal string; the balance 1000 from the case
										// 3 example becomes "1000".
										param.put("balance", String.valueOf(balance));
										d.a(ShenZhenTongRechargeAct.this, AppConfig.sztRechargeRequestUrl, param,
												new com.c.a.a.a.b() {

											@Override
											public void a(StoreHolder requestHolder, String requestResp) {
												if ("true".equals(requestHolder.getRecord().getHeaderText("succeed"))) {
													String result = requestHolder.getRecord().getBodyText("retCode");
													if ("30".equals(result)) {
														f.a((Object)"深圳通圈存请求成功(第三步接口)");
														String apdu02 = requestHolder.getRecord().getBodyText("apdu02");
														String apdu03 = requestHolder.getRecord().getBodyText("apdu03");
														String apdu04 = requestHolder.getRecord().getBodyText("apdu04");
														String apdu05 = requestHolder.getRecord().getBodyText("apdu05");
														String apdu06 = requestHolder.getRecord().getBodyText("apdu06");
														// recordedApdus was cleared in startBalanceRecharge,
														// so after these five adds it holds exactly apdu02
														// to apdu06 in order, as steps 5 and 6 expect.
														// Select and ack are sent again, and their
														// completion enters case 4.
														commandQueue.clear();
														responseList.clear();
														rechargeStep = 4;
														commandIndex = 0;
														byte[] data02 = HexUtils.hexToBytes(apdu02);
														byte[] data03 = HexUtils.hexToBytes(apdu03);
														byte[] data04 = HexUtils.hexToBytes(apdu04);
														byte[] data05 = HexUtils.hexToBytes(apdu05);
														byte[] data06 = HexUtils.hexToBytes(apdu06);
														recordedApdus.add(data02);
														recordedApdus.add(data03);
														recordedApdus.add(data04);
														recordedApdus.add(data05);
														recordedApdus.add(data06);
														commandQueue.add(CommandCodes.selectApdu);
														commandQueue.add(CommandCodes.ackPayload);
														byte[] data = commandQueue.get(commandIndex);
														bleManager.writeDevice(FragmentApply.myBraceletMac, data,
																BleManager.UUID_2005, false);
														f.a((Object)("充值step" + rechargeStep + "data:"
																+ HexUtils.bytesToHex(data) + "执行完毕"));
													} else if ("99".equals(result)) {
														DialogManager.getInstance().dismissSideDialog();
														commandQueue.clear();
														responseList.clear();
														goToRechargeFail(rechargeStep+"");
														ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
																"支付充值订单失败");
													} else if ("00".equals(result)) {
														DialogManager.getInstance().dismissSideDialog();
														commandQueue.clear();
														responseList.clear();
														goToRechargeSuccess();
														// retCode 00 ends the run here, without any further
														// bracelet steps.
														ensureButton.setTag(TAG_ENABLED);
														ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, "充值成功");
													}
												} else {
													DialogManager.getInstance().dismissSideDialog();
													commandQueue.clear();
													responseList.clear();
													goToRechargeFail(rechargeStep+"");
													String errMsg = requestHolder.getRecord().getHeaderText("errMsg");
													String errorCode = requestHolder.getRecord().getHeaderText("errCode");
													ToastUtils.showToast(ShenZhenTongRechargeAct.this,
															ErrorCodes.isKnownCode(errorCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
												}
											}

											@Override
											public void a(Exception exception) {
												DialogManager.getInstance().dismissSideDialog();
												commandQueue.clear();
												responseList.clear();
												goToRechargeFail(rechargeStep+"");
												ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this,
														"支付充值订单失败");
											}
										});
									} else {
										DialogManager.getInstance().dismissSideDialog();
										commandQueue.clear();
										responseList.clear();
										goToRechargeFail(rechargeStep+"");
										ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, "充值扣款失败");
									}
								} else {
									DialogManager.getInstance().dismissSideDialog();
									commandQueue.clear();
									responseList.clear();
									goToRechargeFail(rechargeStep+"");
									String errMsg = payHolder.getRecord().getHeaderText("errMsg");
									String errorCode = payHolder.getRecord().getHeaderText("errCode");
									ToastUtils.showToast(ShenZhenTongRechargeAct.this,
											ErrorCodes.isKnownCode(errorCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
								}
							}

							@Override
							public void a(Exception exception) {
								DialogManager.getInstance().dismissSideDialog();
								commandQueue.clear();
								responseList.clear();
								goToRechargeFail(rechargeStep+"");
								ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, "支付充值订单失败");
							}
						});
					}
				} else {
					DialogManager.getInstance().dismissSideDialog();
					commandQueue.clear();
					responseList.clear();
					goToRechargeFail(rechargeStep+"");
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					String errorCode = holder.getRecord().getHeaderText("errCode");
					ToastUtils.showToast(ShenZhenTongRechargeAct.this,
							ErrorCodes.isKnownCode(errorCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
				}
			}

			@Override
			public void a(Exception exception) {
				DialogManager.getInstance().dismissSideDialog();
				commandQueue.clear();
				responseList.clear();
				goToRechargeFail(rechargeStep+"");
				ToastUtils.showCenterToast(ShenZhenTongRechargeAct.this, "创建充值订单失败");
			}
		});
	}
	    
		/**
		 * Sets up a run at step 4 with ten copies of the same five-byte command appended to
		 * recordedApdus, which is not cleared first, then writes selectApdu. From there cases 4 to
		 * 8 proceed as after createOrder. Step 5 sends all but the last entry and step 6 splits
		 * the last one.
		 */
		private void startCommandFlow(){
			
			commandQueue.clear();
			responseList.clear();   
			rechargeStep = 4;  
			commandIndex = 0; 
			
			byte[] data50 = HexUtils.hexToBytes("00b201c417");  
			byte[] data51 = HexUtils.hexToBytes("00b201c417");
            byte[] data52 = HexUtils.hexToBytes("00b201c417");
            byte[] data53 = HexUtils.hexToBytes("00b201c417");  
			byte[] data54 = HexUtils.hexToBytes("00b201c417");
            byte[] data55 = HexUtils.hexToBytes("00b201c417");
            byte[] data56 = HexUtils.hexToBytes("00b201c417");  
            byte[] data57 = HexUtils.hexToBytes("00b201c417");
            byte[] data58 = HexUtils.hexToBytes("00b201c417");
            byte[] data59 = HexUtils.hexToBytes("00b201c417");
			
       	recordedApdus.add(data50); 
        recordedApdus.add(data51);  
        recordedApdus.add(data52);  
        recordedApdus.add(data53);  
        recordedApdus.add(data54);  
        recordedApdus.add(data55);  
        recordedApdus.add(data56);  
        recordedApdus.add(data57);
        recordedApdus.add(data58);
        recordedApdus.add(data59);
		byte[] data = CommandCodes.selectApdu;
		commandQueue.add(data);
		
		byte[] data2 = CommandCodes.ackPayload;
		commandQueue.add(data2);
		
		byte[] data22 =  commandQueue.get(commandIndex);
		
		bleManager.writeDevice(FragmentApply.myBraceletMac,
				data22,
				BleManager.UUID_2005, false);  
		
		f.a((Object)("充值step"+rechargeStep+"data:"+HexUtils.bytesToHex(data22)+"执行完毕"));
		}
	// 充值失败
	private void goToRechargeFail(String orderNo) {
		// Opens the failure screen with the amount, finishes this activity and refreshes user
		// info; the string argument is not put into the intent.
		Intent intent = new Intent(this, ShenZhenTongRechargeFailAct.class);
		intent.putExtra(EXTRA_RECHARGE_AMOUNT, mRechargeAmount);
		startActivity(intent);
		finish();
		AppStatus.getInstance().refreshUserInfo(this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The adapter receives the amounts and checkedStates lists themselves, so initAmounts can
		// fill them later and only needs to call notifyDataSetChanged. The button starts enabled.
		setBackBtnOnClick(this, this);
		amounts = new ArrayList<String>();
		checkedStates = new ArrayList<Boolean>();
		amountGrid = (GridView) findViewById(R.id.grid_amount);
		ensureButton = (Button) findViewById(R.id.ensure);
		backButton = (GuideButton) findViewById(R.id.head_back);
		returnName = (TextView) findViewById(R.id.szt_tv_card);
		returnName.setText(getIntent().getStringExtra("BALANCE_AM"));
		returnAmount = (TextView) findViewById(R.id.recharge_amout_tv);
		shenzhentongAdapter = new RechargeAmountAdapter(this, amounts,
				checkedStates);
		amountGrid.setAdapter(shenzhentongAdapter);
		amountGrid.setOnItemClickListener(this);
		// The grid's own checked item is index 0, but onClick and doRecharge read checkedStates,
		// which initAmounts sets to index 1 ("50"). Until the user taps an amount, 50 is the
		// amount used.
		amountGrid.setItemChecked(0, true);// 默认选中第一个
		backButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
		ensureButton.setTag(TAG_ENABLED);
	}

	/***
	 * 初始化金额列表
	 */
	private void initAmounts() {
		// Six amounts in parallel with six flags, exactly one true; onItemClick keeps exactly one
		// flag true.
		amounts.add("30");
		checkedStates.add(false);
		amounts.add("50");
		checkedStates.add(true);
		amounts.add("100");
		checkedStates.add(false);
		amounts.add("200");
		checkedStates.add(false);
		amounts.add("300");
		checkedStates.add(false);
		amounts.add("500");
		checkedStates.add(false);
		shenzhentongAdapter.notifyDataSetChanged();
	}

	/**
	 * The pay type is read from the session on every click. Only "1" allows a recharge.
	 */
	@Override
	public void onClick(View v) {
		String bankCode = SessionAccessor.getLogin().getPayType();
		switch (v.getId()) {
		case R.id.head_back://标顶返回按钮
			finish();
			break;
		case R.id.ensure:// 充值确定
			//判断用户是否设置支付密码
			if (CommonUtil.isEmpty(bankCode) || !bankCode.equals("1")) {
	             ToastUtils.showToast(this, "请先设置支付密码");//为1时表示已设置支付密码
				break;
			}
			
			if (TAG_ENABLED.equals(ensureButton.getTag())) {                   //点击充值
				
				// Uses the first true flag as the chosen amount.
				if (!checkedStates.isEmpty()) {
					int position = -1;                                       //充值金额
					for (int i = 0; i < checkedStates.size(); i++) {
						if (checkedStates.get(i)) {
							position = i;
							break;
						}
					}
					final String transferMoney = amounts.get(position);
					Double transMoney = Double.parseDouble(transferMoney);
					rechargeDialog = new RechargePwdDialog();             //弹出密码框
					// Example: with a balance of 80.00, choosing 100 shows the
					// insufficient-balance toast instead of the password dialog.
					if (transMoney <= returnBalanceAm) {
						Bundle arguments = new Bundle();
						arguments.putString("transferMoney", transferMoney);// 转账金额
						rechargeDialog.setArguments(arguments);
						rechargeDialog.show(getSupportFragmentManager(),
								"RechargePwdDialog");
					} else {
						ToastUtils.showToast(this,
								getString(R.string.szt_balance));// 账户余额不足
					}
				}
			} else if (TAG_DISABLED.equals(ensureButton.getTag())) {           //充值处理中...
				ToastUtils.showToast(this, getResources().getString(R.string.shenzhentong_is_recharging));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏、显示支付密码的账号
	 */
	private void updatePwdDialog(String payWay) {
		// Does nothing until onClick has created rechargeDialog; it updates both the shown account
		// text and the pay method that doRecharge later reads.
		if (rechargeDialog != null) {
			rechargeDialog.showAccount(buildPayWayLabel(payWay));
			rechargeDialog.setPayMethod(payWay);
		}
	}

	/**
	 * 构建支付方式显示
	 */
	private String buildPayWayLabel(String payWay) {
		// For bank cards, codes 1 to 4 are turned into Chinese card-type labels, and any other
		// code is shown as is. Example: type "2" and an account ending 1234 give the bank name,
		// two spaces, 信用卡 and "(1234)". Any other pay way shows the account-balance string
		// resource.
		String result;
		if (PAY_TYPE_BANK_CARD.equals(payWay)) {
			String cardType = selectedBankCard.getCardType();
			if (cardType != null && cardType.equals("1")) {
				cardType = "借记卡";
			} else if (cardType != null && cardType.equals("2")) {
				cardType = "信用卡";
			} else if (cardType != null && cardType.equals("3")) {
				cardType = "贷记卡";
			} else if (cardType != null && cardType.equals("4")) {
				cardType = "准贷记卡";
			}
			String bankName = selectedBankCard.getBankName();
			String accountNo = selectedBankCard.getAccountNo();
			result = bankName + "  " + cardType + "("
					+ accountNo.substring(accountNo.length() - 4) + ")";
		} else {
			result = getString(R.string.time_deposits_transfer_in_account_money);
		}
		return result;
	}

	/**
	 * 选择支付方式
	 */
	@Override
	public void onPayWaySelected(BankCard bankCard, String payWay) {
		applyPayWay(payWay, bankCard);
	}

	@Override
	public void onPasswordFilled() {
		// Filling the password starts the bound-card lookup; the reply opens the pay-way dialog.
		queryBindCards();// 获取绑定银行卡
	}

	/**
	 * The password dialog is dismissed on any parsed reply. succeed "true" starts doRecharge, and
	 * anything else offers a reset through showPwdErrorDialog.
	 */
	@Override
	public void onPaymentConfirmed(final String pwd) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tradeId", "c_checkUserPayPwd");
		param.put("payPwd", pwd);
		d.a(this, AppConfig.checkPayPwdUrl,
				param, new com.c.a.a.a.b() {
					@Override
					public void a(StoreHolder holder, String obj) {
						String data = holder.getRecord().getHeaderText("succeed");
						if (rechargeDialog != null) {
							rechargeDialog.dismiss();
						}
						if ("true".equals(data)) {// 密码输入正确，提交充值数据
							doRecharge();
						} else {
							showPwdErrorDialog();
						}
					}

					@Override
					public void a(Exception paramException) {
						// An error in the check only closes the dialog; the button tag is still
						// enabled because doRecharge has not run.
						rechargeDialog.dismiss();
					}
				});
	}
	
	/**
	 * 提交充值数据
	 */
	private void doRecharge() {
		// The button is disabled before branching. The bank-card branch also needs a selected
		// card, and the balance branch starts the bracelet flow.
		ensureButton.setTag(TAG_DISABLED);     		// 禁用状态
		int position = -1;
		for (int i = 0; i < checkedStates.size(); i++) {
			if (checkedStates.get(i)) {
				position = i;
				break;
			}
		}
		final String money =  amounts.get(position);
		
		if (PAY_TYPE_BANK_CARD.equals(rechargeDialog.getPayMethod()) && selectedBankCard!= null) {
			insertQuickPayOrder(selectedBankCard, money);// 调用第三方支付
		}else if (PAY_TYPE_BALANCE.equals(rechargeDialog.getPayMethod())) {
			startBalanceRecharge(money);
		}
	}
	
	/**
	 * 账户余额充值
	 */
	private void startBalanceRecharge(String money) {
		// Before touching the bracelet, checks that a GATT connection to the address from
		// login.getBankCode() exists, and undoes the dialog and button state if it does not. It
		// then resets the chunk buffer, mode, amount and all three shared lists, queues select and
		// ack, and sets step 1. Only the select command is written here; handleMessage writes the
		// ack after the first reply.
		DialogManager.getInstance().showSideDialog(this);
		
		// 判断手环是否连接
	    BluetoothDevice gattDevice = bluetoothAdapter.getRemoteDevice(login.getBankCode());
        if (FragmentApply.bluetoothManager.getConnectionState(gattDevice, BluetoothProfile.GATT)  
                != BluetoothProfile.STATE_CONNECTED) {
        	MessageManager.getInstance().showToast(getApplicationContext(), "未连接手环", 1);
        	DialogManager.getInstance().dismissSideDialog();
        	ensureButton.setTag(TAG_ENABLED);
        	return;
        }  
	
		receivedChunks.clear();
		rechargeMode = "recharge_sim";
		
		mRechargeAmount = money;
		commandQueue.clear();
		 recordedApdus.clear();
		responseList.clear(); 
		byte[] data = CommandCodes.selectApdu;
		commandQueue.add(data);
		
		byte[] data2 = CommandCodes.ackPayload;
		commandQueue.add(data2);
		rechargeStep = 1;  
		commandIndex = 0; 
		byte[] data11 = commandQueue.get(commandIndex);
		bleManager.writeDevice(FragmentApply.myBraceletMac, data11, BleManager.UUID_2005, false);
		
	}

	/**
	 * 重设支付密码弹窗
	 */
	private void showPwdErrorDialog() {
		// Confirm opens ModifyPayPwdActivity tagged with MODIFY_PWD_SOURCE; cancel only closes the
		// dialog.
		BindBankAttentionDialog dialog = new BindBankAttentionDialog(this) {

			@Override
			public boolean isTitleVisible() {
				return false;
			}

			@Override
			public void onConfirm() {
				Intent intent = new Intent(ShenZhenTongRechargeAct.this,
						ModifyPayPwdActivity.class);
				intent.putExtra("modifyIntentData", MODIFY_PWD_SOURCE);
				ShenZhenTongRechargeAct.this.startActivity(intent);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean isConfirmVisible() {
				return true;
			}

			@Override
			public boolean isCancelVisible() {
				return true;
			}
		};
		dialog.setContentText("支付密码错误，请重试");
		dialog.setConfirmText("忘记密码");
		dialog.show();
	}

	/**
	 * 获取绑定银行卡
	 */
	private void queryBindCards() {
		// Requests the bound cards with withdraw "0". succeed "true" shows them, "false" shows
		// errMsg, and any other value only closes the loading dialog.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tradeId", "c_getBindCard");
		param.put("withdraw", "0");
		DialogManager.getInstance().showMainDialog(this);
		d.a(this, AppConfig.withdrawPageUrl, param,
				new com.c.a.a.a.b() {

					@Override
					public void a(StoreHolder holder, String resp) {
						DialogManager.getInstance().dismissMainDialog();// 关闭加载弹框
						if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
							List<Map<String, String>> mData = holder.getRecord().getItems();
							showBindCards(mData);
						}

						// 请求失败
						if ("false".equals(holder.getRecord().getHeaderText("succeed"))) {
							String errMsg = holder.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(ShenZhenTongRechargeAct.this,
									errMsg);
						}
					}

					@Override
					public void a(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();// 关闭加载弹框
					}
				});
	}

	/**
	 * 记录选中的银行卡并更新支付方式
	 */
	private void applyPayWay(String payMethod, BankCard selectedCard) {
		// The card is stored before updatePwdDialog runs because buildPayWayLabel reads it for the
		// bank-card label.
		this.selectedBankCard = selectedCard;
		if (selectedBankCard != null) {
			updatePwdDialog(payMethod);
		} else {
			updatePwdDialog(payMethod);
		}
	}

	/**
	 * Without a login session the user is sent to LoginAct. The card's branchName and cardHolder
	 * fields are sent as expiryDate and cvv, matching how showBindCards filled them.
	 */
	private void insertQuickPayOrder(BankCard bankCard, final String total) {    //快捷支付第一步，发送快捷支付订单的相关信息
		PaymentDetail paymentDetail = (PaymentDetail) SessionHolder
				.getInstance().getSession().get("login");
		if (paymentDetail == null) {
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			finish();
			return;
		}

		DialogManager.getInstance().showMainDialog(this);
		// 插入一条希望支付的订单
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tradeId", "quickPayInsertOrder");
		param.put("card_no", bankCard.getAccountNo());
		param.put("amount", total);
		param.put("bankmobile", paymentDetail.getMerchantName());
		param.put("expiryDate", bankCard.getBranchName());
		param.put("cvv", bankCard.getCardHolder());

		d.a(this, AppConfig.quickPayOrderUrl,
				param, new com.c.a.a.a.b() {

					@Override
					public void a(StoreHolder holder, String obj) {
						String data = holder.getRecord().getHeaderText("succeed");
						if ("true".equals(data)) {// 请求成功
							// 解析订单信息并执行充值请求

							DeviceInfo mDeviceInfo = new DeviceInfo();
							mDeviceInfo.setDeviceId(holder.getRecord().getBodyText(
									"version"));
							mDeviceInfo.setDeviceModel(holder.getRecord().getBodyText(
									"partnerId"));
							mDeviceInfo.setOsVersion(holder.getRecord().getBodyText(
									"orderId"));
							mDeviceInfo.setAppVersion(holder.getRecord().getBodyText(
									"goods"));
							mDeviceInfo.setImei(holder.getRecord().getBodyText("amount"));
							mDeviceInfo.setMac(holder.getRecord().getBodyText("expTime"));
							mDeviceInfo.setIpAddress(holder.getRecord().getBodyText(
									"notifyUrl"));
							mDeviceInfo.setUserAgent(holder.getRecord().getBodyText(
									"pageUrl"));
							mDeviceInfo.setScreenSize(holder.getRecord().getBodyText(
									"reserve"));
							mDeviceInfo.setNetwork(holder.getRecord().getBodyText(
									"extendInfo"));
							mDeviceInfo.setCarrier(holder.getRecord().getBodyText(
									"payMode"));
							mDeviceInfo.setLanguage(holder.getRecord().getBodyText(
									"bankId"));
							mDeviceInfo.setTimezone(holder.getRecord().getBodyText(
									"creditType"));
							mDeviceInfo.setLocale(holder.getRecord().getBodyText("custno"));
							mDeviceInfo.setBrand(holder.getRecord().getBodyText(
									"holderName"));
							mDeviceInfo.setManufacturer(holder.getRecord().getBodyText(
									"idNo"));
							mDeviceInfo.setResolution(holder.getRecord().getBodyText(
									"mobile"));
							mDeviceInfo.setBatteryLevel(holder.getRecord().getBodyText(
									"key"));

							mDeviceInfo.setUploadTime(holder.getRecord().getBodyText(
									"sign"));

							mDeviceInfo.setPushToken(holder.getRecord().getBodyText(
									"cardNo"));

							mDeviceInfo.setChannel(holder.getRecord().getBodyText(
									"expiryDate"));
							mDeviceInfo.setSdkVersion(holder.getRecord().getBodyText(
									"cvv"));

							requestPayment(mDeviceInfo);

						} else if ("false".equals(data)) {// 请求失败
							DialogManager.getInstance().dismissMainDialog();// 关闭加载弹框

							String errMsg = holder.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(ShenZhenTongRechargeAct.this,
									errMsg);
						}
					}

					@Override
					public void a(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();// 关闭加载弹框
					}
				});
	}

	/**
	 * 调用银联支付接口
	 */
	private void requestPayment(DeviceInfo mDeviceInfo) {
		// A reply code of "0000" passes the orderId, PayActivity and "00" to com.unionpay.a_2.a
		// and closes the password dialog. Any other code shows the reply's msg, and a JSON error
		// is only printed.
		com.c.a.a.a.a_2.b(this, AppConfig.partnerPayUrl,
				buildPayParams(mDeviceInfo), new com.c.a.a.c() {

					@Override
					public void b() {
						com.c.a.a.a.a_2.a(ShenZhenTongRechargeAct.this, true);
					}

					@Override
					public void a(String json) {
						DialogManager.getInstance().dismissMainDialog();
						if (null != json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								if ("0000"
										.equals(jsonObject.getString("code"))) {
									com.unionpay.a_2
											.a(ShenZhenTongRechargeAct.this,
													PayActivity.class, null,
													null,
													jsonObject.getString("orderId"),
													"00");
									if (rechargeDialog != null) {
										rechargeDialog.dismiss();
									}
								} else {
									String msg = jsonObject.getString("msg");
									ToastUtils.showToast(
											ShenZhenTongRechargeAct.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void a(Throwable t, String errorMsg) {
						a(ShenZhenTongRechargeAct.this, t);
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	/**
	 * 组装银联支付的参数
	 */
	private g buildPayParams(DeviceInfo mDeviceInfo) {
		// Reverses the mapping in insertQuickPayOrder key by key, so each slot goes out under the
		// same key it was read from.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("version", mDeviceInfo.getDeviceId());
		params.put("partnerId", mDeviceInfo.getDeviceModel());
		params.put("orderId", mDeviceInfo.getOsVersion());
		params.put("goods", mDeviceInfo.getAppVersion());
		params.put("amount", mDeviceInfo.getImei());
		params.put("expTime", mDeviceInfo.getMac());
		params.put("notifyUrl", mDeviceInfo.getIpAddress());
		params.put("pageUrl", mDeviceInfo.getUserAgent());
		params.put("reserve", mDeviceInfo.getScreenSize());
		params.put("extendInfo", mDeviceInfo.getNetwork());
		params.put("payMode", mDeviceInfo.getCarrier());
		params.put("bankId", mDeviceInfo.getLanguage());
		params.put("creditType", mDeviceInfo.getTimezone());
		params.put("custno", mDeviceInfo.getLocale());
		params.put("holderName", mDeviceInfo.getBrand());
		params.put("idNo", mDeviceInfo.getManufacturer());
		params.put("mobile", mDeviceInfo.getResolution());
		params.put("key", mDeviceInfo.getBatteryLevel());
		params.put("sign", mDeviceInfo.getUploadTime());
		params.put("cardNo", mDeviceInfo.getPushToken());
		params.put("expiryDate", mDeviceInfo.getChannel());
		params.put("cvv", mDeviceInfo.getSdkVersion());
		return new g(params);
	}

	/**
	 * The request code is not checked. A null intent is ignored, only "success" refreshes user
	 * info, and a pay_result other than the three known values shows an empty toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String pay_result = data.getExtras().getString("pay_result");
        if (pay_result.equalsIgnoreCase("success")) {  
            msg = getResources().getString(R.string.union_pay_success);  
            AppStatus.getInstance().refreshUserInfo(this);  
        }else if (pay_result.equalsIgnoreCase("fail")) {  
            msg =  getString(R.string.union_pay_fail);  
        }else if (pay_result.equalsIgnoreCase("cancel")) {   
            msg =  getString(R.string.union_pay_cancel);  
        } 
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 充值成功
	 */
	private void goToRechargeSuccess() {
		// The amount is put under the same "szt_recharge_amount" key as EXTRA_RECHARGE_AMOUNT,
		// with type "1".
		Intent intent = new Intent(this, ShenZhenTongRechargeSucAct.class);//充值成功页面
		intent.putExtra("szt_recharge_amount", mRechargeAmount);
		intent.putExtra("type", "1");
		
		startActivity(intent);
		finish();
		AppStatus.getInstance().refreshUserInfo(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The label shows the amount with ".00" appended, for example "100" becomes "100.00". Then
		// only the tapped flag is set.
		returnAmount.setText(amounts.get(position)+".00");// 充值金额
		for (int i = 0; i < checkedStates.size(); i++) {
			if (i == position) {
				checkedStates.set(i, true);
			} else {
				checkedStates.set(i, false);
			}
		}
		shenzhentongAdapter.notifyDataSetChanged();
	}
	
	/**
	 * paySerial is sent as "from". A non-empty order_no in a successful reply opens the
	 * unfinished-order screen; an empty one only closes the dialog.
	 */
	private void queryUnfinishedOrder(String paySerial) {               //充值查询
		DialogManager.getInstance().showSideDialog(this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("tradeId", "c_szt_queryUnfinishedOrder");
		param.put("from", paySerial);
		d.a(this, AppConfig.sztQueryUnfinishedOrderUrl,
				param, new com.c.a.a.a.b() {

					@Override
					public void a(StoreHolder holder, String obj) {
						String succeed = holder.getRecord().getHeaderText("succeed");
						DialogManager.getInstance().dismissSideDialog();

						 if ("true".equals(succeed)) {
							 String orderNo = holder.getRecord().getBodyText("order_no");
							 if (!TextUtils.isEmpty(orderNo)) {
							 goToUnfinishedOrder(orderNo);
						 }
						}else{
							String errMsg = holder.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(ShenZhenTongRechargeAct.this,
									errMsg);
						}
					}

					@Override
					public void a(Exception exception) {
						DialogManager.getInstance().dismissSideDialog();
					}
				});
	}
	
	 /**
	  * Lists the same four actions that gattReceiver checks, so the two must stay in step.
	  */
	 private  IntentFilter createGattFilter() {  
	        final IntentFilter filter = new IntentFilter();  
	        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");  
	        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");  
	        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");  
	        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");  
	        return filter;
	 }
	
	private void goToUnfinishedOrder(String orderNo) {					
		// 发送消息更改状态为未完成
		HashMap<Object, Object> userObject = new HashMap<Object, Object>();
		// The event tagged recharge_failure carries the order number and is posted before this
		// activity opens the unfinished-order screen and finishes.
		userObject.put("order_no", orderNo);   
		EventMessages.SuccessEvent event = new EventMessages.SuccessEvent(userObject);
		event.tag = "recharge_failure";  
		EventBus.getDefault().post(event);  

		Intent intent = new Intent(this, ShenZhenTongRechargeUnfnshAct.class);//界面替换
		intent.putExtra("order_no", orderNo);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		super.onDestroy();

		// 注销广播
		unregisterReceiver(gattReceiver);
	}
}
