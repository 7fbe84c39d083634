package kr.co.talvatix.between.sdk.service.oauth;

public abstract interface BetweenCallback {

	/**
	 * Implement this method to handle results from successful authorized access
	 *
	 * @param result
	 *            Authorization information
	 */
	public abstract void onAuthSuccess(BetweenAuthResult result);

	/**
	 * Implement this method to handle results from authorized access using
	 * refresh token.
	 *
	 * @param result
	 *            Refreshed authorization information
	 */
	public abstract void onAuthRefresh(BetweenAuthResult result);

	/**
	 * Implement this method to handle errors.
	 *
	 * @param error
	 *            The error that occurred
	 */
	public abstract void onAuthFail(BetweenError error);

}
