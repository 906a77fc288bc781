/*
 * Converts JSON text into a bean, a list of beans or a list of strings, using a new Gson for each
 * call and printing and swallowing any parse exception instead of throwing it.
 */
package com.zenmeno.share.maintenance.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    /**
     * 将json字符串转换成指定类型的bean
     *
     * @return T 指定转换的Bean如：User.class
     */
    public static <T> T jsonToBean(String json, Class<T> bean) {
        // Returns null when parsing throws; Gson also returns null for null or empty input.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 将json字符串转换成指定类型的bean集合
     *
     * @return List<T> 指定转换的Bean集合如：User.class
     */
    public static <T> List<T> jsonToBeans(String json, Class<T> bean) {
        // Starts as an empty list, so a parse exception yields an empty list; null or empty input
        // still yields null from Gson.
        List<T> list = new ArrayList<T>();
        try {
            Gson gson = new Gson();
            // The element type is built at runtime because T is erased; for example, User.class
            // gives the type List<User>.
            list = gson.fromJson(json, TypeToken.getParameterized(List.class, bean).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 集合
    public static List<String> getListJsonToBean(String arrayListString) {
        List<String> tempList = new ArrayList<>();

        try {
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the List<String> type for Gson.
            tempList = gson.fromJson(arrayListString, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempList;
    }

}
