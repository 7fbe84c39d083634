// Stand-in for Google Play services on the device (tests and the start only).
package stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services on the device, for the tests and the start only: a phone holds
 * them, Robolectric's device does not. As a Robolectric shadow of GooglePlayServicesUtil it answers
 * that they are present, so GcmUtil goes on to register for push. A class that uses it names it in
 * its {@code @Config(shadows = PlayServicesStub.class, instrumentedPackages = PlayServicesStub.PACKAGE)}.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesStub {

    /** The package that Robolectric instruments so that the shadow applies. */
    public static final String PACKAGE = "com.google.android.gms.common";

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
