/*
 * Payment screen for a PayBean passed in the launching Intent: it shows the price and currency,
 * reveals only the pay-method rows listed in payFrom, and keeps the chosen method's code as the
 * confirm button's tag. When payOrder is 1 the user can also change a duration count that
 * multiplies the price and is sent with the request; when payOrder is 0 an existing orderNo is
 * paid instead. Confirm dispatches on the tag to an Alipay, cash or balance request on NetWork.
 * Each successful reply leads to getOrder, which loads the order detail and opens
 * PayResultActivity. onCreate must run initData before initView and setViewData, because both read
 * mPayBean.
 */
package com.zenmeno.share.maintenance.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.LogUtil;
import com.zenmeno.share.maintenance.HttpResultCallBackListener;
import com.zenmeno.share.maintenance.NetWork;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.PayResult;
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.pay.AlipayBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.bean.pay.PayResultBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.ConvertUtils;
import com.zenmeno.share.maintenance.utils.Tools;
import com.zenmeno.share.maintenance.utils.aliPay.AliPayTools;

import java.text.DecimalFormat;

public class PayAcivity extends BaseActivity implements View.OnClickListener, AliPayTools.AlipayCallBack {
    /**
     * Intent extra keys shared by the static starters and initData.
     */
    private static final String PAY_BEAN = "PayBean";
    private static final String IS_USE_DEVICE = "is_use_device";
    /**
     * Read from the Intent; its payOrder picks the request shape: 0 pays the given orderNo, 1
     * sends payItem, priceId, deviceNo and the chosen duration.
     */
    private PayBean mPayBean;
    private TextView mDeviceUseCostTv;
    private TextView mActualPayType;
    private TextView mActualPayTv;
    private ImageView mChooseAlipayIv;
    private ImageView mChooseWxIv;
    private ImageView mChooseCashIv;
    private ImageView mChooseBalanceIv;
    private RelativeLayout mAlipayPayRl;
    private RelativeLayout mWxPayRl;
    private RelativeLayout mCashPayRl;
    private RelativeLayout mBalancePayRl;
    private Button mConfirmPayBtn;
    /**
     * Formats the running total with two decimals, e.g. 25 becomes "25.00".
     */
    private DecimalFormat mForm;

    public static void startPayAcivity(Context context, PayBean payBean) {
        // Defaults isUseDevice to false, so no device start request follows a payment.
        startPayAcivity(context, payBean, false);
    }

    public static void startPayAcivity(Context context, PayBean payBean, boolean isUseDevice) {
        Intent intent = new Intent(context, PayAcivity.class);
        // The PayBean is read back in initData with getSerializableExtra.
        intent.putExtra(PAY_BEAN, payBean);
        intent.putExtra(IS_USE_DEVICE, isUseDevice);
        context.startActivity(intent);
    }

    /**
     * Last Alipay order reply, stored before the Alipay SDK is launched so callBack can still read
     * its orderNo when the SDK returns.
     */
    private AlipayBean mAliPayBean;
    /**
     * Running total, starting at price and changed by one price per add or reduce tap, so it stays
     * price × mDuration.
     */
    private double mPric;
    private TextView mChooseReduceTv;
    private TextView mDurationTv;
    private TextView mChooseAddTv;
    /**
     * Number of time units ordered; the reduce button never lets it drop below 1.
     */
    private int mDuration = 1;
    /**
     * When true, getOrder asks NetWork to start the device after a successful payment.
     */
    private boolean mIsUseDevice;
    private TextView mChooseDurationTv;
    private RelativeLayout mChooseDurationRl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_cost_activity);
        setHeadTitle(this, R.string.pay_cost);
        mForm = new DecimalFormat("#0.00");
        // initData runs first because initView and setViewData dereference mPayBean.
        initData();
        initView();
        setViewData();
    }

    private void initView() {
        mChooseDurationRl = (RelativeLayout) findViewById(R.id.choose_duration_rl);
        // Duration controls are wired only for payOrder 1, so add and reduce clicks cannot reach
        // onClick otherwise and mDurationTv stays unset.
        if (mPayBean.payOrder == 1) {
            mChooseAddTv = (TextView) findViewById(R.id.choose_add_tv);
            mChooseAddTv.setOnClickListener(this);
            mDurationTv = (TextView) findViewById(R.id.duration_tv);
            mChooseReduceTv = (TextView) findViewById(R.id.choose_reduce_tv);
            mChooseReduceTv.setOnClickListener(this);
            mChooseDurationRl.setVisibility(View.VISIBLE);
        } else {
            mChooseDurationRl.setVisibility(View.GONE);
        }

        mDeviceUseCostTv = (TextView) findViewById(R.id.device_use_cost_tv);
        mChooseDurationTv = (TextView) findViewById(R.id.choose_duration_tv);
        mActualPayTv = (TextView) findViewById(R.id.actual_pay_tv);
        mActualPayType = (TextView) findViewById(R.id.actual_pay_type);
        mChooseAlipayIv = (ImageView) findViewById(R.id.choose_alipay_iv);
        mChooseWxIv = (ImageView) findViewById(R.id.choose_wx_iv);
        mChooseCashIv = (ImageView) findViewById(R.id.choose_cash_iv);
        mChooseBalanceIv = (ImageView) findViewById(R.id.choose_balance_iv);
        mAlipayPayRl = (RelativeLayout) findViewById(R.id.alipay_pay_rl);
        // Row visibility is decided later in setViewData from payFrom; only the click handlers are
        // attached here.
        mAlipayPayRl.setOnClickListener(this);
        mWxPayRl = (RelativeLayout) findViewById(R.id.wx_pay_rl);
        mWxPayRl.setOnClickListener(this);
        mCashPayRl = (RelativeLayout) findViewById(R.id.cash_pay_rl);
        mCashPayRl.setOnClickListener(this);
        mBalancePayRl = (RelativeLayout) findViewById(R.id.balance_pay_rl);
        mBalancePayRl.setOnClickListener(this);
        mConfirmPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
        mConfirmPayBtn.setOnClickListener(this);
        // The header back arrow closes the screen without sending any payment request.
        findViewById(R.id.left_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            mPayBean = (PayBean) getIntent().getSerializableExtra(PAY_BEAN);
            // A missing extra gives false, the same as the two-argument starter.
            mIsUseDevice = getIntent().getBooleanExtra(IS_USE_DEVICE, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setViewData() {
        // Label is the choose-duration text followed by the time unit for timeType in parentheses.
        String durationStr = getResources().getString(R.string.choose_duration) + "(" + Tools.getTimeUnit(this, mPayBean.timeType) + ")";
        mChooseDurationTv.setText(durationStr);
        mActualPayType.setText(Tools.getCurrencyType(this, mPayBean.currencyType));
        mPric = mPayBean.price;
        // Shown via String.valueOf, e.g. 12.5 appears as "12.5" until the first add or reduce tap
        // reformats it with mForm as "12.50".
        mActualPayTv.setText(String.valueOf(mPayBean.price));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(mPayBean.price));
        // The price part is sized 30dp; its length is saved next so the appended currency suffix
        // gets its own 13dp span.
        builder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 30)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        int length = builder.length();
        builder.append(" ").append(Tools.getCurrencyType(this, mPayBean.currencyType));
        builder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 13)), length, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mDeviceUseCostTv.setText(builder);
        if (!TextUtils.isEmpty(mPayBean.payFrom)) {
            // payFrom is a comma-separated list of codes, e.g. "4,1" shows the balance and Alipay
            // rows; codes other than 0, 1, 2 and 4 are ignored, and a non-numeric entry makes
            // Integer.valueOf throw NumberFormatException.
            String[] split = mPayBean.payFrom.split(",");
            if (split.length > 0) {
                for (String s : split) {
                    if (Integer.valueOf(s) == 0) {//支付类型 0现金，1支付宝，2微信，4余额
                        mCashPayRl.setVisibility(View.VISIBLE);
                    } else if (Integer.valueOf(s) == 1) {
                        mAlipayPayRl.setVisibility(View.VISIBLE);
                    } else if (Integer.valueOf(s) == 2) {
                        mWxPayRl.setVisibility(View.VISIBLE);
                    } else if (Integer.valueOf(s) == 4) {
                        mBalancePayRl.setVisibility(View.VISIBLE);
                    }
                }
                // the first supported pay type is preselected
                for (String s : split) {
                    // Each return ends setViewData at the first recognised code, so "4,1"
                    // preselects balance with tag 4; only the tag and icon are set here, and if
                    // payFrom is empty the tag stays null and confirm does nothing.
                    if (Integer.valueOf(s) == 0) {
                        mConfirmPayBtn.setTag(0);
                        mChooseCashIv.setImageResource(R.mipmap.icon_choose_selection);
                        return;
                    } else if (Integer.valueOf(s) == 1) {
                        mConfirmPayBtn.setTag(1);
                        mChooseAlipayIv.setImageResource(R.mipmap.icon_choose_selection);
                        return;
                    } else if (Integer.valueOf(s) == 2) {
                        mConfirmPayBtn.setTag(2);
                        mChooseWxIv.setImageResource(R.mipmap.icon_choose_selection);
                        return;
                    } else if (Integer.valueOf(s) == 4) {
                        mConfirmPayBtn.setTag(4);
                        mChooseBalanceIv.setImageResource(R.mipmap.icon_choose_selection);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.confirm_pay_btn) {
            pay(v);
        } else if (i == R.id.choose_add_tv) {
            // One more unit adds one price: with price 12.5, two taps give mDuration 3 and a total
            // of 37.5, shown as "37.50".
            mDuration++;
            mDurationTv.setText(String.valueOf(mDuration));
            mPric += mPayBean.price;
            mActualPayTv.setText(mForm.format(mPric));
        } else if (i == R.id.choose_reduce_tv) {
            // The floor of 1 keeps the total from falling below a single price.
            if (mDuration > 1) {
                mDuration--;
                mDurationTv.setText(String.valueOf(mDuration));
                mPric -= mPayBean.price;
                mActualPayTv.setText(mForm.format(mPric));
            }
        } else if (i == R.id.alipay_pay_rl) {
            // Each row marks its own icon, clears the other three and stores its code in the tag
            // that pay reads; the codes match those in payFrom.
            mChooseAlipayIv.setImageResource(R.mipmap.icon_choose_selection);
            mChooseWxIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseCashIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseBalanceIv.setImageResource(R.mipmap.icon_choose_unselected);
            mConfirmPayBtn.setText(R.string.alipay);
            mConfirmPayBtn.setTag(1);
        } else if (i == R.id.wx_pay_rl) {
            mChooseWxIv.setImageResource(R.mipmap.icon_choose_selection);
            mChooseAlipayIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseCashIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseBalanceIv.setImageResource(R.mipmap.icon_choose_unselected);
            mConfirmPayBtn.setText(R.string.wxpay);
            mConfirmPayBtn.setTag(2);
        } else if (i == R.id.cash_pay_rl) {
            mChooseCashIv.setImageResource(R.mipmap.icon_choose_selection);
            mChooseAlipayIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseWxIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseBalanceIv.setImageResource(R.mipmap.icon_choose_unselected);
            mConfirmPayBtn.setText(R.string.cash);
            mConfirmPayBtn.setTag(0);
        } else if (i == R.id.balance_pay_rl) {
            mChooseBalanceIv.setImageResource(R.mipmap.icon_choose_selection);
            mChooseAlipayIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseWxIv.setImageResource(R.mipmap.icon_choose_unselected);
            mChooseCashIv.setImageResource(R.mipmap.icon_choose_unselected);
            mConfirmPayBtn.setText(R.string.confirm_pay);
            mConfirmPayBtn.setTag(4);
        }
    }

    private void pay(View v) {
        // The tag is null when payFrom preselected nothing and no row has been tapped.
        if (v.getTag() == null) return;
        int tag = (int) v.getTag();
        if (tag == 1) {//支付宝
            getAliPlay();
        } else if (tag == 0) {//现金，getOfflinePay接口
            getOfflinePay();
        } else if (tag == 4) {//余额支付
            getBalancePay();
        } else {
            // Tag 2 (WeChat) and any other code end here, so only Alipay, cash and balance send a
            // request.
            showToast(R.string.not_supported);
        }

    }

    private void getOfflinePay() {
        // For payOrder 0 an empty orderNo is rejected before any request; payOrder values other
        // than 0 or 1 send nothing.
        if (mPayBean.payOrder == 0) {
            if (TextUtils.isEmpty(mPayBean.orderNo)) {
                showToast(R.string.not_supported);
                return;
            }
            NetWork.getLastOfflinePay(this, mPayBean.orderNo, new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    // A network error shows the error toast; a reply without data shows busi_msg
                    // instead.
                    if (request != 0) {
                        showToast(R.string.net_request_error);
                        return;
                    }
                    AlipayBean payBean = (AlipayBean) object;
                    if (payBean.data == null) {
                        showToast(payBean.busi_msg);
                        return;
                    }
                    // Cash payment succeeded, so the result screen gets payState 0 and payFrom 0
                    // (non-Alipay).
                    getOrder(0, payBean.data.orderNo, 0);
                }
            });

        } else if (mPayBean.payOrder == 1) {
            // New-order request: the numeric ids and the current mDuration are sent as strings.
            NetWork.getOfflinePay(this, String.valueOf(mPayBean.payItem), String.valueOf(mPayBean.priceId), mPayBean.deviceNo, String.valueOf(mDuration), new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    if (request != 0) {
                        showToast(R.string.net_request_error);
                        return;
                    }
                    AlipayBean payBean = (AlipayBean) object;
                    if (payBean.data == null) {
                        showToast(payBean.busi_msg);
                        return;
                    }
                    getOrder(0, payBean.data.orderNo, 0);
                }
            });
        }
    }

    /**
     * Same shape as getOfflinePay but on the balance endpoints, with identical reply handling and
     * the same empty-orderNo check for payOrder 0.
     */
    private void getBalancePay() {
        if (mPayBean.payOrder == 0) {
            if (TextUtils.isEmpty(mPayBean.orderNo)) {
                showToast(R.string.not_supported);
                return;
            }
            NetWork.getLastBalancePay(this, mPayBean.orderNo, new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    if (request != 0) {
                        showToast(R.string.net_request_error);
                        return;
                    }
                    AlipayBean payBean = (AlipayBean) object;
                    if (payBean.data == null) {
                        showToast(payBean.busi_msg);
                        return;
                    }
                    // Balance payment succeeded; like cash, it reports payState 0 with payFrom 0.
                    getOrder(0, payBean.data.orderNo, 0);
                }
            });

        } else if (mPayBean.payOrder == 1) {
            NetWork.getBalancepay(this, String.valueOf(mPayBean.payItem), String.valueOf(mPayBean.priceId), mPayBean.deviceNo, String.valueOf(mDuration), new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    if (request != 0) {
                        showToast(R.string.net_request_error);
                        return;
                    }
                    AlipayBean payBean = (AlipayBean) object;
                    if (payBean.data == null) {
                        showToast(payBean.busi_msg);
                        return;
                    }
                    getOrder(0, payBean.data.orderNo, 0);
                }
            });
        }
    }

    private void getAliPlay() {
        if (mPayBean.payOrder == 0) {
            // Unlike the cash and balance paths, payOrder 0 here sends orderNo without first
            // checking that it is non-empty.
            NetWork.getUnpayAlipay(this, mPayBean.orderNo, new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    if (request == 0) {
                        // Stored in the field rather than a local so callBack can reach
                        // data.orderNo after the SDK returns.
                        mAliPayBean = (AlipayBean) object;
                        if (mAliPayBean.data == null) {
                            showToast(mAliPayBean.busi_msg);
                            return;
                        }
                        // The SDK receives the server's app order string; its outcome comes back
                        // through callBack because this activity is passed as the AlipayCallBack.
                        AliPayTools.getInstance().pay(PayAcivity.this, mAliPayBean.data.payInfo.alipayAPPStr, true, PayAcivity.this);
                    } else {
                        showToast(R.string.net_request_error);
                    }
                }
            });
        } else if (mPayBean.payOrder == 1) {
            // Same parameters as the cash and balance new-order requests, including the current
            // mDuration.
            NetWork.getAlipay(this, String.valueOf(mPayBean.payItem), String.valueOf(mPayBean.priceId), mPayBean.deviceNo, String.valueOf(mDuration), new HttpResultCallBackListener() {
                @Override
                public void HttpResultCallBack(Object object, int request) {
                    if (request == 0) {
                        mAliPayBean = (AlipayBean) object;
                        if (mAliPayBean.data == null) {
                            showToast(mAliPayBean.busi_msg);
                            return;
                        }
                        AliPayTools.getInstance().pay(PayAcivity.this, mAliPayBean.data.payInfo.alipayAPPStr, true, PayAcivity.this);
                    } else {
                        showToast(R.string.net_request_error);
                    }
                }
            });
        }
    }

    @Override
    public void callBack(PayResult result) {
        LogUtil.d("支付宝支付结果：" + result.getResultStatus());
        // Status "9000" is treated as success and gives payState 0; any other status gives
        // payState 1, yet the order detail and result screen still follow, with payFrom 1 marking
        // Alipay in both cases.
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            getOrder(0, mAliPayBean.data.orderNo, 1);
        } else {
            getOrder(1, mAliPayBean.data.orderNo, 1);
        }
    }

    /**
     * payState is 0 for success and 1 for failure; payFrom is 0 for cash or balance and 1 for
     * Alipay; both pass straight through to the result screen.
     */
    private void getOrder(final int payState, String orderNo, final int payFrom) {
        NetWork.getOrderDetailData(this, orderNo, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object object, int request) {
                // The reply is cast without checking the request code; if data is null, resultBean
                // carries only payState and its field defaults.
                OrderItemBean orderItemBean = (OrderItemBean) object;
                PayResultBean resultBean = new PayResultBean();
                if (orderItemBean.data != null) {
                    // payType is always 0, and deviceNo is taken from the order's tlKey.
                    resultBean.payType = 0;
                    resultBean.orderNo = orderItemBean.data.orderNo;
                    resultBean.orderCreateTime = orderItemBean.data.orderCreateTime;
                    resultBean.deviceTypeName = orderItemBean.data.deviceTypeName;
                    resultBean.payTime = orderItemBean.data.payTime;
                    resultBean.endTime = orderItemBean.data.endTime;
                    resultBean.price = orderItemBean.data.price;
                    resultBean.number = orderItemBean.data.number;
                    resultBean.timeType = orderItemBean.data.timeType;
                    resultBean.deviceNo = orderItemBean.data.tlKey;
                    resultBean.payOrder = orderItemBean.data.payOrder;
                    resultBean.currencyType = orderItemBean.data.currencyType;
                }
                resultBean.payState = payState;
                // The original mPayBean travels along with the result so the next screen has the
                // request as well as the order detail.
                PayResultActivity.startPayResultActivity(PayAcivity.this, mPayBean, resultBean, payFrom);
            }
        });
        // The device start request is sent right after the detail request is queued, not after its
        // reply, and only on success, so a failed Alipay payment (payState 1) never starts the
        // device.
        if (mIsUseDevice && payState == 0) {
            NetWork.getDeviceStart(this, mPayBean.deviceNo, false);
        }
    }
}
