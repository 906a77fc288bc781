/*
 * A settings screen: tapping its rows opens the about and change-password screens, clears the
 * cache, opens a WeChat share popup or asks to log out. onClick is the single dispatcher for every
 * row, and the cache label both shows the cache size and clears the cache when tapped. The quit
 * button opens a confirmation dialog whose confirm button calls logoutTest, which posts the user
 * id and then calls goLogout whether the call succeeds, fails or returns unreadable data. The
 * share row opens a bottom popup whose grid is filled from shares through ShareAdapter, and a
 * tapped item sends a webpage message through api to a WeChat chat or to Moments.
 */
package com.zenmeno.share.maintenance.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeno.share.maintenance.BaseAppConfig;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.DataCleanManager;
import com.zenmeno.share.maintenance.utils.ErrorCode;
import com.zenmeno.share.maintenance.utils.MD5Utils;
import com.zenmeno.share.maintenance.utils.MyUtils;
import com.zenmeno.share.maintenance.utils.NetworkUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 软件设置页面
 */

public class SoftwareSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for every Log call in this class.
     */
    private static final String TAG = "SoftwareSettings";
    /**
     * Created in onCreate, so the share methods, which only run from later clicks, always find it
     * set.
     */
    private IWXAPI api; //微信
    /**
     * Edge length in pixels of the square share thumbnail; the launcher icon is scaled to 150 by
     * 150 whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Both scene fields are only read in this class and go straight into req.scene.
     */
    private int mTargetSceneSession = 0; //发送给微信好友
    private int mTargetSceneTimeline = 1; //发送到微信朋友圈
    /**
     * Filled in init; each label is also the key that showShare uses to pick a share target and
     * that setSharePic uses to pick an icon, so a changed label must be changed in all three
     * places.
     */
    private List<String> shares = new ArrayList<>(); //分享列表
    /**
     * Built on the first showShare and reused by later popups, so every popup shows the same
     * shares list.
     */
    private ShareAdapter adapter;
    /**
     * Shows the cache size text and is also the tap target that clears the cache.
     */
    private TextView tv_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_software_settings);
        initView(this, R.string.softwar_setting);
        init();
    }

    /**
     * Registers this activity as the click listener for each row, fills the share labels and shows
     * the current cache size.
     */
    private void init() {
        findViewById(R.id.rl_about_software).setOnClickListener(this);
        findViewById(R.id.rl_update_password).setOnClickListener(this);
        findViewById(R.id.rl_share_software).setOnClickListener(this);
        findViewById(R.id.btn_quit).setOnClickListener(this);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_cache.setOnClickListener(this);
        // Insertion order fixes grid order: position 0 is the chat target and position 1 the
        // Moments target.
        shares.add("微信好友");
        shares.add("微信朋友圈");
        try {
            // Any exception while sizing the cache is only printed, and the label keeps the text
            // from the layout.
            String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
            tv_cache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        String sign = MD5Utils.md5("action=passport_service.logout&app_id=" + BaseAppConfig.APP_ID +
                "&user_id=" + MyApplication.USER_ID + "&ver=" + MyApplication.APP_VERSION +
                MyApplication.token);
        String url = "https://passport.example/?action=passport_service.logout&app_id=" + BaseAppConfig.APP_ID
                + "&user_id=" + MyApplication.USER_ID + "&ver=" + MyApplication.APP_VERSION
                + "&sign=" + sign;
        Map<String, String> map = new HashMap<>();
        HttpRequest.postCommon(this, url, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0".equals(jsonObject.getString("code"))) {
                        Log.d(TAG, "success");
                        MyApplication.token = "";
                        MyApplication.getInstance().setUser(null);
                        SharedPreference.getInstance().saveBoolean(context,
                                "isGpsLocation", false);
                        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                "isMobileLogin", false);
                        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                "isWeiXinLogin", false);
                        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                "isAutoLogin", false);
                        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                "isLogout", true);
                        showActivity(context, LoginActivity.class);
                        finish();
                    } else if ("1".equals(jsonObject.getString("code"))) {
                        if ("2000013".equals(jsonObject.getString("busi_code"))) {
                            MyApplication.token = "";
                            MyApplication.getInstance().setUser(null);
                            SharedPreference.getInstance().saveBoolean(context,
                                    "isGpsLocation", false);
                            SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                    "isMobileLogin", false);
                            SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                    "isWeiXinLogin", false);
                            SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                    "isAutoLogin", false);
                            SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                                    "isLogout", true);
                            showActivity(context, LoginActivity.class);
                            finish();
                        }
                    } else if ("-1".equals(jsonObject.getString("code"))) {
                        showToast(ErrorCode.getInstance().getResId(1111));
                    } else { //接口状态码错误
                        showToast(ErrorCode.getInstance().getResId
                                (Integer.parseInt(jsonObject.getString("code"))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String error) {
                showToast("网络请求异常");
            }
        });
    }

    /**
     * Needs getUser_2() to return a user, because its id is read before the request is built.
     */
    private void logoutTest() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", MyApplication.getInstance().getUser_2().getUser_id());
        String url = "repair/user/logout";
        HttpRequest.post(this, url, map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                // Logs the raw server reply before parsing it.
                Log.d(TAG, "myResponse:logoutTest " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code "0" and every other code end the same way; the success branch only adds
                    // a log line.
                    if ("0".equals(jsonObject.getString("code"))) { //成功
                        Log.d(TAG, "success");
                        goLogout();
                    } else { //接口状态码错误
                        goLogout();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or has no "code" field also signs the user out
                    // locally.
                    e.printStackTrace();
                    goLogout();
                }
            }

            @Override
            public void myOnError(String error) {
                // A network failure also signs out, so the user is never stuck logged in when the
                // server cannot be reached.
                goLogout();
            }
        });
    }

    /**
     * Clears the in-memory token and user, resets the login flags, blanks the stored login data,
     * then opens LoginActivity and finishes this screen so Back cannot return here.
     */
    private void goLogout() {
        Log.d(TAG, "goLogout");
        MyApplication.token = "";
        MyApplication.getInstance().setUser(null);
        SharedPreference.getInstance().saveBoolean(context, "isGpsLocation", false);
        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                "isMobileLogin", false);
        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                "isWeiXinLogin", false);
        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                "isAutoLogin", false);
        // isLogout is set to true while every other login flag is set to false.
        SharedPreference.getInstance().saveBoolean(SoftwareSettingsActivity.this,
                "isLogout", true);
        // Stored as empty strings rather than removed, so a later read gets "" for these keys.
        SharedPreference.getInstance().saveString(context, "login_bean", "");
        SharedPreference.getInstance().saveString(context, "userId", "");
        SharedPreference.getInstance().saveBoolean(context, "user_id", false);
        // The login screen starts before finish(), so the task is never left without a screen.
        showActivity(context, LoginActivity.class);
        finish();
    }

    /**
     * Picks the action by the clicked view's id; an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_quit: // 退出登录
                // Logging out goes through a confirmation dialog first.
                showDialog();
                break;
            case R.id.rl_about_software: // 关于软件
                startActivity(new Intent(SoftwareSettingsActivity.this,
                        AboutSoftwareActivity.class));
                break;
            case R.id.rl_share_software: // 分享软件
                // The share popup opens only when a network is available; otherwise a toast
                // appears and nothing else happens.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    showShare();
                } else {
                    showToast(R.string.netWork_error);
                }
                break;
            case R.id.rl_update_password: // 修改密码
                startActivity(new Intent(SoftwareSettingsActivity.this,
                        UpdatePasswordActivity.class));
                break;
            case R.id.tv_cache:
                // The size is read again after clearing so the label shows what is left; if that
                // read throws, the label keeps the old size.
                DataCleanManager.clearAllCache(this);
                try {
                    String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
                    tv_cache.setText(totalCacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //退出登录dialog
    private void showDialog() {
        // Builds a custom logout dialog: confirm starts logoutTest and closes the dialog, and
        // cancel only closes it.
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.quit_dialog, null);
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTest();
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Android requires window features to be requested before content is added, so this call
        // must stay above setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // A transparent window background lets the inflated layout's own background show at the
        // edges.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // Screen width in pixels, read from the default display.
        int width = d.getWidth();

        // Multiplying before dividing keeps precision: for 1085 px, 1085*9/10 gives 976, while
        // 1085/10*9 would give 972.
        width = width * 9 / 10;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = width;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(p);
        // Back and outside taps do not close the dialog, so it closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 分享
     */
    private void showShare() {
        // Shows the share grid in a full-width, content-height popup at the bottom of the screen.
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_window_share_software, null);
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touch and a background drawable together let taps outside the popup and
        // the Back key close it; the colour is ARGB black at alpha 0xb0, a translucent shade.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        window.setOutsideTouchable(true);
        // Here the anchor view only supplies the window to attach to, and BOTTOM with zero offsets
        // puts the popup at the bottom edge.
        window.showAtLocation((View) findViewById(R.id.rl_share_software), Gravity.BOTTOM, 0, 0);
        // Touches that reach the root view itself, and are not taken by the grid or the cancel
        // text, close the popup; returning false lets the event carry on.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });

        GridView gv_share_software = (GridView) contentView.findViewById
                (R.id.gv_share_software);
        // The adapter is built once and given the shared list, so later popups reuse it.
        if (adapter == null) {
            adapter = new ShareAdapter(this, shares);
        }
        gv_share_software.setAdapter(adapter);
        // The choice follows the label at the tapped position rather than the index; both targets
        // share one link, and the popup closes after any tap.
        gv_share_software.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("微信好友".equals(shares.get(position))) {
                    sendToWX("http://www.share.example/?mod=index&code=golo6_phone");
                } else if ("微信朋友圈".equals(shares.get(position))) {
                    sendToWXFriends("http://www.share.example/?mod=index&code=golo6_phone");
                }
                window.dismiss();
            }
        });
        // Cancel only closes the popup.
        TextView tv_share_cancel = (TextView) contentView.findViewById(R.id.tv_share_cancel);
        tv_share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    //发送到微信好友
    private void sendToWX(String url) {
        // Builds a WeChat webpage message with the app name as title and description and a
        // 150-pixel launcher-icon thumbnail, then sends it to a chat through api.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.app_name);
        msg.description = getResources().getString(R.string.app_name);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        // The full-size icon is recycled once the scaled copy exists, because only the copy is
        // used after this.
        bmp.recycle();
        msg.thumbData = MyUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current time in milliseconds, for
        // example "webpage1234" at 1234 ms.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetSceneSession;

        api.sendReq(req);
    }

    //发送到微信朋友圈
    private void sendToWXFriends(String url) {
        // The same message as sendToWX, but its scene is mTargetSceneTimeline, so it posts to
        // Moments instead of a chat.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.app_name);
        msg.description = getResources().getString(R.string.app_name);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = MyUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetSceneTimeline;

        api.sendReq(req);
    }

    /**
     * A null type gives only the millisecond count; two calls in the same millisecond give the
     * same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type +
                System.currentTimeMillis();
    }

    /**
     * Turns a list of share labels into grid cells, each an icon and a name, using an inflater
     * taken from the given context.
     */
    private class ShareAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context mContext;
        List<String> lists;

        public ShareAdapter(Context context, List<String> lists) {
            inflater = LayoutInflater.from(context);
            mContext = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid never asks getItem or getView for a
            // position.
            return lists == null ? 0 : lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids stay stable only while the list does not
            // change.
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is passed in, and keeps its child views in a
         * tagged ViewHolder; the icon and name are set on every call so a recycled cell never
         * keeps another item's data.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Passing parent with false applies the grid's layout params without attaching the
                // cell; the adapter view attaches it.
                convertView = inflater.inflate(R.layout.item_share_software, parent, false);
                holder.ivShareSoftwarePic = (ImageView) convertView.findViewById(R.id
                        .iv_share_software_pic);
                holder.tvShareSoftwareName = (TextView) convertView.findViewById(R.id
                        .tv_share_software_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setSharePic(lists.get(position), holder.ivShareSoftwarePic);
            holder.tvShareSoftwareName.setText(lists.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView ivShareSoftwarePic; // 软件图标
            TextView tvShareSoftwareName; // 软件名称
        }
    }

    /**
     * Maps a share label to its icon; a label with no case leaves the ImageView as it was.
     */
    private void setSharePic(String flag, ImageView imageView) {
        switch (flag) {
            case "微信好友":
                imageView.setImageResource(R.drawable.ic_share_weixin_friends);
                break;
            case "微信朋友圈":
                imageView.setImageResource(R.drawable.ic_share_friends_circle);
                break;
            case "QQ好友":
                imageView.setImageResource(R.drawable.ic_share_qq);
                break;
            case "QQ空间":
                imageView.setImageResource(R.drawable.ic_share_qq_zone);
                break;
            case "新浪微博":
                imageView.setImageResource(R.drawable.ic_share_weibo);
                break;
            case "通讯录":
                imageView.setImageResource(R.drawable.ic_share_contacts);
                break;
        }
    }
}
