/*
 * Holds the base URLs used for HTTP requests and extends BaseHttpConstant. MAINU_TEST takes the
 * system property maintenance.server if it is set, or the built-in default otherwise. It is read
 * once when the class initializes, and the other URLs are fixed literals.
 */
package maintenance.http;

import com.zenmeno.share.maintenance.http.BaseHttpConstant;

public class HttpConstant extends BaseHttpConstant {
    public static final String LOGIN_WEIXIN = "http://base.api.vendor.example/?";
    public static final String MAINU_TEST = System.getProperty("maintenance.server", "https://share-repair-api.maker.example/");
    public static final String SYSTEM_CERTIFICATION = "http://system.diag.example/system?";
    public static final String TECHNICIAN_CERTIFICATION = "http://system.diag.example/system?";
    public static final String USER_ROOT = "https://inner.vendor.example/?";
    public static final String USER_ROOT_FILE = "https://file.vendor.example/?";
    public static final String USER_ROOT_TOKEN = "https://base.vendor.example/?";
}
