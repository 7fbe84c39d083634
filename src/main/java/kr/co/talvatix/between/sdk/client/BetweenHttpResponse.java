package kr.co.talvatix.between.sdk.client;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.StatusLine;

/**
 * Base of the replies to the Between API calls: the HTTP data filled by
 * BetweenHttpResponseBuilder.buildHttpData and the "status", "error" and "error_description"
 * fields filled by buildBetweenSdkData.
 */
public class BetweenHttpResponse {

	private StatusLine statusLine;
	private List<Header> headerList;
	private String originalContent;

	private String status;
	private String error;
	private String errorDescription;

	/**
	 * A reply is a success when it was parsed ("status" is essential) and carries no "error".
	 */
	public boolean isSuccess() {
		return status != null && error == null;
	}

	public void setStatusLine(StatusLine statusLine) {
		this.statusLine = statusLine;
	}

	public void setHeaderList(List<Header> headerList) {
		this.headerList = headerList;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public void setOriginalContent(String originalContent) {
		this.originalContent = originalContent;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
