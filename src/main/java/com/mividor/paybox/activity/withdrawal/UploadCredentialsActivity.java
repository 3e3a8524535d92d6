/*
 * Collects four photos (ID card front and back, bank card front and back) through a grid, uploads
 * each one to an image host as soon as it is taken, then submits the returned ids for a risk
 * check. A tap records selectedIndex and creates a target file. Position 2 first runs a card.io
 * scan whose number is compared with the "cardNo" extra; the other positions go straight to the
 * photo picker. A returned photo is downscaled, rewritten as JPEG, shown in its cell and uploaded,
 * and its id is stored in uploadedImages at that index. On approval a second upload sends a
 * voucher file from the session and posts its id with the "putParams" extra to the receipt
 * endpoint, which leads to a success or failure screen.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.xml.ReceiptParser;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.NetworkUtil;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;
import com.common.net.http.client.RequestParams;
import com.common.net.http.client.FileUploader;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.common.net.http.client.UploadCallback;

import de.greenrobot.event.EventBus;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ActivityCollector in onCreate; all results from the scanner and the photo picker
 * come back through onActivityResult.
 */
public class UploadCredentialsActivity extends BaseActivity {
	private String TAG = "UploadCredentialsActivity";

	public static final int REQUEST_CODE_AUX = 200;
	public static final int REQUEST_CARD_SCAN = 300;
	public static final int REQUEST_PICK_PHOTO = 100;// 拍照选择图片

	/**
	 * Set on every grid tap and read when the picker result arrives, to choose which drawable and
	 * which uploadedImages slot to replace; it ranges over the grid positions 0 to 3.
	 */
	private int selectedIndex = 0;// 选择上传图片的位置 0 1 2 3

	/**
	 * An empty string means the slot has no uploaded id yet; grid taps write only indices 0 to 3,
	 * and only those four are checked before submitting.
	 */
	private String[] uploadedImages = { "", "", "", "", "", "" };

	public static final int IMAGE_TYPE = 1;
	public static final int VIDEO_TYPE = 2;
	/**
	 * Built once when the class loads, from AppConfig.baseUrl at that moment.
	 */
	public static final String UPLOAD_URL = AppConfig.baseUrl + "client/riskControl/uploadBankcardIdcardImage.html";

	private Uri imageUri;
	private String imagePath;

	private GuideButton backButton;
	private Button uploadButton;
	private GridView gridView;
    private DrawableGridAdapter adapter;
    private String cardNo;

    private String uploadResult;
    ProgressDialog progressDialog;
    /**
     * Bounds for a landscape photo; onActivityResult swaps them for portrait photos so the long
     * side is always checked against 1024.
     */
    private int maxWidth = 1024;
    private int maxHeight = 768;
    
  
	/**
	 * labels and iconResIds are parallel arrays indexed by grid position; their length of four
	 * sets how many placeholders loadDrawables adds and so the grid's cell count.
	 */
	String[] labels = new String[] { "身份证正面", "身份证反面", "银行卡正面", "银行卡反面" };
	int[] iconResIds = new int[] { R.drawable.certificate_front, R.drawable.certificate_reverse, R.drawable.card_front,
			R.drawable.card_reverse };

	List<Drawable> drawables = new ArrayList<Drawable>();
	Map<Integer, Bitmap> bitmapCache = new HashMap<>();


	  /**
	   * Returns the integer step to decode by, taken as the smaller of the two rounded side ratios
	   * so the result still covers the target on its tighter side. Example: 4000x3000 into
	   * 1024x768 gives round(3.91)=4 for both, so 4; 3000x2000 gives round(2.60)=3 and
	   * round(2.93)=3, so 3.
	   */
	  public static int calculateInSampleSize(int mWidth, int mHeight, int width, int height) {  
	        // 目标的宽高
	        int mReqWidth = width;  
	        int mReqHeight = height;  
	        // 源图片的宽高
	        int mSrcWidth = mWidth;  
	        int mSrcHeight = mHeight;  
	        int inSampleSize = 1;  

	        // When neither side exceeds the target, the step stays 1 and the image decodes at full
	        // size.
	        if (mSrcHeight > mReqHeight || mSrcWidth > mReqWidth) {  

	            final int heightRatio = Math.round((float) mSrcHeight  
	                    / (float) mReqHeight);  
	            final int widthRatio = Math.round((float) mSrcWidth  
	                    / (float) mReqWidth);  
	            inSampleSize = heightRatio < widthRatio ? heightRatio  
	                    : widthRatio;  
	        }  
	        return inSampleSize;  
	    }  
	/**
	 * Returns a file Uri for a new media file, or null when createMediaFile could not produce one;
	 * the grid tap handler shows a toast and stops on null.
	 */
	private Uri getImageUri( int type){
		File file = createMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}
	/**
	 * Sent as bankcard_image_verify_result: set to "1" only after a scan whose number matches
	 * cardNo, and reset to "0" when the scan is cancelled or unavailable.
	 */
	private String cardVerifyResult = "0";
	/**
	 * Second stage, run after the risk check approves. With no network it only shows a toast.
	 * Otherwise it uploads the file and, if the host answers with error "0", adds the returned
	 * "datas" id as sign_img to the putParams extras and posts them to the receipt URL.
	 */
	private void uploadCardImage(final String filePath) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			DialogManager.getInstance().resetMainDialogListener();
			ToastUtils.showToast(this, getString(R.string.net0001));
		} else {
			FileUploader.upload(AppConfig.pubDataImageUrl, filePath, this,
					new UploadCallback() {
						@Override
						public void onFailure(Exception e) {
							DialogManager.getInstance().resetMainDialogListener();
						}

						@Override
						public void onResult(StoreHolder record) {
						}

						@Override
						public boolean parseResponse(String result) {
							boolean handled = false;
							try {
								JSONObject json = new JSONObject(result);
								handled = true;
								// Any other error value still counts as handled but stops here, so
								// no receipt request is made.
								if (json.getString("error").equals("0")) {
									uploadResult = json.getString("datas");
									RequestParams params=getPutParams();
									
									// Without a "putParams" extra getPutParams returns null and
									// the receipt request is skipped.
									if (params != null) {
										params.put("sign_img",uploadResult);
										 HostHelper.request(UploadCredentialsActivity.this, AppConfig.receiptUrl, TAG, false,
									                new HostHelper.NoOpCallback() {
									                    @Override
									                    public void onSuccess(String value) {

									                        // The local voucher file is removed in the success,
									                        // failure and error outcomes alike.
									                        File file = new File(filePath);
									                        if (file != null && file.isFile() && file.exists()) {
									                            file.delete();
									                        }
									                        // Posts a ParamsEvent with a null payload to the
									                        // default EventBus, refreshes user info and hands
									                        // the response text to ReceiptParser before opening
									                        // the success screen.
									                        EventMessages.ParamsEvent paramsEvent = new EventMessages.ParamsEvent(null);
									                        EventBus.getDefault().post(paramsEvent);

									                        AppStatus.getInstance().refreshUserInfo(UploadCredentialsActivity.this);

									                        ReceiptParser.getInstance().parseReceipt(value);

									                        DialogManager.getInstance().resetMainDialogListener();
									                        Intent intent = new Intent(UploadCredentialsActivity.this, AcquirerSuccessActivity.class);
									                        startActivity(intent);
									                    }

									                    @Override
									                    public void onFailure(Throwable error, String errMsg) {
									                        super.onFailure(error, errMsg);
									                        File file = new File(filePath);
									                        if (file != null && file.isFile() && file.exists()) {
									                            file.delete();
									                        }
									                        // The message depends on whether the network is
									                        // available at the moment the request fails.
									                        String errorMessage = NetworkUtil.isNetworkAvailable(UploadCredentialsActivity.this) ? getString(R.string.timeout_please_again) : getString(R.string.get_data_timeout);
									                        Intent intent = new Intent(UploadCredentialsActivity.this, AcquirerFailActivity.class);
									                        intent.putExtra("errorMsg", errorMessage);
									                        startActivity(intent);
									                    }

									                    @Override
									                    public void onError(Context context, String url, String errMsg) {
									                        File file = new File(filePath);
									                        if (file != null && file.isFile() && file.exists()) {
									                            file.delete();
									                        }
									                        DialogManager.getInstance().resetMainDialogListener();
									                        Intent intent = new Intent(UploadCredentialsActivity.this, AcquirerFailActivity.class);
									                        intent.putExtra("errorMsg", errMsg);
									                        startActivity(intent);
									                    }
									                },params);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// handled becomes false only when the body cannot be turned into a
							// JSON object; an exception after that, such as a missing key, leaves
							// it true.
							return handled;
						}

					});

		}
     
	}

	/**
	 * Writes the bitmap back to the same path as a JPEG at quality 100, replacing the camera's
	 * file so that the downscaled version is the one uploaded. Exceptions are printed and not
	 * passed on.
	 */
	private void saveBitmap(String filePath, Bitmap bm) {
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Places files in a "credentialphotos" folder under the public Pictures directory. Names come
	 * from a timestamp to the second, so two calls within one second give the same name. Returns
	 * null for a type other than IMAGE_TYPE or VIDEO_TYPE, or when the folder cannot be made.
	 */
	private File createMediaFile(int type) {
		File mediaFile = null;
		File storageDir = null;
		try {
			storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "credentialphotos");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (storageDir.exists() || storageDir.mkdirs()) {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
			if (type == IMAGE_TYPE) {
				mediaFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			} else if (type == VIDEO_TYPE) {
				mediaFile = new File(storageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
			}
		}
		return mediaFile;
	}
	
	
	/**
	 * Wires the back and upload buttons to the shared clickListener, attaches the adapter and
	 * reads the card number that the scan result is compared with.
	 */
	private void initViews()
	{
		setTitle(this, "上传证件照片");
		backButton = (GuideButton) this.findViewById(R.id.head_back);
		backButton.setOnClickListener(clickListener);
		
		uploadButton=(Button) findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(clickListener);
		
		gridView=(GridView) findViewById(R.id.gridview);
		// The adapter keeps the same list object as drawables, so loadDrawables and later set
		// calls reach the grid once notifyDataSetChanged runs.
		adapter=new DrawableGridAdapter(this, drawables);
		gridView.setAdapter(adapter);
		
		Intent intent=getIntent();
		cardNo=intent.getStringExtra("cardNo");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;			
				// A fresh target file is made on each tap and kept in imageUri, because the camera
				// result returns no data and onActivityResult reads the path back from this field.
				imageUri = getImageUri(IMAGE_TYPE);
				if (imageUri == null) {
					ToastUtils.showToast(UploadCredentialsActivity.this, "无法创建图片文件");
					return;
				}
				// Position 2 is the bank card front cell; the scan runs first, and
				// onActivityResult then opens the picker with the same imageUri.
				if (position==2) {
					onScanPress(view);
					
				}else {
					Intent intent = new Intent();
					intent.setClass(UploadCredentialsActivity.this,
							RealNamePopupwindow.class);
					// The picker receives the target Uri under the "fileUri" key.
					intent.putExtra("fileUri", imageUri);
					startActivityForResult(intent,REQUEST_PICK_PHOTO);
				}
				
			}
			
		});
	}
	/**
	 * Appends one placeholder per icon; called from onCreate after initViews, so the grid starts
	 * with four cells.
	 */
	private void loadDrawables(){
		for (int i = 0; i < iconResIds.length; i++) {
			drawables.add(getResources().getDrawable(iconResIds[i]));
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				UploadCredentialsActivity.this.finish();
				break;
			case R.id.btn_upload:
				String url = UPLOAD_URL;
				// Only the four grid slots are required; one missing id shows a toast and nothing
				// is sent.
				if (TextUtils.isEmpty(uploadedImages[0]) || TextUtils.isEmpty(uploadedImages[1]) || TextUtils.isEmpty(uploadedImages[2]) || TextUtils.isEmpty(uploadedImages[3])) {
					ToastUtils.showToast(UploadCredentialsActivity.this, "请上传照片");
					return;
				}
				
				HashMap<String,String> params=new HashMap<>();
				// The ID card verify result is always sent as "0", while the bank card result
				// comes from the scan outcome.
				params.put("tradeId", "c_uploadBankcardIdcardImage");
				params.put("bankcard_front_image", uploadedImages[2]);
				params.put("bankcard_back_image", uploadedImages[3]);
				params.put("bankcard_image_verify_result",cardVerifyResult);
				params.put("idcard_front_image", uploadedImages[0]);
				params.put("idcard_back_image", uploadedImages[1]);
				params.put("idcard_image_verify_result", "0");
				params.put("card_no", cardNo);
				HttpRequest.send(UploadCredentialsActivity.this, url, params, new HttpCallback() {
					
					@Override
					public void onSuccess(StoreHolder record, String msg) {
						// A "succeed" header of "true" goes on to read resultCode; "false" shows
						// the header's errMsg; any other value does nothing.
						String succeed = record.getRecord().getHeaderText("succeed");
						if ("true".equals(succeed)) {
							String resultCode=record.getRecord().getBodyText("resultCode");
							String resultMsg=record.getRecord().getBodyText("resultMsg");
							//resultCode=1审核通过   resultCode=0审核不通过
							if (resultCode.equals("0")) {
								Intent intent =new Intent(UploadCredentialsActivity.this, AcquirerFailActivity.class);
								intent.putExtra("errorMsg", resultMsg);
								UploadCredentialsActivity.this.startActivity(intent);
							}else if (resultCode.equals("1")) {
								// The file path for the second stage comes from the session under
								// "voucherPath", not from any photo taken here.
								String path = SessionHolder.getInstance().getSession().getString("voucherPath");
			    			    uploadCardImage(path);
							}
						
						} else if ("false".equals(succeed)) {
							String errMsg = record.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(UploadCredentialsActivity.this, errMsg);
						}
					}
					
					@Override
					public void onFailure(Exception e) {
						ToastUtils.showToast(UploadCredentialsActivity.this, getString(R.string.timeout_please_again));
					}
				});
				break;

			default:
				break;
			}
		}
	}; 
	/**
	 * Cached in each cell's tag so getView can reuse a recycled view without looking up its
	 * children again.
	 */
	static class ImageViewHolder {
		ImageView imageView;
		TextView descText;
	}
	
	 /**
	  * Wraps the serializable "putParams" map from the starting intent in RequestParams, or
	  * returns null when the intent has no such extra.
	  */
	 public RequestParams getPutParams() {
	        HashMap serializable = (HashMap) this.getIntent().getSerializableExtra("putParams");
	        if (serializable == null) {
	            return null;
	        }
	        RequestParams params = new RequestParams(serializable);
	        return params;
	    }

	/**
	 * The cell count is the list size and the item id is the position; labels is indexed by the
	 * same position, so the list must hold no more than four entries.
	 */
	class DrawableGridAdapter extends BaseAdapter{

		Context context;
		List<Drawable> drawables;

		
		
		public DrawableGridAdapter(Context context,List<Drawable> drawables) {
			this.context = context;
			this.drawables=drawables;
		}

		@Override
		public int getCount() {
			return drawables.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder = null;
			// A view is inflated anew when there is no recycled view or it carries no holder tag.
			if (convertView==null || (convertView!=null && convertView.getTag()==null)) {
				holder=new ImageViewHolder(); 
				convertView=LayoutInflater.from(context).inflate(R.layout.real_name_gview_item_layout, null);

				holder.imageView=(ImageView) convertView.findViewById(R.id.Real_Name_image);

				holder.descText=(TextView) convertView.findViewById(R.id.image_desc);
				convertView.setTag(holder);
			}else {
				holder=(ImageViewHolder) convertView.getTag();
			}
			holder.imageView.setImageDrawable(drawables.get(position));

			holder.descText.setText(labels[position]);
			return convertView;
		}
		
	}

    /**
     * Starts the upload, then creates and shows a progress dialog that the upload callbacks
     * dismiss; each call replaces the progressDialog field.
     */
    private void uploadSelectedImage(int index) {
    	uploadIdImage(imagePath,index);
    	progressDialog=new ProgressDialog(this);
    	progressDialog.setMessage("正在上传图片");
    	progressDialog.show();
    }
    /**
     * index is captured when the call is made, so a later grid tap that changes selectedIndex
     * cannot redirect this result. The returned "datas" value becomes the slot's id. The local
     * file is removed once the upload has finished, whatever the outcome.
     */
    public void uploadIdImage(final String filePath,final int index) {
    	
    	FileUploader.upload(AppConfig.pubDataImageUrl, filePath, this,
    				new UploadCallback() {
    					@Override
    					public void onFailure(Exception e) {
    						new File(filePath).delete();
    						if (progressDialog != null) {
    							progressDialog.dismiss();
    						}
    						ToastUtils.showToast(UploadCredentialsActivity.this, getString(R.string.timeout_please_again));
    					
    					}

    					@Override
    					public void onSuccess(String t) {
    						
    						super.onSuccess(t);
    						progressDialog.dismiss();
    					}
    					@Override
    					public void onResult(StoreHolder record) {

    					}

    					@Override
    					public boolean parseResponse(String result) {
    						boolean handled = false;
    						try {
    							JSONObject json = new JSONObject(result);
    							handled = true;
    								if (json.getString("error").equals("0")) {
    									uploadResult = json.getString("datas");
    									uploadedImages[index]=uploadResult;
    									uploadResult=null;
    									File file = new File(filePath);
    								if (file != null && file.isFile() && file.exists()) {
    									file.delete();
    									 }
    								}
    								
    								
    							
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    						
    						new File(filePath).delete();
    						return handled;
    					}
    				});

    		

    	}
    
    /**
     * Handles two request codes: the card scan, which leads on to the picker, and the picker,
     * whose photo is processed and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CARD_SCAN){
        	
            if ( resultCode == CardIOActivity.RESULT_CARD_INFO && intent != null
                    && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
                String resultDisplayStr = "卡号: " + scanResult.getRedactedCardNumber() + "\n";

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "有效日期: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                }

                if (scanResult.cvv != null) {
                    // Never log or display a CVV
                    resultDisplayStr += "CVV " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }

                if (scanResult.cardholderName != null) {
                    resultDisplayStr += "持卡人: " + scanResult.cardholderName + "\n";
                }
                // Spaces are stripped before comparing; for example "1234 5678" becomes
                // "12345678", which must equal cardNo exactly.
                String sanResume=scanResult.getFormattedCardNumber();
                sanResume=sanResume.replaceAll("\\s*", "");
                // On a mismatch the failure screen opens, the picker is not shown and
                // cardVerifyResult keeps its earlier value.
                if (!sanResume.equals(cardNo)) {
					Intent intent2 =new Intent(UploadCredentialsActivity.this, AcquirerFailActivity.class);
					intent2.putExtra("errorMsg", "卡号信息不匹配");
					UploadCredentialsActivity.this.startActivity(intent2);
				}else {
					cardVerifyResult="1";
					Intent intent2 = new Intent();
					intent2.setClass(UploadCredentialsActivity.this,
							RealNamePopupwindow.class);
					intent2.putExtra("fileUri", imageUri);
					startActivityForResult(intent2,REQUEST_PICK_PHOTO);
				}
                
                
                
            }else if (resultCode == CardIOActivity.RESULT_ENTRY_CANCELED || resultCode == CardIOActivity.RESULT_SCAN_NOT_AVAILABLE || resultCode == RESULT_CANCELED) {
            	// A cancelled or unavailable scan still lets the user take the photo, but it is
            	// marked unverified.
            	cardVerifyResult="0";
            	Intent intent2 = new Intent();
            	intent2.setClass(UploadCredentialsActivity.this,
            			RealNamePopupwindow.class);
            	intent2.putExtra("fileUri", imageUri);
            	startActivityForResult(intent2,REQUEST_PICK_PHOTO);
            }
        }else if (requestCode==REQUEST_PICK_PHOTO) {
        	
        	// Only RESULT_OK with a null intent is handled; a result that carries data is ignored.
        	if (resultCode==RESULT_OK){
        	/*
        	 * 拍照后返回的是一个拍照接口，返回的intent为空，所以要传入一个指定图片存储路径，返回时获取
        	 */
        	
        	 if ( intent == null)
	        	{
        		 imagePath = imageUri.getPath();

        		 BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the dimensions, so the step can be chosen before
					// any pixels are loaded.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					 int mWidth = options.outWidth;  
		             int mHeight = options.outHeight;  
		             // Landscape photos use 1024x768 and others use 768x1024. Example: a 3000x4000
		             // portrait gives round(4000/1024)=4 and round(3000/768)=4, so a step of 4.
		             if (mWidth>mHeight) {
		            	 options.inSampleSize =calculateInSampleSize(mWidth, mHeight,maxWidth,maxHeight);  
					}else {
						options.inSampleSize =calculateInSampleSize(mWidth, mHeight, maxHeight, maxWidth);  
					}  
		            options.inJustDecodeBounds = false;  
		            options.inPurgeable = true;  
		            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
					saveBitmap(imagePath, bitmap);
					
				
					if (gridView!=null&&adapter!=null) {
						
						// selectedIndex decides both which grid cell shows the new bitmap and, on
						// the next line, which uploadedImages slot gets the returned id.
						drawables.set(selectedIndex, new BitmapDrawable(bitmap));
						adapter.notifyDataSetChanged();
					}
					uploadSelectedImage(selectedIndex);
					
					
					
				
        	 }
        }}		
    }

    /**
     * The layout must be set before initViews looks up views, and the adapter must exist before
     * loadDrawables fills the shared list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_credentials);
        initViews();
        loadDrawables();
        ActivityCollector.addStackedActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CardIOActivity.canReadCardWithCamera()) {
        }
    }

    /**
     * Configures card.io to skip expiry, CVV, postal code and cardholder name, hide its logo and
     * suppress manual entry, so only a camera scan can produce a number; the result comes back on
     * REQUEST_CARD_SCAN.
     */
    public void onScanPress(View v) {
        Intent scanIntent = new Intent(UploadCredentialsActivity.this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);

        // hides the manual entry button
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);

        startActivityForResult(scanIntent, REQUEST_CARD_SCAN);
    }

}
