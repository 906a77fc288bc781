/*
 * Collects invoice details for the current order, checks them and posts them to the
 * save_invoice_info endpoint. It also loads the province, city and district lists that the address
 * picker needs. On resume, the Handler parses the bundled region JSON on a one-off background
 * thread, then copies the three parallel lists into MyApplication on the main thread;
 * MyApplication's isLoaded flag makes this happen once. The picker reads those MyApplication
 * lists, so it relies on that load having finished. A successful submit sets
 * MyApplication.isInvoiced, which makes either dialog button close the screen.
 */
package com.zenmeno.share.maintenance.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.JsonBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GetJsonDataUtil;
import com.zenmeno.share.maintenance.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = InvoiceActivity.class.getSimpleName();

    /**
     * et_invoice_money is a TextView rather than an EditText: it only shows the fee set in
     * onResume and is never read back when submitting.
     */
    private TextView mAddress,et_invoice_money;
    private EditText et_invoice_title, et_ein, et_invoice_content, et_recipient, et_phone, et_address, et_email;
    private ImageView iv_corporate, iv_paper, iv_electronic, iv_enterprise;
    private Button btnInvoice;
    /**
     * Holds the last region picked in the picker: the province, city and district names joined
     * with no separator.
     */
    private String tx;

    /**
     * Parallel region lists filled by initJsonData: index i is a province, options2Items.get(i)
     * holds its city names and options3Items.get(i).get(c) holds the districts of city c.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Defaults match the preselected views in initView: "1" with the corporate option and 1 with
     * electronic; onClick sets invoice_type to 2 when paper is chosen.
     */
    private String user_type = "1";
    private int invoice_type = 1;
    private String invoice_title, invoice_content, tax_code, email, mobile, rec_name, address;

    /**
     * Per-submit results; getHttpRequestInvoice resets both at its start, so earlier attempts
     * leave no trace in them.
     */
    private String errInfo;
    private boolean isSucess;

    /**
     * Created on first use and reused for every later message, with its listeners set again each
     * time.
     */
    private MyDialog dialogPayDeposit;


    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Non-null after the first MSG_LOAD_DATA, so repeated onResume calls on this activity never
     * start a second parsing thread.
     */
    private Thread thread;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    // Only the first completed parse is published: setOptions1Items replaces the
                    // province list but the city and district lists are appended, so the flag is
                    // what prevents duplicated entries.
                    if (!MyApplication.getInstance().isLoaded) {
                        MyApplication.getInstance().setOptions1Items(options1Items);
                        MyApplication.getInstance().getOptions2Items().addAll(options2Items);
                        MyApplication.getInstance().getOptions3Items().addAll(options3Items);
                        MyApplication.getInstance().isLoaded = true;
                    }
                    break;

                // A failed parse is ignored and isLoaded stays false, so the next onResume sends
                // MSG_LOAD_DATA again; on this same activity, though, the existing thread blocks a
                // new parse.
                case MSG_LOAD_FAILED:
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initView(this, "开发票");
        initView();

    }

    private void initView() {
        findViewById(R.id.ll_corporate).setOnClickListener(this);
        findViewById(R.id.ll_paper).setOnClickListener(this);
        findViewById(R.id.ll_electronic).setOnClickListener(this);
        findViewById(R.id.ll_enterprise).setOnClickListener(this);
        mAddress = findViewById(R.id.tv_address);
        btnInvoice = findViewById(R.id.btn_go_invoice);

        iv_corporate = findViewById(R.id.iv_corporate);
        iv_paper = findViewById(R.id.iv_paper);
        iv_electronic = findViewById(R.id.iv_electronic);
        iv_enterprise = findViewById(R.id.iv_enterprise);

        et_invoice_title = findViewById(R.id.et_invoice_title);
        et_ein = findViewById(R.id.et_ein);
        et_invoice_content = findViewById(R.id.et_invoice_content);
        et_invoice_money = findViewById(R.id.et_invoice_money);
        et_recipient = findViewById(R.id.et_recipient);
        et_phone = findViewById(R.id.et_phone);
        et_address = findViewById(R.id.et_address);
        et_email = findViewById(R.id.et_email);

        iv_corporate.setOnClickListener(this);
        iv_paper.setOnClickListener(this);
        iv_electronic.setOnClickListener(this);
        iv_enterprise.setOnClickListener(this);
        mAddress.setOnClickListener(this);

        btnInvoice.setOnClickListener(this);

        // These two preselections are what getHttpRequestInvoice reads through isSelected, so they
        // fix the defaults of corporate and electronic.
        iv_corporate.setSelected(true);
        iv_electronic.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Region data lives in MyApplication, so once any screen has loaded it, later visits skip
        // the JSON parse.
        if (!MyApplication.getInstance().isLoaded) {
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }

        //设置费用

        et_invoice_money.setText(String.valueOf(MyApplication.getInstance().getFeeVal()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The corporate/enterprise pair and the paper/electronic pair each act as a radio
            // group; only the format choice updates a field right away, while the recipient type
            // is read from iv_corporate at submit.
            case R.id.ll_corporate:
                iv_corporate.setSelected(true);
                iv_enterprise.setSelected(false);
                break;

            case R.id.ll_paper:
                iv_paper.setSelected(true);
                iv_electronic.setSelected(false);
                invoice_type = 2;
                break;

            case R.id.ll_electronic:
                iv_paper.setSelected(false);
                iv_electronic.setSelected(true);
                invoice_type = 1;
                break;

            case R.id.ll_enterprise:
                iv_corporate.setSelected(false);
                iv_enterprise.setSelected(true);
                break;

            case R.id.tv_address:
                //联级选择器
                showPickerView();
                break;

            case R.id.btn_go_invoice:
                //向后台发起请求
                getHttpRequestInvoice();
                break;

            default:
                break;
        }
    }

    private void getHttpRequestInvoice() {
        isSucess = false;
        errInfo = "";
        Map<String, String> params = new HashMap<>();
        Log.e(TAG, "getHttpRequestInvoice: " + MyApplication.getInstance().getOrderId() );
        // Any missing required field, an order id of 0, or the region label still showing its
        // default "请选择地区" ends validation with a single generic message; the phone field is not
        // required, so mobile may be sent empty.
        if (TextUtils.isEmpty(et_invoice_title.getText().toString()) ||
                TextUtils.isEmpty(et_invoice_content.getText().toString()) ||
                TextUtils.isEmpty(et_recipient.getText().toString()) ||
                TextUtils.isEmpty(et_email.getText().toString()) ||
                MyApplication.getInstance().getOrderId() == 0 ||
                mAddress.getText().toString().equals("请选择地区") ||
                TextUtils.isEmpty(et_address.getText().toString())) {
            errInfo += "界面内容缺少输入内容,请继续输入！";
        } else {
            invoice_title = et_invoice_title.getText().toString();
            invoice_content = et_invoice_content.getText().toString();
            email = et_email.getText().toString();
            mobile = et_phone.getText().toString();
            rec_name = et_recipient.getText().toString();
            // The picked region text comes before the typed detail, e.g. picker text
            // "ProvinceCityDistrict" plus "No. 5 Road" gives "ProvinceCityDistrictNo. 5 Road".
            address = mAddress.getText().toString() + et_address.getText().toString();

            // The only email check is the presence of "@": "a@b" passes and "ab.com" fails with
            // the format error.
            if (email.contains("@")) {
                // The corporate option needs no tax number and sends user_type "1"; the enterprise
                // option sends "2" and must have a non-empty tax number, which is added to params
                // only on this branch.
                if (iv_corporate.isSelected()) {
                    user_type = "1";
                    isSucess = true;
                } else {
                    user_type = "2";
                    //判断是否为空
                    if (!TextUtils.isEmpty(et_ein.getText().toString())) {
                        tax_code = et_ein.getText().toString();
                        isSucess = true;
                        params.put("tax_code", tax_code);
                    } else {
                        errInfo += "公司发票税号不能为空、";
                    }
                }
            } else {
                errInfo += "邮箱格式错误";
            }
        }

        // Any error shows the dialog and logs the collected fields; in that case isSucess is still
        // false, so no request is sent.
        if (!TextUtils.isEmpty(errInfo)) {
            showInvoiceDialog(errInfo);
            Log.d(TAG, "getHttpRequestInvoice: "
                    + "invoice_title=" + invoice_title
                    + "invoice_content=" + invoice_content
                    + "tax_code=" + tax_code
                    + "email=" + email
                    + "mobile=" + mobile
                    + "rec_name=" + rec_name
                    + "address=" + address
            );

        }

        // The remaining fields are added only after validation passes; all values go as strings,
        // with the order id and invoice_type converted from numbers.
        if (isSucess) {
            params.put("invoice_title", invoice_title);
            params.put("order_id", String.valueOf(MyApplication.getInstance().getOrderId()));
            params.put("invoice_content", invoice_content);
            params.put("user_type", user_type);
            params.put("invoice_type", String.valueOf(invoice_type));
            params.put("email", email);
            params.put("mobile", mobile);
            params.put("rec_name", rec_name);
            params.put("address", address);

            HttpRequest.post(this, "repair/share_rep_access/save_invoice_info", params, true, new MyStringCallback() {
                @Override
                public void myResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A code of "0" counts as success; any other code shows busi_msg, and a
                        // malformed response is only printed, so the user sees nothing.
                        if ("0".equals(jsonObject.getString("code"))) {
                            MyApplication.getInstance().isInvoiced = true;
                            showInvoiceDialog("开发票操作成功！");
                        } else {
                            showToast(jsonObject.getString("busi_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void myOnError(String errorMsg) {
                    showToast("网络异常！");
                }
            });
        }
    }

    /**
     * Both buttons dismiss the dialog and finish the activity only when isInvoiced is set, so a
     * validation error leaves the form open for correction.
     */
    private void showInvoiceDialog(String errMsg) {
        if (dialogPayDeposit == null) {
            dialogPayDeposit = new MyDialog(this, false);
        }
        dialogPayDeposit.setTitle("提示");
        dialogPayDeposit.setMessage(errMsg);
        dialogPayDeposit.setCancelButton("取消");

        dialogPayDeposit.setSubmitButton("确定");
        dialogPayDeposit.setOk(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPayDeposit.dismiss();
                if (MyApplication.getInstance().isInvoiced) {
                    finish();
                }
            }
        });
        dialogPayDeposit.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPayDeposit.isShow()) {
                    dialogPayDeposit.dismiss();
                    if (MyApplication.getInstance().isInvoiced) {
                        finish();
                    }
                }
            }
        });
        dialogPayDeposit.show();
    }

    /**
     * 联级选择器
     */
    private void showPickerView() {// 弹出选择器
        // The three indices select from the nested MyApplication lists, e.g. (0, 1, 2) joins
        // province 0's name, that province's city 1 and that city's district 2 into one string
        // shown in the address label.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tx = MyApplication.getInstance().options1Items.get(options1).getPickerViewText()
                        + MyApplication.getInstance().options2Items.get(options1).get(option2)
                        + MyApplication.getInstance().options3Items.get(options1).get(option2).get(options3);
                mAddress.setText(tx);

            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) // 设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The picker shows the application-wide lists rather than this activity's copies, which
        // are only its source once MSG_LOAD_SUCCESS has run.
        pvOptions.setPicker(MyApplication.getInstance().options1Items,  MyApplication.getInstance().options2Items,  MyApplication.getInstance().options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 把工具类获取到的json转为实体类之后，动态解析数据，把解析的数据加到实体类中
     */
    private void initJsonData() {//解析数据
        /*中国省市区数据解析开始*/
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        // Runs on the background thread; if the assets file cannot be parsed, parseData returns
        // the entries read so far (possibly none) and the loops below simply build shorter lists.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Builds one city list and one list of district lists per province, so options2Items and
        // options3Items stay the same length as options1Items and index-aligned with it.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) { //遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                // One district list per city keeps options3Items.get(i) the same size as
                // options2Items.get(i).
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
        // Posts back to the main-thread Handler so that publishing into MyApplication happens
        // outside the worker thread.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Converts each array element into a JsonBean one at a time with Gson; the first exception
     * stops the loop and sends MSG_LOAD_FAILED.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Passing null drops every pending message, so a load message queued for this activity
            // is not handled after it is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
