/*
 * Reads transaction records from the bracelet over BLE, lists them and uploads them to the server.
 * When FragmentApply.braceltSn is empty, onStart first asks the bracelet for its serial number and
 * waits for the answer on UUID_2006; otherwise it starts the query at once. The query writes
 * commands to UUID_2005 one at a time. bleReceiver reassembles each framed reply, acknowledges
 * every frame, and posts the whole reply to responseHandler. The handler then sends the next
 * queued command or moves the step counter from 1 to 2 to 3. At step 3 the replies become
 * BillRecord rows, shown by BillAdapter and sent by uploadTradeRecords. The receiver and the
 * handler share receivedChunks, commandQueue, currentIndex, responses, step and pendingAction.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.net.http.client.HttpRequest;
import com.common.net.http.client.HttpCallback;
import com.mividor.paybox.util2.Logger;
import com.stats.page.PageTracker;
import com.ble.api.HexUtils;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenZhenTongTradeRecord extends BaseActivity implements View.OnClickListener {
    private ListView billList;
    private BleManager bleHelper;
    private GuideButton backButton;
    private TextView emptyView;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Session object stored under "login". Its getBankCode() value is used as the Bluetooth
     * address for the connection check in startTradeHistoryQuery.
     */
    private PaymentDetail loginUser;
    private String logTag = "ShenZhenTongTradeRecord";
    /**
     * Payloads of the frames received so far for the reply in progress. They are joined and
     * cleared when the last frame arrives, and also cleared at each query start so leftovers from
     * an earlier reply are dropped.
     */
    private List<byte[]> receivedChunks = new ArrayList<>();
    /**
     * Position in commandQueue of the command whose reply is awaited; it stays -1 until a query
     * starts.
     */
    private int currentIndex = -1;
    /**
     * Stage of the query. Step 1 sends the two opening commands, step 2 a single follow-up, step 3
     * the record reads. The value is 0 before any query.
     */
    private int step = 0;
    /**
     * "read_sn" while the serial number is awaited, TRADE_ACTION during a query. The receiver
     * takes the serial only in the first state, and the handler advances steps only in the second.
     */
    private String pendingAction = "";
    private List<byte[]> commandQueue = new ArrayList<>();
    /**
     * Whitespace-free replies for the current step, in command order. They are cleared whenever
     * the step changes, so step 3 sees only the replies to the ten record reads.
     */
    private List<String> responses = new ArrayList<>();
    private List<byte[]> pendingBytes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szt_trade_record);
        bleHelper = BleManager.getInstance(this);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        loginUser = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        initViews();
        // The receiver stays registered from here until onDestroy, so replies are still handled
        // while the activity is paused.
        registerReceiver(bleReceiver, createIntentFilter());
    }


    private void initViews() {
        billList = (ListView) findViewById(R.id.bill_list);
        backButton = (GuideButton) findViewById(R.id.head_back);
        emptyView = (TextView) findViewById(R.id.tv_transaction_record);
        backButton.setOnClickListener(this);
    }

    /**
     * Created as a field, so the handler is bound to the looper of the thread that builds the
     * activity. Each message carries one complete reply as a hex string.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String response = (String) msg.obj;
            // Whitespace is stripped so the substring offsets below count only hex digits.
            response = response.replaceAll("\\s", "");
            responses.add(response);

            // Example: at step 1 the queue holds two commands. The first reply arrives with
            // currentIndex 0, which is below last (1), so the second command is sent. The second
            // reply arrives at index 1, equal to last, so the step branch runs.
            int last = commandQueue.size() - 1;
            if (currentIndex < last) {
                byte[] command = null;
                currentIndex++;
                command = commandQueue.get(currentIndex);
                bleHelper.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
            } else if (currentIndex == last) {
                if (TRADE_ACTION.equals(pendingAction)) {
                    if (step == 1) {
                        byte[] command = null;
                        String headerPart = "00C00000";
                        // The last two hex digits of the final reply are appended to the header. A
                        // reply ending in "AB12" gives "00C0000012".
                        String leByteStr = response.substring(response.length() - 2);
                        headerPart = headerPart + leByteStr;
                        // The queue and replies are reset before the new command is queued, so its
                        // reply is the only entry and index 0 equals last, which sends control
                        // into the step 2 branch.
                        commandQueue.clear();
                        responses.clear();
                        command = HexUtils.hexToBytes(headerPart);
                        commandQueue.add(command);
                        step = 2;
                        currentIndex = 0;
                        command = commandQueue.get(currentIndex);
                        bleHelper.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
                    } else if (step == 2) { // 读卡
                        byte[] command = null;
                        commandQueue.clear();
                        responses.clear();
                        // One read command is built for each character of "123456789a", ten in
                        // all, from "00b201c417" to "00b20ac417".
                        for (int i = 0; i < "123456789a".length(); i++) {
                            String readRecordCmd = "00b20" + "123456789a".charAt(i) + "c417";
                            command = HexUtils.hexToBytes(readRecordCmd);
                            commandQueue.add(command);
                        }
                        step = 3;
                        currentIndex = 0;
                        command = commandQueue.get(currentIndex);
                        bleHelper.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
                    } else if (step == 3) {
                        // 这里取出deposit hex，转换成金额
                        List<BillRecord> billRecords = new ArrayList<BillRecord>();
                        JSONArray jsonArr = new JSONArray();
                        JSONObject jsonObj;
                        for (String resp : responses) {
                            // Replies shorter than 50 hex digits are skipped. From longer ones
                            // only the last 50 digits are kept, and all offsets below are relative
                            // to that tail.
                            if (resp.length() < 50) {
                                continue;
                            }
                            resp = resp.substring(resp.length() - 50);

                            // A tail of all F digits ending in 9000 is skipped without producing a
                            // row.
                            if ("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF9000".equals(resp)) {
                                continue;
                            }

                            // Field layout of the 50-digit tail: digits 10 to 17 are the amount,
                            // 18 to 19 the type code, 20 to 31 the terminal number, 32 to 45 the
                            // time. Digits 0 to 9 and 46 to 49 are not read.
                            String tradeAmount = resp.substring(10, 18);
                            String tradeType = resp.substring(18, 20);
                            String terminalNo = resp.substring(20, 32);
                            String tradeTime = resp.substring(32, 46);
                            Pattern pattern = Pattern.compile("20[0-9]{2}[0-9]{2}[0-9]{2}[0-9]{2}[0-9]{2}[0-9]{2}");
                            Matcher matcher = pattern.matcher(tradeTime);
                            // The time must be 14 digits starting with "20", with a year above
                            // 2013. "20130101000000" is dropped and "20140101000000" is kept.
                            if (!matcher.matches() || Integer.parseInt(tradeTime.substring(0, 4)) <= 2013) {
                                continue;
                            }
                            Logger.info(("tradeAmount:" + tradeAmount + ";"
                                    + "tradeType:" + tradeType + ";"
                                    + "terminalNo:" + terminalNo + ";"
                                    + "tradeTime" + tradeTime));
                            BillRecord billRecord = new BillRecord();
                            billRecord.setTerminalNo(terminalNo);
                            billRecord.setAmountHex(tradeAmount);
                            billRecord.setDate(tradeTime);
                            billRecord.setTypeCode(tradeType);
                            billRecords.add(billRecord);

                            // The JSON uses the converted values: the amount in yuan from
                            // getAmount and the time in dashed form from getDate. tradeType is
                            // sent as the raw two-digit code.
                            jsonObj = new JSONObject();
                            try {
                                jsonObj.put("terminalNo", billRecord.getTerminalNo());
                                jsonObj.put("tradeAmount", billRecord.getAmount());
                                jsonObj.put("tradeTime", billRecord.getDate());
                                jsonObj.put("tradeType", tradeType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArr.put(jsonObj);
                            Logger.info(("jsonArr:" + jsonArr.toString()));
                        }

                        // With no rows nothing is uploaded, so the dialog is closed here.
                        // Otherwise the upload callbacks close it.
                        if (billRecords == null || billRecords.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            DialogManager.getInstance().dismissMainDialog();
                        } else {
                            BillAdapter adapter = new BillAdapter(ShenZhenTongTradeRecord.this, billRecords);
                            billList.setAdapter(adapter);
                            // The serial number comes from FragmentApply.braceltSn, set either by
                            // the read_sn reply or before this screen opened.
                            uploadTradeRecords(FragmentApply.braceltSn, jsonArr.toString());
                        }
                    }
                }
            }
        }
    };


    /**
     * Posts the records as a JSON array string under tradeId c_syncSztTradeRecord. On success or
     * failure it closes the main dialog opened by startTradeHistoryQuery.
     */
    private void uploadTradeRecords(String braceletSn, String szt_trade_record) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("tradeId", "c_syncSztTradeRecord");
        paramMap.put("bracelet_sn", braceletSn);
        paramMap.put("szt_trade_record", szt_trade_record);

        // 提交数据到服务器
        HttpRequest.send(ShenZhenTongTradeRecord.this, AppConfig.braceletTransNumUrl, paramMap, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder storeHolder, String raw) {
                DialogManager.getInstance().dismissMainDialog();
                // The outcome comes from the "succeed" header. "true" and "false" each show a
                // toast, and any other value shows none. The dialog is already closed either way.
                String resultCode = storeHolder.getRecord().getHeaderText("succeed");
                if ("true".equals(resultCode))
                    ToastUtils.showToast(ShenZhenTongTradeRecord.this, "上传成功");
                else if ("false".equals(resultCode)) {
                    ToastUtils.showToast(ShenZhenTongTradeRecord.this, "上传失败");
                }
            }

            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(ShenZhenTongTradeRecord.this, "上传失败");
            }
        });
    }

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The connection and service discovery broadcasts are only logged; the query itself
            // does not react to them.
            if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(logTag, "connected");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.w(logTag, "disconnected");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(logTag, "services discovered");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE".equals(action)) {
                String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");
                if (BleManager.UUID_2005.toString().equals(uuid)) {
                    byte[] value = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
                    Logger.info(("0x" + uuid.substring(4, 8) + " RX: " + HexUtils.bytesToHex(value)));
                    // A frame is accepted only if it has at least 4 bytes, starts with 0xf4, and
                    // its byte 3 gives a payload length that fits after the 4-byte header. Any
                    // other frame is ignored and gets no acknowledgement. Example: f4 00 00 02 AA
                    // BB yields the payload AA BB.
                    if (value != null && value.length >= 4 && value[0] == (byte) 0xf4
                            && (value[3] & 0xFF) <= value.length - 4) {  // 收到蓝牙APDU响应报文, 把它交给handler去解释
                        int segmentLength = value[3] & 0xFF;
                        byte[] segment = new byte[segmentLength];
                        System.arraycopy(value, 4, segment, 0, segmentLength); // skip 4 header bytes
                        receivedChunks.add(segment);
                        // A frame whose byte 1 equals byte 2 is treated as the last one of a
                        // reply. Earlier frames only add their payload to receivedChunks.
                        if (value[1] == value[2]) {
                            // 到了最后一条，开始组装APDU报文
                            StringBuilder wholeApdu = new StringBuilder();
                            for (byte[] chunk : receivedChunks) {
                                wholeApdu.append(HexUtils.bytesToHex(chunk));
                            }
                            receivedChunks.clear();

                            /**
                             * 通知handler去解释APDU响应报文
                             */
                            Message msg = new Message();
                            msg.obj = wholeApdu.toString();
                            // The joined reply is queued to responseHandler, so it is parsed only
                            // after this onReceive returns, on the handler's thread.
                            responseHandler.sendMessage(msg);
                        }

                        // APP确认
                        byte[] ackBuf = new byte[3];
                        System.arraycopy(value, 0, ackBuf, 0, 3);
                        bleHelper.sendBytes(FragmentApply.myBraceletMac, ackBuf, BleManager.UUID_2006);
                    }
                } else if (BleManager.UUID_2006.toString().equals(uuid)) {
                    byte[] value = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
                    String hexStr = HexUtils.bytesToHex(value);
                    Logger.info(("0x" + uuid.substring(4, 8) + " RX: " + hexStr));
                    hexStr = hexStr.replaceAll("\\s", "");
                    // A serial reply counts only while read_sn is pending and the hex starts with
                    // CommandCodes.cmdFa. The serial is the hex with every match of cmdFa followed
                    // by "05" removed, treated as a regex. The query then sets pendingAction to
                    // TRADE_ACTION, so later UUID_2006 data is ignored here.
                    if ("read_sn".equals(pendingAction)) {
                        if (hexStr.startsWith(CommandCodes.cmdFa)) {
                            //手环sn
                            FragmentApply.braceltSn = hexStr.replaceAll(CommandCodes.cmdFa + "05", "");
                            ToastUtils.showToast(ShenZhenTongTradeRecord.this, "手环sn为：" + FragmentApply.braceltSn);
                            startTradeHistoryQuery();
                        }
                    }

                }
            }
        }
    };


    /**
     * Holds the raw strings cut from one record reply. The getters convert them on each call
     * instead of storing converted values.
     */
    private class BillRecord {
        private String terminalNo;
        private String typeCode;
        private String amountHex;
        private String date;

        public String getDate() {
            // Example: "20150312083005" becomes "2015-03-12 08:30:05". If parsing fails, an empty
            // string is returned.
            DateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            DateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String resultDate = "";
            try {
                Date temp = f.parse(date);
                resultDate = f1.format(temp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return resultDate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTypeName(){
            // "02" maps to the recharge label and "09" to the spend label. Any other code gives an
            // empty name, which BillAdapter shows with an empty amount.
            return "02".equals(typeCode) ? "充值" : "09".equals(typeCode) ? "消费" : "";
        }

        public void setTypeCode(String typeCode) {this.typeCode = typeCode;}

        public String getAmount(){
            // The hex amount is read as a count of hundredths and divided by 100 exactly.
            // "000003E8" gives 1000 and then "10"; "0000041A" gives 1050 and then "10.5". Eight
            // hex digits always fit in a long.
            return new BigDecimal(Long.parseLong(amountHex, 16)).divide(new BigDecimal("100")).toString();
        }

        public void setAmountHex(String amountHex) {
            this.amountHex = amountHex;
        }

        public String getTerminalNo() {
            return terminalNo;
        }


        public void setTerminalNo(String terminalNo) {
            this.terminalNo = terminalNo;
        }

    }

    private static final String TRADE_ACTION = "query_trade_history";

    /**
     * Starts the query at step 1. Requires bluetoothAdapter and loginUser from onCreate. When the
     * bracelet is not connected, it shows a toast and leaves step, queue and index unchanged.
     */
    private void startTradeHistoryQuery() {
        // The dialog stays open until the query or the upload ends. It is closed here only on the
        // not-connected path.
        DialogManager.getInstance().showMainDialog(this);
        receivedChunks.clear();
        pendingAction = TRADE_ACTION;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(loginUser.getBankCode());
        // The connection state is read from FragmentApply.bluetoothManager for the device at the
        // getBankCode address, not from bleHelper.
        if (FragmentApply.bluetoothManager.getConnectionState(device, BluetoothGatt.GATT) != BluetoothProfile.STATE_CONNECTED) {
            MessageManager.getInstance().showToast(getApplicationContext(), "未连接手环", Toast.LENGTH_LONG);
            DialogManager.getInstance().dismissMainDialog();
            return;
        }

        // The queue and the stored replies are reset, so the handler sees only this query's two
        // opening commands and their replies.
        commandQueue.clear();
        pendingBytes.clear();
        responses.clear();
        commandQueue.add(CommandCodes.selectApdu);
        commandQueue.add(CommandCodes.ackPayload);
        step = 1;
        currentIndex = 0;

        byte[] command = null;
        command = commandQueue.get(currentIndex);
        bleHelper.writeDevice(FragmentApply.myBraceletMac, command, BleManager.UUID_2005, false);
    }


    /**
     * Covers exactly the four actions that bleReceiver checks.
     */
    private IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
        return filter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back: // 返回，结束本页面
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per BillRecord from item_bill_list, showing the type label, the signed amount
     * and the formatted date.
     */
    class BillAdapter extends BaseAdapter {
        private Context context;
        private List<BillRecord> records;

        public BillAdapter(Context context, List<BillRecord> records) {
            this.context = context;
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class BillViewHolder {
            TextView typeText;
            TextView moneyText;
            TextView dateText;
            TextView extraText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillViewHolder holder = null;
            // The holder is built when the row is first inflated and read back from the tag when
            // the row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_list, null);
                holder = new BillViewHolder();
                holder.typeText = (TextView) convertView.findViewById(R.id.bill_type);
                holder.moneyText = (TextView) convertView.findViewById(R.id.bill_money);
                holder.dateText = (TextView) convertView.findViewById(R.id.bill_date);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder) convertView.getTag();
            }

            BillRecord record = records.get(position);
            holder.typeText.setText(record.getTypeName());
            // The sign comes from the type: + for recharge, - for spend. Other types clear the
            // amount text.
            if ("充值".equals(record.getTypeName())) {
                holder.moneyText.setText("+" + record.getAmount() + "元");
            } else if ("消费".equals(record.getTypeName())) {
                holder.moneyText.setText("-" + record.getAmount() + "元");
            } else {
                holder.moneyText.setText("");
            }

            String tempString = record.getDate();
            // An empty date, from a parse failure, clears the date view.
            if (!CommonUtil.isEmpty(tempString)) {
                holder.dateText.setText(tempString);
            } else {
                holder.dateText.setText("");
            }

            return convertView;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(bleReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }


    /**
     * Runs at each start, including a return from the background, so the serial request or the
     * query is repeated each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(("sn:" + FragmentApply.braceltSn));
        if (TextUtils.isEmpty(FragmentApply.braceltSn)) {
            pendingAction = "read_sn";
            // The serial request is sent as raw bytes with sendBytes on UUID_2005. The reply is
            // expected on UUID_2006, where bleReceiver reads it and then starts the query.
            byte[] command = HexUtils.hexToBytes(CommandCodes.cmdFa);
            bleHelper.sendBytes(FragmentApply.myBraceletMac, command, BleManager.UUID_2005);
        } else {
            startTradeHistoryQuery();
        }
    }
}
