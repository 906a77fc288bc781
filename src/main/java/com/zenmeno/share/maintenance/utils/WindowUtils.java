/*
 * Screen-size, unit-conversion and local-file helpers that read from ApplicationConfig's context
 * and resources. The WindowManager, density and font scale are read once when the class loads, so
 * ApplicationConfig.context and resouce must be set before any member is first used. dm is a
 * shared public DisplayMetrics that getScreenWidthAndHeight refreshes on each call, and the
 * activity helpers build on that call. The file helpers read assets or app-private files into
 * strings, and getCityCode parses one such asset into a map.
 */
package com.zenmeno.share.maintenance.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zenmeno.share.maintenance.config.ApplicationConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 屏幕尺寸及本地文件工具类
 * 
 */
public final class WindowUtils {
	private static WindowManager wm = (WindowManager) ApplicationConfig.context.getSystemService(Context.WINDOW_SERVICE);
	public static DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Density and font scale are captured at class load, so every dp and sp conversion uses those
	 * values.
	 */
	private static float scale = ApplicationConfig.resouce.getDisplayMetrics().density;
	private static float fontScale = ApplicationConfig.resouce.getDisplayMetrics().scaledDensity;
	 
    
    private static final String STRING = "string";
    private static final String DRAWABLE = "drawable";
    private static final String ID = "id";
    private static final String COLOR = "color";
    
    static {
		// Metrics are captured at class load and refreshed whenever the screen size is requested.
		wm.getDefaultDisplay().getMetrics(dm);
	}
    
    /**
     * 功能描述:获取手机屏幕宽高
     */
    public static int[] getScreenWidthAndHeight() {
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
    
    /**
     * └→功能描述:获取界面显示宽高
     */
	public static int[] getDisplayWidthAndHeight(Activity activity) {
		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int top = outRect.top; // 状态栏高度
		// outRect.top is the top of the visible window frame. For a 1080 × 1920 screen with a top
		// of 72, this returns {1080, 1848}.
		int[] screenWidthAndHeight = getScreenWidthAndHeight();
		//屏幕高度 - 状态栏高度 = 手机显示界面高度
		return new int[] { screenWidthAndHeight[0], screenWidthAndHeight[1] - top };
	}
	
	
	/**
	 * └→功能描述:获取状态栏宽高
	 */
	public static int[] getTitleWidthAndHeight(Activity activity) {
		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int top = outRect.top; // 状态栏高度
		int width = getScreenWidthAndHeight()[0];
		return new int[] { width, top  };
	}
	
	
	/**
	 * 功能描述:获取组件的宽高
	 */
	public static int[] getViewWidhAndHeight(View view) {
		// UNSPECIFIED lets the view report its own preferred size with no parent limit. The call
		// replaces the view's measured size until the next layout.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
    
    
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue) {
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue) {
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(float spValue) {
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     *┌→功能描述:从本地assets读取json文件内容,获取城市名字字母
     */
    public static HashMap<String, String> getCityCode(String path) {
    	String jsonInfo = WindowUtils.getAssetsFileContent(path);
		try {
			if (!TextUtils.isEmpty(jsonInfo)) {
				HashMap<String, String> citycode_map = new HashMap<String, String>();
				JSONObject cityJson = new JSONObject(jsonInfo);
				if (cityJson.has("city")) {
					JSONArray jsonArray = cityJson.getJSONArray("city");
					int size = jsonArray.length();
					for (int j = 0; j < size; j++) {
						String oneTemp = jsonArray.getString(j);
						String[] temps = oneTemp.split("_");
						// Each entry must look like "A_B": B becomes the key and A the value, and
						// a later duplicate key overwrites an earlier one. An entry with no
						// underscore throws, and the whole call then returns null.
						citycode_map.put(temps[1], temps[0]);
					}
				}
				// Content without a "city" array yields an empty map, while empty or unreadable
				// content yields null.
				return citycode_map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     *┌→功能描述: 从assets中读取文件
     */
    public static String getAssetsFileContent(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(ApplicationConfig.resouce.getAssets().open(path));
			bufReader = new BufferedReader(inputReader);
			String line = null;
			StringBuilder fileData = new StringBuilder();
			while ((line = bufReader.readLine()) != null) {
				// readLine strips line breaks, so the lines are joined with no separator.
				fileData.append(line);
			}
			return fileData.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
    
    /**
     *┌→功能描述: 从data/data目录中读取文件
     */
    public static String getDataFileContent(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			FileInputStream fis = ApplicationConfig.context.openFileInput(path);
			if (fis != null) {
				// Reads the available byte count in one call and decodes it as UTF-8. A missing
				// file or any other error is logged and gives null.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String jsonInfo = EncodingUtils.getString(buffer, "UTF-8");
				fis.close();
				return jsonInfo;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     *┌→功能描述: 往data/data目录中写入本地数据
     */
    public static void setDataFileContent(String path,String string){
    	if (TextUtils.isEmpty(path)) {
			return ;
		}
    	// The old file is deleted before writing, so if the write fails, for example on a null
    	// string, no file remains.
    	ApplicationConfig.context.deleteFile(path);
		try {
			FileOutputStream fos = ApplicationConfig.context.openFileOutput(path, Context.MODE_PRIVATE);
			fos.write(string.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
