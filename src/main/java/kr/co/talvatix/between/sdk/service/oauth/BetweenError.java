/*
 * Failure codes delivered to BetweenCallback.onAuthFail, each carrying a fixed integer;
 * valueOf(int) maps an integer back to its constant, as AuthHelper does with the error number the
 * Between app returns.
 */
package kr.co.talvatix.between.sdk.service.oauth;

/**
 * Data type to obtain error code from result callback.
 *
 * @property value
 *           Error code
 */
public enum BetweenError {

	CANNOT_READ_CODE(0x00110101),
	ILLEGAL_STATE(0x00110102),

	NO_HTTP_CLIENT(0x00210101),

	WRONG_ARGS(0x00120101),

	BETWEEN_NOT_FOUND(0x00220101),
	NO_RESPONSE_FROM_BETWEEN(0x00220102),
	AUTH_ACTIVITY_NOT_FOUND(0x00220103),
	WRONG_RESPONSE_FROM_BETWEEN(0x00220104),

	NETWORK_FAIL(0x00120201),
	UNKNOWN_FORMAT(0x00120202),

	FAILED_TO_REQUEST_REQUEST_TOKEN(0x00220201),
	FAILED_TO_GET_REQUEST_TOKEN(0x00220202),
	FAILED_TO_READ_REQUEST_TOKEN(0x00220203),

	FAILED_TO_REQUEST_ACCESS_TOKEN(0x00220204),
	FAILED_TO_GET_ACCESS_TOKEN(0x00220205),
	FAILED_TO_READ_ACCESS_TOKEN(0x00220206),

	LOGIN_FAIL(0x00120301),
	NOT_ALLOWED(0x00120501),
	UNKNOWN_SIGNATURE(0x00120502),
	OUT_OF_SCOPE(0x00120503),
	NOT_SELECTED(0x00120601);

	private int	value	= 0;

	private BetweenError(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	/**
	 * Scans all constants, and the int is boxed so the equals(Integer) overload compares codes; a
	 * value no constant carries, such as 0, yields null.
	 */
	public static BetweenError valueOf(int value) {
		for (BetweenError error : BetweenError.values()) {
			if (error.equals(value)) {
				return error;
			}
		}
		return null;
	}

	/**
	 * Compares by code, not by declaration order.
	 */
	public int compareTo(Integer value) {
		return Integer.valueOf(getValue()).compareTo(value);
	}

	public boolean equals(Integer value) {
		return Integer.valueOf(getValue()).equals(value);
	}

}
