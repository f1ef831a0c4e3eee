/*
 * Callback contract for HttpUtil.execute: both results arrive with the request number, on the
 * Activity returned by getResponseContext.
 */
package com.almedor.rainwaterharvestingcalculator.network;

import android.app.Activity;

import okhttp3.Call;
import okhttp3.Response;

public interface ResponseHandler {
    public void onRequestFailed(int no, Call call, Exception e);
    public void onRequestSuccess(int no, Call call, Response response);
    public Activity getResponseContext();
}
