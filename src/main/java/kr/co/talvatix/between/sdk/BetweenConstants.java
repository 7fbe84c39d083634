package kr.co.talvatix.between.sdk;

/**
 * SDK 정보
 */
public final class BetweenConstants {

	/**
	 * SDK의 이름
	 */
	public static final String SDK_NAME = "Between-SDK";

	/**
	 * SDK Version
	 */
	public static final String SDK_VERSION = "0.1.0";

}
