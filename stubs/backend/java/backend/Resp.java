// Part of the stand-in for the app's own server (backend): the answer envelope (code, msg, busi_code, busi_msg,
// currTime, data).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Resp {
    private Resp() {
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "success");
        m.put("busi_code", 0);
        m.put("busi_msg", "");
        m.put("currTime", Db.now());
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> ok(Object data, int total) {
        Map<String, Object> m = ok(data);
        m.put("total", total);
        return m;
    }

    public static Map<String, Object> fail(int busiCode, String busiMsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("msg", "fail");
        m.put("busi_code", busiCode);
        m.put("busi_msg", busiMsg);
        m.put("currTime", Db.now());
        return m;
    }
}
