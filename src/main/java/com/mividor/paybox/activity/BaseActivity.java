/*
 * Base for activities such as BaseFragmentActivity and FragmentHome. In onCreate it adds each
 * instance to ActivityCollector and registers it with EventBus until onDestroy. In onStart it
 * styles or hides the status bar. It wires the shared header views (head_title, head_back,
 * head_operate) through setTitle or setHistory, and those calls also set the mContext that the
 * header listeners and exitApp start activities from. exitApp passes fixed logout parameters to
 * com.c.a.a.a.a_2.a; when a parsed result reports "true", it clears AppStatus busy and returns to
 * FragmentHome.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.c.a.a.c;
import com.c.a.a.g;
import com.e.a.f;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.listener.DialogDismissListener;
import com.mividor.paybox.activity.apply.traderecord.HistoryTradeAct;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.xml.HeaderParser;
import com.mividor.paybox.bean.BankInfo;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.BankListAdapter;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * activity基类
 */
public class BaseActivity extends AppCompatActivity implements DialogDismissListener {
    
    private String PREFIX = "BaseActivity";
    
    /**
     * Header views looked up in the Activity passed to setTitle. They stay null until setTitle, or
     * for mTxtTitle setTitleString, has run.
     */
    private TextView mTxtTitle;
    private Button mBtnBack;
    private Button mBtnOpe;
    
    private static Button mBtnCenterBack;
    private static Button mBtnCenterLoginOut;// 普通注销按钮
    
    private static TextView mTxtUserCenterTitle;
    /**
     * mHisTxtTitle, mHisBtnBack and mHistory are static, so every BaseActivity shares them and
     * they hold the views from the latest setHistory call on any instance.
     */
    private static TextView mHisTxtTitle;
    private static Button mHisBtnBack;
    private static Button mHistory;
    private Context mContext;
    /**
     * Title text captured by setHistory, which HisListener sends to HistoryTradeAct as the "text"
     * extra.
     */
    private String mTitleStr;// title文字
    
    private String phoneNumber;
    
    private String completeText;
    
    /**
     * Read in onStart. A subclass must set it, directly or through setFullScreen, before onStart
     * runs for it to take effect.
     */
    protected boolean isFullScreen = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ActivityCollector is also what exitLogin, exit and mHandler's code 1000 call into.
        ActivityCollector.addActivity(BaseActivity.this);
        
        //注册EventBus事件
        EventBus.getDefault().register(this);
        
    }
    
    @Override
    protected void onDestroy() {
        //反注册EventBus事件
        super.onDestroy();
        // Paired with the register in onCreate. Without it, a destroyed activity would stay
        // subscribed and keep receiving events.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.SuccessEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param successEvent
     */
    public void onEventMainThread(EventMessages.SuccessEvent successEvent) {
        
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.FailureEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param failureEvent
     */
    public void onEventMainThread(EventMessages.FailureEvent failureEvent) {
        
    }
    
    /**
     * 方法描述：注册EventBus事件,EventMessages.FinishEvent事件，当事件发生时候，在主线程去回调执行改方法
     *
     * @param finishEvent
     */
    public void onEventMainThread(EventMessages.FinishEvent finishEvent) {
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // When not full screen, the status bar takes the header colour. On API 19 and 20 only (for
        // example SDK_INT 19), status_bar_margin_ly is also padded down by the status bar height;
        // 18 and below and 21 and up skip the padding.
        if (!isFullScreen)
        {
            BankListAdapter.setStatusBarColor(this, getResources().getColor(R.color.bracelet_header_s));
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= 19 && currentapiVersion < 21)
            {
                //4.4以上增大状态栏高度 5.0以上不需要
                setStatusBarMargin(R.id.status_bar_margin_ly);
            }
        }
        else
        {
            Window window = getWindow();
            // Full-screen mode only sets FLAG_FULLSCREEN; the colour and padding steps are
            // skipped.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
        }
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        com.h.b.c_2.a(this);
        //页面退出销毁Dialog
        DialogManager.getInstance().dismissMainDialog();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        com.h.b.c_2.b(this);
        
    }
    
    /**
     * The context's layout must contain head_title, head_back and head_operate, or the setText and
     * setOnClickListener calls throw NullPointerException. Back gets BackListener, which finishes
     * this activity rather than context, and operate gets HomeListener.
     */
    public void setTitle(Activity context,int resid)
    {
        
        // mContext belongs to this instance. HomeListener, HisListener and exitApp start
        // activities from the Activity last passed to setTitle or setHistory on it.
        this.mContext = context;
        mTxtTitle = (TextView)context.findViewById(R.id.head_title);
        mBtnBack = (Button)context.findViewById(R.id.head_back);
        mBtnOpe = (Button)context.findViewById(R.id.head_operate);
        
        mTxtTitle.setText(resid);
        mBtnBack.setOnClickListener(BackListener);
        mBtnOpe.setOnClickListener(HomeListener);
        
    }
    
    @Override
    public void onDialogDismissCallback() {
        // Any dialog that reports its dismissal to this listener closes the whole activity.
        this.finish();
    }
    
    /**
     * 设置标题
     * 
     * @param context
     * @param title
     */
    public void setTitle(Activity context, String title)
    {
        // Same wiring as setTitle(Activity, int), with literal text in place of a string resource.
        this.mContext = context;
        mTxtTitle = (TextView)context.findViewById(R.id.head_title);
        mBtnBack = (Button)context.findViewById(R.id.head_back);
        mBtnOpe = (Button)context.findViewById(R.id.head_operate);
        
        mTxtTitle.setText(title);
        mBtnBack.setOnClickListener(BackListener);
        mBtnOpe.setOnClickListener(HomeListener);
        
    }
    
    /**
     * Changes only the title text. mContext and the button listeners keep whatever an earlier
     * setTitle or setHistory gave them.
     */
    public void setTitleString(Activity context,int resid)
    {
        mTxtTitle = (TextView)context.findViewById(R.id.head_title);
        mTxtTitle.setText(resid);
        
    }
    
    public void setTitleString(Activity context,String title)
    {
        mTxtTitle = (TextView)context.findViewById(R.id.head_title);
        mTxtTitle.setText(title);
        
    }
    
    /**
     * 返回
     */
    public View.OnClickListener BackListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            finish();
            
        }
    };
    
    /**
     * 回首页
     */
    public View.OnClickListener HomeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            
            Intent intent = new Intent(mContext, FragmentHome.class);//切换Activity
            // With FLAG_ACTIVITY_CLEAR_TOP, if a FragmentHome is already in the task, the
            // activities above it are finished so it ends up on top again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);//启动
        }
        
    };
    
    /**
     * 交易history
     */
    public View.OnClickListener HisListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(mContext, HistoryTradeAct.class);//切换Activity
            Bundle bundle = new Bundle();
            // mTitleStr is filled only by setHistory; after setTitle alone it is null, and "text"
            // carries null.
            bundle.putString("text", mTitleStr);
            intent.putExtras(bundle);
            // Eight ZFTApp values are reset to null before the history screen opens. This activity
            // then finishes, so back from HistoryTradeAct does not land here.
            ZFTApp zft = (ZFTApp)BaseActivity.this.getApplication();
            zft.setAppValueE3(null);
            zft.setAppValueL(null);
            zft.setAppValueK(null);
            zft.setAppValueJ(null);
            zft.setAppValueF3(null);
            zft.setAppValueG3(null);
            zft.setAppValueH(null);
            zft.setAppValueI2(null);
            mContext.startActivity(intent);//启动
            BaseActivity.this.finish();
        }
        
    };
    
    /**
     * 注销
     */
    public View.OnClickListener LoginOutListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            exitApp();
        }
    };
    
    /**
     * Plain holder. BaseFragmentActivity overrides these accessors with fields of its own.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }
    
    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }
    
    public String getCompleteText() {
        return completeText;
    }
    
    //退出登录
    public void exitLogin() {
        Log.e("", "-------------------------------exitLogin");
        ActivityCollector.logout(this);
    }
    
    private void exitApp() {
        
        // Only LoginOutListener reaches this. The fixed parameters are wrapped in g and passed,
        // together with mContext, the path "user/logoutMbsUser.do" and the callback below, to
        // com.c.a.a.a.a_2.a.
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeId", "sendUserLogout");
        params.put("mbsc_phoneOS", "0");
        params.put("mbsc_clientVersion", "1.2.1");
        params.put("mbsc_channel", "mpos");
        g requestParams = new g(params);
        com.c.a.a.a.a_2.a(mContext, "user/logoutMbsUser.do", requestParams, new c() {
            @Override
            public void b() {
                com.c.a.a.a.a_2.a(BaseActivity.this, true);
            }
            
            @Override
            public void a(String content) {
                // A null response body is ignored and shows the user nothing.
                if (content != null)
                {
                    // Each parsed entry is handled on its own. bankName "ePos0001" shows the long
                    // toast and moves to the next entry. Otherwise bankCode "true" takes the
                    // success path, "false" shows the failure toast, and any other code is
                    // ignored. Example: entries (ePos0001, x) then (y, "true") give the long
                    // toast, then success.
                    for (BankInfo subBankInfo : HeaderParser.getInstance().parse(content))
                    {
                        if (subBankInfo.getBankName().equals("ePos0001"))
                        {
                            ToastUtils.showCustomToastLong(BaseActivity.this,
                                    "登陆超时，您已经推出登录状态");
                            continue;
                        }
                        else
                        {
                            if (subBankInfo.getBankCode().equals("true"))
                            {
                                ToastUtils.showToast(BaseActivity.this, "注销成功");
                                // Clearing busy makes FragmentHome's header buttons lead to
                                // LoginAct instead of PersonalAct or DeviceManageAct.
                                AppStatus.getInstance().setBusy(false);
                                Intent intent = new Intent(mContext, FragmentHome.class);//切换Activity
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                // Same CLEAR_TOP return to FragmentHome as HomeListener; the empty
                                // Bundle adds no extras.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(intent);//启动
                                //销毁当前界面
                                BaseActivity.this.finish();
                            }
                            else if (subBankInfo.getBankCode().equals("false")) {
                                ToastUtils.showToast(BaseActivity.this, "注销失败");
                            }
                        }
                    }
                }
            }
            
            @Override
            public void a(Throwable error, String content) {
                // This callback shows the same toast as a "false" result and leaves AppStatus
                // unchanged.
                ToastUtils.showToast(BaseActivity.this, "注销失败");
            }
        });
    }
    
    /**
     * 退出操作
     */
    public void exit() {
        // FragmentHome calls this on the second back press within three seconds.
        ActivityCollector.clearSession();
    }
    
    public ZFTApp zftApp()
    {
        // The cast requires the application class to be ZFTApp; any other Application throws
        // ClassCastException.
        return (ZFTApp) getApplication();
    }
    
    protected void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }
    
    protected void setStatusBarMargin(int id) {
        // Pads the top by the status bar height so the content starts below the bar. When the id
        // is missing from the layout, it only passes a message to f.b.
        View view = findViewById(id);
        if (view != null)
        {
            view.setPadding(0, BankListAdapter.getStatusBarHeight((Context) this), 0, 0);
        }
        else
        {
            f.b("id is null", new Object[0]);
        }
    }
    
    /**
     * 设置是否带有返回键
     *
     * @param activity
     */
    public void setBackBtnOnClick(Activity activity, View.OnClickListener onClickListener) {
        // Replaces the BackListener set by setTitle or setHistory, so call it after them. The
        // layout must contain head_back.
        activity.findViewById(R.id.head_back).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.head_back).setOnClickListener(onClickListener);
    }
    
    /**
     * 设置是否带有返回键
     *
     * @param activity
     */
    public void setBackBtnGone(Activity activity) {
        activity.findViewById(R.id.head_back).setVisibility(View.GONE);
    }
    
    /**
     * Works like setTitle(Activity, int), but head_operate gets the transfer_bg background and
     * HisListener, and the views go into the static history fields.
     */
    public void setHistory(Activity context,int resid)
    {
        
        this.mContext = context;
        mHisTxtTitle = (TextView)context.findViewById(R.id.head_title);
        mHisBtnBack = (Button)context.findViewById(R.id.head_back);
        mHistory = (Button)context.findViewById(R.id.head_operate);
        mHistory.setBackgroundResource(R.drawable.transfer_bg);
        
        mHisTxtTitle.setText(resid);
        mHisBtnBack.setOnClickListener(BackListener);
        mHistory.setOnClickListener(HisListener);
        // Read back after setText, so mTitleStr holds the resolved string rather than the resource
        // id.
        mTitleStr = mHisTxtTitle.getText().toString();
        
    }
    
    //线程的消息处理
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs handleMessage on the looper of the thread that built
            // the activity. Code 1000 calls ActivityCollector.finishStackedActivities and then
            // finishes this activity. Codes 1001, 1002 and 1010 toast msg.obj, which must be
            // non-null. Other codes are ignored.
            switch (msg.what) {
                case 1000:
                    ActivityCollector.finishStackedActivities();
                    BaseActivity.this.finish();
                    break;
                
                case 1001:
                    ToastUtils.showToast(BaseActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    ToastUtils.showToast(BaseActivity.this, msg.obj.toString());
                    break;
            
                case 1010:
                    ToastUtils.showToast(BaseActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
    
}
