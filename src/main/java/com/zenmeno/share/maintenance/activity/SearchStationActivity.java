/*
 * Lets the user type a station search keyword and passes it back through SharedPreference under
 * searchWsKeyword, setting MyApplication.isSearch before finishing. While the user types, certain
 * fragments offer one of two fixed suggestions in a row below the field, and the stored keyword is
 * rewritten on every change. The search key or a tap on the suggestion stores the final text and
 * closes the screen; the back row closes it without setting isSearch.
 */
package com.zenmeno.share.maintenance.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.SharedPreference;

public class SearchStationActivity extends BaseActivity implements View.OnClickListener {

    private EditText etKeyword;//搜索关键字

    private LinearLayout ll_title_bar_back;

    private LinearLayout ll_search_all_keyword;

    private ImageView ivBack;

    private ImageView ivClean;

    private TextView tv_search_all_keyword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.iv_title_bar_back);
        etKeyword = (EditText) findViewById(R.id.et_search_keyword);
        ivClean = (ImageView) findViewById(R.id.iv_clean);
        ll_title_bar_back = (LinearLayout)findViewById(R.id.ll_title_bar_back);
        ll_search_all_keyword = (LinearLayout)findViewById(R.id.ll_search_all_keyword);
        tv_search_all_keyword = (TextView)findViewById(R.id.tv_search_all_keyword);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Branches are checked in order, so text matching both sets, such as '新田点', gets
                // the first suggestion because it contains '点'. With no match the row hides and an
                // empty keyword is stored, so every text change overwrites the stored value.
                if (s.toString().contains("共享")||s.toString().contains("维修")||s.toString().contains("演示")||s.toString().contains("点")){
                    ll_search_all_keyword.setVisibility(View.VISIBLE);
                    tv_search_all_keyword.setText("共享维修演示点");
                    SharedPreference.getInstance().saveString(context, "searchWsKeyword","共享维修演示点");
                }else if (s.toString().contains("观澜")||s.toString().contains("新田")||s.toString().contains("店")){
                    ll_search_all_keyword.setVisibility(View.VISIBLE);
                    tv_search_all_keyword.setText("观澜新田店");
                    SharedPreference.getInstance().saveString(context, "searchWsKeyword","观澜新田店");
                }else {
                    ll_search_all_keyword.setVisibility(View.GONE);
                    tv_search_all_keyword.setText("");
                    SharedPreference.getInstance().saveString(context, "searchWsKeyword","");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions fall through to the
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MyApplication.isSearch = true;
                    // The trimmed text overwrites whatever suggestion the watcher stored last.
                    String keyword = etKeyword.getText().toString().trim();
                    SharedPreference.getInstance().saveString(context, "searchWsKeyword",keyword);
                    finish();
                    return true;
                }
                return false;
            }
        });
        ll_title_bar_back.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        ll_search_all_keyword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_back:
                finish();
                break;
            
            case R.id.iv_clean:
                // Clearing the text fires the watcher, which hides the suggestion row and stores
                // an empty keyword.
                etKeyword.setText("");
                break;
            
            case R.id.ll_search_all_keyword:
                MyApplication.isSearch = true;
                // setText runs the watcher first, which makes the row visible again, so hiding it
                // has to come after this line.
                etKeyword.setText(tv_search_all_keyword.getText());
                ll_search_all_keyword.setVisibility(View.GONE);
                String keyword = etKeyword.getText().toString().trim();
                SharedPreference.getInstance().saveString(context, "searchWsKeyword",keyword);
                finish();
                break;
            default:
                break;
        }
    }
}
