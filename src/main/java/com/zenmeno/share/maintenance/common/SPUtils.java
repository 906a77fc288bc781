/*
 * Wraps one private SharedPreferences file named by FILE_NAME so that callers store and read
 * values by key without choosing a typed method. put picks the editor method from the value's
 * runtime type, and get picks the getter from the default's type, so both must agree for a given
 * key. Every write goes through SharedPreferencesCompat, which uses apply when it can and commit
 * otherwise.
 */
package com.zenmeno.share.maintenance.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "config";
    private static final String TAG = "SPUtils";

    /**
     * The value must not be null: null matches no type check, so it reaches the fallback branch
     * and calling toString throws.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, so get can only read it back with a
            // String default.
            editor.putString(key, object.toString());
        }
        // Every write logs its key and value through THLog.
        THLog.e(TAG, "key==" + key + "===value==" + object.toString());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * For example, put(ctx, "n", 5) followed by get(ctx, "n", 0) returns Integer 5; a Long default
     * on that key makes SharedPreferences throw ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached with a null default or an unsupported default type such as Double, regardless of
        // what is stored.
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Removes every key in the shared file, including keys written by other callers that use
     * FILE_NAME.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    // 通过反射查找 apply 方法，找不到时退回 commit
    private static class SharedPreferencesCompat {
        /**
         * The lookup runs once, when the nested class is first used, and the result is cached for
         * every later write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // apply writes asynchronously and does not report success, while the commit
                // fallback below writes synchronously.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            // A null method makes every apply call fall through to commit.
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when no apply method was found or invoking it threw; that exception is
            // swallowed and the edit is committed instead.
            editor.commit();
        }
    }
}
