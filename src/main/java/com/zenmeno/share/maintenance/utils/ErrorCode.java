/*
 * Turns numeric result codes into string resource IDs for user-facing messages. Constructing an
 * ErrorCode fills a static SparseIntArray with fixed code-to-resource pairs, and getInstance
 * lazily creates one shared instance so that filling happens on first use. getResId reads from the
 * map. Many codes share one message, for example 3000002, 1004032, 1004010 and 10001 all map to
 * error_code_10001.
 */
package com.zenmeno.share.maintenance.utils;

import android.util.SparseIntArray;

import com.zenmeno.share.maintenance.R;

public class ErrorCode {

	/**
	 * Lazily created by getInstance and kept for the process lifetime.
	 */
	private static ErrorCode resultCode;
	/**
	 * Static, so every ErrorCode instance reads and writes the same map. Calling the public
	 * constructor again just re-puts identical pairs.
	 */
	private static SparseIntArray resultCodeMap = new SparseIntArray();

	public ErrorCode() {
		init();
	}

	private void init() {
		// Keys are integer result codes and values are R.string IDs. A later put with the same key
		// overwrites the earlier one.
		resultCodeMap.put(3000002, R.string.error_code_10001);
		resultCodeMap.put(3000001, R.string.error_code_3000001);
		resultCodeMap.put(2000001, R.string.error_code_2000001);

        resultCodeMap.put(1004056,R.string.error_code_1004056);
        resultCodeMap.put(1004055,R.string.error_code_1004055);
        resultCodeMap.put(1004054,R.string.error_code_1004054);
        resultCodeMap.put(1004053,R.string.error_code_1004053);
        resultCodeMap.put(1004052,R.string.error_code_1004052);
        resultCodeMap.put(1004051,R.string.error_code_1004051);
        resultCodeMap.put(1004050,R.string.error_code_1004050);
        resultCodeMap.put(1004049,R.string.error_code_1004049);
        resultCodeMap.put(1004048,R.string.error_code_1004048);
        resultCodeMap.put(1004047,R.string.error_code_1004047);
        resultCodeMap.put(1004046,R.string.error_code_1004046);
        resultCodeMap.put(1004045,R.string.error_code_1004045);
        resultCodeMap.put(1004044,R.string.error_code_1004044);
        resultCodeMap.put(1004043,R.string.error_code_1004043);
        resultCodeMap.put(1004042,R.string.error_code_1004042);
        resultCodeMap.put(1004041,R.string.error_code_1004041);
        resultCodeMap.put(1004040,R.string.error_code_1004040);
        resultCodeMap.put(1004039,R.string.error_code_1004039);
        resultCodeMap.put(1004038,R.string.error_code_1004038);
        resultCodeMap.put(1004037,R.string.error_code_1004037);
        resultCodeMap.put(1004036,R.string.error_code_1004036);
        resultCodeMap.put(1004035,R.string.error_code_1004035);
        resultCodeMap.put(1004034,R.string.error_code_1004034);
        resultCodeMap.put(1004033,R.string.error_code_1004033);
        // This code reuses the 10001 message instead of a resource of its own.
        resultCodeMap.put(1004032,R.string.error_code_10001);
        resultCodeMap.put(1004031,R.string.error_code_1004031);
        resultCodeMap.put(1004030,R.string.error_code_1004030);
        resultCodeMap.put(1004029,R.string.error_code_1004029);
        resultCodeMap.put(1004028,R.string.error_code_1004028);
        resultCodeMap.put(1004027,R.string.error_code_1004027);
        resultCodeMap.put(1004026,R.string.error_code_1004026);
        resultCodeMap.put(1004025,R.string.error_code_1004025);
        resultCodeMap.put(1004024,R.string.error_code_1004024);
        resultCodeMap.put(1004023,R.string.error_code_1004023);
        resultCodeMap.put(1004022,R.string.error_code_1004022);
        resultCodeMap.put(1004021,R.string.error_code_1004021);
        resultCodeMap.put(1004020,R.string.error_code_1004020);
        resultCodeMap.put(1004019,R.string.error_code_1004019);
        resultCodeMap.put(1004018,R.string.error_code_1004018);
        resultCodeMap.put(1004014,R.string.error_code_1004014);
        resultCodeMap.put(1004010,R.string.error_code_10001);
        resultCodeMap.put(100406,R.string.error_code_100406);
        resultCodeMap.put(100401,R.string.error_code_100401);
		// 999 is also the key getResId falls back to when a lookup throws.
		resultCodeMap.put(999, R.string.error_code_999);//未知错误
		resultCodeMap.put(1022,R.string.error_code_1022);
		resultCodeMap.put(1023,R.string.error_code_1023);
		resultCodeMap.put(1024,R.string.error_code_1024);
		resultCodeMap.put(1025,R.string.error_code_1025);
		resultCodeMap.put(1026,R.string.error_code_1026);
		resultCodeMap.put(10001, R.string.error_code_10001);

		resultCodeMap.put(30001, R.string.error_code_30001);
		resultCodeMap.put(30006, R.string.error_code_30006);
		resultCodeMap.put(30007, R.string.error_code_30007);
		resultCodeMap.put(30009, R.string.error_code_30009);
		resultCodeMap.put(30010, R.string.error_code_30010);
		resultCodeMap.put(30011, R.string.error_code_30011);
		resultCodeMap.put(30012, R.string.error_code_30012);
		resultCodeMap.put(30013, R.string.error_code_30013);
		resultCodeMap.put(100004, R.string.error_code_100004);
		resultCodeMap.put(100005, R.string.error_code_100005);
		resultCodeMap.put(300027, R.string.error_code_300027);
		resultCodeMap.put(30030, R.string.error_code_30030);
		resultCodeMap.put(30031, R.string.error_code_30031);
		resultCodeMap.put(30040, R.string.error_code_30040);
		// This is an alias onto the 1024 message. The aliases below (30003, 30002, 110101, 30038,
		// 10003) work the same way.
		resultCodeMap.put(110001, R.string.error_code_1024);
		resultCodeMap.put(110002, R.string.error_code_110002);
		// Points at _error_code_10001, a resource separate from error_code_10001.
		resultCodeMap.put(10001111, R.string._error_code_10001);
		resultCodeMap.put(100002, R.string.error_code_100002);
		resultCodeMap.put(100001, R.string.error_code_100001);
		resultCodeMap.put(100011, R.string.error_code_100001);

		resultCodeMap.put(40000, R.string.error_code_40000);
		resultCodeMap.put(40001, R.string.error_code_40001);
		resultCodeMap.put(40002, R.string.error_code_40002);

		resultCodeMap.put(30015, R.string.error_code_30015);

		resultCodeMap.put(30003, R.string.error_code_30001);
		resultCodeMap.put(30002, R.string.error_code_100002);

		resultCodeMap.put(110101, R.string.error_code_1025);
		resultCodeMap.put(1, R.string.error_code_1);
		resultCodeMap.put(2, R.string.error_code_2);
		resultCodeMap.put(3, R.string.error_code_3);
		resultCodeMap.put(4, R.string.error_code_4);
		resultCodeMap.put(30032, R.string.error_code_30032);
		resultCodeMap.put(30038, R.string.error_code_30007);
		resultCodeMap.put(30037,R.string.error_code_30037);
		resultCodeMap.put(1111,R.string.error_code_1111);
		// 110101 was already put above with the same resource, so this line leaves the map
		// unchanged.
		resultCodeMap.put(110101,R.string.error_code_1025);
		resultCodeMap.put(10003,R.string.error_code_1025);
		resultCodeMap.put(22222222,R.string.error_code_22222222);
	}

	/**
	 * Creates the instance, and so fills the map, on the first call. Later calls return that same
	 * object.
	 */
	public static ErrorCode getInstance() {
		if (resultCode == null) {
			resultCode = new ErrorCode();
		}
		return resultCode;
	}

	/**
	 * Callers pass the resulting ID to a string lookup. For example, code 30038 returns the ID of
	 * error_code_30007.
	 */
	public int getResId(int code) {
		try {
			// SparseIntArray.get returns 0 for a code with no entry, so callers get 0, not the 999
			// message, for unknown codes.
			return resultCodeMap.get(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if the lookup throws, and then returns the 999 resource.
		return resultCodeMap.get(999);
	}
}
