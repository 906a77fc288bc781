/*
 * Shows a partner's profile, lets the user edit its fields and uploads a new avatar. onStart
 * fetches the partner info, and the reply fills the text views with card, account and phone
 * numbers partly masked. Name, card and account edits go to EditActivity, and the work area comes
 * back from RegionActivity as a result and is posted to the server. The avatar passes through
 * several activity results in order: gallery pick (code 0) or camera (code 1), then a crop (code
 * 2), then Luban compression, then a multipart upload. The fields imageType and mCutUri carry
 * state between these steps.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.image.ImageLoad;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.BaseBean;
import com.zenmeno.share.maintenance.bean.HeadPortrait;
import com.zenmeno.share.maintenance.bean.PartnerInfoBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.common.PermissionUtils;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DialogUtil;
import com.zenmeno.share.maintenance.utils.Displayer;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人资料
 */
public class MeSharerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Has two click targets: the row opens the photo chooser, while the image itself opens
	 * MeTechnicianIconActivity.
	 */
	private ImageView icon_userHead;
	/**
	 * Area name from the last region result, shown once the server accepts the matching area code.
	 */
	private String name;
	private TextView tv_partnerNum;
	private TextView tv_name, tv_identityCard, tv_alipayAccount, tv_businessArea ,tv_userMobile,tv_mobile;
	private EditText et_name, et_identityCard;
	/**
	 * Cached user from onCreate; its URL fills the avatar at first and is saved to preferences
	 * after an upload.
	 */
	private UserInfoBean user;
	private CheckBox checkbox;
	/**
	 * File URI the crop writes to, set by CutForPhoto or CutForCamera and read by
	 * pictureCompression after request code 2 returns.
	 */
	private Uri mCutUri;
	private File cutfile;
	/**
	 * 0 picks from the gallery and 1 uses the camera; set before permissions() and read again when
	 * the permission result arrives.
	 */
	private int imageType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_sharer);
		user = MyApplication.getInstance().getUser_2();
		initViews();
	}

	/**
	 * Runs again each time the screen becomes visible, so values changed in EditActivity or
	 * elsewhere are reloaded on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getPartnerInfo();
	}

	private void initViews() {

		findViewById(R.id.left_back_iv).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_identityCard).setOnClickListener(this);
		findViewById(R.id.rl_alipayAccount).setOnClickListener(this);
		findViewById(R.id.rl_userMobile).setOnClickListener(this);
		findViewById(R.id.rl_businessArea).setOnClickListener(this);
		findViewById(R.id.icon_userHead).setOnClickListener(this);
		findViewById(R.id.rl_userHead).setOnClickListener(this);

		icon_userHead = findViewById(R.id.icon_userHead);
		tv_partnerNum = findViewById(R.id.tv_partnerNum);
		tv_name = findViewById(R.id.tv_name);
		tv_identityCard = findViewById(R.id.tv_identityCard);
		tv_alipayAccount = findViewById(R.id.tv_alipayAccount);
		tv_businessArea = findViewById(R.id.tv_businessArea);
		tv_userMobile = findViewById(R.id.tv_userMobile);


		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("合伙人资料");
		// Fills the avatar from the cached user before any server reply, with a default head image
		// as placeholder.
		ImageLoad.imageDefaultLoad(user.getUrl(), icon_userHead, R.mipmap.icon_door_head);
	}

	/**
	 * Name, Alipay account and ID card open EditActivity with the same "3" argument and a field
	 * key. The work area is the only target that waits for a result, under request code 200.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_back_iv) {
			finish();
		} else if (v.getId() == R.id.rl_name) {// 姓名
			EditActivity.jumpStartActivity(context,"真实姓名","3","name");
		} else if (v.getId() == R.id.rl_alipayAccount) {
			EditActivity.jumpStartActivity(context,"支付宝账号","3","alipayAccount");
		} else if (v.getId() == R.id.rl_identityCard) {
			EditActivity.jumpStartActivity(context,"身份证","3","identityCard");
		} else if (v.getId() == R.id.rl_businessArea) {
			startActivityForResult(new Intent(this, RegionActivity.class), 200);// 工作区域
		} else if (v.getId() == R.id.rl_userHead) {// 头像
			showProfilePhoto();

		} else if (v.getId() == R.id.icon_userHead) {
			startActivity(new Intent(this, MeTechnicianIconActivity.class));
		}
	}

	/**
	 * Looks the partner up by the current user's id, then fills each view only when the reply's
	 * string code is "0". Any other code shows busi_msg instead, and a parse failure is only
	 * printed.
	 */
	private void getPartnerInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());

		HttpRequest.get(context, "repair/appUser/getPartnerInfo", params, true, new MyStringCallback() {
			@Override
			public void myResponse(String response) {
				Log.i("DETAIL: ", response);
				try {
					PartnerInfoBean pib = new Gson().fromJson(response, PartnerInfoBean.class);
					if("0".equals(pib.code)){
						PartnerInfoBean.PartnerBean data = pib.data;

						//合伙人编号
						tv_partnerNum.setText(data.partnerNum);
						//姓名
						tv_name.setText(data.name);
						//身份证: only a number of at least 14 characters is shown, masked; a shorter one is not shown
						if(data.identityCard != null && data.identityCard.length()>=14){
							// An 18-character number keeps its first 3 characters, then 11 stars,
							// then characters 14 to 17, so 3 + 11 + 4 = 18 characters are shown.
							tv_identityCard.setText(data.identityCard.substring(0,3)+"***********" + data.identityCard.substring(14,data.identityCard.length()));
						}
						//支付宝账号
						if(data.alipayAccount != null && data.alipayAccount.length()>=11){
							// An 11-character value keeps characters 0 to 2, shows four stars for
							// characters 3 to 6, and keeps characters 7 to 10. Shorter values are
							// shown unmasked.
							tv_alipayAccount.setText(data.alipayAccount.substring(0,3)+"****"+ data.alipayAccount.substring(7, data.alipayAccount.length()));
						}else{
							tv_alipayAccount.setText( data.alipayAccount );
						}

						//所属区域
						tv_businessArea.setText(data.province);
						//手机号码
						if(!TextUtils.isEmpty(data.userMobile)){
							if(data.userMobile.length() >=11){
								tv_userMobile.setText(data.userMobile.substring(0,3) +"****" + data.userMobile.substring(7, data.userMobile.length()));
							}else{
								tv_userMobile.setText( data.userMobile );
							}

						}
					}else if("1".equals(pib.code)){
						showToast(pib.busi_msg);
					}else{
						showToast(pib.busi_msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void myOnError(String error) {
				Log.e("DETAIL: ", error);
			}
		});
	}

	/**
	 * 修改合伙人信息
	 */
	public void updatePartnerInfo(String code) {

		// Sends the region code chosen in RegionActivity. Unlike the fetch, this reply's code is
		// an int, and on 0 the view shows the area name held in the name field, not the code.
		Map<String, String> map = new HashMap<String, String>();
		map.put("businessArea", code);
		map.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
		HttpRequest.post(this, "repair/appUser/updatePartnerInfo", map, false, new MyStringCallback() {

			@Override
			public void myResponse(String response) {
				Log.i(TAG, "WORKER_ORDER_INFO---- " + response);
				try {
					BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
					if (baseBean.code == 0) {
						tv_businessArea.setText(name);
					} else if (1 == baseBean.code) {
						showToast(baseBean.busi_msg);
					} else {
						showToast(baseBean.busi_msg);
					}
				} catch (Exception e) {
					Log.i(TAG, "WORKER_ORDER_INFO--- " + e.getMessage());
				}
			};

			@Override
			public void myOnError(String error) {
				Log.i(TAG, "WORKER_ORDER_INFO--- " + error);
			}

			@Override
			public void onNetworkUnavailable() {
			}
		});
	}

	/**
	 * 显示照片选择界面
	 */
	private void showProfilePhoto() {
		// optionOne chooses the camera and optionTwo the gallery. Both go through permissions(),
		// so the permission check always comes before the intent is started.
		DialogUtil.showPicSelect(context,new DialogUtil.DialogListener2(){

			@Override
			public void optionOne() {
				imageType = 1;
				permissions();
			}

			@Override
			public void optionTwo() {
				imageType = 0;
				permissions();

			}

			@Override
			public void cancel() {

			}
		});
	}

	/**
	 * 用于检查用户权限
	 */
	public void permissions() {
		// Below Android 6 permissions are granted at install time, so the intent starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// What the picker or camera needs must already be granted to go straight to it.
			// Otherwise it is requested with request code 0, and onRequestPermissionsResult
			// comes back here once it is granted.
			if (PermissionUtils.hasPickPermissions(context, imageType)) {
				if (imageType == 0) {
					localSelection();
				} else {
					cameraPic();
				}
			} else {
				// The permission request code 0 is separate from the activity request codes, even
				// though the gallery also uses 0.
				ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 0);
			}
		} else {
			if (imageType == 0) {
				localSelection();
			} else {
				cameraPic();
			}
		}
	}

	/**
	 * Only when the check passes after the dialog is permissions() called again to start the
	 * chosen flow. If the user denies, nothing happens and the chooser has to be reopened.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0 && PermissionUtils.hasPickPermissions(context, imageType)) {
			permissions();
		}
	}

	private void localSelection() {
		try {
			// The chosen image returns to onActivityResult under code 0.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 0);
		} catch (Exception e) {

		}
	}

	private void cameraPic() {
		// Deleting and recreating output.png leaves an empty file for the camera to write over.
		// Case 1 in onActivityResult rebuilds this same path from the external cache dir and the
		// same file name.
		File outImage = new File(context.getExternalCacheDir(), "output.png");
		try {
			if (outImage.exists()) {
				outImage.delete();
			}
			outImage.createNewFile();

			Uri uri;
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", outImage);
			} else {
				uri = Uri.fromFile(outImage);
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The camera writes to the EXTRA_OUTPUT file, so case 1 reads that file rather than
			// the returned Intent.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Gallery result: the picked URI goes straight to the crop. A null data Intent throws
			// here and ends in the crop failure toast.
			case 0:
				if (resultCode == RESULT_OK) {
					try {
						if (!TextUtils.isEmpty(data.getDataString())) {
							startActivityForResult(CutForPhoto(data.getData()), 2);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showToast("图片裁剪失败");
					}
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					// The returned Intent is not used; the crop source is the output.png written
					// by the camera.
					String dirPath = getExternalCacheDir().getPath();
					String fileName = "output.png";
					if (!TextUtils.isEmpty(dirPath)) {
						Intent cutIntent = CutForCamera(dirPath, fileName);
						// CutForCamera returns null when the output file can't be created, and
						// then no crop starts.
						if (cutIntent != null) {
							startActivityForResult(cutIntent, 2);
						}
					}
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// At this point the crop has written its image to mCutUri.
					pictureCompression();
				}
				break;

			case 200://工作区域
				// RegionActivity must finish with result code 200, not RESULT_OK, and put both
				// CODE and NAME extras.
				if (resultCode == 200 && data!=null) {
					updatePartnerInfo(data.getStringExtra("CODE"));
					name = data.getStringExtra("NAME");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a 1:1 crop of the picked image to a fixed 200×200 size. The result goes to pic.png in
	 * the external storage root, and mCutUri records that file.
	 */
	@NonNull
	private Intent CutForPhoto(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			cutfile = new File(Environment.getExternalStorageDirectory().getPath(), "pic.png");
			if (cutfile.exists()) {
				cutfile.delete();
				Log.d(TAG, "CutForPhoto: "+cutfile.getPath());
			}
			cutfile.createNewFile();
			Log.d(TAG, "CutForPhoto: "+cutfile.toString());
			Uri cutUri = Uri.fromFile(cutfile);
			mCutUri = cutUri;
			Log.d(TAG, "mCameraUri: "+mCutUri.toString());
			// With return-data false the crop writes its result to EXTRA_OUTPUT instead of
			// returning a bitmap in the Intent.
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1); // 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200); // 输出图片大小
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);// 是否保留比例
			intent.putExtra("return-data", false);
			if (uri != null) {
				intent.setDataAndType(uri, "image/*");
			}
			if (cutUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
			}
			intent.putExtra("noFaceDetection", true); // face detection
			return intent;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same crop settings as CutForPhoto, but the source is the camera's output.png and the target
	 * is cutcamera.png, both recreated empty first. The output format is also set to JPEG.
	 */
	@NonNull
	private Intent CutForCamera(String dirPath, String fileName) {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getPath(), "cutcamera.png");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			Intent intent = new Intent("com.android.camera.action.CROP");

			File f = new File(dirPath, fileName);
			Uri pictureUri = null;
			if (Build.VERSION.SDK_INT >= 24) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				pictureUri = FileProvider.getUriForFile(context, "com.zenmeno.share.maintenance.fileprovider", f);
			} else {
				pictureUri = Uri.fromFile(f);
			}
			Uri cutUri = Uri.fromFile(file);
			mCutUri = cutUri;

			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1); // 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200); // 输出图片大小
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);// 是否保留比例
			intent.putExtra("return-data", false);
			if (pictureUri != null) {
				intent.setDataAndType(pictureUri, "image/*");
			}
			if (cutUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
			}
			intent.putExtra("noFaceDetection", true); // face detection
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			return intent;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void pictureCompression() {
		// Asks the media scanner to index the cropped file before it is read back.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mCutUri));
		try {
			// Luban leaves files under 150 KB uncompressed. Compression runs on its own, and
			// onSuccess hands the resulting file to the upload.
			Luban.with(context).load(mCutUri).ignoreBy(150).setCompressListener(new OnCompressListener() { // 设置回调
						@Override
						public void onSuccess(File file) {
							// 压缩成功后调用，返回压缩后的图片文件
							updateImageTest(file.getPath());
						}

						@Override
						public void onStart() {
							// 压缩开始前调用，可以在方法内启动 loading UI
						}

						@Override
						public void onError(Throwable e) {
							// 当压缩过程出现问题时调用
							showToast("图片压缩失败");
						}
					}).launch(); // 启动压缩
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param filePath
	 */
	private void updateImageTest(String filePath) {
		// The compressed file is deleted after either outcome of the upload.
		final File file = new File(filePath);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());

		HttpParamsUtils.putBaseParamas(params);
		// The sign is computed over user_id plus the base params, then added. The same map goes
		// both into the URL query and into the form fields, next to the file part named "pic".
		String sign = HttpParamsUtils.getRequestSign(params);
		params.put("sign", sign);
		String url = HttpParamsUtils.appendParams(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/user/setface", params);
		Log.d(TAG, "url: "+url);
		PostFormBuilder builder = OkHttpUtils.post().url(url);
		// Both callbacks dismiss the progress dialog, so a request ends the same way whether it
		// succeeds or fails.
		builder.params(params).addFile("pic", file.getName(), file).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				GoloProgressDialog.dismissProgressDialog(context);
				e.printStackTrace();
				showToast(context.getResources().getString(R.string.net_request_error));
				if (file.exists()) {
					file.delete();
				}
			}

			@Override
			public void onResponse(String responseJSON, int id) {
				GoloProgressDialog.dismissProgressDialog(context);
				Log.d(TAG, "onResponse: "+responseJSON);
				try {
					HeadPortrait hp = new Gson().fromJson(responseJSON, HeadPortrait.class);

					if (hp.getCode() == 0) {
						showToast(context.getResources().getString(R.string.head_image));
						showHeadImage(hp.getData().getUrl());
						MyApplication.getInstance();
						// The new URL is set on MyApplication.user. The preference value is read
						// from the user field taken in onCreate.
						MyApplication.user.setUrl(hp.getData().getUrl());
						SharedPreference.getInstance().saveString(context, "userHeader", user.getUrl());
					} else if (1 == hp.getCode()) {
						showToast(hp.getBusi_msg());
						// This busi_code clears the saved login flags, marks the user as logged
						// out and opens LoginActivity.
						if("2000013".equals(hp.getBusi_code())){
							SharedPreference.getInstance().saveBoolean(context,"isMobileLogin",false);
							SharedPreference.getInstance().saveBoolean(context,"isWeiXinLogin",false);
							SharedPreference.getInstance().saveBoolean(context,"isAutoLogin",false);
							SharedPreference.getInstance().saveBoolean(context,"isLogout",true);
							showActivity(context, LoginActivity.class);
						}
					} else {
						showToast(hp.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the parse, so the temporary file is removed even when the JSON can't
				// be read.
				if (file.exists()) {
					file.delete();
				}
			};
		});
	}

	/**
	 * 显示ICON (Universal ImageLoader)
	 * 
	 * @param filePath
	 */
	private void showHeadImage(String filePath) {
		// An empty URL keeps the current image instead of falling back to the default head.
		if (!TextUtils.isEmpty(filePath)) {

			// The default head covers loading, empty URI and failure. Caching in memory and on
			// disk avoids downloading again, and considerExifParams applies the orientation stored
			// in the image.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new Displayer(0))
					.showImageOnLoading(R.drawable.square_default_head)
					.showImageForEmptyUri(R.drawable.square_default_head)
					.showImageOnFail(R.drawable.square_default_head)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true).build();
			ImageLoader.getInstance().displayImage(filePath, icon_userHead, options);
		}
	}
}
