package com.zenmeno.share.maintenance.utils;

import java.util.Locale;

/**
 * Language code the server and the web pages expect for the device locale.
 */
public class LanguageUtils {

    public static String getlanguage() {
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            return "zh-cn";
        } else if ("ko".equals(language)) {
            return "ko-kr";
        }
        return "en-us";
    }
}
