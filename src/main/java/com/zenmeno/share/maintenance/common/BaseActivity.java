/*
 * Base activity that the app's screens extend to share a title bar, toast and dialog helpers,
 * permission requests and lifecycle reporting. onCreate sets context, drops the window background
 * and title feature, starts the push agent and paints a white status bar with dark icons; onResume
 * and onPause report to the analytics agent. A subclass calls one initView, setHeadTitle or
 * setMapHeadTitle variant after its layout is set, which finds the bar's views by ID and wires
 * clicks to the overridable hooks beforeFinish, onBack, rightClick, scanDevice and deviceControl.
 * Every hook is empty except onBack, which finishes the activity.
 */
package com.zenmeno.share.maintenance.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.permission.OnPermissionCallback;
import com.app.permission.PermissionUtil;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.home.ScanNewActivity;
import com.zenmeno.share.maintenance.activity.user.UserCenterActivity;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.utils.StatusBarUtils;
import com.zenmeno.share.maintenance.widget.dialog.BaseDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Null until onCreate runs; showDialog builds its dialog on it, so that helper only works
     * after creation.
     */
    protected Activity context;
    /**
     * Reassigned by every initView call, so it always refers to the back area of the most recently
     * wired bar.
     */
    public RelativeLayout rlBack;
    private TextView titleView;
    private TextView tvRight;
    private LinearLayout llRight;
    private ImageView ivRight;
    private ImageView ivScan;
    private ImageView ivControl;
    private Boolean isCamera = false;
    /**
     * Filled only by requestPermissions when a request is denied, holding both permanently and
     * ordinarily denied permissions.
     */
    public List<String> mPermanentDenied = new ArrayList<>();
    /**
     * One toast per activity, reused so that a new message replaces the text on screen instead of
     * queuing another toast behind it.
     */
    private Toast mToast;

    public static final int COUNTRY_RESULT = 1099;

    /**
     * The caller supplies the back behaviour here, and the scan entry is left exactly as the
     * layout defines it.
     */
    public void setHeadTitle(final Activity activity, int title, View.OnClickListener listener) {
        ((TextView) activity.findViewById(R.id.title_tv)).setText(title);
        activity.findViewById(R.id.left_back_iv).setOnClickListener(listener);
    }

    public void setHeadTitle(final Activity activity,int title) {
        setHeadTitle(activity,title,false);
    }
    /**
     * The scan entry is visible only when the flag is true; back goes through onBack, so a
     * subclass override applies.
     */
    public void setHeadTitle(final Activity activity,int title,boolean hideScan) {
        ((TextView) activity.findViewById(R.id.title_tv)).setText(title);
        activity.findViewById(R.id.scan_code_ll).setVisibility(hideScan?View.VISIBLE:View.GONE);
        activity.findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(activity);
            }
        });
       // The scan listener is set even when the entry is hidden, so it takes effect as soon as the
       // entry is shown.
       activity.findViewById(R.id.scan_code_ll).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(activity, ScanNewActivity.class);
               startActivity(intent);
           }
       });
    }

    /**
     * In this bar the left icon opens the user center instead of going back.
     */
    public void setMapHeadTitle(final Activity activity,int title) {
        ((TextView) activity.findViewById(R.id.title_tv)).setText(title);
        activity.findViewById(R.id.left_head_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search state is reset before leaving, so the next search for a location starts
                // from an empty keyword.
                MyApplication.isSearch=false;
                SharedPreference.getInstance().saveString(activity,"searchWsKeyword","");//清空搜索网点keyword
                Intent intent = new Intent(activity, UserCenterActivity.class);
                startActivity(intent);
            }
        });
        activity.findViewById(R.id.scan_code_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScanNewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化顶部标题栏
     *
     * @param activity  当前活动页面
     * @param title     标题
     * @param imgResIdX 图片资源ID
     */
    public void initView(final Activity activity, String title, int imgResIdX) {
        // The layout must contain these IDs; findViewById returns null otherwise and the setText
        // call below throws.
        rlBack = (RelativeLayout) activity.findViewById(R.id.rl_title_bar_back);
        titleView = (TextView) activity.findViewById(R.id.tv_title_bar_title);
        ivRight = (ImageView) activity.findViewById(R.id.iv_title_bar_right);
        titleView.setText(title);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(imgResIdX);
        // beforeFinish runs first so a subclass can save or clean up before onBack closes the
        // screen.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                onBack(activity);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
            }
        });
    }

    /**
     * 初始化顶部标题栏
     *
     * @param activity 当前活动页面
     * @param title    标题
     * @param value    按钮名称
     */
    public void initView(final Activity activity, String title, String value) {
        rlBack = (RelativeLayout) activity.findViewById(R.id.rl_title_bar_back);
        titleView = (TextView) activity.findViewById(R.id.tv_title_bar_title);
        ivRight = (ImageView) activity.findViewById(R.id.iv_title_bar_right);
        tvRight = (TextView) activity.findViewById(R.id.tv_title_bar_right);
        titleView.setText(title);
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(value);
        // Unlike the other variants, this back click finishes the activity directly, so an onBack
        // override is not called.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                activity.finish();
            }
        });
        // The text button reuses the same rightClick hook as the image button in the image
        // variant.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
            }
        });
    }

    /**
     * 带扫码按钮的标题栏
     */
    public void initView(final Activity activity, String title, final boolean isRight) {
        rlBack = (RelativeLayout) activity.findViewById(R.id.rl_title_bar_back);
        titleView = (TextView) activity.findViewById(R.id.tv_title_bar_title);
        ivRight = (ImageView) activity.findViewById(R.id.iv_title_bar_right);
        tvRight = (TextView) activity.findViewById(R.id.tv_title_bar_right);
        llRight = (LinearLayout) activity.findViewById(R.id.ll_title_bar_right);
        ivScan = (ImageView) activity.findViewById(R.id.iv_title_bar_scan);
        ivControl = (ImageView) activity.findViewById(R.id.iv_title_bar_control);
        titleView.setText(title);
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        // The scan and control icons both sit inside llRight, so this flag shows or hides them
        // together.
        if (isRight) {
            llRight.setVisibility(View.VISIBLE);
        } else {
            llRight.setVisibility(View.GONE);
        }
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                onBack(activity);
            }
        });
        // Both clicks go to empty hooks here; nothing happens unless the subclass overrides
        // scanDevice or deviceControl.
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDevice();
            }
        });
        ivControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceControl();
            }
        });
    }

    /**
     * Plain bar: no right-hand item, back goes through beforeFinish and onBack.
     */
    public void initView(final Activity activity, String title) {
        rlBack = (RelativeLayout) activity.findViewById(R.id.rl_title_bar_back);
        titleView = (TextView) activity.findViewById(R.id.tv_title_bar_title);
        ivRight = (ImageView) activity.findViewById(R.id.iv_title_bar_right);
        ivRight.setVisibility(View.GONE);
        titleView.setText(title);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                onBack(activity);
            }
        });
    }

    public void initView(final Activity activity, int title) {
        rlBack = (RelativeLayout) activity.findViewById(R.id.rl_title_bar_back);
        titleView = (TextView) activity.findViewById(R.id.tv_title_bar_title);
        ivRight = (ImageView) activity.findViewById(R.id.iv_title_bar_right);
        ivRight.setVisibility(View.GONE);
        // The title is a string resource ID, resolved through getString before display.
        titleView.setText(getString(title));
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeFinish();
                onBack(activity);
            }
        });
    }

    /**
     * Starts the activity from the given activity rather than from this one; the bundle's extras
     * are copied into the intent.
     */
    public void showActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);//传递一个Bundle对象
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }


    public void showActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }


    /**
     * A null or empty message falls back to the network request error string, so a missing server
     * message still shows something.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getResources().getString(R.string.net_request_error);
        }
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        // Assumes the default toast view is a LinearLayout holding the standard message TextView,
        // which is enlarged to 16 and given a small padding.
        LinearLayout linearLayout = (LinearLayout) mToast.getView();
        TextView messageTextView = (TextView) linearLayout.findViewById(android.R.id.message);
        messageTextView.setTextSize(16);
        messageTextView.setPadding(2, 2, 2, 2);
        mToast.show();
    }

    /**
     * Unlike the text variant, a resource ID has no fallback for empty text.
     */
    public void showToast(int id) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG);
        } else {
            mToast.setText(id);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout linearLayout = (LinearLayout) mToast.getView();
        TextView messageTextView = (TextView) linearLayout.findViewById(android.R.id.message);
        messageTextView.setTextSize(16);
        messageTextView.setPadding(2, 2, 2, 2);
        mToast.show();
    }

    protected View bodyView;
    protected View loadLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("applog", getClass().getSimpleName() + "  oncreate...");
        // Saved here for helpers such as showDialog that need a Context.
        context = BaseActivity.this;
        getWindow().setBackgroundDrawable(null);
        // A window feature has to be requested before content is added, which the subclass does
        // after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Called in every activity's onCreate, so the push agent learns of each screen start.
        PushAgent.getInstance(context).onAppStart();
        StatusBarUtils statusBarUtils = new StatusBarUtils();
        // White status bar with dark text and icons so that they stay readable on the white
        // background.
        statusBarUtils.setColor(this, getResources().getColor(R.color.white));
        statusBarUtils.setTextDark(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent sees each visible period of
        // the screen.
        MobclickAgent.onResume(this);
        Log.e(TAG, "onResume ().....");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Hook run before every back navigation that goes through initView; empty by default.
     */
    public void beforeFinish() {
    }

    protected void scanDevice() {
    }

    protected void deviceControl() {
    }

    protected void rightClick() {

    }

    /**
     * Default back behaviour; subclasses override it to intercept back presses made through the
     * title bar.
     */
    protected void onBack(Activity activity) {
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("applog", getClass().getSimpleName() + "  onDestroy...");
    }

    /**
     * The dialog is shown first and then given its message, button texts and listener.
     */
    public void showDialog(String msg, int rightStr, int leftStr, int marginEnd, int secondLine, BaseDialog.OnClickBottomListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.show();
        dialog.setMsg(msg);
        dialog.setTxtRight(rightStr);
        dialog.setTxtLeft(leftStr);
        dialog.setLeftVisibility(marginEnd);
        dialog.setLeftVisibility(secondLine);
        dialog.setOnClickBottomListener(listener);
    }

    /**
     * Requests only on Marshmallow or later, where runtime permissions exist; older versions skip
     * the call entirely.
     */
    public void requestPermissions() {
        if (PermissionUtil.isOverMarshmallow()) {
            PermissionUtil.with(this).permission(PermissionConfig.PERMISSIONS).request(new OnPermissionCallback() {
                @Override
                public void onPermissionGranted(List<String> grantPermissions, boolean isAll) {

                }

                @Override
                public void onPermissionDenied(List<String> permanentDenied, List<String> denied) {
                    // Cleared first so the list reflects only the most recent denial, then both
                    // the permanent and ordinary lists are added.
                    mPermanentDenied.clear();
                    mPermanentDenied.addAll(permanentDenied);
                    mPermanentDenied.addAll(denied);
                }

                @Override
                public void onPermissionComplete() {

                }
            });
        }
    }
}
