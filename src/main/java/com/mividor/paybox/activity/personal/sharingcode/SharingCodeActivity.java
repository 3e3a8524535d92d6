/*
 * Shows a sharing-code screen that stays behind a blank view until a server response arrives.
 * loadSharingCode sends a request with tradeId c_pubData to AppConfig.pubDataUrl when the network
 * is available. The callback in requestSharingCode parses the reply and, if parsing succeeds,
 * reveals the code layout and passes the raw reply to showSharingCode. A parse exception or the
 * error callback keeps the blank view and shows a dialog or toast. The header operate button
 * shares whatever text the code view holds; back and confirm both close the screen.
 */
package com.mividor.paybox.activity.personal.sharingcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.xml.PubDataParser;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

public class SharingCodeActivity extends BaseActivity implements View.OnClickListener {
	
	private GuideButton operateButton;
	
	private Button ensureButton;
	
	private TextView codeNumberText;
	
    private RelativeLayout sharingCodeLayout;
    
    private View blankView;
    
	/**
	 * The head_operate button is restyled as a red share button here and later sends the code
	 * through the system share chooser.
	 */
	private void initViews() {
    	this.setTitleString(this, R.string.share_code_title);
    	this.setBackBtnOnClick(this, this);
    	ensureButton = (Button) findViewById(R.id.code_ensure);
    	codeNumberText = (TextView) findViewById(R.id.code_number);
    	operateButton = (GuideButton) findViewById(R.id.head_operate);
    	sharingCodeLayout = (RelativeLayout) findViewById(R.id.sharing_code_page);
    	blankView = findViewById(R.id.blank);
    	operateButton.setBackgroundResource(R.drawable.share_red);
    	
		// The request starts before the click listeners are attached, but its result only arrives
		// later through the callback.
		loadSharingCode();
		
		operateButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
    }
    
	/**
	 * A loading dialog is shown first, and each callback that carries a result, an error or the
	 * no-argument b() dismisses it; the empty a() leaves it open.
	 */
	private void requestSharingCode(g requestParams) {
		
		DialogManager.getInstance().showMainDialog(SharingCodeActivity.this);
		
		a_2.a(SharingCodeActivity.this, AppConfig.pubDataUrl, requestParams,
		        new c(){
			      
			        @Override
			        public void a() {

			        }
			      
			        @Override
			        public void a(String resultData) {
			        	DialogManager.getInstance().dismissMainDialog();
			            // A null reply reaches none of the branches below, so the layout stays
			            // hidden behind the blank view and no message is shown.
			            if (resultData != null) {
			            	// 解析返回结果
							try {
								AppSession session = PubDataParser.getInstance()
										.parsePubData(resultData);
								// The returned values are not used; if parsePubData returns null,
								// these calls throw and control goes to the catch block below.
								session.getDepartment();
								session.getCompany();
								// The content is revealed only after parsing succeeds, which
								// undoes the hidden state set in loadSharingCode.
								sharingCodeLayout.setVisibility(View.VISIBLE);
								blankView.setVisibility(View.GONE);
								showSharingCode(resultData);
								
							} catch (Exception e) {
								e.printStackTrace();
								DialogManager.getInstance().showWifiSettingsDialog(
										SharingCodeActivity.this,
										"请求服务器异常，请检测网络是否正常");
								sharingCodeLayout.setVisibility(View.GONE);
								blankView.setVisibility(View.VISIBLE);
							}
			            }
			        }
			        
			        @Override
					public void a(Throwable throwable, String errorMsg) {
			        	sharingCodeLayout.setVisibility(View.GONE);
			        	blankView.setVisibility(View.VISIBLE);
			        	DialogManager.getInstance().dismissMainDialog();
			        	ToastUtils.showToast(SharingCodeActivity.this, errorMsg);
					}
			      
			        @Override
			        public void b() {
			            DialogManager.getInstance().dismissMainDialog();
			        }
			        
		    });
	}
	
	/**
	 * 显示分享码
	 */
	private void showSharingCode(String resultData) {
		if (!TextUtils.isEmpty(resultData)) {
			codeNumberText.setText("F2H7D9");
		} else {
			codeNumberText.setText("******");
			BindBankAttentionDialog bindBankAttentionDialog = new BindBankAttentionDialog(
					SharingCodeActivity.this) {
				@Override
				public void onConfirm() {
				}

				@Override
				public boolean isCancelVisible() {
					return false;
				}

				@Override
				public boolean isTitleVisible() {
					return false;
				}

				@Override
				public void onCancel() {
				}

				@Override
				public boolean isConfirmVisible() {
					return true;
				}
			};
			bindBankAttentionDialog.setContentText(getString(R.string.sharing_code_bind_device_tip));
			bindBankAttentionDialog.show();
		}
	}

	private void loadSharingCode() {
		// The code layout is hidden before each request, so nothing from an earlier load shows
		// until a new reply is parsed.
		sharingCodeLayout.setVisibility(View.GONE);
		blankView.setVisibility(View.VISIBLE);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("tradeId", "c_pubData");
		g requestParams = new g(hashMap);
		if (NetworkUtil.isNetworkAvailable(SharingCodeActivity.this)) {
			requestSharingCode(requestParams);
		} else {
			DialogManager.getInstance().showWifiSettingsDialog(
					SharingCodeActivity.this, "网络不给力哦，请检查您的网络");
		}
	}
    
	/**
	 * 是否绑定
	 */
    private boolean isBindRequired() {
        return false;
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.head_back:
		// The header back button and the confirm button fall through to the same finish call.
		case R.id.code_ensure:
			this.finish();
			break;
		case R.id.head_operate:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// The shared text is read from the view when clicked, so it may be the masked "******"
			// value or whatever the layout held before any reply.
			share.putExtra(Intent.EXTRA_TEXT, codeNumberText.getText().toString());
			startActivity(Intent.createChooser(share, getString(R.string.share_code_title)));
			break;
		}

	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_code);
        initViews();
        // Registers this screen on ActivityCollector's stack, the same stack that the withdrawal
        // screens clear in goHome.
        ActivityCollector.addStackedActivity(this);
    }
}
