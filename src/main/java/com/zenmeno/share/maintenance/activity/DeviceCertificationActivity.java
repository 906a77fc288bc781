/*
 * Fetches the tool types the logged-in mechanic must certify, shows each in a list with its video
 * state, and sends a tapped row's tt_id to AuthenticationVideoActivity once the needed runtime
 * permissions are granted. The list and the adapter share one List object, which
 * getDeviceCertification refills in place on create, on every resume and after a successful upload
 * or a UPLOAD_USER_SIGN result. A second path records with the system camera: reconverIntent
 * writes to a timestamped file under DCIM, onActivityResult keeps it on success and shows a
 * confirm dialog, and uploadVideo posts it as a signed multipart request. The fields tt_id and
 * file carry the chosen device and the recorded video between these asynchronous steps. The
 * recording is deleted on cancel, on a network error or after a successful upload.
 */
package com.zenmeno.share.maintenance.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.DeviceCertificationBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpParamsUtils;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.view.GoloProgressDialog;
import com.zenmeno.share.maintenance.view.MyDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 设备操作认证页面
 */
public class DeviceCertificationActivity extends BaseActivity {
    private TextView tvInstuction;
    /**
     * Shown in the header text view; init colours its first two characters orange.
     */
    private SpannableStringBuilder instruction = new SpannableStringBuilder("提示：设备操作认证需要到示例服务中心现场进行培训认证，不经过现场培训，相应的设备将无法使用，请知悉！");
    private ListView lvDeviceCertification;
    private DeviceAdapter adapter;
    private static final String TAG = "DeviceCertificationActivity";
    private DeviceCertificationBean deviceCertification = new DeviceCertificationBean();
    /**
     * The same list instance is handed to DeviceAdapter, so refills must happen in place for the
     * ListView to see them.
     */
    List<DeviceCertificationBean.DeviceCertificationInfo> devices = new ArrayList<>();
    /**
     * Used both as the camera activity request code and as the permission request code, so
     * onActivityResult and onRequestPermissionsResult each branch on the value 0.
     */
    private static final int RECORD_SYSTEM_VIDEO = 0;
    private static final int GET_RECODE_AUDIO = 1;
    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };
    private MyDialog dialogVideo;
    private File file;
    private Uri fileUri;
    private Uri imageuri;
    private File mediaStorageDir;
    /**
     * Set when a row is tapped and read later by AuthenticationVideo and the upload dialog, after
     * the asynchronous permission or camera step.
     */
    private String tt_id;
    private static final int UPLOAD_USER_SIGN = 102;
    private boolean isDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_operate_certification);
        initView(context, "设备操作认证");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        init();
        getDeviceCertification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as coming back from
        // AuthenticationVideoActivity, so states refresh; on first launch it repeats the request
        // made in onCreate.
        getDeviceCertification();
        Log.d(TAG, "onResume: 刷新");
    }


    private void init() {
        tvInstuction = (TextView) findViewById(R.id.tv_device_operate_certification);
        lvDeviceCertification = (ListView) findViewById(R.id.lv_device_operate_certification);
        // Span range 0 to 2 covers only the leading two-character label; the colour is ARGB with
        // full alpha.
        instruction.setSpan(new ForegroundColorSpan(0xFFFF6000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInstuction.setText(instruction);
        adapter = new DeviceAdapter(this, devices);
        lvDeviceCertification.setAdapter(adapter);
    }

    private void getDeviceCertification() {
        Map<String, String> map = new HashMap<>();
        // Without a logged-in user the login screen opens and no request is sent.
        if (MyApplication.getInstance().user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        map.put("mechanicCode", MyApplication.getInstance().user.getUser_id());
        HttpRequest.post(this, "repair/uploadDeviceVideo/getToolTypeList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    Gson gson = new Gson();
                    deviceCertification = gson.fromJson(response, DeviceCertificationBean.class);
                    // Code 0 means success; only then is the shared list cleared and refilled from
                    // the response data, in server order.
                    if (deviceCertification.getCode() == 0) {
                        if (devices != null) {
                            // Clearing in place keeps the reference the adapter holds; an empty or
                            // null data array leaves the list empty.
                            if (devices.size() != 0){
                                devices.clear();
                            }
                        }else {
                            devices = new ArrayList<>();
                        }
                        if (deviceCertification.getData() != null && deviceCertification.getData().size()>0){
                            for (int i = 0; i < deviceCertification.getData().size(); i++) {
                                devices.add(deviceCertification.getData().get(i));
                            }
                        }
                    } else {
                        // Both non-zero branches show the server's busi_msg, so code 1 and every
                        // other code look the same to the user.
                        if (1 == deviceCertification.getCode()) {
                            showToast(deviceCertification.getBusi_msg());
                        } else {
                            showToast(deviceCertification.getBusi_msg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing throws, so the ListView always redraws against the
                    // current list contents.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void myOnError(String error) {
                // Network failure leaves the list as it was and only shows a toast.
                showToast("网络请求异常");
            }
        });
    }

    private void AuthenticationVideo() {
        // Resets the app-wide video type and empties the shared videoUrlList, so no URLs gathered
        // for an earlier device remain when the next one is recorded.
        MyApplication.getInstance().setVideoType("zero");
        MyApplication.getInstance().videoUrlList.clear();
        Intent intent = new Intent(context, AuthenticationVideoActivity.class);
        intent.putExtra("tt_id", tt_id);
        startActivity(intent);
    }

    /**
     * 启动视频录制
     */
    public void reconverIntent() {
        try {
            // The Uri is kept in a field and also passed as EXTRA_OUTPUT, so the camera app writes
            // the clip to the file getOutputMediaFile named.
            fileUri = Uri.fromFile(getOutputMediaFile());
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Duration limit is in seconds and size limit in bytes, so a clip stops at 40 s or
            // about 36 MB, whichever comes first; quality 0 asks for low quality.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 40);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 36000000l);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, RECORD_SYSTEM_VIDEO);
        } catch (Exception e) {
            Log.d(TAG, "reconverIntent: " + e.getMessage());
            e.getMessage();
        }
    }

    private File getOutputMediaFile() {
        //首先判断SD卡是否可用
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "请检查SDCard！", Toast.LENGTH_SHORT).show();
            return null;
        }
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                , "MyCameraApp");
        //判断一下，如果没有的话创建这个目录
        if (!mediaStorageDir.exists()) {
            // mkdirs creates DCIM/MyCameraApp and any missing parents; its return value is
            // ignored.
            mediaStorageDir.mkdirs();
        }
        // Names follow VID_yyyyMMdd_HHmmss.mp4, so captures have one-second resolution and two in
        // the same second map to the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RECORD_SYSTEM_VIDEO:
                try {
                    // The recorded file comes from the result Intent's Uri path; any exception in
                    // this branch is swallowed and no dialog is shown.
                    Uri uri = data.getData();
                    String path = uri.getPath();
                    file = new File(path);
                    // Only RESULT_OK keeps the file and asks for upload confirmation; any other
                    // result deletes it so abandoned clips don't pile up in DCIM.
                    if (resultCode == Activity.RESULT_OK) {
                        //拍摄成功显示提醒dialog
                        showVideoDialog();
                    } else {
                        if (file.exists()) {
                            file.delete();
                            Log.d(TAG, "resultCode:取消操作后视频删除 ");
                        }
                        Log.d(TAG, "onActivityResult: 取消操作");
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            case UPLOAD_USER_SIGN:
                // Returning from the sign-upload flow re-fetches the list so the updated state
                // appears.
                getDeviceCertification();
                break;
        }
    }

    /**
     * 上传视频
     */
    private void uploadVideo(final File file, String ttId) {
        // Login is checked through the static USER_ID, while the mechanic code below comes from
        // getUser_2.
        if (MyApplication.USER_ID == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        GoloProgressDialog.showProgressDialog(context, "正在上传信息");
        Map<String, String> map = new HashMap<String, String>();
        map.put("tt_id", ttId);
        map.put("mechanicCode", MyApplication.getInstance().getUser_2().getUser_id());
        // Base parameters are added before the signature is computed, and sign is put last, so it
        // covers every other field but not itself.
        HttpParamsUtils.putBaseParamas(map);
        String sign = HttpParamsUtils.getRequestSign(map);
        map.put("sign", sign);
        // The video goes as multipart field "file" under its own file name; the request runs
        // asynchronously and both callbacks dismiss the progress dialog.
        OkHttpUtils.post().url(com.zenmeno.share.maintenance.http.HttpConstant.MAINU_TEST + "repair/uploadDeviceVideo/uploadVideo").params(map).addFile("file", file.getName(), file).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                GoloProgressDialog.dismissProgressDialog(context);
                e.printStackTrace();
                showToast("网络异常");
                // A network error deletes the recording, so the user must record again to retry.
                if (file.exists()) {
                    file.delete();
                    Log.d(TAG, "失败后视频删除 ");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                GoloProgressDialog.dismissProgressDialog(context);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // code is read as a string, so a numeric 0 in the JSON also matches "0".
                    if ("0".equals(object.getString("code"))) {
                        showToast("设备视频上传成功！");
                        // Deleted only on success; a non-zero code keeps the file on disk and just
                        // shows busi_msg.
                        if (file.exists()) {
                            file.delete();
                            Log.d(TAG, "上传成功后视频删除 ");
                        }
                        // Refresh lets the uploaded device switch to the certified look in the
                        // list.
                        getDeviceCertification();
                    } else {
                        showToast(object.getString("busi_msg"));
                    }
                } catch (Exception e) {
                    GoloProgressDialog.dismissProgressDialog(context);
                    e.printStackTrace();
                }
            }
        });
        // Runs right after the request is queued, not after it finishes; the confirm button has
        // usually dismissed the dialog already.
        if (dialogVideo.isShow()) {
            dialogVideo.dismiss();
        }
    }

    private void showVideoDialog() {
        // One dialog is reused across captures; its listeners are replaced each time, and they
        // read the file and tt_id fields at click time.
        if (dialogVideo == null) {
            dialogVideo = new MyDialog(this, false);
        }
        dialogVideo.setTitle(R.string.tip_text);
        dialogVideo.setMessage("是否确认设备视频上传");
        dialogVideo.setCancelButton(R.string.gre_cancel);
        dialogVideo.setSubmitButton("确认");
        dialogVideo.setOk(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogVideo.dismiss();
                // Hands the current recording and device id to the upload.
                uploadVideo(file, tt_id);
            }
        });

        dialogVideo.setCancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling deletes the recording that onActivityResult kept.
                if (file.exists()) {
                    file.delete();
                    Log.d(TAG, "file:取消操作后视频删除 ");
                }
                if (dialogVideo.isShow()) {
                    dialogVideo.dismiss();
                }
            }
        });
        dialogVideo.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RECORD_SYSTEM_VIDEO: {
                // Results arrive in the order requested in the row click handler: RECORD_AUDIO,
                // INTERNET, WRITE_EXTERNAL_STORAGE, CAMERA; all four must be granted before the
                // recording screen opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: ");
                    // Uses the tt_id saved when the row was tapped, since this callback comes
                    // after the permission dialog.
                    AuthenticationVideo();

                } else {
                    showToast("权限未获取，无法上传视频！");
                }
            }

        }
    }

    /**
     * Binds each tool type to a row; the devices list is the activity's shared list, so
     * notifyDataSetChanged is enough after a refill.
     */
    private class DeviceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<DeviceCertificationBean.DeviceCertificationInfo> devices;

        public DeviceAdapter(Context context, List<DeviceCertificationBean.DeviceCertificationInfo> devices) {
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            // A null list counts as empty rather than throwing.
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position, so ids change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflation and child lookups happen once per recycled view; the holder stored in the
            // tag saves them on later binds.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_device_certification, parent, false);
                viewHolder.rl_device_certification_state = (RelativeLayout) convertView.findViewById(R.id.rl_device_certification_state);
                viewHolder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
                viewHolder.tv_video_state = (TextView) convertView.findViewById(R.id.tv_video_state);
                viewHolder.tv_sign_state = (TextView) convertView.findViewById(R.id.tv_sign_state);
                viewHolder.iv_device_certification_ok = (ImageView) convertView.findViewById(R.id.iv_device_certification_ok);
                viewHolder.ll_device_certification_state = (LinearLayout) convertView.findViewById(R.id.ll_device_certification_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_device_name.setText(devices.get(position).getTt_name());
            // State 1 shows the check mark, hides the status block and disables the row, so a
            // disabled row does not deliver its click.
            if (devices.get(position).getVideoState() == 1) {
                viewHolder.ll_device_certification_state.setVisibility(View.GONE);
                viewHolder.iv_device_certification_ok.setVisibility(View.VISIBLE);
                viewHolder.rl_device_certification_state.setEnabled(false);
            } else if (devices.get(position).getVideoState() == 0) {
                viewHolder.ll_device_certification_state.setVisibility(View.VISIBLE);
                viewHolder.iv_device_certification_ok.setVisibility(View.GONE);
                viewHolder.tv_video_state.setEnabled(true);
                viewHolder.tv_video_state.setText("未上传");
                viewHolder.tv_video_state.setTextColor(context.getResources().getColor(R.color.color_666666));
                viewHolder.rl_device_certification_state.setEnabled(true);
            }

            // A new listener is set on every bind because the view may be recycled for another
            // position; position is captured as final for the click.
            viewHolder.rl_device_certification_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the permission check because AuthenticationVideo may only run
                    // later, from onRequestPermissionsResult.
                    tt_id = String.valueOf(devices.get(position).getTt_id());
                    try {
                        //判断版本号
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //判断当前权限
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                Log.d(TAG, "onClick: ");
                                AuthenticationVideo();
                            } else {
                                //申请需要的权限
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, RECORD_SYSTEM_VIDEO);
                            }

                        } else {
                            AuthenticationVideo();
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "onClick: " + e.getMessage());
                        e.getMessage();
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views so getView can reuse them through the view tag.
         */
        class ViewHolder {
            RelativeLayout rl_device_certification_state;
            TextView tv_device_name;
            TextView tv_video_state;
            TextView tv_sign_state;
            ImageView iv_device_certification_ok;
            LinearLayout ll_device_certification_state;
        }
    }
}
