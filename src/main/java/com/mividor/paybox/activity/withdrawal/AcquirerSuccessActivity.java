/*
 * Shows a signed receipt whose image file path and ReceiptData come from SessionHolder's session,
 * and shows the withdraw button according to the receipt's withdrawFlag. The header save button
 * writes the image view's drawing cache as a PNG under AppConfig.receiptDirPath. The header back
 * button and the hardware back key both call goHome, which clears ActivityCollector's stack. The
 * loading-dialog helpers work with loadImage: a URL load into signImage sets imageLoaded and
 * enables the cancel button on success, and either outcome closes the loading dialog.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.listener.DialogDismissListener;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ReceiptData;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.BusyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AcquirerSuccessActivity extends BaseActivity {
	
	private LinearLayout acquirerLayout;
	
	private LinearLayout imgLayout;
	
	private GuideButton saveButton;
	
	private GuideButton headBackButton;
	
	private Button withdrawButton;
	
	private Button cancelButton;
	
	private String imagePath;
	
	/**
	 * Starts false in onCreate and becomes true only when loadImage finishes successfully.
	 */
	private boolean imageLoaded;
	
	private ImageView signImage;
	
	/**
	 * Holds only the dialog opened most recently; dismissLoading acts on that one.
	 */
	private BusyDialog loadingDialog;
	
	/**
	 * Display options passed to ImageLoader in loadImage; nothing in this class assigns them.
	 */
	DisplayImageOptions imageLoader;
	
	private ReceiptData receipt;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				goHome();
				break;
			case R.id.head_operate:
				saveReceiptImage();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 返回首页
	 */
	private void goHome() {
		ActivityCollector.clearStack();
	}
	
	/**
	 * 保存收款单
	 */
	private void saveReceiptImage() {
		// The image view is measured with no size limit before its drawing cache is built, and the
		// saved bitmap is copied from that cache.
		signImage.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		signImage.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(signImage.getDrawingCache());

		// 保存图片
		String fileName = "receipt_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
						.format(new Date()) + ".png";
		File folderFile = new File(AppConfig.receiptDirPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		// 保存地址
		String savePathString = AppConfig.receiptDirPath + fileName;

		try {
			File savePath = new File(savePathString);
			// A file that already exists is reused, and the FileOutputStream below truncates it
			// before the new image is written.
			if (!savePath.exists()) {
				savePath.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(savePath);
			// The stream is closed even if compress or flush throws, and the outer catch then
			// shows the failure toast.
			try {
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			ToastUtils.showToast(AcquirerSuccessActivity.this,
					"保存成功，保存路径为：" + savePathString);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(AcquirerSuccessActivity.this,
					"保存失败");
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismissLoading() {
		// The guard makes the call harmless when no dialog has been opened yet or the last one is
		// already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.close(null);
		}
	}

	/**
	 * 显示对话框
	 */
	public void showLoading(Context context) {
		loadingDialog = new BusyDialog(context, null, false, true);
		loadingDialog.show();
	}

	/**
	 * 显示对话框，对话框返回的时候，调用接口中的lister
	 */
	public void showLoadingWithCallback(Context context,
			DialogDismissListener lister) {
		loadingDialog = new BusyDialog(context, lister, false, true);
		loadingDialog.show();
	}
	
	/**
	 * 加载图片
	 */
	public void loadImage(String url) {
		// On success the cancel button turns blue and becomes clickable; a failure only closes the
		// loading dialog, so the button keeps its prior state.
		ImageLoader.getInstance().displayImage(url, signImage, imageLoader,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageLoaded = true;
						cancelButton.setBackgroundResource(R.drawable.shape_blue_bg);
						cancelButton.setClickable(true);
						dismissLoading();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismissLoading();
					}
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquirer_success);
		setTitle(this, "签购单");
		
		acquirerLayout = (LinearLayout) findViewById(R.id.acquirer_layout);
		withdrawButton = (Button) findViewById(R.id.withdraw_immediately_btn);
		
		imgLayout = (LinearLayout) findViewById(R.id.img_layout);
		// Only the image section is shown on this screen; the acquirer layout is hidden.
		imgLayout.setVisibility(LinearLayout.VISIBLE);
		acquirerLayout.setVisibility(LinearLayout.GONE);
		
		saveButton = (GuideButton) findViewById(R.id.head_operate);
		saveButton.setText("保存");
		saveButton.setOnClickListener(clickListener);
		signImage = (ImageView) findViewById(R.id.img_sign);
		imageLoaded = false;
		
		// 取消按钮初始化
		cancelButton = (Button) findViewById(R.id.cancle_btn);
		receipt = (ReceiptData) SessionHolder.getInstance().getSession().get("receipt");
		
		String filePath = SessionHolder.getInstance().getSession().getString("filePath");
		Log.e("session path:", filePath);
		
		// decodeFile returns null for an unreadable file, and setImageBitmap(null) then leaves the
		// image view empty.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		signImage.setImageBitmap(bitmap);
		
		//是否可以继续取现
		receipt = (ReceiptData) SessionHolder.getInstance().getSession().get("receipt");
		// A blank or "0" flag shows the withdraw button and "1" hides it; any other value leaves
		// the visibility set in the layout.
		if (CommonUtil.isBlank(receipt.getWithdrawFlag())
				|| "0".equals(receipt.getWithdrawFlag())) {
			withdrawButton.setVisibility(Button.VISIBLE);
		} else if ("1".equals(receipt.getWithdrawFlag())){
			withdrawButton.setVisibility(Button.GONE);
		}
		
		headBackButton = (GuideButton) findViewById(R.id.head_back);
		headBackButton.setOnClickListener(clickListener);
		
		ActivityCollector.addStackedActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goHome();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}
}
