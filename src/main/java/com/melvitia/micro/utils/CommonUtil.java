/*
 * Static helpers used across the app for screen metrics and dp/px conversion, network and storage
 * checks, installed-package queries, bitmap scaling and sampled decoding, reflection-based
 * model-to-JSON conversion, parameter joining with encryption through NetUtils, price and number
 * formatting, coordinate offsetting and MD5 hex hashing. The methods are largely independent, with
 * a few chains. dp2px(float) delegates to dp2px(Context, float) with the application instance.
 * Both OrderToJson variants walk fields the way ModelToJson does, and the product variant calls
 * ModelToJson for each item. decodeSampledBitMap calls caculateInSampleSize between its two decode
 * passes. The one piece of shared state is the static metric object, which both screen-size
 * getters refill before reading it.
 */
package com.melvitia.micro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.model.AddEvaluateModel;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.TagModel;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtil {

	/**
	 * Shared and reused rather than allocated per call, so after any call it holds the metrics of
	 * the default display of the activity measured most recently.
	 */
	public static DisplayMetrics metric = new DisplayMetrics();// 用于获取屏幕尺寸

	/**
	 * 描述：判断是否存在sdcard.
	 * 
	 * @return true存在，false不存在.
	 */
	public static boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	// 获得当前应用可用的最大内存（KB）
	public static long getMaxMemory(){
		// maxMemory is in bytes and the integer division truncates, so 268435456 bytes gives
		// 262144 KB.
		return Runtime.getRuntime().maxMemory() / 1024;
	}
	

	/**
	 *  判断网络状态
	 * @param context
	 * @return true(已连接)、false(未连接)
	 */
	public static boolean checkNetState(Context context) {
		// The result stays false when the ConnectivityManager or its network array is null. It
		// becomes true as soon as any reported network is in the CONNECTED state, and the loop
		// stops there.
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			}
		}
		return netstate;
	}

	/***
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Activity activity) {
		// The shared metric field is refilled before it is read, so the value belongs to this
		// activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}

	/***
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}

	/**
	 * dp转px
	 * 
	 * @param dp
	 * @return
	 */
	public static int dp2px(float dp) {
		return dp2px(MelvitiaApp.getInstance(), dp);
	}

	/**
	 * dp转px
	 * 
	 * @param dp
	 * @return
	 */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest integer. For
		// example, 10dp at density 1.5 gives 15.5, which becomes 15, and 3dp at density 2.75 gives
		// 8.25 + 0.5 = 8.75, which becomes 8.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * px转dp
	 * 
	 * @param px
	 * @return
	 */
	public static int px2dp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction, so 45px at density 3.0 gives 15.0 + 0.5, which
		// becomes 15.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 获取用户app应用程序
	 * 
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		// A package is kept only when the FLAG_SYSTEM bit is clear, which means the masked value
		// is zero, so pre-installed system packages are dropped.
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}

	// 按尺寸压缩图片
	public static Bitmap zoomBitmap(Bitmap bitmap, int wPixel, int hPixel) {
		// Each axis is scaled on its own, so the aspect ratio changes unless the target sizes
		// match the source ratio. For example, 200x100 resized to 100x100 gives scale 0.5
		// horizontally and 1.0 vertically. Passing true enables filtering while scaling.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) wPixel / width);
		float scaleHeight = ((float) hPixel / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 获取app应用程序的版本号(flag ==1 版本号(versionCode) flag !=1 版本名称(versionName) )
	 * 
	 * @param context
	 * @param flag
	 * @return
	 */
	public static String getVersionCode(Context context, int flag) {
		// A flag of 1 returns versionCode as a decimal string, and any other flag returns
		// versionName. If the app's own package is not found, the exception is logged and null is
		// returned.
		String versionCode = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode
			if (flag == 1) {
				versionCode = String.valueOf(packageInfo.versionCode);
			} else {
				versionCode = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 判断消息中心的推送服务是否已启动
	 * 
	 */
	public static boolean messageServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		// Compares each running service's class name with className for an exact match, and an
		// empty list returns false.
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName()) == true) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	/**
	 * Resizes the ListView so every row shows without scrolling. Each adapter view is created
	 * fresh, measured with unspecified specs (0, 0) and summed, and the dividers between rows are
	 * added. The method does nothing when no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int i = 0;
		for (; i < listAdapter.getCount(); i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();

		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// After the loop, i equals the item count, so i - 1 dividers separate the rows. For
		// example, 3 items of 40px with a 2px divider give 120 + 2*2 = 124. Math.max keeps the
		// divider term at 0 for an empty adapter.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(i - 1, 0));

		listView.setLayoutParams(params);
	}

	/**
	 * 根据手机的分辨率从dp 的单位 转成为px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Same formula and rounding as dp2px(Context, float).
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位 转成为dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	// 判断是否有长度也可以判断是否为空
	public static boolean hasLength(String value) {
		// Whitespace-only strings count as empty, so both null and "  " return false.
		return value != null && !"".equals(value.trim());
	}

	// 判断某个应用是否安装
	public static boolean isInstallByread(String packageName) {
		// Only tests whether the directory /data/data/<packageName> exists as seen by this
		// process.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * 将Model对象转换为json串
	 * 
	 * @param model
	 * @return
	 */
	public static JSONObject ModelToJson(Object model) {
		// Uses reflection over the fields declared by the runtime class only, without superclass
		// fields, and puts each non-null value under the field's name. A field that throws when
		// read, such as a private field accessed without setAccessible, is logged and left out of
		// the result.
		JSONObject object = new JSONObject();
		Class<?> aclass = model.getClass();

		for (Field f : aclass.getDeclaredFields()) {
			try {
				if (f.get(model) != null)
					object.put(f.getName(), f.get(model));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * 将参数拼接后加密，放入json的data字段
	 * 
	 * @param params
	 * @return
	 */
	public static JSONObject ModelToEncrypt(Map<String, String> params) {
		// Passes a null key, which selects the single-argument NetUtils.encryptData call below.
		return ModelToEncrypt(params, null);
	}

	/**
	 * 将参数拼接后加密，放入json的data字段
	 * 
	 * @param params
	 * @param key
	 * @return
	 */
	public static JSONObject ModelToEncrypt(Map<String, String> params, String key) {
		JSONObject object = new JSONObject();
		Iterator<Entry<String, String>> it = params.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		// Joins entries as key=value pairs in the map's iteration order, without URL encoding. The
		// index counter stops a '&' from following the last pair, so {a=1, b=2} iterated in that
		// order gives "a=1&b=2".
		int size = params.size(), index = 0;
		while (it.hasNext()) {
			Entry<String, String> en = it.next();
			sb.append(en.getKey()).append("=").append(en.getValue());
			if (index < size - 1)
				sb.append("&");
			index++;
		}
		// The joined string is encrypted and stored under "data". If encryption throws, the
		// exception is logged and an empty JSONObject is returned.
		try {
			if (key != null) {
				object.put("data", NetUtils.encryptData(sb.toString(), key));
			} else {
				object.put("data", NetUtils.encryptData(sb.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The path is relative, so the file is packageName + ".cfg" resolved against the process's
	 * working directory. The file is created empty when missing. A creation failure is only
	 * logged, and the File is returned either way.
	 */
	public static File getLocalCacheCfgFile(String packageName) {
		String path = packageName + ".cfg";
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return f;
	}

	/**
	 * 删除文件
	 * 
	 * @param f
	 */
	public static void delete(File f) {
		// Directories and missing paths are left untouched, and the result of delete is ignored.
		if (f.isFile()) {
			f.delete();
		}
	}

	/**
	 * Recursively sums file lengths beneath f and descends into each subdirectory. Directory
	 * entries themselves add nothing.
	 */
	public static long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 保留两位小数 去零
	 * 
	 * @param number
	 * @return
	 */
	public static String parseNumber(double number) {

		// "#.##" keeps at most two decimals and drops trailing zeros, so 3.10 gives "3.1" and 2.0
		// gives "2". DecimalFormat rounds HALF_EVEN by default, so 0.125 gives "0.12".
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(number);
	}

	/**
	 * 小数部分全为0时去掉小数部分
	 * 
	 * @param price
	 * @return
	 */
	public static String parsePrice(String price) {
		// Cuts off the fraction only when it is all zeros, so "12.00" gives "12" and "12.50" is
		// returned unchanged. The length check leaves short strings such as ".0" as they are.
		if (price.matches(".*\\.0+") && price.length() >= 3) {
			return price.substring(0, price.indexOf("."));
		} else {
			return price;
		}

	}

	public static String mathPrice(String price) {
		// price must be a whole-number string, because it is also passed to Integer.parseInt. "0"
		// is returned as it is. Otherwise the DecimalUtil quotient by 100 keeps two digits after
		// its '.' when price is not a multiple of 100, and drops the fraction when it is. Both
		// branches depend on the quotient string containing a '.'.
		if (!price.equals("0")) {
			String divided = DecimalUtil.divideStringSafe(price, "100");
			return Integer.parseInt(price) % 100 != 0 ? divided.substring(0, divided.indexOf(".") + 3) : divided
					.substring(0, divided.indexOf("."));
		} else {
			return price;
		}
	}

	/**
	 * 将Map参数拼接为请求字节
	 * 
	 * @param map
	 * @return
	 */
	public static byte[] wrapRequestParams(Map<String, String> map) {
		// Every pair is appended with a trailing '&', and the final one is removed after the loop.
		// There is no URL encoding, and getBytes uses the platform default charset.
		StringBuffer sBuffer = new StringBuffer();
		Set<Entry<String, String>> entrys = map.entrySet();
		Iterator<Entry<String, String>> it = entrys.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			sBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}

		// 去掉末尾的"&"
		sBuffer.deleteCharAt(sBuffer.length() - 1);

		return sBuffer.toString().getBytes();
	}

	/**
	 * 百度地图坐标偏移后的坐标加密
	 * 
	 * @param gg_lat
	 * @param gg_lon
	 * @return
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	/**
	 * The arguments are latitude then longitude, but the result holds longitude at index 0 and
	 * latitude at index 1. The point is treated in polar form: its radius and angle get small sine
	 * and cosine perturbations based on x_pi, then fixed offsets are added on each axis.
	 */
	public static double[] bd_encrypt(double gg_lat, double gg_lon) {
		double[] position = new double[2];
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		position[0] = bd_lon;
		position[1] = bd_lat;
		return position;
	}

	/**
	 * 百度地图加密前的坐标解密
	 * 
	 * @param bd_lat
	 * @param bd_lon
	 * @return
	 */
	public static double[] bd_decrypt(double bd_lat, double bd_lon) {
		// Runs the steps of bd_encrypt in reverse order. It removes the fixed offsets first,
		// subtracts the same perturbation terms evaluated on the shifted values, and converts back
		// from polar form. The output is again {longitude, latitude}.
		double[] position = new double[2];
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		position[0] = gg_lon;
		position[1] = gg_lat;
		return position;
	}

	/**
	 * 根据fd创建缩略图
	 * 
	 * @param fd
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitMap(FileDescriptor fd, int reqWidth, int reqHeight) {
		// 首先获取图片尺寸
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels. The second
		// pass, after inJustDecodeBounds is reset to false, decodes the bitmap downsampled by the
		// computed inSampleSize from the same descriptor.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, opt);
		// 计算压缩比例

		opt.inSampleSize = caculateInSampleSize(opt, reqWidth, reqHeight);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, opt);

	}

	/**
	 * 计算压缩比例
	 * 
	 * @param opt
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int caculateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		int height = opt.outHeight;
		int width = opt.outWidth;

		int inSampleSize = 1, hSize, wSize;
		// The sample size stays 1 unless the image exceeds the request in either dimension. Each
		// axis ratio is rounded and the smaller one is used, so a 4000x3000 image requested at
		// 1000x1000 gives wSize 4 and hSize 3, and the result is 3.
		if (height > reqHeight || width > reqWidth) {
			hSize = Math.round((float) height / reqHeight);
			wSize = Math.round((float) width / reqWidth);
			inSampleSize = hSize >= wSize ? wSize : hSize;
		}

		return inSampleSize;
	}

	/**
	 * MD5加密
	 * 
	 * @param srcStr
	 * @return
	 */
	public static String encode(String srcStr) throws Exception {

		String cipherText = "";

		// Returns the MD5 digest of the UTF-8 bytes as lowercase hex, two characters per byte.
		MessageDigest md = MessageDigest.getInstance("MD5");

		byte[] digest = md.digest(srcStr.getBytes("utf-8"));

		StringBuilder buf = new StringBuilder(digest.length * 2);

		for (byte b : digest) {

			// Integer.toHexString omits leading zeros, so values below 0x10 are padded, which
			// makes byte 0x0a "0a" instead of "a".
			if ((b & 0xFF) < 0x10) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(b & 0xFF));
		}

		cipherText = buf.toString();

		return cipherText;
	}

	// ComplexPlayOrderData 转json，products 字段转为数组
	public static String OrderToJson(ComplexPlayOrderData product) {
		// Walks the declared fields like ModelToJson. The "products" field becomes a JSONArray of
		// ModelToJson objects, one per SimpleOrderProductModel, while every other non-null field
		// is put as it is. Any exception for a field is logged and that field is skipped, and the
		// JSON text is returned.
		JSONObject obj = new JSONObject();
		Class<?> aclass = product.getClass();
		for (Field f : aclass.getDeclaredFields()) {
			try {
				if (f.get(product) != null) {
					if (!f.getName().equals("products")) {
						obj.put(f.getName(), f.get(product));

					} else {
						List<?> l = (List<?>) f.get(product);
						JSONArray array = new JSONArray();
						for (SimpleOrderProductModel order : (List<SimpleOrderProductModel>) l) {
							array.put(CommonUtil.ModelToJson(order));
						}
						obj.put("products", array);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return obj.toString();
	}

	// AddEvaluateModel 转json，images 字段转为数组
	public static String OrderToJson(AddEvaluateModel product) {
		// Uses the same scheme for AddEvaluateModel, except that the "images" list of strings is
		// copied element by element into a JSONArray.
		JSONObject obj = new JSONObject();
		Class<?> aclass = product.getClass();
		for (Field f : aclass.getDeclaredFields()) {
			try {
				if (f.get(product) != null) {
					if (!f.getName().equals("images")) {
						obj.put(f.getName(), f.get(product));

					} else {
						List<?> l = (List<?>) f.get(product);
						JSONArray array = new JSONArray();
						for (String order : (List<String>) l) {
							array.put(order);
						}
						obj.put("images", array);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return obj.toString();
	}

	/**
	 * 取列表里售价最低的规格
	 * */
	public static TagModel getMinStandars(List<TagModel> tags) {
		// tags must be non-empty, because get(0) throws on an empty list. The current minimum is
		// replaced whenever its sell_price is greater than or equal to the next tag's, so on ties
		// the later tag wins: prices 5, 3, 3 select the third tag.
		TagModel minStandars = tags.get(0);
		if (tags.size() > 1) {
			for (int i = 1; i < tags.size(); i++) {
				if (DecimalUtil.isGreaterOrEqual(minStandars.sell_price, tags.get(i).sell_price)) {
					minStandars = tags.get(i);
				}
			}
		}
		return minStandars;
	}

}
