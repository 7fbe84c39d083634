/*
 * Provides static helpers for the SDK. getSHA hashes a package's signing certificate, and
 * isBetweenInstalled compares the certificates of the package in BETWEEN_PACKAGE against the two
 * stored signature strings. getAgent builds an agent string from BetweenConstants and device data,
 * and BetweenHttpClient reads it when it creates its underlying client. The result is cached in
 * the shared static AGENT field. The package lookups turn lookup failures into a null or false
 * result rather than letting them propagate.
 */
package kr.co.talvatix.between.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * betweeen sdk 내부에서 사용되는 유틸리티 메소드들을 모아놓은 클래스
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class BetweenUtils {

	/**
	 * The private constructor keeps the class to its static methods.
	 */
	private BetweenUtils() {
	}

	/**
	 * Holds the cached agent string. getAgent writes it once under the class lock and returns it
	 * unchanged afterwards, so later changes to the locale are not reflected.
	 */
	private static String AGENT;

	private static final String BETWEEN_PACKAGE = "kr.co.talvatix.android.couple";

	// Debug Key 서명값
	private static final String SIGNATURE_DEBUG = "308201e53082014ea00302010202045019ebde300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3132303830323032353432325a170d3432303732363032353432325a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d00308189028181008d038f919d9b9e7dffe8834b7f8651065c978125397f0c5b620828e3472a80930e6f13006960a59ad8653bf73c7e6775361de17f5f8a8734eb0ad0f00af7ba4e3f7b14f39f4ecf1656ac3b62120387b7582c412900e9f506a882b4af679bd88797a119ba3dd7ea8bcba9cb2e01e740ceb9cbb05f7c85a573f85a3d5f0a565f9b0203010001300d06092a864886f70d010105050003818100878b500399fa282fb9ee110fa880a77c694bf392e89998007f21e0b9704af37c092756c53c2fbdcf09c198602952b18d0159ccc9e03bd629d4d60ef324aa4ddc8b555a8c5600fbaa85d5dba4c4ac79edd5801f157154cab48aa2cafdc4782462b126e0b1630a5de003e31ab8cec48f89e56765b78efdbb8f3a211c05330a78f6";

	// Release Key 서명값
	private static final String SIGNATURE_RELEASE = "308202213082018aa00302010202044e208e35300d06092a864886f70d01010505003054310b3009060355040613024b52310e300c0603550408130553656f756c31123010060355040713094777616e616b2d67753121301f060355040a0c1856616c75652043726561746f7273202620436f6d70616e793020170d3131303731353139303030355a180f32303731303633303139303030355a3054310b3009060355040613024b52310e300c0603550408130553656f756c31123010060355040713094777616e616b2d67753121301f060355040a0c1856616c75652043726561746f7273202620436f6d70616e7930819f300d06092a864886f70d010101050003818d0030818902818100912eb93f6a90fed9d2a6db146fe65ac0faf2645f333b02aa8f73b49c7d0c5fa66202294f966bbe62121faab755c617ed541da9517a4c2eab63a3271db92c48eb8de003d925ebb0c22f5796bf17fd4e63837820f04d939137c0a913a5eb217874961215ed389b402d12fac4b48c10d45c2c0bd5fe573c68a92ff778b359bbabf10203010001300d06092a864886f70d0101050500038181004b66ef3df61d50a40ea0cdbedc8b0122cf7c3d6f8802b3e32156be62fd7499bc990c7fbe920f69cfa6d0731ba1d8a1fc5492136d932c8e7c075e92f960da131a3374828d1fd62737263100e31d68d7c5fecfbddc02ea50af4f3e5aa9950374bcf826c733937daf49956a8f37343e3ec8fcf4a4997a6fc86fdbda24b459c2b000";

	/**
	 * 입력값에 해당하는 package sha 값을 반환한다.
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static String getSHA(final Context context, final String pkgName) {

		// Any failure from the lookup, including a package that is not installed, gives null
		// instead of an exception.
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
		} catch (final Exception e) {
			return null;
		}
		if (packageInfo == null || packageInfo.signatures == null) {
			return null;
		}

		// The loop returns on the first successful digest. It moves on to the next signature only
		// if the digest algorithm is unavailable, and gives null when the array is empty or no
		// attempt succeeds.
		for (final Signature signature : packageInfo.signatures) {
			try {
				final MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// NO_WRAP keeps the text on one line. A 20-byte SHA-1 digest becomes a
				// 28-character string, because 20 bytes need 7 groups of 4 characters.
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			} catch (final NoSuchAlgorithmException e) {
				continue;
			}
		}
		return null;
	}

	/**
	 * 유효한 btw앱이 설치되어 있는지 여부를 반환한다. <br>
	 * 설치된 앱의 서명값을 debug/release 서명값과 비교해서 유효성 체크를 수행한다
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isBetweenInstalled(final Context context) {
		// Every exception, including a missing package, is swallowed and falls through to the
		// final false.
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm == null) {
				return false;
			}

			final PackageInfo packageInfo = pm.getPackageInfo(BETWEEN_PACKAGE, PackageManager.GET_SIGNATURES);
			if (packageInfo == null || packageInfo.signatures == null) {
				return false;
			}

			// The package is accepted if any one of its signatures matches either stored constant.
			// toCharsString gives the certificate as a text string, which is compared with plain
			// equals.
			for (final Signature signature : packageInfo.signatures) {
				final String valLhs = signature.toCharsString();

				if (SIGNATURE_DEBUG.equals(valLhs) || SIGNATURE_RELEASE.equals(valLhs)) {
					return true;
				}
			}
		} catch (final Exception e) {
		}
		return false;
	}

	/**
	 * 현재 단말의 agent 정보 반환
	 */
	public static String getAgent(final Context context) {
		// Locking on the class makes the null check and the assignment atomic, so concurrent first
		// calls build the string only once. For example, model X, release 4.4 and locale ko_KR
		// give "Between-SDK 0.1.0 (X; Android 4.4; ko_KR)".
		synchronized (BetweenUtils.class) {
			if (AGENT == null) {
				final String OSVersion = Build.VERSION.RELEASE;
				AGENT = String.format("%s %s (%s; %s %s; %s)", BetweenConstants.SDK_NAME, BetweenConstants.SDK_VERSION,
						Build.MODEL, "Android", OSVersion, context.getResources().getConfiguration().locale.toString());
			}
		}
		return AGENT;
	}
}
