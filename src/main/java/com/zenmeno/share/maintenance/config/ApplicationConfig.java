/*
 * Holds process-wide app settings in static fields that other code reads directly. setAppInfo must
 * run first. It stores the context, resources, package name, a Handler and the installed version
 * name. It then copies every entry of the supplied Properties into configMap as strings, and
 * overrides fields such as APP_ID, switchable and log from matching keys. Most getters look a key
 * up through hasKey and return its value, falling back to an empty string or a fixed default when
 * the key is absent or setAppInfo has not run yet.
 */
package com.zenmeno.share.maintenance.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zenmeno.share.maintenance.utils.PreferenceHelper;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Every member is static, so a value set here is shared by all callers in the process until
 * something overwrites it.
 */
public class ApplicationConfig {
	public static final String OFFICIAL_URL = "https://config.vendor.example/discuz";
	public static final String TEST_URL = "http://203.0.113.43:13181/discuz";
	public static final String PICTURE = "/picture";
	public static final String HEAD = "/head";
	public static final String VOICE = "/voice";
	public static final String VIDEO = "/video";
	public static final String FILE = "/file";
	public static final String THUMB = "/thumb";
	/**
	 * Resolved once, when the class loads, from the external storage directory reported at that
	 * moment.
	 */
	public static final String SD_CARD_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public static final String ROOT = "/cnlaunch/golo3/";
	public static Resources resouce;
	public static String packageName;
	/**
	 * Default app id. setAppInfo replaces it with the app_id property when present, and both
	 * appkey getters branch on it.
	 */
	public static String APP_ID = "141";
	/**
	 * Placeholder until setAppInfo reads the installed package's versionName; it stays 1.0.0 if
	 * that package lookup fails.
	 */
	public static String APP_VERSION = "1.0.0";
	public static Handler handler;
	/**
	 * Set by setAppInfo. setLaunchFromPro, isLaunch_from_pro and isGeneralFactory read preferences
	 * through it, so they depend on setAppInfo having run.
	 */
	public static Context context;
	public static boolean isTest;
	public static boolean log;
	public static String BASE_FILE_URL_SHENGZHEN = "";
	public static String BASE_FILE_URL_USA = "";
	/**
	 * These app ids are compared against APP_ID in getTingyunAppkey and getYouMengAppkey;
	 * SELLER_APP_ID can be switched at runtime by setLaunchFromPro.
	 */
	public static String TECHNICIAN_APP_ID = "141";
	public static String SELLER_APP_ID = "721";
	public static String IMAINTENANCE_APP_ID = "1471";
	public static String X431_Golo_Diag_APP_ID = "151";
	public static String GOLO_APP_ID = "121";
	public static String GOLO_LOGO = "http://file.api.vendor.example/face/def/g2x.jpg";
	public static String MINIDIAG_APP_ID = "2014042900000007";
	/**
	 * Written by initLoginUserIdForSeller and read back by getSellerLoginUid; it stays an empty
	 * string until then.
	 */
	public static String login_uid = "";
	public static String SELLER_PRO_APP_ID = "3421";
	/**
	 * token and userId are written together by initLoginUserBaseInfo and stay empty strings until
	 * that call.
	 */
	private static String token = "";
	private static String userId = "";

	/**
	 * Starts equal to OFFICIAL_PATH, so getCurrentPath returns 1 unless another address is
	 * assigned.
	 */
	public static String cur_path = "http://base.api.vendor.example";
	public static String cur_path1 = "https://cntestglbase.diag.example";
	/**
	 * Defaults to true. setAppInfo sets it to whether the debug property is exactly "1", so any
	 * other configured value turns it off.
	 */
	public static boolean switchable = true;

	public static int DEV_PATH_TYPE = 1;

	public static final String DES_DECODE = "DECODE";
	public static final String DES_ENCODE = "ENCODE";
	public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	public static boolean isLICENSE = false;
	// 更新版本
	public static String PRIVATEBETAUPDATE = "1";
	/**
	 * PRIVATEBETAUPDATE and this field stay "1" unless setAppInfo finds private_beta_update or
	 * private_beta in the config.
	 */
	public static String PRIVATEBETA = "1";
	// 注册是否赠送优惠券
	public static String REGIST_GIVE_COUPON = "0";
	// 优惠券规则
	public static final String COUPON_RULE_PATH = "http://h5.diag.example/rule.html";
	public static final String YOU_ZAN_PATH = "http://h5.koudaitong.com/v2/showcase/homepage?kdt_id=14610027";
	public static final String CHOUJIANG_PATH = "https://h5.vendor.example?action=game_wheel_service.wheel_activity";
	public static final String DEV_PATH = "http://192.168.85.212:8081/dev";
	public static final String TEST_PATH = "http://golo.test.diag.example:8008/dev";
	public static final String OFFICIAL_PATH = "http://base.api.vendor.example";
	public static final String PRE_RELEASE_PATH = "http://golo.pre.diag.example/dev";
	public static String experienceSeriano = "967790118611";
	public static String testSeriano = "967790206178";

	private static String EXPERIENCE = "0";// 激活体验版本 1=激活 0=不激活

	/**
	 * Runtime flag that isEXPERIENCE reports only while EXPERIENCE is "1".
	 */
	private static boolean isEXPERIENCE = false;
	public static boolean isCLOSED_MODEL = false;

	public static boolean isloginUser = false;

	public static boolean isDrivingShow = false;
	public static boolean isCarMainShow = false;

	/**
	 * Answers only whether configuration enables the experience mode, ignoring the runtime flag
	 * set through setIsEXPERIENCE.
	 */
	public static boolean getEXPERIENCE() {
		return "1".equals(EXPERIENCE);
	}

	/**
	 * Both conditions must hold. With EXPERIENCE "1" and the flag true it returns true; with
	 * EXPERIENCE "0" it returns false whatever the flag holds.
	 */
	public static boolean isEXPERIENCE() {
		if ("1".equals(EXPERIENCE)) {
			return isEXPERIENCE;
		} else {
			return false;
		}
	}

	/**
	 * Stores the flag even while EXPERIENCE is "0"; it only shows through isEXPERIENCE once
	 * EXPERIENCE is "1".
	 */
	public static void setIsEXPERIENCE(boolean isEXPERIENCE) {
		ApplicationConfig.isEXPERIENCE = isEXPERIENCE;
	}

	private static String currentCity = "";

	private static String currentLocationCity = "";

	private static String currentCityCode = "";

	private static String currentLocationCityCode = "";

	public static boolean Huayan = false;

	public static String pro_app_package = null;
	/**
	 * Copied as a raw string from the msg_log property by setAppInfo; it stays "0" when that key
	 * is absent.
	 */
	public static String isOpenMsgLog = "0";

	private static boolean isSellerFlagShop = false;

	public static boolean isSellerFlagShop() {
		return isSellerFlagShop;
	}

	public static void setSellerFlagShop(boolean isSellerFlagShop) {
		ApplicationConfig.isSellerFlagShop = isSellerFlagShop;
	}

	/**
	 * A true flag switches SELLER_APP_ID to SELLER_PRO_APP_ID (721 becomes 3421) for the rest of
	 * the process, while false leaves the id unchanged. Either way the flag is written under
	 * launch_from_pro_file, which needs context to be set first.
	 */
	public static void setLaunchFromPro(boolean flag) {
		if (true == flag) {
			ApplicationConfig.SELLER_APP_ID = SELLER_PRO_APP_ID;
		}
		PreferenceHelper.write(context, "launch_from_pro_file",
				"launch_from_pro", flag);
	}

	public static boolean isLaunch_from_pro() {
		// Without a context the preference cannot be read, so it answers false instead.
		if (context != null) {
			return PreferenceHelper.readBoolean(context, "launch_from_pro_file",
					"launch_from_pro");
		} else {
			return false;
		}
	}

	/**
	 * Overwrites both values on every call, storing exactly what is passed; the getters below hand
	 * those values back unchanged.
	 */
	public static void initLoginUserBaseInfo(String userId, String token) {
		ApplicationConfig.userId = userId;
		ApplicationConfig.token = token;
	}

	public static void initLoginUserIdForSeller(String usid) {
		login_uid = usid;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getSellerLoginUid() {
		return login_uid;
	}

	public static String getUserToken() {
		return token;
	}

	/**
	 * Null until setAppInfo runs with a non-empty config; afterwards it holds every configuration
	 * entry as a string keyed by its property name.
	 */
	private static HashMap<String, String> configMap;

	/**
	 * Guards every map lookup. An empty or null key, or a map not yet built, yields false, so
	 * callers fall back to their default instead of reading a null map.
	 */
	private static boolean hasKey(String key) {

		if (TextUtils.isEmpty(key)) {
			return false;
		}
		if (configMap != null && configMap.containsKey(key)) {
			return true;
		}
		return false;
	}

	/**
	 * Each class-name getter in this class follows this pattern: it returns the configured value
	 * for its own key, or an empty string when the key is absent.
	 */
	public static String getConflict_class_name() {
		if (hasKey("conflict_activity")) {
			return configMap.get("conflict_activity");
		}
		return "";
	}

	public static String getInput_Oil_Volume_class_name() {
		if (hasKey("input_oil_volume_activity")) {
			return configMap.get("input_oil_volume_activity");
		}
		return "";
	}

	public static String getRedPackageMain_class_name() {
		if (hasKey("red_package_activity")) {
			return configMap.get("red_package_activity");
		}
		return "";
	}

	public static String getComplaints_Class_Name() {
		if (hasKey("complaints_class_name")) {
			return configMap.get("complaints_class_name");
		}
		return "";
	}

	public static String getGrab_Class_Name() {
		if (hasKey("emergency_grab_class_name")) {
			return configMap.get("emergency_grab_class_name");
		}
		return "";
	}

	public static String getEmergencyCancel_Class_Name() {
		if (hasKey("emergency_cancel_class_name")) {
			return configMap.get("emergency_cancel_class_name");
		}
		return "";
	}

	public static String getEmergency_Wait_Class_name() {
		if (hasKey("emergency_wait_class_name")) {
			return configMap.get("emergency_wait_class_name");
		}
		return "";
	}

	public static String getEmergency_Class_Name() {
		if (hasKey("emergency_class_name")) {
			return configMap.get("emergency_class_name");
		}
		return "";
	}

	public static String getJocationsearch_class_name() {
		if (hasKey("locationsearch_class_name")) {
			return configMap.get("locationsearch_class_name");
		}
		return "";
	}

	public static String getMessageService_class_name() {
		if (hasKey("message_service_main")) {
			return configMap.get("message_service_main");
		}
		return "";
	}

	public static String getMessageMain_class_name() {
		if (hasKey("message_main")) {
			return configMap.get("message_main");
		}
		return "";
	}

	public static String getTreasurebox() {
		if (hasKey("treasurebox")) {
			return configMap.get("treasurebox");
		}
		return "";
	}

	public static String getLocationMain_class_name() {
		if (hasKey("location_main")) {
			return configMap.get("location_main");
		}
		return "";
	}

	public static String getMain_class_name() {
		if (hasKey("main_class_name")) {
			return configMap.get("main_class_name");
		}
		return "";
	}

	public static String getSellerFlagShopMainClass() {
		if (hasKey("seller_flag_shop_main_class_name")) {
			return configMap.get("seller_flag_shop_main_class_name");
		}
		return "";
	}

	/**
	 * Reads the same main_class_name key as getMain_class_name, so the two getters always return
	 * the same value.
	 */
	public static String getSellerBranchShopMainClass() {
		if (hasKey("main_class_name")) {
			return configMap.get("main_class_name");
		}
		return "";
	}

	public static String getRegister_device_class_name() {
		if (hasKey("register_device")) {
			return configMap.get("register_device");
		}
		return "";
	}

	/**
	 * Parses the configured value as an int, so a non-numeric value throws NumberFormatException;
	 * an absent key gives 2.
	 */
	public static int getMessage_index() {
		if (hasKey("message_index")) {
			return Integer.parseInt(configMap.get("message_index"));
		}
		return 2;
	}

	public static String getTechnician_material() {
		if (hasKey("find_main_material")) {
			return configMap.get("find_main_material");
		}
		return "";
	}

	public static String getTechnician_Self_Info() {
		if (hasKey("technician_self_info")) {
			return configMap.get("technician_self_info");
		}
		return "";
	}

	public static String getTechnician_Report() {
		if (hasKey("technician_report")) {
			return configMap.get("technician_report");
		}
		return "";
	}

	public static String getTechnician_Certification_Apply() {
		if (hasKey("technician_certification_apply")) {
			return configMap.get("technician_certification_apply");
		}
		return "";
	}

	public static String getIntiveCarGroupFriends() {
		if (hasKey("intive_car_group_friends")) {
			return configMap.get("intive_car_group_friends");
		}
		return "";
	}

	public static String getIntentShopEdit() {
		if (hasKey("intent_shop_edit")) {
			return configMap.get("intent_shop_edit");
		}
		return "";
	}

	public static String getIntentAccount() {
		if (hasKey("intent_AccountActivity")) {
			return configMap.get("intent_AccountActivity");
		}
		return "";
	}

	public static String getTechnician_Export_Ranking() {
		if (hasKey("technician_export_ranking")) {
			return configMap.get("technician_export_ranking");
		}
		return "";
	}

	public static String getTechnician_Form_Posts() {
		if (hasKey("technician_form_posts")) {
			return configMap.get("technician_form_posts");
		}
		return "";
	}

	public static String getTechnician_FormDetail_Posts() {
		if (hasKey("technician_formdetail_posts")) {
			return configMap.get("technician_formdetail_posts");
		}
		return "";
	}

	public static String getTechnicianOrderDetail() {
		if (hasKey("technician_order_detail")) {
			return configMap.get("technician_order_detail");
		}
		return "";
	}

	public static String getGuide() {
		if (hasKey("guide")) {
			return configMap.get("guide");
		}
		return "";
	}

	public static String getForumPostsDetails() {
		if (hasKey("forum_posts_details")) {
			return configMap.get("forum_posts_details");
		}
		return "";
	}

	public static String getTechnicianEmergencyMap() {
		if (hasKey("technician_emergency_map")) {
			return configMap.get("technician_emergency_map");
		}
		return "";
	}

	public static String getTechnician_diagnosis() {
		if (hasKey("technician_diagnosis")) {
			return configMap.get("technician_diagnosis");
		}
		return "";
	}

	public static String getTechnicianProblemReport() {
		if (hasKey("technician_problem_report")) {
			return configMap.get("technician_problem_report");
		}
		return "";

	}

	/**
	 * Splits the configured value on commas, so "a,b,c" yields three ids, and String.split drops
	 * trailing empty entries. Unlike the other getters it returns null when the key is absent.
	 */
	public static String[] getGoloMessageHeplerIds() {
		if (hasKey("golo_message_hepler_ids")) {
			return configMap.get("golo_message_hepler_ids").split(",");
		}
		return null;
	}

	public static String getGoloTechnicianFastHelp() {
		if (hasKey("technician_fast_help")) {
			return configMap.get("technician_fast_help");
		}
		return "";
	}

	public static String getTechnicianCaseList() {
		if (hasKey("technician_case_list")) {
			return configMap.get("technician_case_list");
		}
		return "";
	}

	public static String getTechnicianCaseDetails() {
		if (hasKey("technician_case_details")) {
			return configMap.get("technician_case_details");
		}
		return "";
	}

	public static String getTechnicianCollect() {
		if (hasKey("collect_activity")) {
			return configMap.get("collect_activity");
		}
		return "";
	}

	public static String getBankAccountManager() {
		if (hasKey("intent_bank_account_mamager")) {
			return configMap.get("intent_bank_account_mamager");
		}
		return "";
	}

	/**
	 * Follows the same parsing rule as getMessage_index, with 108 as the result when
	 * database_version is not configured.
	 */
	public static int getDBVersion() {
		if (hasKey("database_version")) {
			return Integer.parseInt(configMap.get("database_version"));
		}
		return 108;
	}

	public static String getTreasurebox_url() {
		if (hasKey("treasurebox_url")) {
			return configMap.get("treasurebox_url");
		}
		return "";
	}

	public static String getTreasureboxHelp_url() {
		if (hasKey("treasurebox_help_url")) {
			return configMap.get("treasurebox_help_url");
		}
		return "";
	}
	
	public static String getMyDeviceManager() {
		if (hasKey("tech_Device_manager")) {
			return configMap.get("tech_Device_manager");
		}
		return "";
	}
	//预警界面
	public static String getWarning_class_name() {
		if (hasKey("seller_car_warning_class_name")) {
			return configMap.get("seller_car_warning_class_name");
		}
		return "";
	}
	//问题车辆
	public static String getProblemCar_class_name() {
		if (hasKey("seller_problem_car_class_name")) {
			return configMap.get("seller_problem_car_class_name");
		}
		return "";
	}
	//诊断
	public static String getDiagnosis_class_name() {
		if (hasKey("seller_diagnosis_class_name")) {
			return configMap.get("seller_diagnosis_class_name");
		}
		return "";
	}
	//工单
	public static String getOrder_class_name() {
		if (hasKey("seller_order_list_class_name")) {
			return configMap.get("seller_order_list_class_name");
		}
		return "";
	}
	public static String getSellerEmergency_class_name() {
		if (hasKey("seller_emergency_class_name")) {
			return configMap.get("seller_emergency_class_name");
		}
		return "";
	}
	public static String getPublisher_class_name() {
		if (hasKey("seller_publisher_class_name")) {
			return configMap.get("seller_publisher_class_name");
		}
		return "";
	}
	/**
	 * Must run before anything that reads context, handler or configMap. A null context throws
	 * before any field changes. A null or empty config throws only after context, resources,
	 * package name, handler and version are already set, and leaves configMap as it was.
	 */
	public static void setAppInfo(Context mContext, Properties config)
			throws NullPointerException {
		if (mContext == null) {
			throw new NullPointerException("context is not null");
		}
		context = mContext;
		resouce = context.getResources();
		packageName = context.getPackageName();
		// new Handler() binds to the Looper of the calling thread, so this must be called on a
		// thread that has one.
		handler = new Handler();
		try {
			APP_VERSION = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (config != null && !config.isEmpty()) {
			// Keys and values pass through toString, so a non-string entry is stored as its string
			// form.
			configMap = new HashMap<String, String>(config.size());
			for (Map.Entry<Object, Object> e : config.entrySet())
				configMap.put(e.getKey().toString(), e.getValue().toString());
			// Overrides apply only to keys that are present, and an absent key keeps the field's
			// current value; with no experience key, for example, EXPERIENCE stays "0".
			if (config.containsKey("app_id")) {
				APP_ID = config.getProperty("app_id");
			}
            Log.v("NBSAgent", "APP_ID:" + APP_ID);
			if (config.containsKey("debug")) {
				switchable = config.getProperty("debug").equals("1");
			}
			if (config.containsKey("log")) {
				// Like debug, log becomes true only for the exact value "1".
				log = config.getProperty("log").equals("1");
			}
			if (config.containsKey("private_beta_update")) {
				PRIVATEBETAUPDATE = config.getProperty("private_beta_update");
			}
			if (config.containsKey("private_beta")) {
				PRIVATEBETA = config.getProperty("private_beta");
			}

			if (config.containsKey("regist_give_coupon")) {
				REGIST_GIVE_COUPON = config.getProperty("regist_give_coupon");
			}
			if (config.containsKey("experience")) {
				EXPERIENCE = config.getProperty("experience");
			}
			if(config.containsKey("msg_log")){
				isOpenMsgLog = config.getProperty("msg_log");
			}
		} else {
			throw new NullPointerException("config info is not null");
		}

	}

	/**
	 * The selected city and the located city are kept apart, each with its own code. None of these
	 * setters checks its argument.
	 */
	public static String getCurrentCity() {
		return currentCity;
	}

	public static void setCurrentCity(String current) {
		currentCity = current;
	}

	public static String getCurrentCityCode() {
		return currentCityCode;
	}

	public static void setCurrentCityCode(String currentCode) {
		currentCityCode = currentCode;
	}

	public static String getCurrentLocationCityCode() {
		return currentLocationCityCode;
	}

	public static void setCurrentLocationCityCode(String current) {
		currentLocationCityCode = current;
	}

	public static String getCurrentLocationCity() {
		return currentLocationCity;
	}

	public static void setCurrentLocationCity(String current) {
		currentLocationCity = current;
	}

	public static String getTechReport_Class_Name() {
		if (hasKey("techreport_class_name")) {
			return configMap.get("techreport_class_name");
		}
		return "";
	}

	public static String getTechVinQuery_Class_Name() {
		if (hasKey("technician_vin_query_name")) {
			return configMap.get("technician_vin_query_name");
		}
		return "";
	}

	// 1 = official, 2 = test, 3 = any other server
	public static int getCurrentPath() {
		// Compares exact strings, so an address that differs only by a trailing slash or its
		// scheme falls into case 3.
		if (cur_path.equals(OFFICIAL_PATH)) {
			return 1;
		} else if (cur_path.equals(TEST_PATH)) {
			return 2;
		} else {
			return 3;
		}
	}

	public static String getSeller_techManag_Class_Name(){
		if (hasKey("seller_tech_manage")) {
			return configMap.get("seller_tech_manage");
		}
		return "";
	}
	public static String getTech_OrderManager_Class_Name(){
		if (hasKey("tech_order_managetr")) {
			return configMap.get("tech_order_managetr");
		}
		return "";
	}
	public static String get_GiftCardManagetr_Class_Name(){
		if (hasKey("tech_giftcard_manager")) {
			return configMap.get("tech_giftcard_manager");
		}
		return "";
	}
	public static String getLaunch_From_Pro_Class_Name(){
		if (hasKey("pro_main_name")) {
			return configMap.get("pro_main_name");
		}
		return "";
	}
	/**
	 * 技师版车系检索界面
	 */
	public static String getCar_Dictionary_Search(){
		if (hasKey("car_dictionary_search")) {
			return configMap.get("car_dictionary_search");
		}
		return "";
	}	
	
	/**
	 * 技师版故障码检索界面
	 */
	public static String getFault_Code_Search(){
		if (hasKey("fault_Code_search")) {
			return configMap.get("fault_Code_search");
		}
		return "";
	}
	
	/**
	 * 设备关联车辆界面
	 */
	public static String getDeviceCarList(){
		if (hasKey("device_car_list")) {
			return configMap.get("device_car_list");
		}
		return "";
	}
	
	/**
	 * 测试数据
	 */
	public static String getTestSn(){
		if (hasKey("test_sn")) {
			return configMap.get("test_sn");
		}
		return "";
	}
	
	/**
	 * 诊断技师的专家求助界面
	 */
	public static String getExpertInquiry(){
		if (hasKey("expert_inquiry")) {
			return configMap.get("expert_inquiry");
		}
		return "";
	}
	
	// record current shop id
	public static String shop_id = "";
	/**
	 * Stores the id as given; getSellerShopId returns it, and it starts as an empty string.
	 */
	public static void setSellerShopId(String id){
		shop_id = id;
	}
	public static String getSellerShopId(){
		return shop_id;
	}
	// record whether the account is not a dealer
	public static boolean isGeneralFactory(){
		// Reads the isGeneralFactory preference through the static context, giving false when
		// nothing has been stored yet.
		return SharedPreference.getInstance().getBoolean(context, "isGeneralFactory", false);
	}
	
	/**
	 * Picks the key by APP_ID in this order: technician (141), golo (121), the current
	 * SELLER_APP_ID, then seller pro (3421). A matched id without its key, or an unknown id, gives
	 * an empty string. After setLaunchFromPro(true), SELLER_APP_ID is also 3421, so APP_ID 3421
	 * reads seller_tingyun_appkey.
	 */
	public static String getTingyunAppkey() {
		if (APP_ID.equals(TECHNICIAN_APP_ID)) {
			if (hasKey("tech_tingyun_appkey")) {
				return configMap.get("tech_tingyun_appkey");
			}
		} else if (APP_ID.equals(GOLO_APP_ID)) {
			if (hasKey("golo_tingyun_appkey")) {
				return configMap.get("golo_tingyun_appkey");
			}
		} else if (APP_ID.equals(SELLER_APP_ID)) {
			if (hasKey("seller_tingyun_appkey")) {
				return configMap.get("seller_tingyun_appkey");
			}
		} else if (APP_ID.equals(SELLER_PRO_APP_ID)) {
			if (hasKey("seller_pro_tingyun_appkey")) {
				return configMap.get("seller_pro_tingyun_appkey");
			}
		} else {
			return "";
		}
		return "";
	}
	
	/**
	 * Uses the same selection as getTingyunAppkey but has no seller pro branch. APP_ID 3421
	 * therefore gets a key only once setLaunchFromPro(true) has made SELLER_APP_ID 3421.
	 */
	public static String getYouMengAppkey() {
		if (APP_ID.equals(TECHNICIAN_APP_ID)) {
			if (hasKey("tech_youmeng_appkey")) {
				return configMap.get("tech_youmeng_appkey");
			}
		} else if (APP_ID.equals(GOLO_APP_ID)) {
			if (hasKey("golo_youmeng_appkey")) {
				return configMap.get("golo_youmeng_appkey");
			}
		} else if (APP_ID.equals(SELLER_APP_ID)) {
			if (hasKey("seller_youmeng_appkey")) {
				return configMap.get("seller_youmeng_appkey");
			}
		} else {
			return "";
		}
		return "";
	}
}
