/*
 * Shows the app's standard alert dialogs for one Activity and maps errors to messages. Every
 * dialog method returns early when the activity is finishing. A type code (NO_FINISH,
 * ACTIVITY_FINISH or FRAGMENT_FINISH) tells defaultCancel what to close once the user dismisses a
 * dialog. exceptionHandler reads the code of a BXTException to choose between closing the screen,
 * following an update link, a connection message or a generic one, and for other cases it falls
 * through to defaultAlert.
 */
package com.valralin.bxt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.IntroActivity;
import com.valralin.bxt.ui.intro.SplashActivity;
import com.valralin.bxt.ui.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI common util class.<br/>
 * BaseUiUtil.java
 */
public class BaseUiUtil {
    /** Log tag. */
    private static final String TAG = LogUtils.makeLogTag(BaseUiUtil.class);

    /** Do not finish anything. */
    public static final int NO_FINISH = 0;
    /** Finish a activity. */
    public static final int ACTIVITY_FINISH = 1;
    /** Finish a fragment. */
    public static final int FRAGMENT_FINISH = 2;

    /** Context. */
    private Context context;

    /**
     * Every dialog method casts context to Activity, so it must be an Activity.
     */
    public BaseUiUtil(Context context) {
        this.context = context;
    }

    /**
     * Default selective alert dialog.
     * 
     * @param message
     * @param clickListener
     */
    public void defaultSelctableAlert(String message, DialogInterface.OnClickListener clickListener) {
        defaultSelctableAlert(message, clickListener, BaseUiUtil.NO_FINISH);
    }

    /**
     * The positive button runs only the caller's listener, while the negative button and a
     * back-press cancel both run defaultCancel with type and then dismiss.
     */
    public void defaultSelctableAlert(String message, DialogInterface.OnClickListener clickListener, final int type) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        
        new AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(context.getString(R.string.ok), clickListener)
        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                defaultCancel(type);
                dialog.dismiss();
            }

        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                defaultCancel(type);
                dialog.dismiss();
            }

        })
        .show();

    }

    public void defaultAlert(String message) {
        defaultAlert(message, BaseUiUtil.NO_FINISH);
    }
    
    /**
     * Default alert dialog.
     * 
     * @param message
     */
    public void defaultAlert(String message, final int type) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so OK is the only way out, and it always applies type.
        new AlertDialog.Builder(context)
        .setCancelable(false)
        .setMessage(message)
        .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                defaultCancel(type);
                dialog.dismiss();
            }

        }).show();
    }

    private void defaultCancel(final int type) {
        // NO_FINISH and any unknown value fall through the switch and close nothing.
        switch (type) {
        case ACTIVITY_FINISH:
            ((Activity) context).finish();
            break;
        case FRAGMENT_FINISH:
            // In MainActivity an open drawer is closed first, and the top fragment is popped only
            // when closeDrawers returns false; other activities ignore FRAGMENT_FINISH.
            if (context instanceof MainActivity) {
                if (!((MainActivity) context).closeDrawers()) {
                    ((MainActivity) context).removeFragmentInBackStack();
                }
            }

            break;
        }
    }

    /**
     * Default alert dialog.
     * 
     * @param message
     * @param clickListener
     */
    public void defaultAlert(String message, DialogInterface.OnClickListener clickListener) {
        // Unlike the typed variant, what happens on OK is left entirely to clickListener, and no
        // type is applied.
        if (((Activity) context).isFinishing()) {
            return;
        }
        
        new AlertDialog.Builder(context)
        .setCancelable(false)
        .setMessage(message)
        .setNeutralButton(context.getString(R.string.ok), clickListener)
        .show();
    }

    /**
     * Exception handler.
     * 
     * @param e
     */
    public void exceptionHandler(Exception e, final int type) {

        final String errorMessage;

        // 예외 타입에 따른 다른 메시지 출력
        if (e != null && e instanceof BXTException) {

            // Only this branch checks here; the other paths end in defaultAlert, which checks for
            // itself.
            if (((Activity) context).isFinishing()) {
                return;
            }
            
            int errorCode = ((BXTException) e).getCode();

            // 406 ignores type: the unknown-error dialog always finishes the activity on OK.
            if (errorCode == 406) {
                // 알 수 없는 오류: 안내 후 화면 종료
                new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(
                        StringConvertUtil.convertSupportEmailTag(context,
                                context.getString(R.string.err_unknown_unknown)))
                                .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) context).finish();
                                    }

                                }).show();

                return;

            } else if (errorCode == 409) {
                // 메시지가 JSON으로 전달되며, updateUrl이 있으면 해당 주소로 이동
                try {
                    // The exception message itself is parsed as JSON with a required "message" key
                    // and an optional "updateUrl".
                    final JSONObject jObject = new JSONObject(e.getMessage());

                    if (jObject.has("updateUrl")) {
                        final String urlString = jObject.getString("updateUrl");
                        new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(jObject.getString("message"))
                        .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The update URL is opened in a viewer and the activity
                                        // then finishes, so the user leaves this screen in either
                                        // branch.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse(urlString)));
                                        ((Activity) context).finish();
                                    }

                                }).show();
                    } else {
                        new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(jObject.getString("message"))
                        .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }

                        }).show();
                    }

                    return;
                } catch (JSONException e1) {
                    // If the message does not parse, the error is only logged; no dialog is shown
                    // and the screen stays open.
                    LogUtils.LOGE(TAG, "exceptionHandler conflict fail: " + e1.getMessage());
                }
                return;
            } else if (errorCode == 597) {
                // 인터넷 연결 오류
                this.defaultAlert(context.getString(R.string.err_connection_internet), type);
                return;
            } else {
                // Any other code shows the generic known-error text.
                errorMessage = context.getString(R.string.err_known);
            }

        } else {
            // A null or non-BXT exception gets the unknown-error text.
            errorMessage = context.getString(R.string.err_unknown);
        }

        // Splash/Intro 화면에서는 항상 unknown 메시지를 보여준다.
        final String resultMsg;
        // On these two activities the support-email version of the unknown message replaces
        // whichever text was chosen above.
        if (context instanceof SplashActivity || context instanceof IntroActivity) {
            resultMsg = StringConvertUtil.convertSupportEmailTag(context,
                    context.getString(R.string.err_unknown_unknown));
        } else {
            resultMsg = errorMessage;
        }

        // The final alert applies type; for example, ACTIVITY_FINISH closes the screen after OK.
        defaultAlert(resultMsg, type);

    }
}
