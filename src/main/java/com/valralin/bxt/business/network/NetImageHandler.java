/*
 * Adds a Cookie header to each image download the image loader makes, using the cookie from
 * NetImageUtil for the Context given at construction, so image requests carry the same session as
 * other calls.
 */
package com.valralin.bxt.business.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class NetImageHandler extends BaseImageDownloader {
    private static final String TAG = LogUtils.makeLogTag(NetImageHandler.class);

    private Context context;

    public NetImageHandler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Any failure here, including the cookie lookup, is reported as an IOException rather than
        // a null connection.
        try {
            // The header can still be added because the request has not been sent yet. If
            // getCookie returns null, the NullPointerException is caught below and rethrown as an
            // IOException.
            HttpURLConnection connection = super.createConnection(url, extra);

            // 쿠키 처리
            connection.setRequestProperty("Cookie", NetImageUtil.getCookie(context).getValue());

            return connection;
        }catch (IOException e) {
            throw e;
        }catch (Exception e) {
            throw new IOException(e);
        }
    }
}
