/*
 * Shows a bottom-styled choice panel that can launch the system camera and passes the capture
 * result back to whichever activity started it. The caller supplies the output location in the
 * "fileUri" extra, which is handed to the camera as EXTRA_OUTPUT. A successful capture under
 * request code 100 is forwarded with setResult. The panel finishes after any camera result, on
 * cancel, or on a touch that no view inside it consumes.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrenia.ddp.R;

public class RealNamePopupwindow extends Activity {

	private Button captureButton;
	private Button cancelButton;
	protected static final int DEFAULT_REQUEST_CODE = 0;
	private LinearLayout popLayout;

	// 接受拍照activity的结果返回值，并调用finish()结束该对话框
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("RealNamePopupwindow", "requestCode=========" + requestCode);
		Log.e("RealNamePopupwindow", "resultCode=========" + resultCode);
		// Only the camera request with RESULT_OK is forwarded; in every other case no result is
		// set before finishing.
		if (requestCode == 100 && resultCode == RESULT_OK) {// 如果正确返回了图片
			setResult(resultCode, data);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.RealNameDialogStyleBottom);
		setContentView(R.layout.alert_dialog);
		captureButton = (Button) findViewById(R.id.btn_capture);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		popLayout = (LinearLayout) findViewById(R.id.pop_layout);
		// Consuming clicks on the panel keeps taps inside it from reaching onTouchEvent, which
		// would otherwise close the window.
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
		// 调用摄像头
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用系统相机
				// 指定调用相机拍照后照片的储存路径
				Uri fileUri = getIntent().getParcelableExtra("fileUri");
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// 跳转到该界面
				startActivityForResult(openCameraIntent, 100);
			}
		});
		// 点击取消关闭该对话框
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 点击窗口外部关闭窗口
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, such as those outside
		// the panel. Any such touch closes the window and is reported as handled.
		finish();
		return true;
	}

}
