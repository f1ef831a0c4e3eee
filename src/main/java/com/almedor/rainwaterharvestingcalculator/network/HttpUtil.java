/*
 * Runs an OkHttp request asynchronously and reports the outcome on the UI thread of the handler's
 * Activity. execute tags each call with a number that is passed back unchanged, so one handler can
 * tell its requests apart. OkHttp delivers its callbacks on a worker thread, and each is reposted
 * with runOnUiThread before the handler sees it, so handlers may touch views directly.
 */
package com.almedor.rainwaterharvestingcalculator.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {
    /**
     * Media type the activities use when creating their empty request bodies.
     */
    public static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A new OkHttpClient is built for every call, and no is never interpreted here, only handed
     * back to the handler.
     */
    public static void execute(final int no, final Request request, final ResponseHandler responseHandler){
        final OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            String res;
            @Override
            public void onFailure(final Call call, final IOException e) {
                call.cancel();
                // The failure is posted to the UI thread, so onRequestFailed may dismiss dialogs
                // and show toasts.
                responseHandler.getResponseContext().runOnUiThread(new Runnable() {
                    public void run() {
                        responseHandler.onRequestFailed(no, call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, and handed over in memory for the
                // handler to read; a failed read goes through onFailure.
                final Response resp;
                try {
                    resp = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                responseHandler.getResponseContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resp is the copy built above, not the original response.
                        responseHandler.onRequestSuccess(no, call, resp);
                    }
                });
            }

        });
    }
}
