/*
 * Lets the user pick a country from a list fetched from the server and returns the choice to the
 * caller. The caller's current country string arrives in the Intent. onCreate builds a header in
 * code, then getCountryList requests the list and, for each entry, appends a divider and a row to
 * mRootView. Rows whose abbreviation occurs in the current country string show a check icon.
 * Tapping a row sets result code 1099 with the chosen CountryBean under COUNTRYTYPE and finishes;
 * the back icon finishes without setting a result.
 */
package com.zenmeno.share.maintenance.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.use.CountryListBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.ConvertUtils;

import java.util.HashMap;

/**
 * 描述：选择国家界面
 */

public class CountryActivity extends BaseActivity {
    /**
     * Key used in both directions: the incoming current-country string and the outgoing
     * CountryBean result.
     */
    public final static String COUNTRYTYPE = "countryType";
    private LinearLayout mRootView;
    private String defaultCountry;

    /**
     * The request code is always 0; callers tell a selection apart by result code 1099.
     */
    public static void startCountryActivityForResult (Activity activity, String country) {
        Intent intent = new Intent(activity, CountryActivity.class);
        intent.putExtra(COUNTRYTYPE,country);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_country_activity);
        initView();
        initData();
    }

    private void initView () {
        mRootView = (LinearLayout) findViewById(R.id.root_view);
        createHead();
    }

    /**
     * defaultCountry must be set before the list arrives, because createCountryItem compares each
     * entry against it.
     */
    private void initData () {
        Intent intent = getIntent();
        if (intent != null){
            defaultCountry = intent.getStringExtra(COUNTRYTYPE);
        }
        getCountryList();
    }

    private void getCountryList () {
        HttpRequest.get(this, "repair/user/getCountryList", new HashMap<>(), true, new MyStringCallback() {
            @Override
            public void myResponse (String response) {
                Log.i("COUNTRY_LIST: ", response);
                try {
                    CountryListBean mCountryListBean = new Gson().fromJson(response, CountryListBean.class);
                    // Code 0 is success; null data then shows busi_msg, while any other code or a
                    // parse exception shows the generic network error.
                    if (mCountryListBean.code == 0) {
                        if (mCountryListBean.data == null) {
                            showToast(mCountryListBean.busi_msg);
                        } else {
                            // Each country gets a divider before its row, so the first divider
                            // sits directly under the header.
                            for (CountryListBean.CountryBean cb : mCountryListBean.data) {
                                createlinewView();
                                createCountryItem(cb);
                            }
                        }
                    } else {
                        showToast(R.string.net_request_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.net_request_error);
                }
            }

            @Override
            public void myOnError (String call) {
                Log.e("COUNTRY_LIST: ", call);
                showToast(R.string.net_request_error);
            }
        });
    }

    /**
     * 创建头
     */
    private void createHead () {
        RelativeLayout headRl = new RelativeLayout(this);
        // Sizes are given in dp and converted to pixels, e.g. 34 dp at density 2 gives 68 px of
        // top padding.
        headRl.setPadding(0, ConvertUtils.dp2px(this,34.0f), 0, ConvertUtils.dp2px(this,14.0f));
        LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headRl.setLayoutParams(rlLp);

        ImageView backIv = new ImageView(this);
        backIv.setImageResource(R.mipmap.icon_back);
        RelativeLayout.LayoutParams backIvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backIv.setLayoutParams(backIvLp);
        backIvLp.topMargin = ConvertUtils.dp2px(this,1.0f);

        headRl.addView(backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });


        TextView titleTv = new TextView(this);
        titleTv.setTextSize(17.0f);
        titleTv.setText(R.string.choose_country);
        titleTv.setTextColor(getResources().getColor(R.color.color_333333));
        RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTv.setLayoutParams(titleTvLp);
        headRl.addView(titleTv);

        mRootView.addView(headRl);
    }

    private void createlinewView () {
        View lineView = new View(this);
        lineView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
        // A full-width divider 1 dp tall, e.g. 3 px at density 3.
        RelativeLayout.LayoutParams lineViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(this,1.0f));
        lineViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lineViewLp);
        mRootView.addView(lineView);
    }

    private void createCountryItem (final CountryListBean.CountryBean bean) {
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView countryNameTv = new TextView(this);
        countryNameTv.setTextSize(15.0f);
        countryNameTv.setText(bean.display);
        countryNameTv.setTextColor(getResources().getColor(R.color.color_333333));
        RelativeLayout.LayoutParams countryNameTvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countryNameTvLp.topMargin = ConvertUtils.dp2px(this,18.0f);
        countryNameTvLp.bottomMargin = ConvertUtils.dp2px(this,18.0f);
        countryNameTv.setLayoutParams(countryNameTvLp);

        rl.addView(countryNameTv);

        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.icon_selection);
        RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(imageViewLp);
        rl.addView(imageView);
        // Substring match, not equality: the check shows whenever the abbreviation occurs anywhere
        // in the caller's string, so more than one row can be checked.
        if (defaultCountry.contains(bean.abbr)){
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.GONE);
        }

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                final Intent intent = new Intent();
                intent.putExtra(COUNTRYTYPE, bean);
                // 1099 is the result code the caller must check for; the selected bean travels in
                // the Intent under COUNTRYTYPE.
                setResult(1099, intent);

                imageView.setVisibility(View.GONE);
                finish();
            }
        });

        mRootView.addView(rl);
    }
}
