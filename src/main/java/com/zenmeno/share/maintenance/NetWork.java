/*
 * Static helpers that send the app's server requests and route the replies. Every call goes
 * through getNetworkRequest. It adds the logged-in user's mechanicCode to the form parameters,
 * posts them with HttpRequest and parses the reply text with Gson into the requested bean class.
 * It then hands the bean to an HttpResultCallBackListener with code 0, or the error text with code
 * 1. The scan helpers chain requests: getCenterDeviceTlId chooses between the shared-service and
 * shared-device detail lookups, which open a detail screen or, when data is empty, show the server
 * message and notify the one registered ScanQRResultInterface. The payment, order and
 * device-control helpers only build parameters and pass the caller's listener through.
 */
package com.zenmeno.share.maintenance;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceDetails2Activity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.home.ScanNewActivity;
import com.zenmeno.share.maintenance.activity.home.SharedServicesActivity;
import com.zenmeno.share.maintenance.bean.RetailersBean;
import com.zenmeno.share.maintenance.bean.base.BaseData;
import com.zenmeno.share.maintenance.bean.device.CloseDeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.device.DeviceIsShareBean;
import com.zenmeno.share.maintenance.bean.home.CenterDeviceDetailBean;
import com.zenmeno.share.maintenance.bean.home.IsShareRoServiceBean;
import com.zenmeno.share.maintenance.bean.order.OrderItemBean;
import com.zenmeno.share.maintenance.bean.pay.AlipayBean;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.http.SignUtils;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;

import java.util.HashMap;
import java.util.Map;

public class NetWork {

    /**
     * Single static receiver notified when a detail lookup returns no data. Each call to
     * setScanQRResultInterface replaces the previous receiver, and the field may be null, so every
     * use is null-checked.
     */
    public static ScanQRResultInterface mScanQRResultInterface;

    /**
     * 网络请求
     */
    public static <T> void getNetworkRequest(Context context, String url, Map<String, String> params,
                                             final Class<T> classOfT, final HttpResultCallBackListener listener) {

        // Delegates with isNeedBack set to true; the flag is passed unchanged to HttpRequest.post.
        getNetworkRequest(context,url,params,true,classOfT,listener);
    }

    /**
     * Core request path shared by every helper here. The listener's first argument is the parsed
     * bean of type classOfT when the code is 0, or the error text when the code is 1, so callers
     * must check the code before casting.
     */
    public  static <T> void getNetworkRequest(final Context context, final String url, Map<String, String> params,
                                              boolean isNeedBack, final Class<T> classOfT,
                                              final HttpResultCallBackListener listener){
        // A null map is accepted because the user code must still be added. A non-null map is the
        // caller's own object and gains the mechanicCode entry.
        if(params==null){
            params=new HashMap<>();
        }
        // With no logged-in user, the request goes out without mechanicCode.
        if(MyApplication.user!=null)
            params.put("mechanicCode",MyApplication.user.getUser_id());
        HttpRequest.post(context, url, params, isNeedBack, new MyStringCallback() {

            @Override
            public void myResponse(String response) {
                // If Gson throws, the stack trace is printed and the listener gets no call, so the
                // caller never hears about a reply that could not be parsed.
                try {
                    Gson gson = new Gson();
                   //解析数据
                    T obj = gson.fromJson(response, classOfT);
                    //回调结果
                    listener.HttpResultCallBack(obj, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String e) {
                // Here the first argument is the raw error text, not a bean.
                listener.HttpResultCallBack(e, 1);//1 网络连接错误
            }

        });
    }

    /**
     * 扫码根据设备码获取是否有设备
     *
     * @param context
     * @param deviceNo
     */
    public static void getIsShare(final ScanNewActivity context, final String deviceNo) {
        Map<String,String>params=new HashMap<>();
            // The device number appears in the path twice: once raw and once passed through
            // SignUtils.getSign2. For deviceNo "A1" the path is repair/common/isShareDevice/A1/
            // followed by its sign. The params map stays empty apart from mechanicCode.
            String url ="repair/common/isShareDevice/"+ deviceNo+"/"+ SignUtils.getSign2(deviceNo);
            NetWork.getNetworkRequest(context, url, params, DeviceIsShareBean.class,new HttpResultCallBackListener(){
                @Override
                 public void HttpResultCallBack(Object obj, int htrateCode) {
                    // An error callback (code 1) and a null parse result both end in the same
                    // failure message to the scan screen.
                    if (obj == null || htrateCode != 0) {
                        context.fail("获取设备码数据失败");
                        return;
                    }
                    DeviceIsShareBean isShareBean = (DeviceIsShareBean) obj;
                    // Only a business code of "0" counts as success; any other code, including a
                    // missing one, is reported as a failure.
                    if ("0".equals(isShareBean.code)) {
                        context.deviceIsShareResult(isShareBean.data.isShareDevice,deviceNo);
                        return;
                    } else {
                        context.fail("获取设备码数据失败");
                    }
                }
            });

    }

    /**
     * 扫码根据设备码获取是否有设备
     *
     * @param context
     * @param deviceNo
     */
    public static void getIsShare2(final ScanActivity context, final String deviceNo) {
        Map<String,String>params=new HashMap<>();
        // Same request and reply handling as getIsShare, but the result goes to ScanActivity
        // instead of ScanNewActivity.
        getNetworkRequest(context, "repair/common/isShareDevice/"+ deviceNo+"/"+ SignUtils.getSign2(deviceNo), params, DeviceIsShareBean.class,new HttpResultCallBackListener(){
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                if (obj == null || htrateCode != 0) {
                    context.fail("获取设备码数据失败");
                    return;
                }
                DeviceIsShareBean isShareBean = (DeviceIsShareBean) obj;
                if ("0".equals(isShareBean.code)) {
                    context.deviceIsShareResult(isShareBean.data.isShareDevice,deviceNo);
                    return;
                } else {
                    context.fail("获取设备码数据失败");
                }
            }
        });

    }

    /**
     * 获取扫码获取设备详情
     *
     * @param context
     */
    public static void getDeviceDetailsData(final Context context, String deviceNo, String deviceId) {
        Map<String, String> params = new HashMap<>();
        // Each identifier is sent only when it is non-empty, so the server may receive either,
        // both or neither.
        if (!TextUtils.isEmpty(deviceNo)) {
            params.put("deviceNo", deviceNo);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        getNetworkRequest(context, "repair/device/getDetail", params, DeviceDetailsBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                // On an error callback nothing is shown and the scan receiver is not notified.
                if (htrateCode == 0) {
                    DeviceDetailsBean dData_ = (DeviceDetailsBean) obj;
                    // Empty data means the lookup found no device. The server's busi_msg is
                    // toasted and the scan receiver is told so it can react.
                    if (dData_.data == null) {
                        Toast.makeText(context, dData_.busi_msg, Toast.LENGTH_SHORT).show();
                        if (mScanQRResultInterface != null) {
                            mScanQRResultInterface.onResult();
                        }
                        return;
                    }
                    // Coordinates are passed only when both are non-zero. For example, latitude
                    // 0.0 with longitude 120.5 opens the screen without a location.
                    if (dData_.data.latitude != 0d && dData_.data.longitude != 0d) {
                        DeviceDetails2Activity.startDeviceDetailsActivity(context, dData_, dData_.data.latitude, dData_.data.longitude);
                    } else {
                        DeviceDetails2Activity.startDeviceDetailsActivity(context, dData_);
                    }
                    return;
                }
            }
        });
    }

    /**
     * 获取扫码获取设备详情
     *
     * @param context
     */
    public static void getDeviceDetailsData(final Context context, String deviceNo) {
        Map<String, String> params = new HashMap<>();
        // Unlike the two-identifier overload, deviceNo is put into the map even when it is empty
        // or null.
        params.put("deviceNo", deviceNo);
        getNetworkRequest(context, "repair/device/getDetail", params, DeviceDetailsBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                // Reply handling matches the two-identifier overload line for line.
                if (htrateCode == 0) {
                    DeviceDetailsBean dData_ = (DeviceDetailsBean) obj;
                    if (dData_.data == null) {
                        Toast.makeText(context, dData_.busi_msg, Toast.LENGTH_SHORT).show();
                        if (mScanQRResultInterface != null) {
                            mScanQRResultInterface.onResult();
                        }
                        return;
                    }
                    if (dData_.data.latitude != 0d && dData_.data.longitude != 0d) {
                        DeviceDetails2Activity.startDeviceDetailsActivity(context, dData_, dData_.data.latitude, dData_.data.longitude);
                    } else {
                        DeviceDetails2Activity.startDeviceDetailsActivity(context, dData_);
                    }
                    return;
                }
            }
        });
    }

    /**
     * 扫码根据设备码判断是共享设备还是共享服务
     *
     * @param context
     * @param deviceNo
     */
    public static void getCenterDeviceTlId(final Context context, final String deviceNo) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceNo", deviceNo);

        getNetworkRequest(context, "repair/device/isShareOrService", params, IsShareRoServiceBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                // An error callback and an empty data block both show the same QR-error toast.
                if (htrateCode == 0) {
                    IsShareRoServiceBean addscBean = (IsShareRoServiceBean) obj;
                    if (addscBean.data != null) {
                        // Type "0" is looked up as a shared service by tlId, and type "1" as a
                        // shared device by tlKey. Any other type does nothing and shows no toast.
                        if (android.text.TextUtils.equals(addscBean.data.type, "0")) {
                            NetWork.getCenterDeviceDetails(context, addscBean.data.tlId);
                        } else if (android.text.TextUtils.equals(addscBean.data.type, "1")) {
                            NetWork.getDeviceDetailsData(context, addscBean.data.tlKey);
                        }
                    } else {
                        Toast.makeText(context, "二维码错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "二维码错误", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 扫码获取共享服务设备详情
     *
     * @param context
     * @param tlId
     */
    public static void getCenterDeviceDetails(final Context context, String tlId) {
        Map<String, String> params = new HashMap<>();
        params.put("tlId", tlId);
        // Uses the same empty-data handling as getDeviceDetailsData, but opens
        // SharedServicesActivity with the whole bean.
        getNetworkRequest(context, "repair/device/getCenterDeviceDetails", params, CenterDeviceDetailBean.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                if (htrateCode == 0) {
                    CenterDeviceDetailBean data = (CenterDeviceDetailBean) obj;
                    if (data.data == null) {
                        Toast.makeText(context, data.busi_msg, Toast.LENGTH_SHORT).show();
                        if (mScanQRResultInterface != null) {
                            mScanQRResultInterface.onResult();
                        }
                        return;
                    }
                    SharedServicesActivity.startActivity(context, data);
                    return;
                }
            }
        });
    }

    /**
     * Replaces any previous receiver; passing null stops the empty-result notifications.
     */
    public static void setScanQRResultInterface(ScanQRResultInterface s) {
        mScanQRResultInterface = s;
    }

    /**
     * Callback for a scan whose lookup found no data. It takes no argument, so the receiver learns
     * only that the lookup ended empty.
     */
    public interface ScanQRResultInterface {
        public void onResult();
    }

    /**
     * 借用
     */
    public static void getDeviceStart(final Context context,String deviceNo,final boolean isMain) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceNo", deviceNo);
        getNetworkRequest(context, "repair/device/start", params, BaseData.class, new HttpResultCallBackListener() {
            @Override
            public void HttpResultCallBack(Object obj, int htrateCode) {
                if (htrateCode == 0) {
                    BaseData data=(BaseData)obj;
                    // Success is judged by msg being equal to "success", not by a numeric code;
                    // otherwise the server's busi_msg is shown.
                    if(TextUtils.equals(data.msg,"success")){
                        Toast.makeText(context,R.string.device_start_use,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,data.busi_msg,Toast.LENGTH_SHORT).show();
                    }
                    // This reset runs after any code-0 reply, whether or not the start itself
                    // succeeded. The activity stack is cleared first, and only then is
                    // MainMapActivity started from the same context.
                    if(isMain) {
                        GoloActivityManager.create().finishAllActivity();
                        MainMapActivity.startActivity(context);
                    }
                }
            }
        });
    }

    /**
     * 获取alipay的包
     * @param context
     * @param payItem
     * @param priceId
     * @param deviceNo
     * @param number
     */
    public static void getAlipay(final Context context, String payItem, String priceId, String deviceNo, String number, HttpResultCallBackListener listener) {
        // All four values are put as given, so a null value becomes a null map entry instead of
        // being skipped.
        final Map<String, String> params = new HashMap<>();
            params.put("payItem", payItem);
            params.put("priceId", priceId);
            params.put("deviceNo", deviceNo);
            params.put("number", number);
               // The listener receives an AlipayBean on code 0 and the error text on code 1; the
               // bean is not inspected here.
               NetWork.getNetworkRequest(context, "repair/shareDevicePay/alipay", params,AlipayBean.class,listener);
    }

    /**
     * 未支付的orderNo支付包
     * @param context
     * @param orderNo
     * @param listener
     */
    public static void getUnpayAlipay(final Context context, String orderNo,HttpResultCallBackListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // Pays an earlier order by its number alone, with no item, price or device fields.
        NetWork.getNetworkRequest(context, "repair/shareDevicePay/alipay/unpay", params,AlipayBean.class,listener);
    }

    /**
     * 获取offline支付包
     * @param context
     * @param payItem
     * @param priceId
     * @param deviceNo
     * @param number
     * @param listener
     */
    public static void getOfflinePay(final Context context, String payItem, String priceId, String deviceNo, String number, HttpResultCallBackListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("payItem", payItem);
        params.put("priceId", priceId);
        params.put("deviceNo", deviceNo);
        params.put("number", number);
        // The offline and balance payment calls also use AlipayBean as the reply type, so their
        // replies are read with the same field layout as the Alipay ones.
        NetWork.getNetworkRequest(context,"repair/shareDevicePay/offlinePay", params,AlipayBean.class,listener);
    }

    /**
     * 获取上次未支付的orderNo的offline支付包
     * @param context
     * @param orderNo
     * @param listener
     */
    public static void getLastOfflinePay(final Context context, String orderNo,HttpResultCallBackListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        NetWork.getNetworkRequest(context, "repair/shareDevicePay/offlinePayLast", params,AlipayBean.class,listener);
    }




    /**
     * 获取balancepay支付包
     * @param context
     * @param payItem
     * @param priceId
     * @param deviceNo
     * @param number
     * @param listener
     */
    public static void getBalancepay(final Context context, String payItem, String priceId, String deviceNo, String number, HttpResultCallBackListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("payItem", payItem);
        params.put("priceId", priceId);
        params.put("deviceNo", deviceNo);
        params.put("number", number);
        NetWork.getNetworkRequest(context,"repair/shareDevicePay/balancePayFirst", params,AlipayBean.class,listener);

    }

    /**
     * 获取上次未支付的orderNo的BalancePay支付包
     * @param context
     * @param orderNo
     * @param listener
     */
    public static void getLastBalancePay(final Context context, String orderNo,HttpResultCallBackListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // Same single-orderNo shape as getUnpayAlipay and getLastOfflinePay, sent to the balance
        // endpoint.
        NetWork.getNetworkRequest(context, "repair/shareDevicePay/balancePayLast", params,AlipayBean.class,listener);
    }
    /**
     * 获取订单详情
     */
    public static void getOrderDetailData(final Context context, String orderNo,HttpResultCallBackListener listener) {
        Map<String, String> params=new HashMap<>();
        params.put("orderNo",orderNo);
        getNetworkRequest(context,"repair/sdOrder/getOrderDetail",params,OrderItemBean.class,listener);
    }

    /**
     * Adds userId to the order lookup and uses the client-side endpoint; both order lookups parse
     * their replies as OrderItemBean.
     */
    public static void getOrderDetailForClient(final Context context,String orderNo,String userId, HttpResultCallBackListener listener){
        Map<String, String> params=new HashMap<>();
        params.put("orderNo",orderNo);
        params.put("userId",userId);
        getNetworkRequest(context,"repair/sdOrder/getOrderDetailForClient",params,OrderItemBean.class,listener);
    }
   /**
    * 关闭设备
    */
    public static void getCloseDevice(final Context context, String deviceNo, HttpResultCallBackListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("deviceNo", deviceNo);
        // The reply is parsed as CloseDeviceBean and passed to the listener without being
        // inspected.
        getNetworkRequest(context, "repair/device/close", params, CloseDeviceBean.class, listener);

    }
    /**
     * 修改订单状态和删除订单
     */
    public static void updateStatusOrDel(final Context context, String url, Map<String,String> params, HttpResultCallBackListener listener) {
       // The caller supplies both the endpoint and the parameters, so this one helper serves
       // status changes and deletions. A null map is accepted and replaced in getNetworkRequest.
       getNetworkRequest(context, url, params, BaseData.class, listener);
    }

    /**
     * 是否需要展示商店列表
     */
    public static void isNeedShop(final Context context, String url,Map<String,String>params, HttpResultCallBackListener listener) {
        // Parses the reply from the caller's url as RetailersBean; deciding whether to show the
        // shop list is left to the listener.
        getNetworkRequest(context, url, params, RetailersBean.class, listener);

    }

}
