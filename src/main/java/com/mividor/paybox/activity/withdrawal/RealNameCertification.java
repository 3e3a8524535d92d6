/*
 * Runs the real-name certification screen: the signed-in user enters a Chinese name, ID number,
 * province and city, and a business address, and attaches up to six photos held in a six-slot
 * grid. initViews reads the certification status from the session's login record and calls
 * loadAttachmentInfo. That call fills the form from the server, then chains loadProvinces,
 * parseProvinces, loadCities and parseCities to turn the stored province and city into names. A
 * background thread builds the three-level area lists for the address picker and posts to
 * refreshHandler, which fills the picker and makes the address row clickable. Tapping a grid cell
 * either previews a downloaded image or opens a picker whose result is downsampled, saved, shown
 * and uploaded, with server file names kept in uploadedFiles. The confirm button sends either the
 * full certification or only the attachment names, depending on the status.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.net.http.client.FileUploader;
import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.common.net.http.client.UploadCallback;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.DisplayImageDialog;
import com.mividor.paybox.widget.AreaDataLoader;
import com.mividor.paybox.widget.AreaItem;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.OptionsPickerView;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameCertification extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ForkEditText.InputListener {

	private String logTag = RealNameCertification.class.getSimpleName();
	/**
	 * Media type codes for createMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Request code for the photo picker, matched in onActivityResult.
	 */
	public static final int REQUEST_PICK_IMAGE = 100;
	/**
	 * Target file for the picker, created in onItemClick before launch; onActivityResult reads its
	 * path when the result carries no Intent.
	 */
	private Uri imageUri;
	/**
	 * Bounds for downsampling picked photos and scaling downloaded ones; landscape images use
	 * width 1024 and height 768, portrait images the swapped pair.
	 */
	private int maxWidth = 1024, maxHeight = 768;
	private List<ProvinceItem> provinceItems;
	private List<CityItem> cityItems;
	private Button protocolButton;
	/**
	 * These hold either server ids or area names at different times: the picker stores names, then
	 * provinceId is mapped back to an id through provinceItems and cityId is mapped in
	 * parseCities.
	 */
	private String provinceId, cityId;
	/**
	 * fullAddress is the province, city and district names joined by the picker listener, with no
	 * separators.
	 */
	private String provinceName, cityName, fullAddress;
	private LinearLayout agreementCheck;
	/**
	 * Staging value only; parseResponse copies it into uploadedFiles and clears it at once.
	 */
	private String uploadedFileName;
	private ForkEditText realNameEdit, idCardEdit, saleAddressEdit;
	private TextView agreementText;
	private RelativeLayout saleAddressLayout;
	private Button confirmButton;
	/**
	 * Thread pool used for BitmapLoadTask downloads, assigned in onCreate.
	 */
	private Executor executor;
	private String imagePath;
	/**
	 * Local photo paths keyed by the slot index written as a string.
	 */
	private Map<String, String> imagePaths;
	/**
	 * Maps a province id to its position in provinceItems, counting only records that carried a
	 * province_id.
	 */
	public Map<String, Integer> provinceIndexMap = new HashMap<String, Integer>();
	/**
	 * Maps a city id to its position in cityItems, built the same way as provinceIndexMap.
	 */
	public Map<String, Integer> cityIndexMap = new HashMap<String, Integer>();

	// index of the photo selected in the photo grid
	private int currentImageIndex = 0;
	// 1: all attachments are shown with their labels
	private int viewMode = 0;
	private ImageGridAdapter imageAdapter;
	private String certStatus;
	private GridView photoGrid;
	private TextView saleAddressText;
	private Spinner citySpinner, provinceSpinner;

	/**
	 * Six slot labels, index-aligned with attachmentIcons, imageDrawables and uploadedFiles; shown
	 * under cells only in view mode 1.
	 */
	String[] attachmentLabels = new String[] { "身份证正面", "身份证反面", "手持身份证",
			"银行卡正面", "银行卡反面", "其他" };
	/**
	 * Placeholder icon for each slot, used to build the grid and to restore a slot after a failed
	 * upload.
	 */
	int[] attachmentIcons = new int[] { R.drawable.verify_7, R.drawable.verify_8,
			R.drawable.verify_9, R.drawable.verify_10,
			R.drawable.verify_11,
			R.drawable.verify_12 };
	/**
	 * Backing list of the grid adapter, shared by reference, so replacing an entry and calling
	 * notifyDataSetChanged changes that cell.
	 */
	List<Drawable> imageDrawables = new ArrayList<Drawable>();
	/**
	 * Full-size downloaded bitmaps keyed by slot, used by onItemClick to preview; photos picked on
	 * this screen are not stored here.
	 */
	Map<Integer, Bitmap> imageBitmaps = new HashMap<Integer, Bitmap>();

	// uploaded file names, [0-5] id_card_positive, id_card_side,
	// identification, bank_card_positive, bank_card_side, other
	private String[] uploadedFiles = { EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY };
	/**
	 * Sentinel sent to the server for a slot with no file; because it is a compile-time constant,
	 * the array initializer above can use it before this declaration.
	 */
	private static final String EMPTY = "none";
	/**
	 * Slots that had a server-side attachment in new-format data; in status "1" these cells open a
	 * preview instead of the picker.
	 */
	private List<Integer> uploadedIndexes = new ArrayList<Integer>();
	/**
	 * Shared between uploadImage, which creates it, and the upload callbacks, which dismiss it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Starts the upload of the last picked photo for a slot and then shows a progress dialog; the
	 * dialog is dismissed by the upload callback on success or failure.
	 */
	private void uploadImage(final int index) {
		uploadFile(imagePath, index);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传图片");
		progressDialog.show();
	}

	/**
	 * Overwrites the file at filePath with the bitmap as a quality-100 JPEG, so the downsampled
	 * copy replaces the full-size capture before upload. The stream is flushed only when
	 * compression succeeds and is closed in every case; I/O errors are only printed.
	 */
	private void saveBitmap(String filePath, Bitmap bitmap) {
		File file = new File(filePath);
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			try {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
					fOut.flush();
				}
			} finally {
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one ProvinceItem per record, matching keys case-insensitively, then looks up the
	 * name of the current provinceId and loads its cities. For example, records
	 * [{province_id:"11", province_name:"A"}] give provinceIndexMap {"11": 0}. provinceId must be
	 * non-null here because equals is called on it.
	 */
	private void parseProvinces(List<Map<String, String>> records) {
		provinceIndexMap.clear();
		if (provinceItems == null) {
			provinceItems = new ArrayList<ProvinceItem>();
		}
		int index = 0;
		for (Map<String, String> map : records) {
			Iterator<String> keys = map.keySet().iterator();
			ProvinceItem provinceItem = new ProvinceItem();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equalsIgnoreCase("province_id")) {
					provinceItem.setId(map.get(key));
					provinceIndexMap.put(map.get(key), index);
					index++;
				}

				if (key.equalsIgnoreCase("province_name")) {
					provinceItem.setName(map.get(key));
				}
			}
			provinceItems.add(provinceItem);
		}

		// Sets provinceName from the item whose id equals provinceId; if none matches,
		// provinceName keeps its earlier value.
		for (int i = 0; i < provinceItems.size(); i++) {
			if (provinceId.equals(provinceItems.get(i).getId())) {
				Log.e(logTag, "p_name:" + provinceItems.get(i).getName());
				provinceName = provinceItems.get(i).getName();
			}
		}
		// 省份赋值后加载城市Code
		loadCities(provinceId);
	}

	private Uri getOutputUri(int type) {
		return Uri.fromFile(createMediaFile(type));
	}

	private String valueOrNone(String value) {
		return TextUtils.isEmpty(value) ? EMPTY : value;
	}

	/**
	 * Rebuilds cityItems and cityIndexMap from the response, then resolves cityId, which may hold
	 * a name from the picker or an id from the server. A name match replaces cityId with that
	 * item's id; an id match sets cityName instead.
	 */
	private void parseCities(List<Map<String, String>> records) {
		cityItems.clear();
		cityIndexMap.clear();
		int index = 0;
		for (Map<String, String> map : records) {
			Iterator<String> keys = map.keySet().iterator();
			CityItem cityItem = new CityItem();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equalsIgnoreCase("city_id")) {
					cityItem.setId(map.get(key));
					cityIndexMap.put(map.get(key), index);
					index++;
				}

				if (key.equalsIgnoreCase("city_name")) {
					cityItem.setName(map.get(key));
				}
			}
			cityItems.add(cityItem);
		}

		Log.i(logTag, "initCityList:" + cityId);
		// Example: after the picker sets cityId to a city's name, the item with that name supplies
		// its id, and that id is what submitCertification sends as "city".
		for (int i = 0; i < cityItems.size(); i++) {

			if (cityId.equals(cityItems.get(i).getName())) {
				cityId = cityItems.get(i).getId();

			} else if (cityId.equals(cityItems.get(i).getId())) {
				cityName = cityItems.get(i).getName();
			}
		}

		// With status "2" the success dialog is shown again once the cities are resolved, leading
		// the user on to bank binding.
		if ("2".equals(certStatus)
				&& !TextUtils.isEmpty("sale_address_et")
				&& !TextUtils.isEmpty("real_name_et")
				&& !TextUtils.isEmpty("id_card_no_et"))
			showSuccessDialog();

		// Chooses the address text only when both names are known: if any of name, ID number or
		// address is blank the picker's fullAddress is shown, otherwise the server province and
		// city names are joined, such as provinceName "A" and cityName "B" giving "AB".
		if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
			Log.e(logTag, "name:" + realNameEdit.getText().toString());
			Log.e(logTag, "idCard:" + idCardEdit.getText().toString());

			if (TextUtils.isEmpty(realNameEdit.getText().toString())
					|| TextUtils.isEmpty(idCardEdit.getText().toString())
					|| TextUtils.isEmpty(saleAddressEdit.getText().toString()))
				saleAddressText.setText(fullAddress);
			else
				saleAddressText.setText(provinceName + cityName);
		}
	}

	/** Create a File for saving an image or video */
	private File createMediaFile(int type) {
		// Photos go to a subfolder of the shared public Pictures directory.
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"torrenia");
			Log.d(logTag, "Successfully created mediaStorageDir: "
					+ mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(logTag, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}
		// Returns null when the folder is missing and cannot be created.
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(logTag,
						"failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.CHINA).format(new Date());
		// File names carry a timestamp to the second, so two files of the same type made within
		// one second get the same name.
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Adds one placeholder per slot; it runs once, before the adapter is built, so the list holds
	 * exactly six entries.
	 */
	private void loadAttachmentIcons() {
		for (int i = 0; i < attachmentIcons.length; i++) {
			imageDrawables.add(getResources().getDrawable(attachmentIcons[i]));
		}
	}

	/**
	 * Requests the cities of a province with a loading dialog shown. When "succeed" is "true" the
	 * items go to parseCities, when "false" the server's errMsg is toasted, and for any other
	 * value only the dialog is closed.
	 */
	private void loadCities(String provinceId) {
		DialogManager.getInstance().showMainDialog(RealNameCertification.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_pubData");
		params.put("province_id", provinceId);
		HttpRequest.send(this, AppConfig.cityUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(StoreHolder holder, String responseContent) {
				DialogManager.getInstance().dismissMainDialog();
				String succeed = holder.getRecord().getHeaderText("succeed");
				if ("true".equals(succeed)) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> recordList = holder.getRecord()
							.getItems();
					parseCities(recordList);
				} else if ("false".equals(succeed)) {
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(RealNameCertification.this, errMsg);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				DialogManager.getInstance().dismissMainDialog();
			}
		});
	}

	// onCreate中的一些初始化控件操作
	private void initViews() {
		// Wires the widgets, starts the server load and the area-list thread, and sets up the
		// address picker.
		setBackBtnOnClick(this, this);
		imagePaths = new HashMap<String, String>();
		realNameEdit = (ForkEditText) findViewById(R.id.real_name_et);
		idCardEdit = (ForkEditText) findViewById(R.id.id_card_no_et);
		// Restricts ID input to ASCII letters and digits and hides the keyboard at 18 characters.
		idCardEdit.addTextChangedListener(idCardWatcher);
		confirmButton = (Button) findViewById(R.id.confirm_cer);
		agreementCheck = (LinearLayout) findViewById(R.id.agreement_check);

		// Created here because parseCities clears it without a null check.
		cityItems = new ArrayList<CityItem>();

		saleAddressLayout = (RelativeLayout) findViewById(R.id.sale_address_layout);
		saleAddressText = (TextView) findViewById(R.id.tv_show_sales_address);
		saleAddressEdit = (ForkEditText) findViewById(R.id.sale_address);

		// Icons must be loaded before the adapter is built so that the grid has six cells.
		loadAttachmentIcons();
		imageAdapter = new ImageGridAdapter(this, imageDrawables);
		photoGrid = (GridView) findViewById(R.id.gridview);
		photoGrid.setAdapter(imageAdapter);

		agreementText = (TextView) findViewById(R.id.agreement);
		protocolButton = (Button) findViewById(R.id.protocol_texts);
		// 当前登陆用户信息
		PaymentDetail paymentDetail = (PaymentDetail) SessionHolder
				.getInstance().getSession().get("login");
		// The certification status is read from the login record's returnUrl: empty or "0" leads
		// to a full submission, "1" locks the fields but keeps confirm enabled, and "2" also
		// disables confirm.
		certStatus = paymentDetail.getReturnUrl();

		// The request is asynchronous, so the status-based disabling below runs before its
		// response fills the fields.
		loadAttachmentInfo();
		if ("1".equals(certStatus)) {
			realNameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			saleAddressLayout.setEnabled(false);
			saleAddressEdit.setEnabled(false);
			agreementText.setEnabled(false);
		} else if ("2".equals(certStatus)) {

			realNameEdit.setEnabled(false);
			idCardEdit.setEnabled(false);
			saleAddressLayout.setEnabled(false);
			saleAddressEdit.setEnabled(false);
			agreementText.setEnabled(false);
			confirmButton.setEnabled(false);
		}

		confirmButton.setOnClickListener(this);
		photoGrid.setOnItemClickListener(this);
		protocolButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		// Created before the thread starts so refreshHandler has a picker to fill.
		addressPicker = new OptionsPickerView<AreaItem>(this);
		// Builds the province, city and district lists off the main thread. The lists are static,
		// so they outlive this activity; in either branch a message is posted so the picker is
		// filled and enabled.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println(System.currentTimeMillis());
				if (provinces == null || cityLists == null
						|| districtLists == null) {
					provinces = (ArrayList<AreaItem>) AreaDataLoader
							.getAreasByLevel(1);
					for (AreaItem item : provinces) {
						cityLists.add((ArrayList<AreaItem>) AreaDataLoader
								.getChildAreas(item.getId()));
					}
					for (ArrayList<AreaItem> it : cityLists) {
						ArrayList<ArrayList<AreaItem>> districts = new ArrayList<ArrayList<AreaItem>>();
						for (AreaItem city : it) {
							districts.add((ArrayList<AreaItem>) AreaDataLoader
									.getChildAreas(city.getId()));
						}
						districtLists.add(districts);
					}
					// The handler ignores the message code and only fills the picker.
					refreshHandler.sendEmptyMessage(291);
				} else {
					refreshHandler.sendEmptyMessage(291);
				}
			}
		}).start();
		// The option indices select into provinces, cityLists[option1] and
		// districtLists[option1][option2]; for example, options 0, 1 and 2 take the first
		// province, its second city and that city's third district.
		addressPicker
				.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int option1, int option2,
							int option3) {
						fullAddress = provinces.get(option1).getName()
								+ cityLists.get(option1).get(option2).getName()
								+ districtLists.get(option1).get(option2)
										.get(option3).getName();
						// The names are stored first; provinceId is then turned into an id by name
						// lookup in provinceItems, and cityId is resolved later in parseCities. If
						// no province name matches, the name itself is passed to loadCities.
						provinceId = provinces.get(option1).getName();
						cityId = cityLists.get(option1).get(option2).getName();
						for (int i = 0; i < provinceItems.size(); i++) {
							if (provinceId
									.equals(provinceItems.get(i).getName())) {
								provinceId = provinceItems.get(i).getId();
							}
						}

						// 省份赋值后加载城市名
						if (!TextUtils.isEmpty(provinceId)) {
							loadCities(provinceId);
						}
						saleAddressText.setText(fullAddress);
					}
				});
		// The picker can be shown only after refreshHandler has made this row clickable.
		saleAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 立即拉起上下联动dialog
				addressPicker.show();

			}
		});
		// setOnClickListener makes the view clickable, so this must come after it to keep the row
		// inactive until the area lists are ready.
		saleAddressLayout.setClickable(false);

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the main
	 * thread and may touch the picker and views.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			addressPicker.setPickerItems(provinces, cityLists, districtLists,
					true);
			addressPicker.setCyclicFlags(false, false, false);
			addressPicker.setCurrentItems(0, 0, 0);
			saleAddressLayout.setClickable(true);
		}
	};
	/**
	 * Static caches shared by every instance of this activity; cityLists[i] holds the cities of
	 * provinces[i], and districtLists[i][j] the districts of that city.
	 */
	static ArrayList<AreaItem> provinces;
	static ArrayList<ArrayList<AreaItem>> cityLists = new ArrayList<ArrayList<AreaItem>>();
	static ArrayList<ArrayList<ArrayList<AreaItem>>> districtLists = new ArrayList<ArrayList<ArrayList<AreaItem>>>();
	private OptionsPickerView addressPicker;

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	// 身份证号码只允许输入数字和字母，满18位时收起键盘
	private TextWatcher idCardWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable e) {
			try {
				String check = e.toString();
				// Only the last character is checked on each change; on empty text the substring
				// call throws and the catch below ignores it.
				String s = check.substring(check.length() - 1, check.length());
				char[] check2 = s.toCharArray();
				char s2 = check2[0];
				// The ranges are ASCII '0' to '9', 'A' to 'Z' and 'a' to 'z'; the keyboard is
				// hidden only when such a character makes the text exactly 18 long.
				if (s2 >= 48 && s2 <= 57) {
					if (check.length() == 18) {
						hideKeyboard();
					}
				} else if (s2 >= 65 && s2 <= 90) {
					if (check.length() == 18) {
						hideKeyboard();
					}
				} else if (s2 >= 97 && s2 <= 122) {
					if (check.length() == 18) {
						hideKeyboard();
					}
				} else {
					// Deleting the last character fires this watcher again, which then checks the
					// new last character; for example, typing '-' (45) after "11010" removes it.
					e.delete(check.length() - 1, check.length());
				}
			} catch (Exception e2) {
			}
		}
	};

	/**
	 * Cached child views for a grid cell, stored as the cell's tag.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView descText;
	}

	/**
	 * Shows one cell per entry in the shared drawable list, which starts as placeholders and is
	 * replaced by downloaded or picked photos.
	 */
	class ImageGridAdapter extends BaseAdapter {
		Context context;
		List<Drawable> drawables;

		public ImageGridAdapter(Context context, List<Drawable> drawables) {
			this.context = context;
			this.drawables = drawables;
		}

		@Override
		public int getCount() {
			return drawables.size();
		}

		@Override
		public Object getItem(int position) {
			// Cells are addressed only by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated afresh.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.real_name_gview_item_layout, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.Real_Name_image);
				holder.descText = (TextView) convertView
						.findViewById(R.id.image_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageDrawable(drawables.get(position));
			// Labels are written only in view mode 1.
			if (viewMode == 1) {
				holder.descText.setText(attachmentLabels[position]);
			}
			return convertView;
		}
	}

	/**
	 * Dialog with the cancel button hidden and Back consumed, so the confirm path is the usual way
	 * out: it opens WithdrawalBankManager with the entered name and finishes this screen.
	 */
	private void showSuccessDialog() {
		BindBankAttentionDialog dialog = new BindBankAttentionDialog(
				RealNameCertification.this) {
			@Override
			public boolean isTitleVisible() {
				return true;
			}

			@Override
			public boolean isConfirmVisible() {
				return true;
			}

			@Override
			public boolean isCancelVisible() {
				return false;
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onConfirm() {
				Intent intent = new Intent(RealNameCertification.this,
						WithdrawalBankManager.class);
				intent.putExtra("userName", realNameEdit.getText().toString());
				startActivity(intent);
				finish();
			}
		};
		String telephone = RealNameCertification.this
				.getString(R.string.telephone);
		dialog.setTitleText("提交成功");
		dialog.setContentText("请绑定本人信用卡，完成实名认证。\n获取更多帮助，请致电" + telephone);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return true;

				default:
					return false;
				}
			}
		});
		dialog.show();
	}

	private void submitCertification() {

		String name = realNameEdit.getText().toString().trim();
		String idCardNo = idCardEdit.getText().toString();
		// A masked number still contains the ten asterisks added by loadAttachmentInfo, so the
		// full number is taken from the tag set there.
		if (idCardNo.contains("**********"))
			idCardNo = idCardEdit.getTag().toString();
		String sale_address = saleAddressEdit.getText().toString();

		// The checks run in order and stop at the first failure with a toast; the request is sent
		// only when all of them pass.
		if (name == null || name.equals("")) {
			ToastUtils.showToast(this, "请输入真实姓名");
			return;
		}
		// The name must consist only of characters from U+4E00 to U+9FA5, so Latin letters, digits
		// and spaces are rejected.
		if (!Pattern.matches("^[\u4e00-\u9fa5]+$", name)) {
			ToastUtils.showToast(this, "请使用中文姓名");
			return;
		}

		if (name.length() > 6) {
			ToastUtils.showToast(this, "中文姓名不能超过六个字");
			return;
		}

		if (idCardNo == null || idCardNo.equals("")) {
			ToastUtils.showToast(this, "请输入身份证号码");
			return;
		}
		// Lengths of 15 or 18 and above pass; for example, 16 or 17 characters are rejected, while
		// 19 would be accepted.
		if (!(idCardNo.length() == 15 || idCardNo.length() >= 18)) {
			ToastUtils.showToast(this, "身份证号码少于15位或18位");
			return;
		}
		// A province and city count as chosen when the address text view is not empty.
		if (TextUtils.isEmpty(saleAddressText.getText().toString())) {
			ToastUtils.showCustomToastLong(this, "请选择省份城市");
			return;
		}
		if (sale_address == null || sale_address.equals("")) {
			ToastUtils.showToast(this, "请输入详细的经营地址");
			return;
		}
		// The agreement starts out checked, so only unticking it in onClick blocks submission.
		if (!agreementChecked) {
			ToastUtils.showToast(this, "请同意用户协议");
			return;
		}

		// Slots that were never uploaded still hold "none", and the business licence slot is
		// always sent as "none".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_addPersonRealInfo_with_attachment");
		params.put("name", name);
		params.put("indentity", idCardNo);
		params.put("province", provinceId);
		params.put("city", cityId);
		params.put("sale_address", sale_address);
		params.put("merchant_name", "");
		params.put("attachment_id_card_positive", uploadedFiles[0]);
		params.put("attachment_id_card_side", uploadedFiles[1]);
		params.put("attachment_identification", uploadedFiles[2]);
		params.put("attachment_bank_card_positive", uploadedFiles[3]);
		params.put("attachment_bank_card_side", uploadedFiles[4]);
		params.put("attachment_business_license", "none");
		params.put("attachment_other", uploadedFiles[5]);
		HttpRequest.send(this, AppConfig.withdrawUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder holder,
							String responseContent) {
						DialogManager.getInstance().dismissMainDialog();
						String succeed = holder.getRecord().getHeaderText(
								"succeed");
						// On success the session status is set to "2" so the rest of the app sees
						// the pending state, user info is refreshed, and the bank-binding dialog
						// is shown.
						if ("true".equals(succeed)) {
							PaymentDetail payment = (PaymentDetail) SessionHolder
									.getInstance().getSession()
									.get("login");
							payment.setReturnUrl("2");
							AppStatus.getInstance()
									.refreshUserInfo(
											RealNameCertification.this);
							showSuccessDialog();
						} else if ("false".equals(succeed)) {
							String errMsg = holder.getRecord().getHeaderText(
									"errMsg");
							ToastUtils.showToast(RealNameCertification.this,
									errMsg);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	/**
	 * Called from loadAttachmentInfo after provinceId and cityId are set from the server, so
	 * parseProvinces can resolve their names.
	 */
	private void loadProvinces() {
		DialogManager.getInstance().showMainDialog(RealNameCertification.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_pubData");
		HttpRequest.send(this, AppConfig.provinceUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder holder,
							String responseContent) {
						DialogManager.getInstance().dismissMainDialog();
						String succeed = holder.getRecord().getHeaderText(
								"succeed");
						if ("true".equals(succeed)) {
							@SuppressWarnings("unchecked")
							List<Map<String, String>> recordList = holder
									.getRecord().getItems();
							parseProvinces(recordList);
						} else if ("false".equals(succeed)) {
							String errMsg = holder.getRecord().getHeaderText(
									"errMsg");
							ToastUtils.showToast(RealNameCertification.this,
									errMsg);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	/**
	 * Used for any status other than empty or "0": it resends only the six attachment names,
	 * mapping empty entries to "none", and closes the screen on success.
	 */
	public void uploadAttachments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_upateAttachment");
		params.put("attachment_id_card_positive",
				valueOrNone(uploadedFiles[0]));
		params.put("attachment_id_card_side", valueOrNone(uploadedFiles[1]));
		params.put("attachment_identification", valueOrNone(uploadedFiles[2]));
		params.put("attachment_bank_card_positive",
				valueOrNone(uploadedFiles[3]));
		params.put("attachment_bank_card_side", valueOrNone(uploadedFiles[4]));
		params.put("attachment_business_license", EMPTY);
		params.put("attachment_other", valueOrNone(uploadedFiles[5]));
		HttpRequest.send(this, AppConfig.withdrawUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder holder,
							String responseContent) {
						DialogManager.getInstance().dismissMainDialog();
						String succeed = holder.getRecord().getHeaderText(
								"succeed");
						if ("true".equals(succeed)) {
							ToastUtils.showToast(RealNameCertification.this,
									"资料上传成功");
							finish();
						} else if ("false".equals(succeed)) {
							String errMsg = holder.getRecord().getHeaderText(
									"errMsg");
							ToastUtils.showToast(RealNameCertification.this,
									errMsg);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	/**
	 * Required by ForkEditText.InputListener; no action is taken.
	 */
	@Override
	public void onTextChanged2(EditText v) {

	}

	/**
	 * Uploads a local file and, when the server answers with error "0", stores the returned file
	 * name in the slot given by index.
	 */
	public void uploadFile(final String uploadFile, final int index) {
		FileUploader.upload(AppConfig.pubDataImageUrl, uploadFile, this,
				new UploadCallback() {
					@Override
					public void onFailure(Exception exception) {
						// On failure the slot's placeholder icon replaces the picked photo, so the
						// grid no longer shows an image that was not uploaded.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						imageDrawables.set(index,
								getResources().getDrawable(attachmentIcons[index]));
						imageAdapter.notifyDataSetChanged();
						ToastUtils.showToast(RealNameCertification.this, "图片上传失败");
					}

					@Override
					public boolean parseResponse(String json) {
						// Returns true whenever the body is a JSON object, even when "error" is
						// not "0"; it returns false only when parsing fails.
						boolean parsed = false;
						try {
							JSONObject jsonObject = new JSONObject(json);
							parsed = true;
							String error = jsonObject.getString("error");
							if (error.equals("0")) {
								String fileName = jsonObject
										.getString("fileName");
								uploadedFileName = fileName;
								uploadedFiles[index] = uploadedFileName;
								uploadedFileName = null;
								// The local file is deleted after a successful upload, so the
								// photo survives only in the grid drawable.
								File file = new File(uploadFile);
								if (file != null && file.isFile()
										&& file.exists()) {
									file.delete();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return parsed;
					}

					@Override
					public void onResult(StoreHolder holder) {
					}

					@Override
					public void onSuccess(String responseContent) {
						super.onSuccess(responseContent);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Downloads one attachment image: params[0] is the URL and params[1] the slot index as a
	 * string. doInBackground runs decodeBitmap on the executor, and onPostExecute passes the
	 * result to showBitmap on the main thread.
	 */
	class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private int index;
		private Bitmap decodedBitmap;

		protected Bitmap decodeBitmap(String... params) {
			index = Integer.parseInt(params[1]);
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Ten-second connect timeout; only an HTTP 200 response is decoded, otherwise the
				// result is null.
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();

					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					decodeOptions.inJustDecodeBounds = false;
					decodedBitmap = BitmapFactory.decodeStream(in, null,
							decodeOptions);
					if (decodedBitmap != null) {
						int w = decodedBitmap.getWidth();
						int h = decodedBitmap.getHeight();
						// The scale is derived from the width: a 2048x1536 image gets 1024/2048 =
						// 0.5 and becomes 1024x768, while a 600x800 image gets 768/600 = 1.28 and
						// becomes 768x1024.
						float scale = w > h ? (float) maxWidth / w
								: (float) maxHeight / w;
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						bitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, w, h,
								matrix, false);
					}
					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Replaces the slot's drawable with the scaled bitmap and keeps the unscaled decode in
		 * imageBitmaps for the preview dialog; a null result leaves the slot unchanged.
		 */
		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				imageDrawables.set(index, drawable);
				imageAdapter.notifyDataSetChanged();
				imageBitmaps.put(index, decodedBitmap);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Splits a comma-separated attachment list; String.split drops trailing empty entries, so a
	 * trailing comma adds no slot.
	 */
	public String[] splitAttachments(String attachments) {
		String[] tokens = attachments.split(",");

		return tokens;
	}

	/**
	 * Loads the saved certification data for the merchant number held in the session's sign. It
	 * fills the name, the ID number and the business address, starts the province and city
	 * lookups, and downloads attachments in one of two formats.
	 */
	public void loadAttachmentInfo() {
		String sign = ((PaymentDetail) SessionHolder.getInstance().getSession()
				.get("login")).getSign();
		DialogManager.getInstance().showMainDialog(RealNameCertification.this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_attachment_info");
		params.put("merchant_no", sign);
		HttpRequest.send(this, AppConfig.attachmentInfoUrl, params,
				new HttpCallback() {
					@Override
					public void onSuccess(StoreHolder holder,
							String responseContent) {
						DialogManager.getInstance().dismissMainDialog();
						String succeed = holder.getRecord().getHeaderText(
								"succeed");
						if ("true".equals(succeed)) {
							String real_name = holder.getRecord()
									.getBodyText("user_real_name");
							realNameEdit.setText(real_name);
							String idCard_No = holder.getRecord()
									.getBodyText("user_id_card");
							// The tag keeps the full number for submitCertification, while the
							// field may show a masked copy.
							idCardEdit.setTag(idCard_No);
							if ("2".equals(certStatus)) {
								idCardEdit.setText(idCard_No);
							} else {
								// Outside status "2" the number is masked: an 18-character value
								// keeps its first four and last four characters with ten asterisks
								// between, staying 18 long; values of four characters or fewer are
								// shown as they are.
								StringBuilder sb = new StringBuilder();
								if (idCard_No != null && idCard_No.length() > 4) {
									sb.append(idCard_No.substring(0, 4))
											.append("**********")
											.append(idCard_No.substring(
													idCard_No.length() - 4));
									idCardEdit.setText(sb.toString());
								} else {
									idCardEdit.setText(idCard_No);
								}
							}
							provinceId = holder.getRecord().getBodyText(
									"province");
							cityId = holder.getRecord()
									.getBodyText("city");

							loadProvinces();

							String sale_address = holder.getRecord()
									.getBodyText("sale_address");
							saleAddressEdit.setText(sale_address);

							String version = holder.getRecord()
									.getBodyText("version");

							// Old-format data is one comma list, loaded into slots 0 onward in
							// order; when the list is present the grid and confirm button are
							// disabled.
							if (version.equals("old")) {
								// 老数据
								String attachment = holder.getRecord()
										.getBodyText("attachment");
								if (attachment != null) {
									photoGrid.setEnabled(false);
									String[] attachments = splitAttachments(attachment);
									for (int i = 0; i < attachments.length; i++) {
										new BitmapLoadTask()
												.executeOnExecutor(
														executor,
														AppConfig.baseUrl
																+ attachments[i], "" + i);
									}
									confirmButton.setEnabled(false);
								} else {
									confirmButton.setEnabled(true);
								}

							}

							else if (version.equals("new")) {
								// 新数据
								String attachment_id_card_positive = holder
										.getRecord()
										.getBodyText(
												"attachment_id_card_positive")
										.replaceFirst("/", "")
										.replaceAll(",", "");
								String attachment_id_card_side = holder
										.getRecord()
										.getBodyText(
												"attachment_id_card_side")
										.replaceFirst("/", "")
										.replaceAll(",", "");
								String attachment_identification = holder
										.getRecord()
										.getBodyText(
												"attachment_identification")
										.replaceFirst("/", "")
										.replaceAll(",", "");
								String attachment_bank_card_positive = holder
										.getRecord()
										.getBodyText(
												"attachment_bank_card_positive")
										.replaceFirst("/", "")
										.replaceAll(",", "");
								String attachment_bank_card_side = holder
										.getRecord()
										.getBodyText(
												"attachment_bank_card_side")
										.replaceFirst("/", "")
										.replaceAll(",", "");
								String attachment_other = holder.getRecord()
										.getBodyText("attachment_other")
										.replaceFirst("/", "")
										.replaceAll(",", "");

								// Each non-empty slot is recorded in uploadedIndexes and
								// downloaded in parallel.
								if (!TextUtils.isEmpty(attachment_id_card_positive)) {
									uploadedIndexes.add(0);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_id_card_positive, "" + 0);
								}

								if (!TextUtils.isEmpty(attachment_id_card_side)) {
									uploadedIndexes.add(1);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_id_card_side, "" + 1);
								}

								if (!TextUtils.isEmpty(attachment_identification)) {
									uploadedIndexes.add(2);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_identification, "" + 2);
								}

								if (!TextUtils
										.isEmpty(attachment_bank_card_positive)) {
									uploadedIndexes.add(3);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_bank_card_positive, ""
													+ 3);
								}

								if (!TextUtils
										.isEmpty(attachment_bank_card_side)) {
									uploadedIndexes.add(4);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_bank_card_side, "" + 4);
								}

								if (!TextUtils.isEmpty(attachment_other)) {
									uploadedIndexes.add(5);
									new BitmapLoadTask().executeOnExecutor(
											executor, AppConfig.baseUrl
													+ attachment_other, "" + 5);
								}

								// In status "1" with all six slots present the grid switches to
								// labelled two-column display mode and hides the agreement and the
								// confirm button.
								if ("1".equals(certStatus)
										&& (!(TextUtils
												.isEmpty(attachment_id_card_positive)))
										&& (!(TextUtils
												.isEmpty(attachment_id_card_side)))
										&& (!(TextUtils
												.isEmpty(attachment_identification)))
										&& (!(TextUtils
												.isEmpty(attachment_bank_card_positive)))
										&& (!(TextUtils
												.isEmpty(attachment_bank_card_side)))
										&& (!(TextUtils
												.isEmpty(attachment_other)))) {
									viewMode = 1;
									photoGrid.setNumColumns(2);
									agreementCheck.setVisibility(View.GONE);
									confirmButton.setVisibility(View.GONE);
								}
							}
						}
					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with no result Intent is handled; then the photo was written to
		// imageUri.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
			if (data != null) {
				if (data.hasExtra("data")) {
				}
			} else {
				imagePath = imageUri.getPath();
				imagePaths.put(currentImageIndex + "", imagePath);

				// First pass reads only the dimensions; the second decodes with a sample size
				// picked against the orientation-matched bounds.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				int width = options.outWidth, height = options.outHeight;
				// Example: a 4000x3000 photo uses targets 1024x768, and calculateInSampleSize
				// gives round(3000/768) = 4 and round(4000/1024) = 4, so it is decoded at
				// 1000x750.
				if (width > height) {
					options.inSampleSize = calculateInSampleSize(
							options.outWidth, options.outHeight, maxWidth,
							maxHeight);
				} else {
					options.inSampleSize = calculateInSampleSize(
							options.outWidth, options.outHeight, maxHeight,
							maxWidth);
				}

				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				final Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
						options);

				// The downsampled copy overwrites the picked file, and that copy is what
				// uploadImage sends.
				saveBitmap(imagePath, bitmap);

				if (photoGrid != null && imageAdapter != null) {
					imageDrawables.set(currentImageIndex, new BitmapDrawable(
							bitmap));
					imageAdapter.notifyDataSetChanged();
				}
				uploadImage(currentImageIndex);
			}
		}
	}

	/**
	 * Returns 1 when both sides fit, otherwise the smaller of the two rounded ratios. For
	 * 1500x1000 with targets 1024x768 both ratios round to 1; for 300x2000 with targets 768x1024
	 * the width ratio rounds to 0, which BitmapFactory treats the same as 1.
	 */
	public static int calculateInSampleSize(int originWidth, int originHeight,
			int targetWidth, int targetHeight) {
		int sampleSize = 1;
		if (originHeight > targetHeight || originWidth > targetWidth) {
			int hr = Math.round((float) originHeight / targetHeight);
			int wr = Math.round((float) originWidth / targetWidth);
			sampleSize = hr < wr ? hr : wr;
		}
		return sampleSize;
	}

	private boolean agreementChecked = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.agreement:
			// Toggles the agreement flag and swaps the check icon; bounds are set because
			// setCompoundDrawables does not size the drawable.
			if (agreementChecked) {// 选中状态
				Drawable drawable = getResources().getDrawable(
						R.drawable.hook_n);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				agreementText
						.setCompoundDrawables(drawable, null, null, null);
				agreementChecked = false;
			} else {// 未选中状态
				Drawable drawable = getResources().getDrawable(
						R.drawable.hook_s);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				agreementText
						.setCompoundDrawables(drawable, null, null, null);
				agreementChecked = true;
			}
			break;
		case R.id.protocol_texts:
			// Opens the agreement page in an external viewer with the channel code as a query
			// parameter; if no activity can handle it, the exception is ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.realNameUrl+"?channel="+AppConfig.channelCodes.get(AppConfig.channelName)));
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.confirm_cer:
			// An empty or "0" status sends the full certification; any other status resends only
			// the attachments.
			if (TextUtils.isEmpty(certStatus) || "0".equals(certStatus))

				submitCertification();

			else
				uploadAttachments();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_activity);
		setTitle(this, R.string.real_name_certication);
		initViews();
		// The executor is read only in the attachment-info response callback, so it must be set
		// before that response is handled.
		executor = AsyncTask.THREAD_POOL_EXECUTOR;
	}

	@Override
	public void onFocusChanged(View v, boolean isFocusChanged) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A cell shows a preview when the status is "1" and the slot came from the server, or when
		// the status is "2"; the preview opens only once its bitmap has downloaded.
		if (("1".equals(certStatus) && uploadedIndexes.contains(position))
				|| "2".equals(certStatus)) {
			Bitmap bitmap = imageBitmaps.get(position);
			if (bitmap != null) {
				DisplayImageDialog displayImageDialog = new DisplayImageDialog(
						this, bitmap);
				Window dialogWindow = displayImageDialog.getWindow();
				dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
				displayImageDialog.show();
			}
		} else {
			// Otherwise the slot is remembered and a target file is created, and the picker
			// activity receives its URI; the result returns to onActivityResult.
			currentImageIndex = position;
			imageUri = getOutputUri(MEDIA_TYPE_IMAGE);
			Intent i = new Intent();
			i.setClass(this, RealNamePopupwindow.class);
			i.putExtra("fileUri", imageUri);
			startActivityForResult(i, REQUEST_PICK_IMAGE);
		}

	}
}
