// Stand-in for okhttputils (zhy) RequestCall: runs a built request on OkHttp and hands the answer to a Callback on
// the main thread; a failure or a non-2xx answer goes to onError.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /** Makes the OkHttp request when the call is executed. */
    public interface RequestFactory {
        Request create();
    }

    private final RequestFactory factory;
    /**
     * The id is always 0 because these builders have no id(), which the library provides.
     */
    private final int id = 0;

    public RequestCall(RequestFactory factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public void execute(Callback callback) {
        // A null callback is not replaced by a default here, as the library does.
        final Callback<Object> cb = callback;
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        Request request;
        try {
            request = factory.create();
        } catch (final RuntimeException e) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(null, e, id);
                    cb.onAfter(id);
                }
            });
            return;
        }
        cb.onBefore(request, id);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(delivery, cb, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFailure(delivery, cb, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFailure(delivery, cb, call, new IOException("request failed , response's code is : " + response.code()));
                        return;
                    }
                    final Object result = cb.parseNetworkResponse(response, id);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendFailure(delivery, cb, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendFailure(Handler delivery, final Callback<Object> cb, final Call call, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e, id);
                cb.onAfter(id);
            }
        });
    }
}
