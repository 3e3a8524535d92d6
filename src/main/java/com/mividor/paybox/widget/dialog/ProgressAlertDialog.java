/*
 * Wraps an AlertDialog with a custom layout that has a title, message, close icon, confirm button
 * and an optional progress area. The constructor creates and shows the dialog at once, then sets
 * its window size and content and looks up the views. So the dialog is visible as soon as it is
 * constructed, and every setter changes a dialog already on screen. The progress area starts
 * hidden; setProgressVisible shows it, and setProgressMax with setProgress drive the bar.
 */
package com.mividor.paybox.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class ProgressAlertDialog {
	private TextView titleView;
	private ImageView cancelButton;
    private TextView contentView;
    private AlertDialog dialog;
    private Window window;
    private Button confirmButton;
    private LinearLayout messageLayout;
    private FrameLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    
    public ProgressAlertDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        window = dialog.getWindow();
        // The window's size and content are set only after show(), and views are looked up only
        // after setContentView, because findViewById searches that content.
        dialog.show();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.p2p_custom_alert_dialog);
        titleView = (TextView) window.findViewById(R.id.dialog_title);
        cancelButton = (ImageView) window.findViewById(R.id.dialog_cancle_btn);
        contentView = (TextView) window.findViewById(R.id.dialog_content_textview);
        confirmButton = (Button) window.findViewById(R.id.dialog_conform_btn);
        messageLayout = (LinearLayout) window.findViewById(R.id.message);
        progressLayout = (FrameLayout) window.findViewById(R.id.download_progress);
        progressBar = (ProgressBar) window.findViewById(R.id.financ_radio_ProgressBar);
        progressText = (TextView) window.findViewById(R.id.progress_textview);
        // The progress area starts hidden until setProgressVisible(true).
        progressLayout.setVisibility(View.GONE);
        // The close icon always dismisses the dialog; setCancelable(false) hides it.
        cancelButton.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
                ProgressAlertDialog.this.dialog.dismiss();
            }
        });
    }
	/**
	 * 为确定按钮设置背景灰色
	 */
	public void setConfirmGrayBackground(){
		confirmButton.setBackgroundResource(R.drawable.shape_gray_bg);
	}
	
	/**
	 * 设置进度条进度
	 */
    public void setProgress(int progress) {
        // The value is relative to the maximum from setProgressMax (ProgressBar's default is 100);
        // with a maximum of 200, a progress of 50 fills a quarter of the bar.
        this.progressBar.setProgress(progress);
    }
    
    /**
     * 设置进度条文字内容
     */
    public void setProgressText(String content){
    	this.progressText.setText(content);
    }
    
    /**
     * 为确定按钮设置文字内容和监听事件
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
    }
    
    /**
     * 设置进度条可视状态
     * @param visibility 当visibility为true时，进度条可视，为false时，进度条不可视
     */
    public void setProgressVisible(boolean visibility){
    	if(visibility){
    		progressLayout.setVisibility(View.VISIBLE);
    	}
    	else {
			progressLayout.setVisibility(View.GONE);
		}
    }
    
    /**
     * 为确定按钮设置背景正常色
     */
    public void setConfirmNormalBackground(){
    	confirmButton.setBackgroundResource(R.drawable.shape_bg);
    }
    
    /**
     * 为进度条设置最大进度
     */
    public void setProgressMax(int max){
    	this.progressBar.setMax(max);
    }
    
    public void setConfirmText(String content){
    	confirmButton.setText(content);
    }
    
    public void setConfirmEnabled(boolean enable){
    	confirmButton.setEnabled(enable);
    }
    
    /**
     * 消失
     */
    public void dismiss(){
    	dialog.dismiss();
    }
    
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    /**
     * Passing false also hides the close icon, but passing true later leaves the icon as it is.
     */
    public void setCancelable(boolean cancelable){
    	dialog.setCancelable(cancelable);
    	if(cancelable == false){
    		cancelButton.setVisibility(View.GONE);
    	}
    }
    
    public void setContentText(String text) {
        contentView.setText(text);
    }
}
