/*
 * Holds the client's catalogue of server paths and key names as static string constants, plus two
 * writable flags. Strings starting "repair/" are relative API paths and strings starting
 * "wjf_html/" are relative page paths. HttpRequest.post, get and postUser turn a relative path
 * into a full URL by prepending HttpConstant.MAINU_TEST, and because HttpConstant extends this
 * class the same names are reachable through it. Unprefixed strings are plain key names, not
 * paths, and nested static classes group further paths under a qualifying name. Every field except
 * isSigned and isReserved is a compile-time constant, so code using one embeds its value and must
 * be rebuilt after a change.
 */
package com.zenmeno.share.maintenance.http;

/**
 * 网络请求接口 类
 */
public class BaseHttpConstant {
    /**
     * CODE and ERR_CODE have no path prefix, so they are key names; joining them to a server root
     * would not give an endpoint.
     */
    public static final String CODE = "code";
    public static final String ERR_CODE = "busi_code";
    /**
     * Relative paths here never begin with "/" because the default root they are appended to
     * already ends with one; e.g. HttpRequest.getAbsoluteUrl(LOGIN) gives MAINU_TEST followed
     * directly by "repair/user/login".
     */
    public static final String LOGIN = "repair/user/login";
    public static final String LOGOUT = "repair/user/logout";
    public static final String INQUIRE_DEPOSIT_STATE = "repair/appointment_work_shop/qry_deposit_state";
    public static final String USER_IS_VIDEO_CERTIFICATION_REQUIRED = "repair/appointment_work_shop/isNeedAuthentication";
    public static final String DEPOSIT_BACK = "repair/appointment_work_shop/refound_deposit";
    public static final String CANCEL_DEPOSIT = "repair/appointment_work_shop/cancelDepositReturn";
    public static final String PAY_ITEM = "repair/appointment_work_shop/pay_busi";
    //支付分享设备成功后通知服务器
    public static final String PAY_ITEM_SHARE_DEVICE = "repair/alipay/sdAppPay";
    public static final String INQUIRE_WS_TOOL_LIST = "repair/appointment_work_shop/qry_ws_tool_list";
    /**
     * MANINTENANCE_STATION_INFO and INQUIRE_WS_WORK_Station hold the same path, so editing one
     * leaves the other unchanged; MANINTENANCE_STATION_INFO_NEW points to a different path.
     */
    public static final String MANINTENANCE_STATION_INFO = "repair/appointment_work_shop/qryWshops";
    public static final String MANINTENANCE_STATION_INFO_NEW = "repair/appointment_work_shop/qryWpShops";
    public static final String INQUIRE_RESERVE_INFO = "repair/appointment_work_shop/appoint_info";
    public static final String INQUIRE_WS_WORK_Station = "repair/appointment_work_shop/qryWshops";
    public static final String USER_SERVICE_LIST = "repair/appointment_work_shop/getUserServiceListInfo";
    public static final String CANCEL_RESERVE = "repair/appointment_work_shop/cancel_appoint";
    /**
     * USER_CLOSE_DOOR_TIME_OUT and USER_CLOSE_DOOR_FOR_TIME_OUT differ by one word in name but
     * address separate paths, so check the value rather than the name before using either.
     */
    public static final String USER_CLOSE_DOOR_TIME_OUT = "repair/appointment_work_shop/getIsOvertime";
    public static final String STATION_CONTINUED_USE = "repair/appointment_work_shop/renew_appointment";
    public static final String USER_CLOSE_DOOR_FOR_TIME_OUT = "repair/appointment_work_shop/closeOverTimeDevcie";
    public static final String RESERVE_STATION = "repair/appointment_work_shop/appointment_work_shop";
    public static final String STATION_IS_NEED_RESERVE = "repair/appointment_work_shop/isAppointment";
    public static final String COST_LIST = "repair/appointment_work_shop/appoint_feeItem_list";
    public static final String START_USE_TOOL = "repair/appointment_work_shop/start_tool_use";
    public static final String STOP_USE_TOOL = "repair/appointment_work_shop/stop_tool_use";
    public static final String DELETE_ORDER_INFO = "repair/appointment_work_shop/delOrder";
    public static final String TOOL_FEE_RULE = "repair/appointment_work_shop/tool_fee_rule";
    public static final String STATION_SIGN = "repair/appointment_work_shop/sign_in";
    public static final String DEVICE_RETRUN_STATE = "repair/rfid/offlineByWsId";
    public static final String SIGN_OUT = "repair/appointment_work_shop/sign_out";
    /**
     * DRIVE_IMG ends in "/", so a value joined to it by concatenation becomes a new path segment;
     * e.g. DRIVE_IMG + "42" gives "repair/s_image_inout/file_get_0/42".
     */
    public static final String DRIVE_IMG = "repair/s_image_inout/file_get_0/";
    public static final String WORKER_ORDER_INFO = "repair/appointment_work_shop/order_info_list";
    public static final String UPDATE_MOBILE = "repair/appUser/updateMobile";
    /**
     * The "wjf_html/" entries address pages rather than "repair/" API calls;
     * STATION_USER_AGREEMENT, STATION_COMMON_PROBLEM and STATION_OPERATE_GUIDE end in "/" and take
     * a further segment, while STATION_BILLING_RULES is a complete page path.
     */
    public static final String STATION_USER_AGREEMENT = "wjf_html/static/";
    /**
     * STATION_INFO_WEB and APP_VERSION_WEB already end in a query key and "=", so the value is
     * concatenated straight on; e.g. STATION_INFO_WEB + "7" gives "wjf_html/intro.html?id=7", and
     * plain concatenation does not URL-encode the value.
     */
    public static final String STATION_INFO_WEB = "wjf_html/intro.html?id=";
    public static final String STATION_BILLING_RULES = "wjf_html/charge_rules.html";
    public static final String STATION_COMMON_PROBLEM = "wjf_html/static/common_problem/";
    public static final String STATION_OPERATE_GUIDE = "wjf_html/static/guide/";
    public static final String APP_VERSION_WEB = "wjf_html/static/version/ver.html?v=";


    /**
     * USER_EXECEPTION_CLAUSE and USER_INSTRUCTIONS hold the identical prefix, so the two pages can
     * only differ by what is appended after it.
     */
    public static final String USER_EXECEPTION_CLAUSE = "wjf_html/static/protocol/";
    public static final String USER_INSTRUCTIONS = "wjf_html/static/protocol/";
    public static final String USER_IS_AGREE_CLAUSE = "repair/user/isAgreeClause";
    public static final String VERIFY_CODE = "repair/appUser/verifyCode";
    public static final String LOGIN_BY_MOBILE_VERIFY_CODE = "repair/appUser/loginByMobileVerifyCode";
    public static final String LOGIN_FOR_GOLO_USER = "repair/user/loginByToken";
    public static final String CHANGE_ROLE = "repair/appUser/changeRole";
    public static final String REGISTER = "repair/user/register";
    public static final String SEND_VERIFY_CODE = "repair/user/sendCode";
    public static final String FIND_PASSWORD = "repair/user/findPassword";
    public static final String MODIFY_PASSWORD = "repair/user/setPassword";
    public static final String GET_USER_INFO = "repair/appUser/getUserInfo";
    public static final String GET_PROVINCE_LIST = "repair/appUser/getProvinceList";
    public static final String UPDATE_PARTNER_INFO = "repair/appUser/updatePartnerInfo";
    public static final String INQUIRE_DRIVE_INFO = "repair/share_rep_access/get_driving_information";
    public static final String SAVE_DRIVE_INFO = "repair/share_rep_access/upload_driving_information";
    public static final String GET_WX_C_DETAIL = "repair/station/getWXCDetail";
    public static final String GET_UNIT_BY_ID = "repair/station/getUnitById";
    public static final String UPLOAD_USER_SIGN = "repair/uploadDeviceVideo/uploadUserSign";
    public static final String UPLOAD_VIDEO = "repair/uploadDeviceVideo/uploadVideo";
    public static final String CHECK_DEVICE_CERTIFICATION_PASSWORD = "repair/uploadDeviceVideo/checkPassword";
    /**
     * DELETE and STATION_UPDATE both act on "repair/station/"; these short names do not say which
     * module they belong to, only the values do.
     */
    public static final String DELETE = "repair/station/delete";
    public static final String STATION_UPDATE = "repair/station/update";
    public static final String UNIT_DEVICES = "repair/station/getUnitDevices";
    public static final String GET_PARTNER_INFO = "repair/appUser/getPartnerInfo";
    public static final String UPGRADE_UNIT_ALIPAY = "repair/shareDevicePay/upgradeUnitAlipay";

    /**
     * GET_LIST ("repair/station/"), GET_LIST_ORDER ("repair/order/") and DeviceInfo.DEVICE_LIST
     * ("repair/device/") all end in "getList" but belong to different modules.
     */
    public static final String GET_LIST = "repair/station/getList";
    public static final String GET_LIST_ORDER = "repair/order/getList";
    public static final String ORDER_DETAIL_FOR_CLIENT = "repair/sdOrder/getOrderDetailForClient";
    public static final String ORDER_AND_APPOINT = "repair/sdOrder/getOrderAndAppoint";
    public static final String ORDER_LIST_FOR_BUSINESS = "repair/station/getOrderListForBusiness";
    public static final String APPOINT_LIST_FOR_BUSINESS = "repair/station/getAppointListForBusiness";
    public static final String GET_PAGE_LIST = "repair/unitWork/getPageList";
    public static final String GET_GRADE_AMOUNT = "repair/unitWork/getGradeAmount";
    public static final String GET_GRADE_AMOUNT_BY_PRODUCT_ID = "repair/unitWork/getGradeAmountByProductId";
    public static final String GET_TOOL_TYPE_LIST = "repair/uploadDeviceVideo/getToolTypeList";
    public static final String GET_DETAIL = "repair/unitWork/getDetail";
    public static final String DETAIL = "repair/station/getDetail";
    public static final String SAVE_INVOICE_INFO = "repair/share_rep_access/save_invoice_info";
    public static final String COMPLETE_MECHANIC_INFO = "repair/appUser/completeMechanicInfo";
    public static final String BANDING_SERIAL_NO = "repair/unitWork/bandingSerialNo";
    public static final String COMPLETE_SHARER_INFO = "repair/station/completeSharerInfo";
    public static final String APP_USER_UPDATE = "repair/appUser/update";
    public static final String SELECT_LIST_FOR_RANGE = "repair/station/selectListForRange";
    public static final String UPDATE_IS_BUSY = "repair/unitWork/updateIsBusy";
    /**
     * Several getDetail paths exist: GET_DETAIL ("repair/unitWork/"), DETAIL ("repair/station/"),
     * GET_DETAIL_V with a "v162" segment, and DeviceInfo.DEVICE_DEVICE without it; choose by the
     * full value.
     */
    public static final String GET_DETAIL_V = "repair/device/v162/getDetail";
    public static final String GET_MAIN_USER_APPOINT_STATUS = "repair/appointment_work_shop/getUserAppointStatus";

    public static final String NEED_SHOP = "repair/shop/isNeedShop";

    public static final String SAVE_DEVICE_ERROR_INFO = "repair/deviceErrorMessage/save";

    public static final String GET_APPLY_CERTIFICATION_VERIFICATION_CODE = "repair/technicianAuthentication/sendVerifycode";
    public static final String SUBMIT_APPLY_CERTIFICATION = "repair/technicianAuthentication/validateApply";
    public static final String GET_APPLY_CERTIFICATION_IMG = "repair/technicianAuthentication/uploadFile";

    public static final String GET_ROLE_LIST = "repair/appUser/getRoleList";
    public static final String VERIFY_SERIAL_NO = "repair/deviceType/verifySerialNo";

    //上传html文件
    public static final String UPLOAD_HTML_IMG = "repair/s_image_inout/uploadHtmlImg";

    public static final String GET_PAGE_DEVICE_LIST = "repair/device/getPageList";
    public static final String UPDATE_STATUS_OR_DEL = "repair/device/updateStatusOrDel";

    public static final String SEARCH_LIST_BY_KEYWORD= "repair/station/searchListByKeyword";
    /**
     * SEARCH_WS_KEYWORD, WS_KEY, WS_ID, WSAPPOINID and USER_ID are key names rather than paths,
     * even though SEARCH_LIST_BY_KEYWORD above is a path; WSAPPOINID's value is "appointid".
     */
    public static final String SEARCH_WS_KEYWORD = "searchWsKeyword";
    public static final String WS_KEY ="wsKey";
    public static final String WS_ID = "wsId";
    public static final String WSAPPOINID = "appointid";
    public static final String USER_ID = "userId";
    /**
     * isSigned and isReserved are the only non-final fields: static flags shared by all code in
     * the process, starting false and holding whatever was last assigned, with no reset in this
     * class.
     */
    public static boolean isSigned = false;
    public static boolean isReserved = false;
    /**
     * The keys from here down to LOGIN_TIME are names only, interleaved with a few "repair/" paths
     * such as USER_INFO and SHARE_DEVICE_LIST; the prefix tells the two kinds apart.
     */
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    public static final String IS_WEIXIN_LOGINED = "isWeiXinLogin";
    public static final String IS_MOBILE_LOGINED = "isMobileLogin";
    public static final String WEIXIN_ACCESS_TOKEN = "isWeiXinAccessToken";
    public static final String WEIXIN_OPENID = "isWeiXinOpenId";
    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_PASSWORD = "loginPassword";
    /**
     * LOGIN_TYPE holds "user_id", which differs from USER_ID's "userId", so the two keys are not
     * interchangeable.
     */
    public static final String LOGIN_TYPE = "user_id";
    public static final String IS_GRANTED_PERMISSION = "isGrantedPermission";
    public static final String IS_GPS_LOCATION = "isGpsLocation";
    public static final String IS_PAYMENT_DEPOSIT = "is_payment_deposit";
    public static final String IS_IN_SERVICE = "is_in_service";
    public static final String IS_DISCLAIMER_SIGNED = "is_disclaimer_signed";
    public static final String IS_LOGOUT = "isLogout";
    public static final String DEPOSIT_STATE = "deposit_state";
    public static final String DEPOSIT_AMOUNT = "deposit_amount";
    public static final String PARTNER_ROLE_ID = "partner_role_Id";
    public static final String LOGIN_BEAN = "login_bean";
    /**
     * USER_INFO ("repair/user/") and GET_USER_INFO ("repair/appUser/") are separate endpoints, as
     * are UPDATE_USER and APP_USER_UPDATE.
     */
    public static final String USER_INFO = "repair/user/getUserInfo";
    public static final String SHARE_DEVICE_LIST = "repair/shareTool/getTool";
    public static final String SHARE_DEVICE_START = "repair/shareTool/start_tool_use";
    /**
     * SHARE_DEVICE_START and SHARE_DEVICE_STOP live under "repair/shareTool/", apart from
     * START_USE_TOOL and STOP_USE_TOOL under "repair/appointment_work_shop/".
     */
    public static final String SHARE_DEVICE_STOP = "repair/shareTool/start_tool_stop";
    public static final String USER_NIKENAME = "userNickName";
    public static final String USER_HEADER = "userHeader";
    public static final String UPDATE_USER = "repair/user/updateUser";
    public static final String BIND_MOBILE = "repair/user/bindMobile";
    public static final String complete_Partner_UUInfo = "repair/appUser/completePartnerInfo";
    public static final String BIND_EMAIL = "repair/user/bindEmail";
    public static final String STATE_CERTIFICATION = "stateCertification";
    public static final String LOGIN_TIME = "loginTime";
    public static final String CLOCK_IN  = "repair/appUser/clockIn";
    public static final String THREE_LOGIN  = "repair/user/threeLogin";
    public static final String SETFACE  = "repair/user/setface";


    /**
     * Nested classes are reached as BaseHttpConstant.Home.GET_UNIT_ALL or, because member classes
     * are inherited, HttpConstant.Home.GET_UNIT_ALL; grouping changes only the qualified name, not
     * the path value.
     */
    public static class Home {
        public static final String GET_SHARE_SERVICE = "repair/appoint/getShareService";
        public static final String GET_CENTER_DEVICE_DETAILS = "repair/device/getCenterDeviceDetails";
        //获取所有单位列表
        public static final String GET_UNIT_ALL = "repair/device/getUnitAll";
        public static final String GET_DEVICE_TYPE_LIST = "repair/device/getDeviceTypeList";
        public static final String GET_UNIDEVICE_LIST = "repair/device/getUniDeviceList";
        public static final String IS_DISPLAY_SERVICE = "repair/appoint/isDisplayService";
        public static final String IS_SHARE_OR_SERVICE = "repair/device/isShareOrService";
        /**
         * IS_SHARE_NEW uses "repair/common/", unlike the "repair/appoint/" and "repair/device/"
         * entries beside it.
         */
        public static final String IS_SHARE_NEW = "repair/common/isShareDevice";

    }

    ;

    public static class DeviceInfo {
        /**
         * 设备列表
         */
        public static final String DEVICE_LIST = "repair/device/getList";
        /**
         * DEVICE_CLOSE and DEVICE_START sit under "repair/device/", separate from the outer
         * START_USE_TOOL and STOP_USE_TOOL.
         */
        public static final String DEVICE_CLOSE = "repair/device/close";
        public static final String DEVICE_START = "repair/device/start";
        public static final String DEVICE_DEVICE = "repair/device/getDetail";

    }

    public static class UserCenter {
        public static final String COUNTRY_LIST = "repair/user/getCountryList";
    }

    ;

    /**
     * Appointment paths use "repair/appoint/", so CANCEL_APPOINT is a different endpoint from the
     * outer CANCEL_RESERVE under "repair/appointment_work_shop/".
     */
    public static class Appointment {
        //预约日期
        public static final String DEVICE_APPOINT_TIME = "repair/appoint/getDeviceAppointTimeList";
        //预约提交
        public static final String SAVE_APPOINT_INFO = "repair/appoint/saveAppointInfo";
        //获取预约列表
        public static final String APPOINT_LIST = "repair/appoint/getList";
        //取消预约
        public static final String CANCEL_APPOINT = "repair/appoint/cancelAppoint";

    }

    /**
     * Order paths share "repair/sdOrder/" with the outer ORDER_DETAIL_FOR_CLIENT and
     * ORDER_AND_APPOINT, while the outer GET_LIST_ORDER uses "repair/order/".
     */
    public static class Order {
        //获取用户订单列表
        public static final String USER_ORDER = "repair/sdOrder/getOrderList";
        //获取订单详情
        public static final String ORDER_DETAIL = "repair/sdOrder/getOrderDetail";
    }

    /**
     * Every path in pay is under "repair/shareDevicePay/", the same module as the outer
     * UPGRADE_UNIT_ALIPAY.
     */
    public static class pay {
        //使用账号余额中的大力支付
        public static final String BALANCE_PAY_LAST = "repair/shareDevicePay/balancePayLast";
        //调起结账的支付宝
        public static final String DEVICE_ALIPAY = "repair/shareDevicePay/alipay";
        //模拟离线扫码支付，不需要分享设备
        public static final String DEVICE_LAST_OFFLINEPAY = "repair/shareDevicePay/offlinePayLast";
        //模拟离线扫码支付
        public static final String DEVICE_OFFLINEPAY = "repair/shareDevicePay/offlinePay";

        /**
         * BALANCE_PAY_FIRST and BALANCE_PAY_LAST differ only in the last word of the path, and
         * DEVICE_UNPAY_ALIPAY below extends DEVICE_ALIPAY by one segment, "/unpay".
         */
        public static final String BALANCE_PAY_FIRST = "repair/shareDevicePay/balancePayFirst";
        //租用时间到，调起未支付的支付宝
        public static final String DEVICE_UNPAY_ALIPAY = "repair/shareDevicePay/alipay/unpay";
    }

    /**
     * GET_SHARE_USING_DEVICE_LIST shares "repair/shareTool/" with the outer SHARE_DEVICE_LIST,
     * SHARE_DEVICE_START and SHARE_DEVICE_STOP.
     */
    public static class Tools {
        //检测当前是否有大力工具正在使用
        public static final String GET_SHARE_USING_DEVICE_LIST = "repair/shareTool/getDeviceUsingAndHistory";
    }
}
