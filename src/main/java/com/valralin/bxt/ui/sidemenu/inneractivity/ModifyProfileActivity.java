/*
 * Lets the user view and edit two people's profiles and their shared relationship dates, then save
 * everything in one request. On create, a loader fetches the profile in the background.
 * onLoadFinished splits the result into the "user", "your" and "relation" models and fills each
 * card, wiring date pickers, address web dialogs and a married toggle. Every edit goes through
 * saveModifiedProfile, which writes into those models and sets the modified flag. The save button
 * runs ModifyTask, which sends the models' fields and on success caches the returned data and sets
 * RESULT_OK; leaving with unsaved edits asks for confirmation first.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.ProfileHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.ProfileRelation;
import com.valralin.bxt.model.ProfileUser;
import com.valralin.bxt.model.ProfileYour;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.dialog.WebviewDialog;
import com.valralin.bxt.ui.widget.ABSave;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;

import java.net.URLEncoder;
import java.util.Calendar;

public class ModifyProfileActivity extends BaseActivity<String> implements OnClickListener {

    
    private static final String TAG = LogUtils.makeLogTag(ModifyProfileActivity.class);
    
    /**
     * Loader id passed to initAsyncLoader and checked in onCreateLoader; any other id gets a null
     * loader.
     */
    private final static int LOADER_GETPROFILE = 0;
    
    /**
     * These three models stay null until onLoadFinished succeeds, so a save tapped before then
     * fails inside ModifyTask and takes its generic error path.
     */
    private ProfileUser userProfile;
    private ProfileYour yourProfile;
    private ProfileRelation relationProfile;
    
    /**
     * True from the save tap until ModifyTask's onPostExecute, so repeated taps do not start
     * parallel requests.
     */
    private boolean saving = false;
    /**
     * Set by any edit and cleared only after a successful save; modifyFinish reads it to decide
     * whether to ask before leaving.
     */
    private boolean modified = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_modifyprofile);
        
        // Init ActionBar
        enableActionbar();   
        
        // Layout init
        initLayout();
        
        // Starts the profile fetch; the result arrives in onLoadFinished.
        this.initAsyncLoader(LOADER_GETPROFILE, null);
    }
    
    private void enableActionbar(){
        this.setActionToolBar(new ABSave(ModifyProfileActivity.this));
        this.getActionToolBarContent().setTitle(getString(R.string.preference_menu_modify_profile));
        this.homeBtnIcon.setImageResource(R.drawable.icon_back);
        this.homeBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyFinish();
            }
        });
        // The save button belongs to the ABSave toolbar content, so it is looked up there rather
        // than in the activity layout.
        LinearLayout saveBtn = (LinearLayout) getActionToolBarContent().findViewById(R.id.cv_save_btn_layout);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Check in saving
                if(saving)
                    return;
                
                // Save start
                saving = true;
                
                // An AsyncTask instance can run only once, so each save creates a new task.
                ModifyTask modifyTask = new ModifyTask();
                modifyTask.execute();
            }
        });
    }
    
    /**
     * Both profile cards include the same group layout, so the title view is found by the same id
     * inside each card.
     */
    private void initLayout(){
        // group title
        CardView userLayout = (CardView) this.findViewById(R.id.preference_modifyprofile_user);
        TextView userGroupTitle = (TextView) userLayout.findViewById(R.id.inc_preference_group_textview);
        userGroupTitle.setText(getString(R.string.preference_user_group));
        
        CardView yourLayout = (CardView) this.findViewById(R.id.preference_modifyprofile_your);
        TextView yourGroupTitle = (TextView) yourLayout.findViewById(R.id.inc_preference_group_textview);
        yourGroupTitle.setText(getString(R.string.preference_your_group));
    }
    
    @Override
    public void onBackPressed() {
        modifyFinish();
    }
    
    /**
     * Shared by the toolbar back button and the system back key. With unsaved edits, finishing
     * waits for the positive choice in a confirm dialog; otherwise the screen finishes at once.
     */
    private void modifyFinish(){
        if(modified){
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(getString(R.string.dialog_modify_profile_notsave));
            this.getBaseUiUtil().defaultSelctableAlert(messageBuilder.toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }else{
            finish();
        }
    }
    
    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(int id, Bundle args) {
        if(id == LOADER_GETPROFILE){
            NetLoader<String> loader = new NetLoader<String>(this);
            loader.setLoaderObserver(
                    new NetLoader.LoaderObserver<String>() {
                        @Override
                        public AsyncTaskResult<String> loadInBackground() {
                            try {
                                // Runs off the main thread. A BXTException is passed through as
                                // the error, and any other exception becomes a BXTException with
                                // an empty message, so onLoadFinished sees one error type.
                                return new AsyncTaskResult<String>(ProfileHandler.getProfile(ModifyProfileActivity.this));
                            } catch (BXTException exception) {
                                return new AsyncTaskResult<String>(exception);
                            } catch (Exception exception){
                                return new AsyncTaskResult<String>(new BXTException(""));
                            }
                        }
                    }
                  );
            return loader;
        }else{
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        try {
            /* error handling */
            if(data.getError() != null){
                // Load errors close the screen through ACTIVITY_FINISH.
                this.getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }
            
            // set user profile
            userProfile = ProfileHandler.getProfileUserFromResult(ModifyProfileActivity.this, data.getResult(), "user");
            // The user and your cards are filled before relationProfile is set; this works because
            // setTextAndChangeBtn reads relationProfile only for WEDDINGDDAY, and that check comes
            // first in the condition.
            setProfileLayout(
                    "user", 
                    userProfile.getNickname(), 
                    userProfile.getSex(), 
                    userProfile.getBirthday(), 
                    userProfile.getAddress());
            
            // set your profile
            yourProfile = ProfileHandler.getProfileYourFromResult(ModifyProfileActivity.this, data.getResult(), "your");
            setProfileLayout(
                    "your", 
                    yourProfile.getNickname(), 
                    yourProfile.getSex(), 
                    yourProfile.getBirthday(), 
                    yourProfile.getAddress());
            
            // set relation profile
            relationProfile = ProfileHandler.getProfileRelationFromResult(ModifyProfileActivity.this, data.getResult(), "relation");
            setAnniversaryLayout(relationProfile);
        }catch (Exception exception){
            // Any failure while parsing or filling the layout is reported as an empty BXTException
            // and closes the screen.
            this.getBaseUiUtil().exceptionHandler(new BXTException(""), BaseUiUtil.ACTIVITY_FINISH);
        }
    }
    
    /**
     * A gubun of "user" picks the user card and the USER_* save types; any other value picks the
     * your card and the YOUR_* types. Nickname and sex are only displayed, and no listener is
     * attached to them here.
     */
    private void setProfileLayout(String gubun, String nickname, User.Sex sex, String birthday, String address){
        
        // Modify profile layout 
        ViewGroup layout = null;
        if(gubun.equals("user"))
            layout = (ViewGroup) this.findViewById(R.id.preference_modifyprofile_user);
        else
            layout = (ViewGroup) this.findViewById(R.id.preference_modifyprofile_your);
        
        // Set nickname
        TextView nicknameTextView = (TextView) layout.findViewById(R.id.inc_preference_nickname_textview);
        nicknameTextView.setText(nickname);
        
        // Set sex
        TextView sexTextView = (TextView) layout.findViewById(R.id.inc_preference_sex_textview);
        // MALE shows the male label; any other value, null included, shows female, because equals
        // is called on the constant.
        sexTextView.setText(getString(User.Sex.MALE.equals(sex)? R.string.male:R.string.female));
        
        // Set birth
        TextView birthTV = (TextView) layout.findViewById(R.id.inc_preference_birth_textview);
        TextView birthBtn = (TextView) layout.findViewById(R.id.inc_preference_birth_change);
        // isRefresh is false so the initial fill does not mark the screen as modified.
        setTextAndChangeBtn(
                birthday,
                gubun.equals("user")? SaveType.USER_BIRTHDAY:SaveType.YOUR_BIRTHDAY,
                birthTV, birthBtn, false);
        
        // Set address
        TextView addressTV = (TextView) layout.findViewById(R.id.inc_preference_address_textview);
        TextView addressBtn = (TextView) layout.findViewById(R.id.inc_preference_address_change);
        setAddressLayout(address, 
                gubun.equals("user")? SaveType.USER_ADDRESS:SaveType.YOUR_ADDRESS, 
                addressTV, addressBtn, false);
    }
    
    private void setAnniversaryLayout(final ProfileRelation profileRelation){
        // Anniversary layout 
        CardView layout =(CardView) this.findViewById(R.id.preference_modifyprofile_anniversary);
        
        // Set relationday
        TextView relationDayTV = (TextView) layout.findViewById(R.id.inc_preference_relationday_textview);
        TextView relationDayBtn = (TextView) layout.findViewById(R.id.inc_preference_relationday_change);
        setTextAndChangeBtn(
                profileRelation.getRelationday(),
                SaveType.RELATIONDAY,
                relationDayTV, relationDayBtn, false);
        
        // Set marriedButton
        TextView marriedBtn = (TextView) layout.findViewById(R.id.inc_preferece_married_btn);
        marriedBtn.setOnClickListener(this);
        TextView notmarriedBtn = (TextView) layout.findViewById(R.id.inc_preferece_notmarried_btn);
        notmarriedBtn.setOnClickListener(this);
        setMarriedToggleBtn(profileRelation.isMarried(), false);
        
        // Set weddingday
        TextView marriedDayTV = (TextView) layout.findViewById(R.id.inc_preference_marriedday_textview);
        TextView marriedDayBtn = (TextView) layout.findViewById(R.id.inc_preference_marriedday_change);
        setTextAndChangeBtn(
                profileRelation.getWeddingday(),
                SaveType.WEDDINGDDAY,
                marriedDayTV, marriedDayBtn, false);
    }
    
    /**
     * Renders a yyyyMMdd date into showText and wires both views to open a date picker. For
     * example, "19900305" parses to year 1990, month 3, day 5 and shows as 1990, the year label,
     * 3, the month label, 5, the day label. An empty string preselects today in the picker but
     * shows no text and the add label. With isRefresh true, the date is stored first, which marks
     * the screen modified.
     */
    private void setTextAndChangeBtn(String date, final SaveType saveType, final TextView showText, final TextView changeText, boolean isRefresh){
        
        // Store the new value when refreshing
        if(isRefresh)
            saveModifiedProfile(saveType, date);
        
        // Set date value (date is yyyyMMdd, empty means today)
        Calendar calendar = Calendar.getInstance();
        // A non-empty date must start with eight digits; a shorter or non-numeric string throws
        // here.
        final int year = "".equals(date)? calendar.get(Calendar.YEAR):Integer.valueOf(date.substring(0, 4));
        // The month is kept 1-based for display; the picker is given month-1 because
        // DatePickerDialog uses 0-based months.
        final int month = "".equals(date)? calendar.get(Calendar.MONTH)+ 1:Integer.valueOf(date.substring(4, 6));
        final int day = "".equals(date)? calendar.get(Calendar.DAY_OF_MONTH):Integer.valueOf(date.substring(6, 8));
        
        OnClickListener clickListner = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching the listener from the tapped view stops a quick second tap from
                // opening another picker. onDismiss restores it only when no date was chosen,
                // because choosing a date re-runs this method, which installs fresh listeners.
                v.setOnClickListener(null);
                final View tapped = v;
                final OnClickListener self = this;
                // A one-element array lets the inner listeners change a flag held by a final
                // local.
                final boolean[] dateSet = {false};
                DatePickerDialog dialog = new DatePickerDialog(ModifyProfileActivity.this, 
                        new DatePickerDialog.OnDateSetListener() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onDateSet(DatePicker view, int selectYear, int selectMonth, int selectDay) {
                                dateSet[0] = true;
                                // Format month and day
                                String monthStr = String.format("%02d", selectMonth+ 1);
                                String dayStr = String.format("%02d", selectDay);
                                
                                // Set data
                                saveModifiedProfile(saveType, selectYear+ monthStr+ dayStr);
                                
                                // Refresh layout
                                setTextAndChangeBtn(selectYear + monthStr + dayStr, saveType, showText, changeText, true);
                            }
                        }, year, month-1, day);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dismissed) {
                        if(!dateSet[0])
                            tapped.setOnClickListener(self);
                    }
                });
                dialog.show();
            }
        };
        
        // Set listener to text and change button
        showText.setOnClickListener(clickListner);
        changeText.setOnClickListener(clickListner);
        
        // Starts from the empty state so text from an earlier render does not carry over.
        showText.setText("");
        changeText.setText(getString(R.string.preference_add));
        changeText.setVisibility(View.VISIBLE);
        // The wedding day is hidden while the couple is not married, whatever the date: the text
        // is empty, it no longer reacts to taps and the button is invisible.
        if(saveType.equals(SaveType.WEDDINGDDAY) && !relationProfile.isMarried()){
            showText.setOnClickListener(null);
            changeText.setVisibility(View.INVISIBLE);
        }else if(!"".equals(date)){
            showText.setText(year + getString(R.string.year) + " " 
                    + month + getString(R.string.month) + " " 
                    + day + getString(R.string.day));
            changeText.setText(getString(R.string.preference_change));
        }
    }
    
    /**
     * Shows the address and wires both views to open a WebviewDialog. A confirmed address comes
     * back through the listener, which calls this method again with isRefresh true to store it. An
     * empty address only switches the button to the add label; showText keeps its current text.
     */
    private void setAddressLayout(String address, final SaveType saveType, final TextView showText, final TextView changeText, boolean isRefresh){
        
        if(isRefresh)
            saveModifiedProfile(saveType, address);
        
        // Set address data
        if(!"".equals(address)){
            showText.setText(address);
            changeText.setText(getString(R.string.preference_change));
        }else{
            changeText.setText(getString(R.string.preference_add));
        }
        
        // Set change address listener 
        final OnClickListener clickListner = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    WebviewDialog dialog = new WebviewDialog();
                    Bundle bundle = new Bundle();
                    // The shown address is URL-encoded as UTF-8 and passed to ProfileHandler to
                    // build the page URL. encode throws a checked exception, so the work sits
                    // inside the try; on any exception no dialog is shown.
                    bundle.putString("url", 
                            ProfileHandler.getProfileAddressUrl(
                                    ModifyProfileActivity.this, 
                                    URLEncoder.encode(showText.getText().toString(), "UTF-8")));
                    dialog.setArguments(bundle);
                    dialog.setOnConfirmListener(new WebviewDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmListener(final String newAddress) {
                            // The confirm callback posts to the UI thread, so the view updates run
                            // on the main thread whichever thread delivers it.
                            ModifyProfileActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAddressLayout(newAddress, saveType, showText, changeText, true);
                                }
                            });
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog");
                }catch(Exception exception){
                    
                }
            }
        };
        showText.setOnClickListener(clickListner);
        changeText.setOnClickListener(clickListner);
    }
    
    /**
     * Marks exactly one of the two buttons as selected and bold. With isRefresh, it stores the
     * married value first and then clears the wedding day with refresh, so setTextAndChangeBtn
     * sees the new isMarried. Switching to not married hides the wedding day, and switching to
     * married shows an empty add entry; either way the stored wedding day becomes "".
     */
    private void setMarriedToggleBtn(boolean isMarried,boolean isRefresh){
        TextView marriedBtn = (TextView) this.findViewById(R.id.inc_preferece_married_btn);
        marriedBtn.setSelected(isMarried);
        marriedBtn.setTypeface(null, isMarried? Typeface.BOLD: Typeface.NORMAL);
        
        TextView notmarriedBtn = (TextView) this.findViewById(R.id.inc_preferece_notmarried_btn);
        notmarriedBtn.setSelected(!isMarried);
        notmarriedBtn.setTypeface(null, !isMarried? Typeface.BOLD: Typeface.NORMAL);
        
        if(!isRefresh)
            return;
        
        saveModifiedProfile(SaveType.MARRIED, isMarried);
     
        // Reset weddingday
        TextView marriedDayTV = (TextView) this.findViewById(R.id.inc_preference_marriedday_textview);
        TextView marriedDayBtn = (TextView) this.findViewById(R.id.inc_preference_marriedday_change);
        setTextAndChangeBtn(
                "",
                SaveType.WEDDINGDDAY,
                marriedDayTV, marriedDayBtn, true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.inc_preferece_married_btn || v.getId() == R.id.inc_preferece_notmarried_btn){
            // A tap on the state that is already selected does nothing, so the wedding day is not
            // cleared for nothing.
            if(relationProfile.isMarried() == (v.getId() == R.id.inc_preferece_married_btn? true:false))
                return;
            setMarriedToggleBtn((v.getId() == R.id.inc_preferece_married_btn? true:false), true);
        }
    }
    
    private enum SaveType {
        USER_BIRTHDAY, YOUR_BIRTHDAY, USER_ADDRESS, YOUR_ADDRESS,
        RELATIONDAY, MARRIED, WEDDINGDDAY
    }
    
    /**
     * Writes the value into the model field for its type and marks the screen modified, even when
     * the value is unchanged. MARRIED expects a Boolean and every other type a String; a mismatch
     * throws ClassCastException.
     */
    private void saveModifiedProfile(SaveType saveType, Object result){
        modified = true;
        if(saveType.equals(SaveType.USER_ADDRESS))
            userProfile.setAddress((String) result);
        else if(saveType.equals(SaveType.YOUR_ADDRESS))
            yourProfile.setAddress((String) result);
        else if(saveType.equals(SaveType.USER_BIRTHDAY))
            userProfile.setBirthday((String) result);
        else if(saveType.equals(SaveType.YOUR_BIRTHDAY))
            yourProfile.setBirthday((String) result);
        else if(saveType.equals(SaveType.RELATIONDAY))
            relationProfile.setRelationday((String) result);
        else if(saveType.equals(SaveType.WEDDINGDDAY))
            relationProfile.setWeddingday((String) result);
        else if(saveType.equals(SaveType.MARRIED))
            relationProfile.setMarried((Boolean) result);
    }
    
    private class ModifyTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Start progress
            ModifyProfileActivity.this.showBaseLoading(true);
        }
        
        @Override
        protected AsyncTaskResult<String> doInBackground(Void... params) {
            try {
                // Only the birthdays, addresses and relation fields are sent; nickname and sex are
                // not part of this request.
                String resultStr =  
                        ProfileHandler.modifyProfile(
                                ModifyProfileActivity.this, 
                                userProfile.getBirthday(),
                                userProfile.getAddress(),
                                yourProfile.getBirthday(),
                                yourProfile.getAddress(),
                                relationProfile.getRelationday(),
                                relationProfile.isMarried(),
                                relationProfile.getWeddingday());
                return new AsyncTaskResult<String>(resultStr);
            } catch (BXTException exception) {
                return new AsyncTaskResult<String>(exception);
            } catch (Exception exception){
                return new AsyncTaskResult<String>(new BXTException(""));
            }
        }
        
        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            
            // End progress
            ModifyProfileActivity.this.showBaseLoading(false);
            
            // Save end
            saving = false;
            
            // Error handler
            if(result.getError() != null){
                ModifyProfileActivity.this.getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
                return;
            }
            modified = false;
            
            try {
                // Cache user and your data
                UserHandler.getInstance().setUser(
                        ModifyProfileActivity.this, 
                        JSONConvertUtil.convertJsonObjectToStr(result.getResult(), "user"));
                YourHandler.getInstance().setYour(
                        ModifyProfileActivity.this, 
                        JSONConvertUtil.convertJsonObjectToStr(result.getResult(), "your"));
                
                ModifyProfileActivity.this.setResult(Activity.RESULT_OK);
            }catch(Exception exception){
                
            }
            
            ModifyProfileActivity.this.getBaseUiUtil().defaultAlert(getString(R.string.dialog_modify_profile_saved));
        }
    }
}
