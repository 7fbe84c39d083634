/*
 * Sets up each HttpURLConnection for the HTTP client from state given in initRequestHandler, which
 * must run before a request because prepareConnection reads the cookie, path, version and
 * onlyIfCached fields. Only GET and POST are accepted. Both get a 30-second connect and read
 * timeout, a JSON Accept header, a Version header and UTF-8 charset. openInput then returns either
 * the normal or the error stream, depending on the status.
 */
package com.valralin.bxt.business.network;

import com.valralin.bxt.util.LogUtils;
import com.turbomanage.httpclient.BasicRequestHandler;
import com.turbomanage.httpclient.HttpMethod;
import com.turbomanage.httpclient.RequestLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;

public class NetRequestHandler extends BasicRequestHandler {

    private static final String TAG = LogUtils.makeLogTag(NetRequestHandler.class);

    private HttpCookie cookie;
    private String url;
    private String version;
    private boolean onlyIfCached = false;

    public NetRequestHandler(RequestLogger logger) {
        super(logger);
    }

    public void initRequestHandler(HttpCookie cookie, String url, String version, boolean onlyIfCached) {
        this.cookie = cookie;
        this.url = url;
        this.version = version;
        this.onlyIfCached = onlyIfCached;
    }

    @Override
    public void prepareConnection(HttpURLConnection uc, HttpMethod method, String contentType) throws IOException {

        // GETs send the cookie when one is set, and may ask for a cached copy up to 28 days stale.
        if (method.getMethodName().equals(HttpMethod.GET.name())) {
            if (cookie != null)
                uc.setRequestProperty("Cookie", cookie.getValue());

            if (onlyIfCached)
                uc.setRequestProperty("Cache-Control", "max-stale=2419200"); // 28DAY
        } else if (method.getMethodName().equals(HttpMethod.POST.name())) {
            // 로그인 요청에만 쿠키를 사용하지 않도록 예외처리
            if (url.equals("/login")) {
            } else {
                // url must be non-null for a POST because it is compared above; only the exact
                // path "/login" goes out without the cookie.
                if (cookie != null)
                    uc.setRequestProperty("Cookie", cookie.getValue());
            }
        } else {
            LogUtils.LOGI(TAG, "Exeption In Prepare Connection.. : ");
            // Methods such as PUT or DELETE are rejected here before any connection property is
            // set.
            throw new IllegalArgumentException("Unknown type: " + method.getMethodName());
        }

        //Set Common request properties here
        uc.setConnectTimeout(30000);
        uc.setReadTimeout(30000);

        // Method and input/output flags come from the HttpMethod value, so POST can write a body
        // and GET cannot.
        uc.setRequestMethod(method.getMethodName());
        uc.setDoOutput(method.getDoOutput());
        uc.setDoInput(method.getDoInput());

        uc.setRequestProperty("Accept", "application/json");
        uc.setRequestProperty("Version", version);

        if (contentType != null) {
            uc.setRequestProperty("Content-Type", contentType);
        }
        uc.setRequestProperty("Accept-Charset", "UTF-8");

    }

    @Override
    public InputStream openInput(HttpURLConnection uc) throws IOException {
        if (!onlyIfCached) {
            int statusCode = uc.getResponseCode();
            // A 404, for example, returns the error stream so the body of the error can still be
            // read; 200, or -1 when no status can be parsed, falls through to the normal stream.
            // In cache-only mode the status is never checked.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != -1) {
                return new BufferedInputStream(uc.getErrorStream());
            }
        }
        return new BufferedInputStream(uc.getInputStream());
    }
}
