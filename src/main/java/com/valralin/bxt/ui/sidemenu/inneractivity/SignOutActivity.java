/*
 * Asks for a consent checkbox and a written reason, confirms, and then runs sign-out and logout in
 * the background. SignOutTask calls LoginHandler's signout with the reason and then logout. On
 * success it shows a dialog whose OK button returns to MainActivity. The runningTask flag, set in
 * onPreExecute and cleared on error or after that OK, makes the back key and the home button do
 * nothing while the request and the completion dialog are up.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;

public class SignOutActivity extends BaseActivity<Void> implements OnClickListener{

    private static final String TAG = LogUtils.makeLogTag(SignOutActivity.class);
    
    private CheckBox allowCheckbox;
    private boolean runningTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_signout);
        
        // Init ActionBar
        enableActionbar();
        
        // The whole row toggles the checkbox, so a tap anywhere on the row counts, not just a tap
        // on the box.
        LinearLayout allowLayout = (LinearLayout) findViewById(R.id.row_preference_allow_checkbox_layout); 
        allowLayout.setOnClickListener(this);
        allowCheckbox = (CheckBox) findViewById(R.id.row_preference_allow_checkbox); 
        
        RelativeLayout signoutBtn = (RelativeLayout) findViewById(R.id.row_preference_signout_btn); 
        signoutBtn.setOnClickListener(this);
    }
    
    private void enableActionbar(){
        this.setActionToolBar(new ABBack(this));
        this.getActionToolBarContent().setTitle(getString(R.string.preference_menu_sign_out));
        this.homeBtnIcon.setImageResource(R.drawable.icon_back);
        this.homeBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // if running task
                if(runningTask)
                    return;
                finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        if(runningTask)
            return;
        // Hides any loading view before leaving.
        showBaseLoading(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        
        if(v.getId() == R.id.row_preference_allow_checkbox_layout){
            allowCheckbox.setChecked(!allowCheckbox.isChecked());
        }else if( v.getId() == R.id.row_preference_signout_btn){
            
            // The checks run in order: consent first, then a non-empty reason. A reason made only
            // of spaces passes.
            final String reasonStr = ((EditText)findViewById(R.id.row_preference_signout_reason_edittext)).getText().toString();
            if(!allowCheckbox.isChecked()){
                getBaseUiUtil().defaultAlert(getString(R.string.preference_sign_out_check));
                return;
            }else if(reasonStr == null || reasonStr.length() == 0){
                getBaseUiUtil().defaultAlert(getString(R.string.preference_sign_out_reason));
                return;
            }
            
            getBaseUiUtil().defaultSelctableAlert(getString(R.string.signout_confirm_dialog), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // The reason is read when the sign-out button is tapped and handed to the task
                   // as its only parameter.
                   new SignOutTask().execute(reasonStr);
               }
            });
        }
    }
    
    private class SignOutTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Start progress
            SignOutActivity.this.showBaseLoading(true);
            runningTask = true;
        }
        
        @Override
        protected AsyncTaskResult<String> doInBackground(String... reason) {
            try {
                // logout runs only if signout did not throw; a failure in either becomes the error
                // result.
                LoginHandler.getInstance(SignOutActivity.this).signout(reason[0]);
                LoginHandler.getInstance(SignOutActivity.this).logout();
                // Success always carries an empty, non-null string, so the check in onPostExecute
                // lets the completion dialog show.
                return new AsyncTaskResult<String>("");
            } catch (BXTException exception) {
                return new AsyncTaskResult<String>(exception);
            } catch (Exception exception){
                return new AsyncTaskResult<String>(new BXTException(""));
            }
        }
        
        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            
            // Error handler
            if(result.getError() != null){
                // On error, loading and the flag are cleared before the handler runs, and the
                // handler is given ACTIVITY_FINISH.
                showBaseLoading(false);
                runningTask = false;
                SignOutActivity.this.getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }
            
            if(result.getResult() != null){    
                // The dialog cannot be cancelled, so OK is the only way out. OK starts
                // MainActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance in
                // the task and clears the activities above it, and then finishes this screen.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignOutActivity.this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.preference_sign_out_complete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent main = new Intent(SignOutActivity.this, MainActivity.class);
                                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
                                startActivity(main);
                                finish();
                                dialog.dismiss();
                                showBaseLoading(false);
                                runningTask = false;
                            }
                         });                
                alertDialog.show();
            }
        }
    }
}
