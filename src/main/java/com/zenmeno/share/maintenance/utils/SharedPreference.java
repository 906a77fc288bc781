/*
 * Reads and writes typed values in Android SharedPreferences files, one file per name, with the
 * DEFAULT_NAME file used whenever the caller gives no file name. Each call opens the file through
 * the passed Context in mode 0 (MODE_PRIVATE). Writes commit an editor synchronously before
 * returning. The shorter overloads only forward to the named-file variant, so any change in
 * behaviour belongs in the named variant. The singleton keeps no state of its own; getInstance and
 * clearPre only decide which object callers reuse.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <ul>
 * <li>SharedPreference工具类，封装get和set方法</li>
 * </ul>
 */
public class SharedPreference {

	/**
	 * Created lazily by getInstance and dropped by clearPre. The class has no instance fields, so
	 * a new instance behaves exactly like the old one.
	 */
	private static SharedPreference mSharedPreference;
	/**
	 * Name of the preferences file used by every overload that takes no file name. Changing it
	 * would hide values already stored under the old name.
	 */
	public static final String DEFAULT_NAME="DEFAULT_NAME";

	public static SharedPreference getInstance(){
		if(mSharedPreference==null){
			mSharedPreference=new SharedPreference();
			return mSharedPreference;
		}else{
		return mSharedPreference;
		}
	}

	/**
	 * After this, the next getInstance call builds a fresh instance. References already held by
	 * callers keep working.
	 */
	public static void clearPre() {
		if (mSharedPreference != null) {
			mSharedPreference = null;
		}
	}

	public String getString(Context context, String SP_NAME, String key,String defaultVal){
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.getString(key, defaultVal);
	}
	
	public String getString(Context context,String key, String defaultVal){
		return getString(context, DEFAULT_NAME, key, defaultVal);
	}
	
	public boolean getBoolean(Context context, String SP_NAME, String key,boolean defaultVal){
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.getBoolean(key, defaultVal);
	}
	
	public boolean getBoolean(Context context,String key, boolean defaultVal){
		return getBoolean(context, DEFAULT_NAME, key, defaultVal);
	}

	public boolean getContains(Context context,String SP_NAME,String key){
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.contains(key);
	}

	public int getInt(Context context,String SP_NAME, String key,int defaultVal){		
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.getInt(key, defaultVal);
	}

	public int getInt(Context context,String key, int defaultVal){		
		return getInt(context, DEFAULT_NAME,key, defaultVal);
	}

	/**
	 * Static, unlike its siblings, and returns 0 when the key is missing.
	 */
	public static int getInt(Context context, String SP_NAME, String key){
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
		return sp.getInt(key, 0);
	}

	public long getLong(Context context,String SP_NAME, String key,long defaultVal){
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.getLong(key, defaultVal);
	}

	public long getLong(Context context,String key,long defaultVal){
		return getLong(context, DEFAULT_NAME, key, defaultVal);
	}

	public float getFloat(Context context, String SP_NAME, String key,float defaultVal){
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		return sp.getFloat(key, defaultVal);
	}

	public float getFloat(Context context,String key, float defaultVal){
		return getFloat(context,DEFAULT_NAME,key,defaultVal);
	}

	/**
	 * Returns null when keyArray is null or empty. Otherwise the result has one entry per key, in
	 * the same order, with "" for any key not stored. Example: keys {"a","b"} where only a="x" is
	 * stored gives {"x",""}.
	 */
	public String[] getString(Context context,String SP_NAME,String[] keyArray){
		if(keyArray==null||keyArray.length<1){
			return null;
		}
		int num=keyArray.length;
		String[] result=new String[num];
		String key="";
		SharedPreferences sp=context.getSharedPreferences(SP_NAME , 0);
		for(int i=0;i<num;i++){
			key=keyArray[i];
			result[i]=sp.getString(key, "");
		}
		return result;
	}

	public String[] getStrings(Context context,String[] keyArray){
		return getString(context,DEFAULT_NAME,keyArray);
	}

	public void saveString(Context context,String SP_NAME,String key,String value){
		SharedPreferences pref= context.getSharedPreferences(SP_NAME , 0);
		SharedPreferences.Editor editor =pref.edit();
		editor.putString(key, value);
		// commit writes on the calling thread, and its returned success flag is not checked.
		editor.commit();
	}

	/**
	 * Always writes to the DEFAULT_NAME file. putLong unboxes value, so a null Long throws
	 * NullPointerException.
	 */
	public void saveLong(Context context,String key,Long value){
		SharedPreferences pref= context.getSharedPreferences(DEFAULT_NAME , 0);
		SharedPreferences.Editor editor =pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveString(Context context,String key,String value){
		saveString(context,DEFAULT_NAME,key,value);
	}

	public void saveBoolean(Context context,String key,String value){
		saveString(context,DEFAULT_NAME,key,value);
	}

	public void saveBoolean(Context context,String SP_NAME,String key,boolean value){
		SharedPreferences pref= context.getSharedPreferences(SP_NAME , 0);
		SharedPreferences.Editor editor =pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveBoolean(Context context,String key,boolean value){
		saveBoolean(context,DEFAULT_NAME,key,value);
	}

	public void saveInt(Context context,String SP_NAME,String key,int value){
		SharedPreferences pref= context.getSharedPreferences(SP_NAME , 0);
		SharedPreferences.Editor editor =pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveInt(Context context,String key,int value){
		saveInt(context,DEFAULT_NAME,key,value);
	}

	/**
	 * Writes every pair through one editor and one commit, so the pairs are stored together.
	 * valueArray must be non-null and at least as long as keyArray. Pairs whose key or value is
	 * null are skipped. Example: keys {"a",null,"c"} with values {"1","2",null} stores only a="1".
	 */
	public void saveString(Context context,String SP_NAME,String[] keyArray,String[] valueArray){
		if(keyArray==null||keyArray.length<1){
			return;
		}
		int num=keyArray.length;
		SharedPreferences pref= context.getSharedPreferences(SP_NAME , 0);
		SharedPreferences.Editor editor =pref.edit();
		String key="";
		String value="";
		for(int i=0;i<num;i++){	
			key=keyArray[i];
			value=valueArray[i];
			if(key==null||value==null){
				continue;
			}
			editor.putString(key, value);
		}
		editor.commit();
	}

	public void saveString(Context context,String[] keyArray,String[] valueArray){
		saveString(context,DEFAULT_NAME,keyArray,valueArray);
	}
}
