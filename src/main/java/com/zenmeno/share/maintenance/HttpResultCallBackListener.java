package com.zenmeno.share.maintenance;

/**
 * Result of a NetWork request: the parsed bean with code 0, or the error text with code 1.
 */
public interface HttpResultCallBackListener {
    void HttpResultCallBack(Object obj, int code);
}
