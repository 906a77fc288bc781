/*
 * Static helpers that turn server codes and values into display text, fee estimates and navigation
 * actions for the app's screens. The price beans go through getPriceUnit, which builds a styled
 * SpannableStringBuilder and uses getCurrencyType, getCurrencySymbol and getTimeUnit to map
 * integer codes to string resources or symbols. Fee estimates convert a base duration to minutes
 * with minutesPerUnit, take the overtime beyond it and price that overtime with BigDecimal. The
 * date helpers parse and format in GMT+00:00, so their results round-trip. Navigation picks a map
 * app by checking for its data folder and falls back to a dialog, and no state is kept between
 * calls.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.bean.base.BaseDeviceBean;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.home.PriceBean;
import com.zenmeno.share.maintenance.widget.dialog.BaseDialog;
import com.zenmeno.share.pull.common.Constant;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 工具类
 */
public class Tools {


    /**
     * Returns the default locale's country code, which is an empty string when the locale has no
     * country.
     */
    public static String getCounTry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // From API 17, getRealSize reports the full physical display including system bars, while
        // older versions only have getSize, which leaves out areas taken by system decorations, so
        // results differ by API level.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(outSize);
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }
        return outSize.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // Uses the same API split as getScreenWidth, so width and height always come from the same
        // kind of measurement.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(outSize);
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }
        return outSize.y;
    }

    /**
     * 处理价格单位
     */
    public static SpannableStringBuilder getPriceUnit(Context context, BaseDeviceBean bean, int priceTextSize, int unitTextSize) {
        // An unknown timeType other than TIME_FREE still takes the price branch, and an unknown
        // currencyType or timeType adds an empty string for that part.
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        // TIME_FREE means unlimited time: only the free-time text is shown, with no price or spans.
        if (bean.timeType == Constant.TimeType.TIME_FREE) {//时间是不限时
            priceBuilder.append(getString(context, R.string.time_free));
        } else {
            // chooseType 1 together with TIME_HOUR is the per-use case: the price is followed by
            // the currency name, "/" and the every_time text, with no duration.
            if (bean.chooseType == 1 && bean.timeType == Constant.TimeType.TIME_HOUR) {//按次
                priceBuilder.append(String.valueOf(bean.price));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, priceTextSize)),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // start marks the end of the price digits, so the grey, smaller unit spans cover
                // only the text appended after it.
                int start = priceBuilder.length();
                priceBuilder.append(getCurrencyType(context, bean.currencyType))
                        .append("/")
                        .append(getString(context, R.string.every_time));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, unitTextSize)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // Any other chooseType or timeType prices by duration: price 10 with longTime 2
                // gives "10", then the currency text, "/", "2" and the time-unit text.
                priceBuilder.append(String.valueOf(bean.price));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, priceTextSize)),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                int start = priceBuilder.length();
                priceBuilder.append(getCurrencyType(context, bean.currencyType))
                        .append("/")
                        .append(String.valueOf(bean.longTime))
                        .append(getTimeUnit(context, bean.timeType));

                // The overtime clause is added only when payOrder is 0 and both exceedMinute and
                // exceedMinutePrice are non-zero. It reads as the exceed text, the minute count,
                // the minute text, the price and the currency name, and it falls inside the unit
                // spans set just below.
                if (bean.payOrder == 0 && bean.exceedMinute != 0 && bean.exceedMinutePrice != 0) {//按时
                    priceBuilder.append(" ")
                            .append(getString(context, R.string.exceed))
                            .append(String.valueOf(bean.exceedMinute))
                            .append(getString(context, R.string.time_minute))
                            .append(String.valueOf(bean.exceedMinutePrice))
                            .append(getCurrencyType(context, bean.currencyType));
                }
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#848484")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, unitTextSize)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return priceBuilder;
    }

    /**
     * 处理价格单位
     */
    public static SpannableStringBuilder getPriceUnit(Context context, PriceBean bean) {
        // Follows the same branch rules as the BaseDeviceBean overload, but with fixed sizes: the
        // currency symbol comes first at 11dp, the price at 17dp and the unit text at 11dp.
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        if (bean.timeType == Constant.TimeType.TIME_FREE) {//时间是不限时
            priceBuilder.append(getString(context, R.string.time_free));
        } else {
            // In the per-use branch every part uses #E34947. The duration branch below keeps the
            // symbol in #E34947 but colours the price and unit #FF5A00.
            if (bean.chooseType == 1 && bean.timeType == Constant.TimeType.TIME_HOUR) {//按次
                priceBuilder.append(getCurrencySymbol(bean.currencyType));
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 11)),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#E34947")),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                int start = priceBuilder.length();
                priceBuilder.append(String.valueOf(bean.price));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#E34947")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 17)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // start moves to the end of the price, so the next spans begin after the digits.
                start = priceBuilder.length();
                priceBuilder.append("/")
                        .append(getString(context, R.string.every_time));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#E34947")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 11)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                priceBuilder.append(getCurrencySymbol(bean.currencyType));
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 11)),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#E34947")),
                        0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                int start = priceBuilder.length();
                priceBuilder.append(String.valueOf(bean.price));
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 17)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                start = priceBuilder.length();
                priceBuilder.append("/")
                        .append(String.valueOf(bean.longTime))
                        .append(getTimeUnit(context, bean.timeType));

                // Unlike the symbol at the front, the overtime clause ends with the currency name
                // from getCurrencyType.
                if (bean.payOrder == 0 && bean.exceedMinute != 0 && bean.exceedMinutePrice != 0) {//按时
                    priceBuilder.append(" ")
                            .append(getString(context, R.string.exceed))
                            .append(String.valueOf(bean.exceedMinute))
                            .append(getString(context, R.string.time_minute))
                            .append(String.valueOf(bean.exceedMinutePrice))
                            .append(getCurrencyType(context, bean.currencyType));
                }
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5A00")),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(context, 11)),
                        start, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return priceBuilder;
    }

    /**
     * 币种 0-人民币,1-欧元,2-美元,3-韩元
     */
    public static String getCurrencyType(Context context, int currencyType) {
        // Maps the currency code to its localised name. Any code outside the four constants gives
        // an empty string, which simply drops out of the price text.
        if (currencyType == Constant.CurrencyType.CURRENCY_CNY) {
            return getString(context, R.string.currency_cny);
        } else if (currencyType == Constant.CurrencyType.CURRENCY_EUR) {
            return getString(context, R.string.currency_eur);
        } else if (currencyType == Constant.CurrencyType.CURRENCY_USD) {
            return getString(context, R.string.currency_usd);
        } else if (currencyType == Constant.CurrencyType.CURRENCY_KRW) {
            return getString(context, R.string.currency_krw);
        } else {
            return "";
        }
    }

    /**
     * 时间单位 -1-不限时,0-分(分钟),1-时(小时),2-天,3-月,4-年
     */
    public static String getTimeUnit(Context context, int timeType) {
        // TIME_FREE maps to the same time_free text that getPriceUnit shows for unlimited plans,
        // and unknown codes give an empty string.
        if (timeType == Constant.TimeType.TIME_FREE) {
            return getString(context, R.string.time_free);
        } else if (timeType == Constant.TimeType.TIME_MINUTE) {
            return getString(context, R.string.time_minute);
        } else if (timeType == Constant.TimeType.TIME_HOUR) {
            return getString(context, R.string.hour);
        } else if (timeType == Constant.TimeType.TIME_DAY) {
            return getString(context, R.string.time_day);
        } else if (timeType == Constant.TimeType.TIME_MONTH) {
            return getString(context, R.string.time_month);
        } else if (timeType == Constant.TimeType.TIME_YEAR) {
            return getString(context, R.string.time_year);
        } else {
            return "";
        }
    }

    /**
     * 获取距离信息
     */
    public static String getDistance(double distance, String unit) {
        StringBuilder builder=new StringBuilder();
        // Only an exact match with DISTANCE_UNIT selects kilometres, and TextUtils.equals makes a
        // null unit safe. Anything else, including null, gives "<" plus the value and the metre
        // suffix. The double is appended with Java's default formatting, so 2 becomes "2.0".
        if (TextUtils.equals(unit, Constant.DistanceType.DISTANCE_UNIT)) {
            builder.append(distance);
            builder.append(Constant.DistanceType.DISTANCE_KILOMETRE);
        } else {
            builder.append("<");
            builder.append(distance);
            builder.append(Constant.DistanceType.DISTANCE_METRE);
        }
        return builder.toString();
    }

    public static String getDevicePayStatus(Context context, int orderTime) {
        // The parameter holds a pay-mode code, not a time. Codes other than the three constants
        // give an empty string.
        if (orderTime == Constant.DevicePayStatus.DEVICE_USE_BEFORE_PAY) {
            return getString(context, R.string.use_before_pay);
        } else if (orderTime == Constant.DevicePayStatus.DEVICE_PRE_USE_PAYMENT) {
            return getString(context, R.string.pre_use_payment);
        } else if (orderTime == Constant.DevicePayStatus.DEVICE_USE_FREE) {
            return getString(context, R.string.time_free);
        }else {
            return "";
        }
    }


    /**
     * 获取设备 当前使用状态
     */
    public static int getDeviceUsedState(DeviceDetailsBean.DeviceDetails deviceDetails) {
        //0离线Off line,1在线Online,2异常Abnormal
        if (deviceDetails.onlineStatus == 0) {
            // Offline is checked first, so an offline device returns 2 whatever its busy or
            // appointment flags say. The other results are 1 when isMyselfUsing is set, 3 when
            // isAppoint is set, and 0 otherwise.
            return 2;
        }
        //是否忙碌中 0-空闲,1-忙碌中
        if (deviceDetails.isBusy == 0) {
            //检测预约
            if (deviceDetails.isAppoint != 0) {//0-未被预约,1-被预约
                return 3;
            } else {
                return 0;
            }
        } else {
            if (deviceDetails.isMyselfUsing != 0) {
                return 1;
            } else {
                //0-超出预约时间,1-在预约时间内
                if (deviceDetails.isReachAppointTime != 0) {//是否在我的预约时长内直接使用

                    // A busy device still returns 0 when isReachAppointTime is set, and this check
                    // comes before the isAppoint check.
                    return 0;
                } else {
                    //检测预约
                    if (deviceDetails.isAppoint != 0) {//0-未被预约,1-被预约
                        return 3;
                    } else {
                        return 0;
                    }
                }

            }
        }
    }


    public static String getString(Context context, int res_id) {
        // Throws Resources.NotFoundException for an ID that does not exist, such as the 0 that
        // getOrderPayFrom and getPayStatus return for unknown codes.
        return context.getResources().getString(res_id);
    }

    /**
     * 将时间字符换转对应的时间戳
     */
    public static long TimeToMilliseconds(String format, String date) {
        try {
            // The string is parsed as UTC with Locale.CHINA, so the same wall-clock text always
            // gives the same millisecond value whatever the device's time zone. Any failure,
            // including a null string or a pattern mismatch, is logged and yields 0.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            Date date2 = dateFormat.parse(date);
            return date2.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 毫秒转时间字符串
     */
    public static String MillisecondsToTime(String format, long data) {
        try {
            // Formats in UTC to mirror TimeToMilliseconds. With the pattern HH:mm:ss, 3,723,000 ms
            // gives "01:02:03", and an invalid pattern falls back to "00:00:00".
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            return dateFormat.format(new Date(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00:00";
    }

    /**
     * Minutes in one unit of a time type. TIME_DAY, TIME_MONTH and TIME_YEAR scale using 1440 per
     * day, 30 days per month and 12 months per year. Any other code counts as minutes.
     */
    private static double minutesPerUnit(int timeType) {
        if (timeType == Constant.TimeType.TIME_DAY) {
            return 60 * 24;
        } else if (timeType == Constant.TimeType.TIME_MONTH) {
            return 60 * 24 * 30;
        } else if (timeType == Constant.TimeType.TIME_YEAR) {
            return 60 * 24 * 30 * 12;
        }
        return 1;
    }

    /**
     * 按照开始时间和结束算应缴费用
     */
    public static String getEstimatedCost(double longPrice, int longTimeType, double longTime, String time1,
                                          String time2, int chooseType, double price) {
        //把 longTime换算成分钟
        double totalLongTime = minutesPerUnit(longTimeType) * longTime;//总时长

        //换算出使用时间的分钟数
        double nowMinutes = Double.valueOf(TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", time1)) /
                (1000 * 60);
        // time1 is treated as the later moment and time2 as the start. A string that fails to
        // parse counts as 0 ms, which skews the gap.
        double startMinutes = Double.valueOf(TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", time2)) /
                (1000 * 60);

        // With a 30-minute base and a 50-minute gap, overtime is 20. Then chooseType 10, price 2
        // and longPrice 5 give 20 / 10 = 2 and 2 × 2 + 5 = 9, returned as "9.00".
        double overtimeMinutes = nowMinutes - startMinutes - totalLongTime;//超出的分钟数

        // chooseType > 0 guards the division below. With no overtime, the base price comes back
        // through String.valueOf, so 5 gives "5.0" rather than the two-decimal form.
        if (overtimeMinutes > 0 && chooseType > 0) {
            BigDecimal b1 = new BigDecimal(overtimeMinutes);
            BigDecimal b3 = new BigDecimal(chooseType);
            // The int argument of divide is a rounding mode, not a scale. The quotient therefore
            // keeps b1's scale, which comes from the exact binary value of the double.
            double orderPriceD = b1.divide(b3, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(price)).
                    add(new BigDecimal(longPrice)).doubleValue();
            return new DecimalFormat("#0.00").format(orderPriceD);
        } else {
            return String.valueOf(longPrice);
        }
    }

    /**
     * 根据两个时间（毫秒），算出预估费用
     * longPrice    基价
     * longTimeType 基础时长计价类型
     * longTime     基础时长
     * time1        时间（毫秒）
     * time2        从 time1 中减去的时间（毫秒）
     * chooseType   超时计价单位
     * price        超时单价
     */
    public static String getEstimatedCost(double longPrice, int longTimeType, double longTime, double time1, double time2, int chooseType, double price) {
        //把 longTime换算成分钟
        double totalLongTime = minutesPerUnit(longTimeType) * longTime;//总时长（分钟）

        //时差换算成分钟后减去总时长，得到超出的分钟数
        double overtimeMinutes = time1 / (1000 * 60) - time2 / (1000 * 60) - totalLongTime;
        // ROUND_UP rounds away from zero, so any fractional minute counts as a whole one: 60.2
        // becomes 61.
        BigDecimal time3 = new BigDecimal(overtimeMinutes).setScale(0, BigDecimal.ROUND_UP);//向上取整

        if (overtimeMinutes > 0 && chooseType > 0) {
            BigDecimal b3 = new BigDecimal(chooseType);
            // divide rounds HALF_UP and keeps time3's scale of 0, so whole units result. With
            // 1 day base (1440 min), a 1500.5 min gap, chooseType 30, price 5 and longPrice 20:
            // 61 / 30 gives 2, then 2 × 5 + 20 = 30, and the result is "30.00".
            double orderPriceD = time3.divide(b3, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(price)).doubleValue();
            // The base price is added only after the overtime charge has become a double, and the
            // sum is then formatted to two decimals.
            orderPriceD = new BigDecimal(orderPriceD).add(new BigDecimal(longPrice)).doubleValue();
            return new DecimalFormat("#0.00").format(orderPriceD);
        } else {
            return String.valueOf(longPrice);
        }
    }

    public static boolean isTimeOut(String time, String time2, long time3) {
        // An empty or null time string means no timeout. Otherwise the gap in milliseconds must
        // strictly exceed time3, so a gap equal to the limit is not a timeout.
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(time2)) {
            return false;
        }
        if (TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", time) -
                TimeToMilliseconds("yyyy-MM-dd HH:mm:ss", time2) > time3) {
            return true;
        }
        return false;
    }

    public static void startNavigatePast(Context context, double latitude, double longitude,
                                         String address) {
        try {
            // The checks run in order, so Baidu is chosen when both map apps are present. Any
            // exception from launching is swallowed and nothing is shown.
            if (isInstallByread("com.baidu.BaiduMap")) {//优先百度地图
                startBaiduMap(context, latitude, longitude, address);
            } else if (isInstallByread("com.autonavi.minimap")) {//其次高德地图
                startGaodeMap(context, latitude, longitude);
            } else {//提示打开网页版百度地图
                openBrosserNaviMap(context);
            }
        } catch (Exception e) {

        }
    }

    private static void startGaodeMap(Context context, double latitude, double longitude) {
        // Coordinates arrive in Baidu's system, so they are converted with bdToGd before going
        // into the Gaode URI. The Baidu path passes them unchanged.
        double[] gaodeLatLng = bdToGd(latitude, longitude);

        //高德地图调起导航从我的位置开始
        Intent intent = new Intent("android.intent.action.VIEW",
                android.net.Uri.parse("androidamap://navi?sourceApplication=" +
                        "\u7a0e\u6e90\u5730\u56fe" + "&lat=" + gaodeLatLng[0] + "&lon=" +
                        gaodeLatLng[1] + "&dev=0&style=2"));

        // Setting the package makes the intent resolve only to the Gaode app rather than to any
        // handler of the URI.
        intent.setPackage("com.autonavi.minimap");
        //开始导航
        context.startActivity(intent);
    }

    private static void startBaiduMap(Context context, double latitude, double longitude, String desname) {
        try {
            // Intent.getIntent parses the intent: URI, which names the bdapp scheme and the Baidu
            // package. Failures are logged here and never reach startNavigatePast's handler.
            context.startActivity(Intent.getIntent("intent://map/navi?location=" + latitude + "," + longitude + "&type=TIME&" +
                    "src=thirdapp.navi.hndist.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openBrosserNaviMap(Context context) {
        // show() runs before the setters, so the message and button labels are applied to a dialog
        // that is already displayed.
        BaseDialog baseDialog = new BaseDialog(context);
        baseDialog.show();
        baseDialog.setMsg(R.string.un_map);
        baseDialog.setTxtLeft(R.string.gre_cancel);
        baseDialog.setTxtRight(R.string.confirm);
        baseDialog.setOnClickBottomListener(new BaseDialog.OnClickBottomListener() {
            @Override
            public void onClick(boolean isNegtiveBtn) {
                // The web map page opens only when the listener reports isNegtiveBtn true, and the
                // other button triggers nothing in this listener.
                if (isNegtiveBtn) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://map.baidu.com/zt/client/index/");
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 百度地图换算成高德定位
     *
     * @param bd_lat 百度纬度
     * @param bd_lon 百度经度
     * @return {高德纬度, 高德经度}
     */
    public static double[] bdToGd(double bd_lat, double bd_lon) {
        // Returns {lat, lon}, the same order as the arguments. The caller's gaodeLatLng[0] depends
        // on this.
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        // The fixed offsets 0.0065 and 0.006 are removed first. z and theta then apply small sine
        // and cosine corrections to the radius and angle before converting back to longitude and
        // latitude.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gd_lon = z * Math.cos(theta);
        double gd_lat = z * Math.sin(theta);
        return new double[]{gd_lat, gd_lon};
    }

    private static boolean isInstallByread(String packageName) {
        // An app counts as installed when its folder under /data/data exists.
        File file = new File("/data/data/" + packageName);
        return file.exists();
    }

    /**
     * 拼接预约日期和时间，日期为空时只返回时间
     */
    public static String formatAppointDate(String date, String time) {
        String result = "";
        // For an empty or null date the time is returned as is, so a null time yields null.
        // Otherwise the date and time are joined by a single space.
        if (TextUtils.isEmpty(date)) {
            result = time;
        } else {
            result = date + " " + time;
        }
        return result;
    }

    /**
     * 获得货币符号
     * 币种 0-人民币 1-欧元 2-美元 3-韩元
     */
    public static String getCurrencySymbol(int currencyType) {
        // Unknown codes return an empty string, so getPriceUnit then shows the price with no
        // symbol.
        if (currencyType == Constant.CurrencyType.CURRENCY_CNY) {
            return "¥";
        } else if (currencyType == Constant.CurrencyType.CURRENCY_EUR) {
            return "€";
        } else if (currencyType == Constant.CurrencyType.CURRENCY_USD) {
            return "$";
        } else if (currencyType == Constant.CurrencyType.CURRENCY_KRW) {
            return "₩";
        } else {
            return "";
        }
    }

    /**
     * 订单 支付来源 0-现金，1-支付宝，2-微信，3-PAYPALE，4-余额
     */
    public static int getOrderPayFrom(int type) {
        // Returns a string resource ID, not text, and returns 0 for any unknown code.
        if (type == Constant.PayFrom.CASH_PAY) {
            return R.string.cash_pay;
        } else if (type == Constant.PayFrom.ALIPAY_PAY) {
            return R.string.alipay_pay;
        } else if (type == Constant.PayFrom.WECHAT_PAY) {
            return R.string.wechat;
        } else if (type == Constant.PayFrom.PAYPAL_PAY) {
            return R.string.paypal_pay;
        } else if (type == Constant.PayFrom.BALANCE_PAY) {
            return R.string.balance_pay;
        }
        return 0;
    }

    /**
     * 订单 支付状态 -1已取消,0支付中,1支付完成,2线下付款,3已退款中,4退款
     */
    public static int getPayStatus(int status) {
        // Any value outside -1 to 4 gives 0, which is not a usable resource ID.
        if (status == -1) {
            return R.string.order_cancle;
        } else if (status == 0) {
            return R.string.payment_to_be_made;
        } else if (status == 1) {
            return R.string.payment_made;
        } else if (status == 2) {
            return R.string.offline_payment;
        } else if (status == 3) {
            return R.string.order_refunding;
        } else if (status == 4) {
            return R.string.order_refund;
        }
        return 0;
    }


}
