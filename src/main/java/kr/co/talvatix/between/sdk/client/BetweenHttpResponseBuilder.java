/*
 * Serves as the base for per-request parsers. A subclass's build first calls buildHttpData to copy
 * the status line, headers and body text. It then parses the body as JSON and calls
 * buildBetweenSdkData to read the shared status and error fields.
 */
package kr.co.talvatix.between.sdk.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BetweenHttpResponseBuilder<Response extends BetweenHttpResponse> {

	public abstract Response build(HttpResponse httpResponse) throws Exception;

	/**
	 * Reads the whole entity into originalContent as UTF-8. This consumes the body stream, so
	 * later steps must parse from the stored string.
	 */
	protected Response buildHttpData(HttpResponse httpResponse, Response response) throws Exception {
		response.setStatusLine(httpResponse.getStatusLine());

		Header[] headers = httpResponse.getAllHeaders();
		List<Header> headerList = new ArrayList<Header>();
		Collections.addAll(headerList, headers);
		response.setHeaderList(headerList);

		String content = EntityUtils.toString(httpResponse.getEntity(), "utf8");
		response.setOriginalContent(content);

		return response;
	}

	/**
	 * If "status" is missing, getString throws a JSONException before anything is set. error and
	 * error_description become null when absent.
	 */
	protected Response buildBetweenSdkData(JSONObject jsonObject, Response response) throws Exception {
		// NOTE: "status" is an essential property
		response.setStatus(jsonObject.getString("status"));

		response.setError(jsonObject.has("error") ? jsonObject.getString("error") : null);
		response.setErrorDescription(jsonObject.has("error_description") ? jsonObject
				.getString("error_description") : null);

		return response;
	}

	/**
	 * Success here only means that no "error" key exists; "status" is not looked at. For example,
	 * {"status":"fail"} counts as success.
	 */
	public static boolean checkSuccess(JSONObject jsonObject) throws JSONException {
		// NOTE: "error" is absent on success
		return jsonObject.has("error") ? false : true;
	}
}
