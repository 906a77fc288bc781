package com.zenmeno.share.maintenance;

import com.zenmeno.share.maintenance.http.SignUtils;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The request signature that the server checks. */
public class SignTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signIsTheKeyedDoubleMd5OfTheSortedFilledParameters() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("app_id", "9921");
        params.put("appId", "8");
        params.put("empty", "");
        params.put("nothing", null);
        params.put("SIGN", "old");
        // natural String order: "appId" comes before "app_id"; empty values and the sign itself are left out
        String expected = md5(md5("a=1&appId=8&app_id=9921&b=2") + "key");
        assertEquals(expected, SignUtils.getSign("key", params));
    }
}
