/*
 * Sends form requests and file uploads to the API server and turns each response into a body
 * string or a BXTException. findOne goes to getUrl, which builds the parameters, primes the
 * NetRequestHandler with the current cookie, URL and app version, and runs GET or POST. Both
 * requests and uploads copy any Set-Cookie value into the stored cookie and into the WebView
 * cookie manager. On a 401 failure, or code 597 in getUrl, they call LoginHandler.relogin and
 * retry themselves at most twice.
 */
package com.valralin.bxt.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.network.NetLogger;
import com.valralin.bxt.business.network.NetRequestHandler;
import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.HttpMethod;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

public class NetUtil extends AbstractHttpClient {
	private static final String TAG = LogUtils.makeLogTag(NetUtil.class);
	
	private Context context;
	private String version;
	
	public static enum Type {
		POST, GET
	}

	/**
	 * Keeps the application context rather than the caller's, since it is later used for content
	 * resolving and relogin. The CookieSyncManager instance is created before any request writes
	 * to CookieManager.
	 */
	public NetUtil(Context context) {
		super(BXTConfig.url("https://api.app.example"), new NetRequestHandler(new NetLogger()));
		this.context = context.getApplicationContext();
		this.version = BXTConfig.getVersion();
		setRequestLogger(new NetLogger());
		CookieSyncManager.createInstance(context);
		ensureCookieManager();
	}

	/**
	 * Starts the retry counter at 0. param is a flat list of name, value pairs.
	 */
	public String findOne(String url, Type type, boolean onlyIfCached,
			String... param) throws BXTException {
		return this.findOne(url, type, onlyIfCached, 0, param);
	}

	public String findOne(String url, Type type, boolean onlyIfCached,
			int retry, String... param) throws BXTException {
		return this.getUrl(url, type, onlyIfCached, retry, param);
	}
	
	public String sendFile(String url, Uri uri) throws Exception {
		return this.sendFileWithoutLib(url, uri, 0);
	}
	
	/**
	 * Returns the body on status 200 or -1, or null when that body is empty or exactly
	 * {"result":null}. Any other status throws BXTException with that status code.
	 */
	private String getUrl(String url, Type type, boolean onlyIfCached,
			int retry, String... param) throws BXTException {
		try {
			ParameterMap params = this.newParams();
			// Pairs are read two at a time, so an odd count overruns the array and surfaces as
			// BXTException 500 through the generic catch.
			for (int i = 0; i < param.length; i += 2) {
				params.add(param[i], param[i + 1]);
			}
			((NetRequestHandler) this.requestHandler).initRequestHandler(
					this.getCookie(), url, version, onlyIfCached);
			HttpResponse httpResponse = null;
			if (type.equals(Type.GET)) {
				httpResponse = this.get(url, params);
			} else if (type.equals(Type.POST)) {
				httpResponse = this.post(url, params);
			}
			// A missing response waits one second and becomes code 597, which the catch below
			// handles like 401 by logging in again.
			if (httpResponse == null) {
				Thread.sleep(1000);
				throw new BXTException(597);
			}
			String xml = httpResponse.getBodyAsString();
			String result = null;
			// Only the first Set-Cookie value is kept. It overwrites the value of the cookie that
			// getCookie returns and is also given to the WebView cookie manager for the same base
			// URL.
			if (httpResponse.getHeaders().containsKey("Set-Cookie")) {
				if (httpResponse.getHeaders().get("Set-Cookie").get(0) != null) {
					this.getCookie().setValue(
							httpResponse.getHeaders()
									.get("Set-Cookie").get(0));
					CookieManager.getInstance().setCookie(
							BXTConfig.url("https://api.app.example"),
							httpResponse.getHeaders()
									.get("Set-Cookie").get(0));
				}
			}
			if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK
					|| httpResponse.getStatus() == -1) {
				if (xml.equals("") || xml.equals("{\"result\":null}")) {
					return null;
				} else if (xml.startsWith("<!DOCTYPE HTML")) {
					return xml;
				} else {
					return xml;
				}
			} else {
				// A message is taken from the JSON result field only when "result" appears after
				// the first character of the body. Otherwise the exception carries null.
				if (xml == null || xml.indexOf("result") <= 0) {
					result = null;
				} else {
					result = new JSONObject(xml).getString("result");
				}
				throw new BXTException(httpResponse.getStatus(), result);
			}
		} catch (BXTException e) {
			LogUtils.LOGE(TAG, "BxtException : ", e);
			if (e.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED || e.getCode() == 597) {
				// retry is incremented before relogin, so starting at 0 the calls are relogin(1)
				// then relogin(2), and a third failure rethrows.
				if (retry++ < 2) {
					if (LoginHandler.getInstance(context)
							.relogin(retry)) {
						return getUrl(url, type, onlyIfCached, retry, param);
					}
				}
			}
			throw e;
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Exception : ", e);
			throw new BXTException(500, e.getMessage());
		}
	}
	
	/**
	 * Posts the raw bytes behind a content URI as a text/plain body, then applies the same cookie
	 * and status rules as getUrl. The retry value passed in sets how many relogins remain.
	 */
	public String sendFileWithoutLib(String url, Uri uri, int retry) throws Exception {
		HttpURLConnection conn = null;
		InputStream is = null;
		String result = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			is = resolver.openInputStream(uri);
			
			BufferedInputStream inputStream = new BufferedInputStream(is);
			
			conn = this.openConnection(url);
			
			((NetRequestHandler) this.requestHandler).initRequestHandler(
					this.getCookie(), url, version, false);
			((NetRequestHandler) this.requestHandler).prepareConnection(conn,
					HttpMethod.POST, "text/plain; charset=utf-8");
			
			OutputStream os = conn.getOutputStream();
			BufferedOutputStream bin = new BufferedOutputStream(os);

			byte[] chunk = new byte[8192];
			for (;;) {
				int length = inputStream.read(chunk, 0, chunk.length);
				if (length <= 0) {
					break;
				}
				bin.write(chunk, 0, length);
			}
			
			inputStream.close();
			// The buffered stream is flushed before the response is read, so the last partial
			// buffer of the file is actually sent.
			bin.flush();
			
			HttpResponse httpResponse = this.readInputStream(conn);
			String xml = httpResponse.getBodyAsString();
			
			if (httpResponse.getHeaders().containsKey("Set-Cookie")) {
				if (httpResponse.getHeaders().get("Set-Cookie").get(0) != null) {
					this.getCookie().setValue(
							httpResponse.getHeaders()
									.get("Set-Cookie").get(0));
					CookieManager.getInstance().setCookie(
							BXTConfig.url("https://api.app.example"),
							httpResponse.getHeaders()
									.get("Set-Cookie").get(0));
				}
			}
			if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK || httpResponse.getStatus() == -1) {
				if (xml.equals("") || xml.equals("{\"result\":null}")) {
					return null;
				} else if (xml.startsWith("<!DOCTYPE HTML")) {
					return xml;
				} else {
					return xml;
				}
			} else {
				if (xml == null || xml.indexOf("result") <= 0) {
					result = null;
				} else {
					result = new JSONObject(xml).getString("result");
				}
				throw new BXTException(httpResponse.getStatus(), result);
			}
		} catch (BXTException e) {
			LogUtils.LOGE(TAG, "BxtException : ", e);
			if (e.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (retry++ < 2) {
					if (LoginHandler.getInstance(context)
							.relogin(retry)) {
						return sendFileWithoutLib(url, uri, retry);
					}
				}
			}
			throw e;
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Exception : ", e);
			if (retry++ < 2) {
				if (LoginHandler.getInstance(context)
						.relogin(retry)) {
					return sendFileWithoutLib(url, uri, retry);
				}
			}
			throw new BXTException(500, e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	/**
	 * API 서버의 쿠키를 가져오는 메소드
	 * @return 저장된 첫 번째 쿠키, 없으면 null
	 */
	public static HttpCookie getCookie() throws URISyntaxException {
		// Looks up the API base URI in the cookie store and returns its first cookie, or null when
		// there is none. A malformed base URL throws URISyntaxException.
		return getCookieManager().getCookieStore().get(new URI(BXTConfig.url("https://api.app.example"))) != null
				&& getCookieManager().getCookieStore().get(new URI(BXTConfig.url("https://api.app.example"))).size() != 0 ?
				getCookieManager().getCookieStore().get(new URI(BXTConfig.url("https://api.app.example"))).get(0) : null;
	}
}
