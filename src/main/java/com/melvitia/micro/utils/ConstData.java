/*
 * Static configuration for the app: request and image base URLs, preference and file keys, an
 * external-storage base path, paging and sorting defaults, server status codes, notification and
 * order-status codes, and member level thresholds. Most values are public static final constants.
 * The URLs, status codes and notification and order codes are plain public static fields, which
 * any code can reassign at runtime.
 */
package com.melvitia.micro.utils;

import android.os.Environment;

public class ConstData {

	// 接口相关
	public static String REQUEST_URL = "https://www.service.example/dispatch.php";
	public static String IMAGE_URL = "http://7xpbll.com2.z0.glb.qiniucdn.com/";
	public static String WP_IMAGE_URL = "http://7xjwop.com2.z0.glb.qiniucdn.com/";
	public static final boolean isToast = true;
	public static final String PROTOCOL_CHARSET = "utf-8";

	// File 相关
	public static final String APP_FILENAME = "app_filename";
	public static final String APP_FRIST_IBEAYTY = "app_first_micro";
	public static final String APP_PRENAME_IBEAYTY = "app_base_micro";
	public static final String APP_VERSION_IBEAYTY = "app_version_micro";
	/**
	 * Evaluated once when ConstData is first loaded, from the primary external storage directory,
	 * giving <external>/micro/. DATABASE_PATH appends cache/ to that path.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "micro" + "/";
	public static final String DATABASE_PATH = BASE_PATH + "cache/";

	// 字符常量
	public static final String RMB = "¥";

	// 缓存大小
	public static final long CACHE_SIZE = 300;

	// Location
	public static final String ALL_ADDRESS_INFORMATION = "all_address_information";
	/**
	 * The stored text, not the constant name, is what acts as the key, and the value keeps its own
	 * spelling, "laction_long_lat". Changing a value changes the key itself.
	 */
	public static final String LOCATION_LONGLAT = "laction_long_lat";
	public static final String LOCATIONADDRESS = "location_address";
	public static final String LOCAL_ADDRESS_ID = "location_address_id";
	public static final String CITY_DISTRICT = "city_district";

	// OFFICE
	public static final String OFFICE_ID = "office_id";
	public static final String OFFICE_NAME = "office_name";

	// 网络相关
	public static final String DEFAULT_SCOPE = "4";
	public static final String DEFAULT_ASC = "asc";
	public static final String DEFAULT_DESC = "desc";
	public static final String DEFAULT_LIMIT = "20";
	public static final String DEFAULT_LIMIT_MAX = "9999";

	// status访问 networker
	public static String STATUS_SUCCESS_ACCESS = "200"; // 成功(200)
	public static String STATUS_SUCCESS_UPDATE = "201"; // 更新/资源更新(201)
	public static String STATUS_SUCCESS_DELETE = "204"; // 删除(204)
	public static String STATUS_FAIL_TOKEN = "401"; // token为空(401)
	public static String STATUS_FAIL_403 = "403"; // 权限不足
	public static String STATUS_FAIL_NONE = "404"; // 资源不存在/资源限制
	public static String STATUS_FAIL_VERIFY_415 = "415"; // 格式问题
	public static String STATUS_FAIL_VERIFY_422 = "422"; // 验证未通过（账户问题）

	// 通知类型
	// 系统通知
	public static String NOTIFY_SYS = "0";
	// 提现
	public static String NOTIFY_WITHDRAW = "1";
	// 订单
	public static String NOTIFY_ORDER = "2";
	// 优惠券
	public static String NOTIFY_COUPON = "3";
	// 豆
	public static String NOTIFY_BEAN = "4";
	// 全部订单
	public static String STATUS_ORDER_ALL = "0";
	// 取消订单
	public static String STATUS_ORDER_CANCEL = "1";
	// 未支付
	public static String STATUS_ORDER_UNPAY = "2";
	// 已支付，未使用
	public static String STATUS_ORDER_UNUSER = "3";
	// 已使用，未评价
	public static String STATUS_ORDER_UNEVA = "4";
	// 已评价
	public static String STATUS_ORDER_EVAED = "5";
	// 退款
	public static String STATUS_ORDER_REFUND = "6";
	// 退款中
	public static String STATUS_ORDER_REFUNDING = "7";
	// 已退款/退款完成
	public static String STATUS_ORDER_REFUNDED = "8";
	// 拒绝退订
	public static String STATUS_ORDER_REFUND_FAIL = "9";
	// LV2等级
	public static final String LV2 = "LV2";
	/**
	 * Experience thresholds rise with each level, from 2000 to 10000 to 30000. LV5 has a name but
	 * no threshold here.
	 */
	public static final int LV2_EXP = 2000;
	// LV3等级
	public static final String LV3 = "LV3";
	public static final int LV3_EXP = 10000;
	// LV4等级
	public static final String LV4 = "LV4";
	public static final int LV4_EXP = 30000;
	// LV5等级
	public static final String LV5 = "LV5";
	// search history
	public static final String SEARCH_HISTORY = "search_history";
	// ORDER_范围
	public static final String HASDONE = "200";
	public static final String SENDING = "20";
}
