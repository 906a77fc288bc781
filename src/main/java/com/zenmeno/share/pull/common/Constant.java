/*
 * Groups the integer and string codes used across the app, with each family in its own nested
 * class. The families cover time, currency, device, payment, appointment, list-row and scan codes.
 * The nested classes are inner classes that hold only compile-time constants, so callers read
 * values such as Constant.PayStatus.PAY_UNPAID without any instance. One static field is not final
 * and holds shared state.
 */
package com.zenmeno.share.pull.common;

public class Constant {
    /**
     * Result codes: SUCCESS is 0 and FAIL is 1.
     */
    public static final int FAIL = 1;
    /**
     * Equals the threshold of 10 that RecAdpater.updateList uses to decide whether to add a
     * footer.
     */
    public static final int PAGE_COUNT = 10;
    public static final int SUCCESS = 0;

    public class TimeType {
        public static final int TIME_DAY = 2;
        public static final int TIME_FREE = -1;
        public static final int TIME_HOUR = 1;
        public static final int TIME_MINUTE = 0;
        public static final int TIME_MONTH = 3;
        public static final int TIME_YEAR = 4;
    }

    public class CurrencyType {
        public static final int CURRENCY_CNY = 0;
        public static final int CURRENCY_EUR = 1;
        public static final int CURRENCY_KRW = 3;
        public static final int CURRENCY_USD = 2;
    }

    public class DeviceUseStatus {
        public static final int DEVICE_APPOINT = 3;
        public static final int DEVICE_ARRIVE_APPOINT = 0;
        public static final int DEVICE_BEING_USED = 0;
        public static final int DEVICE_END_USED = 1;
        public static final int DEVICE_IS_APPONINT = 0;
        public static final int DEVICE_IS_VALIDITY = 0;
        public static final int DEVICE_OCCUPY = 0;
        public static final int DEVICE_ONLINE_STATUS = 0;
        public static final int DEVICE_UNAVAILABLE = 2;
        public static final int DEVICE_USED_AVAILABLE = 0;
    }

    public class DevicePayStatus {
        public static final int DEVICE_PRE_USE_PAYMENT = 1;
        public static final int DEVICE_USE_BEFORE_PAY = 0;
        public static final int DEVICE_USE_FREE = -1;
    }

    public class CashPledge {
        public static final int NO_ALREADY_CASHP_LEDGE = 1;
        public static final int NO_CASH_PLEDGE = 0;
    }

    public class Appointment {
        public static final int APPONINT_CANCEL = 2;
        public static final int APPONINT_COMPLETE = 1;
        public static final int APPONINT_EXPIRE = 3;
        public static final int APPONINT_SUCCESS = 0;
        /**
         * These appointment codes are strings "0", "1" and "2", so they are compared as text,
         * unlike the int status codes above.
         */
        public static final String IS_MY_APPONINT = "2";
        public static final String IS_MY_CHOOSE_APPONINT = "1";
        public static final String IS_MY_NO_APPONINT = "0";
    }

    public class PayStatus {
        public static final int PAY_APPLY_REFUND = 3;
        public static final int PAY_BUY_CREDIT = 2;
        public static final int PAY_CANCEL = -1;
        public static final int PAY_PAYMENTED = 1;
        public static final int PAY_REFUND = 4;
        public static final int PAY_UNPAID = 0;
    }

    public class PayFrom {
        public static final int ALIPAY_PAY = 1;
        public static final int BALANCE_PAY = 4;
        public static final int CASH_PAY = 0;
        public static final int PAYPAL_PAY = 3;
        public static final int WECHAT_PAY = 2;
    }

    public class PayItem {
        public static final int PAY_DEPOSIT = 1;
        public static final int PAY_LAST = 4;
        public static final int PAY_PLACE = 2;
        public static final int PAY_TOOL = 3;
    }

    /**
     * These values must match the switch cases in RecAdpater.onCreateViewHolder and the viewType
     * set on each BaseData. FOOT_TYPE -1 is the value addFootBean assigns.
     */
    public class RecItemViewType {
        public static final int FOOT_TYPE = -1;
        public static final int TYPE_APPOINT = 1;
        public static final int TYPE_DEVICE = 0;
        public static final int TYPE_ORDER = 2;
        public static final int TYPE_USERING_APPOINT = 3;
    }

    public class DistanceType {
        public static final String DISTANCE_KILOMETRE = "km";
        public static final String DISTANCE_METRE = "m";
        /**
         * DISTANCE_UNIT is a string code, unlike the two unit suffixes above it.
         */
        public static final String DISTANCE_UNIT = "1";
    }

    public class ChooseType {
        public static final int CHOOSE_OTHER = 2;
        public static final int CHOOSE_SECOND = 1;
    }

    public class ScanCode {
        /**
         * DECODE 100 and RESTART_PREVIEW 101 are distinct int codes. VIBRATE_DURATION is a long.
         */
        public static final int DECODE = 100;
        public static final int RESTART_PREVIEW = 101;
        public static final long VIBRATE_DURATION = 200;
    }

    public class FromDevice {
        public static final int FROM_OTHER_DEVICE = 1;
        public static final int FROM_SCAN_DEVICE = 0;
    }

    public class RequestCode {
        /**
         * Request code 9910 for the scan action.
         */
        public static final int USE_SCAN_CODE = 9910;
    }

    /**
     * This field is static and not final, so any code can reassign it and every reader sees the
     * change. It starts as FROM_SCAN_DEVICE, which is 0.
     */
    public static int FROM_DEVICE_TYPE = FromDevice.FROM_SCAN_DEVICE;
    /**
     * Key string "device_no".
     */
    public static final String DEVICE_NO = "device_no";
}
