package com.valralin.bxt.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valralin.bxt.business.GcmHandler;

import java.io.IOException;

/**
 * A process-wide singleton that holds the application context.
 */
public class GcmUtil {

    private static final String TAG = LogUtils.makeLogTag(GcmUtil.class);

    private static GcmUtil instance = null;

    public static GcmUtil getInstance( Context context ){
        // The context argument only matters on the first call. Later calls return the existing
        // instance whatever context is passed.
        if( null != instance ){
            return instance;
        }else{
            instance = new GcmUtil( context );
            return instance;
        }
    }

    /**
     * Substitute your own sender ID here.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;

    private Context context;

    /**
     * Request code for the Google Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GcmUtil( Context context ){
        // Keeps the application context so the singleton does not hold on to the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * Main logic of GCM initialization.
     */
    public void initGcm(Activity activity, String userId) {

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(activity)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            registerInBackground(userId);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Activity activity) {
        // Any exception here, including one from building or showing the dialog, yields false, and
        // registration is skipped.
        try {
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    LogUtils.LOGI(TAG, "This device is not supported.");
                }
                // Any non-success code returns false, whether or not a dialog was shown.
                return false;
            }
            return true;
        } catch( Exception ignored ){
            return false;
        }
    }
    
    /**
     * Stores the registration ID in the application's preferences.
     *
     * @param regid registration ID
     */
    private void storeRegistrationId(String regid) {
        PrefUtil.storeRegistrationId( context, regid );
    }
    
    /**
     * Gets the current registration ID for application on GCM service.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() {
        final String registrationId = PrefUtil.getRegistrationId( context );

        if( registrationId.isEmpty() ){
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * If the registration ID changed, sends it to the backend and stores it once the backend has it.
     */
    private void registerInBackground( final String userId ) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // ready to new registration.
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // GoogleCloudMessaging.register blocks on network I/O, which is why it runs
                    // inside doInBackground.
                    String regid = gcm.register( SENDER_ID );

                    // Only a non-empty ID that differs from the stored one is stored and sent. An
                    // unchanged ID makes no backend call.
                    if (regid != null && !regid.equals("")) {
                        String currentRegId = getRegistrationId();
                        if (!regid.equals(currentRegId)) {
                            sendRegistrationIdToBackend(regid);
                        }
                    }
                } catch (IOException ex) {
                    // Nothing is stored on failure, so the next initGcm call registers again.
                    Log.e( "LOG", "Exception : ", ex );
                }
                return null;
            }
        }.execute(null, null, null );
    }

    /**
     * Sends the registration ID to the backend.
     */
    private void sendRegistrationIdToBackend(final String regid ){
        // Runs in its own AsyncTask. The ID is stored only once the backend call succeeds.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... callable){
                try{
                    if( GcmHandler.sendNotificationId( context, regid ) ){
                        storeRegistrationId( regid );
                    }
                }catch( Exception ex ){
                    Log.e( "LOG", "Exception : ", ex );
                }
                return null;
            }
        }.execute(null, null, null );
    }
}
