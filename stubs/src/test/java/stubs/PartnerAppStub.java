// Stand-in for the partner couple app on the device (tests and the start only).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import kr.co.talvatix.between.sdk.BetweenUtils;
import kr.co.talvatix.between.sdk.service.oauth.BetweenError;

import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the partner couple app (kr.co.talvatix.android.couple) on the device, for the tests
 * and the start only. install() puts the package, signed with the certificate the Between SDK
 * accepts, and its AUTHORIZE activity into Robolectric's package manager, as the device would hold
 * them. approve/refuse/cancel play the user on the partner app's consent screen: they take the
 * SDK's AUTHORIZE request from the calling activity's started activities and send back the result
 * the SDK's AuthHelper.onActivityResult reads; on approval the authorization code comes from
 * OAuthStub, as the partner app gets it from the OAuth service.
 */
public final class PartnerAppStub {

    public static final String PACKAGE = "kr.co.talvatix.android.couple";
    public static final String ACTION_AUTHORIZE = PACKAGE + ".sdk.AUTHORIZE";

    // the extras of the app-to-app contract (the SDK keeps them in its OAuthConstants)
    private static final String EXTRA_CLIENT_ID = "OAuthConstants.EXTRA_KEY_CLIENT_ID";
    private static final String EXTRA_REQUEST_TOKEN = "OAuthConstants.EXTRA_KEY_REQUEST_TOKEN";
    private static final String EXTRA_REQUEST_TOKEN_EXPIRE = "OAuthConstants.EXTRA_KEY_REQUEST_TOKEN_EXPIRE";
    private static final String EXTRA_REQUESTED_SCOPE = "OAuthConstants.EXTRA_KEY_REQUESTED_SCOPE";
    private static final String EXTRA_ACCEPTED_SCOPE = "OAuthConstants.EXTRA_KEY_ACCEPTED_SCOPE";
    private static final String EXTRA_ERROR = "OAuthConstants.EXTRA_KEY_ERROR";
    private static final String EXTRA_AUTH_CODE = "OAuthConstants.EXTRA_KEY_AUTH_CODE";

    private PartnerAppStub() {
    }

    /**
     * Installs the partner app. Its signing certificate is the SDK's own release constant, handed
     * as it stands to Signature(String), whose toCharsString() gives the same text back.
     */
    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(releaseCertificate())};
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName authorize = new ComponentName(PACKAGE, PACKAGE + ".sdk.AuthorizeActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(authorize);
        IntentFilter filter = new IntentFilter(ACTION_AUTHORIZE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(authorize, filter);
    }

    /** The user allows access: the result carries a fresh authorization code. False if no request came. */
    public static boolean approve(Activity activity) {
        ShadowActivity.IntentForResult request = awaitRequest(activity);
        if (request == null) return false;
        Intent data = echo(request.intent);
        String code = OAuthStub.issueAuthorizationCode(request.intent.getStringExtra(EXTRA_REQUEST_TOKEN));
        if (code == null) {
            data.putExtra(EXTRA_ERROR, BetweenError.WRONG_ARGS.getValue());
        } else {
            data.putExtra(EXTRA_AUTH_CODE, code);
            data.putExtra(EXTRA_ACCEPTED_SCOPE, request.intent.getStringExtra(EXTRA_REQUESTED_SCOPE));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }

    /** The user denies access: the result carries the NOT_ALLOWED error. False if no request came. */
    public static boolean refuse(Activity activity) {
        ShadowActivity.IntentForResult request = awaitRequest(activity);
        if (request == null) return false;
        Intent data = echo(request.intent);
        data.putExtra(EXTRA_ERROR, BetweenError.NOT_ALLOWED.getValue());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, data);
        return true;
    }

    /** The user backs out of the partner app: no result intent. False if no request came. */
    public static boolean cancel(Activity activity) {
        ShadowActivity.IntentForResult request = awaitRequest(activity);
        if (request == null) return false;
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        return true;
    }

    /** The client id, request token and requested scopes go back as they came. */
    private static Intent echo(Intent request) {
        Intent data = new Intent();
        data.putExtra(EXTRA_CLIENT_ID, request.getStringExtra(EXTRA_CLIENT_ID));
        data.putExtra(EXTRA_REQUEST_TOKEN, request.getStringExtra(EXTRA_REQUEST_TOKEN));
        data.putExtra(EXTRA_REQUEST_TOKEN_EXPIRE, request.getLongExtra(EXTRA_REQUEST_TOKEN_EXPIRE, -1L));
        data.putExtra(EXTRA_REQUESTED_SCOPE, request.getStringExtra(EXTRA_REQUESTED_SCOPE));
        return data;
    }

    /**
     * Waits (up to 10 s, running the main looper) for the SDK, which asks for its request token
     * first on a background thread, to start the AUTHORIZE activity; takes that request.
     */
    private static ShadowActivity.IntentForResult awaitRequest(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 1000; i++) {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            if (next != null && ACTION_AUTHORIZE.equals(next.intent.getAction())) {
                return shadow.getNextStartedActivityForResult();
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    private static String releaseCertificate() {
        try {
            java.lang.reflect.Field field = BetweenUtils.class.getDeclaredField("SIGNATURE_RELEASE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
