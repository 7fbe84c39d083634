/*
 * Runs a multi-image share flow over the activity's screen. A toolbar menu button, gated by
 * storage permission, toggles a dropdown of share types. Picking a type adds a SharableLayout
 * overlay over rootView, where the user saves cropped images, and the complete button sends all
 * saved files in one share intent. savedFileList, shareType, saving and sharableLayout hold the
 * state; saving blocks crop, complete and teardown until the save callback runs. startSharable
 * must run before a type is picked, because it sets dispatchTouchView and creates savedFileList.
 */
package com.valralin.bxt.ui.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.ABMenu;
import com.valralin.bxt.ui.widget.gingerview.GingerTextView;
import com.valralin.bxt.ui.widget.share.OnShareListener;
import com.valralin.bxt.ui.widget.share.SharableLayout;
import com.valralin.bxt.ui.widget.share.ShareViewImpl;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseSharableActivity<T> extends BaseActivity<T> implements View.OnClickListener,
        ShareViewImpl, AdapterView.OnItemClickListener, OnShareListener {
    private static final String TAG = LogUtils.makeLogTag(BaseSharableActivity.class);

    /**
     * Request code for the share intent; onActivityResult ends the session only for this code.
     */
    private static final int REQUEST_SHARE = 2000;
    private static final int PERMISSION_STORAGE = 0;

    /**
     * Absolute paths of the cropped images saved in this session. Its size is both the count
     * checked against the type's maximum and the index passed to the next save.
     */
    private List<String> savedFileList;
    private ShareUtil.ShareType shareType = null;

    /**
     * True when either storage permission was denied at create time. While true, the menu button
     * requests the permissions instead of opening the dropdown, and old screenshots are not
     * deleted.
     */
    private boolean permissionDeny = false;
    private boolean saving = false;

    private SharableLayout sharableLayout;
    /**
     * View the overlay works over; its margins are reset to zero when the overlay is removed.
     */
    private View dispatchTouchView;

    @Override
    public boolean isSaving() {
        return saving;
    }

    @Override
    public boolean isWaitingToPick() {
        return false;
    }

    @Override
    public boolean isSharing() {
        return shareType != null;
    }

    @Override
    public void setWaitingToPick(boolean isWaitingToPick) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.M)) {
            // Checked only from Android M, where storage permissions are granted at runtime; on
            // older versions the flag stays false.
            permissionDeny = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }
    }

    public void enableActionbar() {
        try {
            setActionToolBar(new ABMenu(this, R.drawable.icon_share));

            LinearLayout menuBtnLayout = (LinearLayout) getActionToolBarContent().findViewById(R.id.cv_menu_btn_layout);
            menuBtnLayout.setOnClickListener(this);

            ListView dropdownListView = (ListView) findViewById(R.id.inc_sharable_list_dropdown_menu);
            dropdownListView.setAdapter(ShareUtil.getShareDropdownBoxAdapter(this));
            dropdownListView.setOnItemClickListener(this);
        } catch (Exception e) {}
    }

    /**
     * Deleting the previous screenshot needs storage permission, so it is skipped while permission
     * is denied.
     */
    public void startSharable(View dispatchTouchView) {
        if(!permissionDeny) {
            FileUtil.deletePrevScreenshot();
        }

        this.dispatchTouchView = dispatchTouchView;

        resetSharableConfig();
    }

    @Override
    public void resetSharableConfig() {
        if(isFinishing()) {
            return;
        }

        sharableLayout = null;
        // A new list rather than a cleared one starts each session at zero images, so the
        // max-count check and the save index restart at 0.
        savedFileList = new ArrayList<>();
        saving = false;
        shareType = null;
    }

    /**
     * Asks for confirmation only when images were already saved, since leaving discards them. With
     * none saved it tears down at once.
     */
    private void confirmAndDestroySharable() {
        if (savedFileList.size() > 0) {
            getBaseUiUtil().defaultSelctableAlert(getString(R.string.share_already_exist_image), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    destroySharable();
                }
            });
        } else {
            destroySharable();
        }
    }

    /**
     * Tears the overlay down unless a save is in progress or no overlay exists. The crop view is
     * cleared before the overlay is detached, and state is reset before the target view's layout
     * params are rebuilt.
     */
    public void destroySharable() {
        try {
            if(isSaving()) {
                return;
            }

            if(sharableLayout == null) {
                return;
            }

            sharableLayout.getCropImageView().clear();

            rootView.removeView(sharableLayout);

            resetSharableConfig();

            // Copies the current params into a margin object set to zero, then wraps it as
            // RelativeLayout params, which undoes any margin the overlay gave the view.
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(dispatchTouchView.getLayoutParams());
            margin.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin);
            dispatchTouchView.setLayoutParams(params);

            showBaseLoading(rootView, false);
        } catch (Exception e) {}
    }

    public void onBackPressed() {
        // While sharing, back leaves the share flow rather than the activity.
        if(isSharing()) {
            confirmAndDestroySharable();
        } else {
            super.onBackPressed();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cv_menu_btn_layout) {
            if(permissionDeny) {
                // Both permissions are requested together; the result handler looks only at the
                // first one, the write permission.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_STORAGE);
            } else {
                showDropdownLayout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE: {
                // An empty result array counts as denied. For example, grantResults of length 0
                // sets the flag and shows the permission alert.
                permissionDeny = grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED;
                if(permissionDeny) {
                    getBaseUiUtil().defaultAlert(getString(R.string.dialog_permission_share));
                    return;
                }

                showDropdownLayout();
            }
        }
    }

    /**
     * Each call flips the dropdown between visible and gone.
     */
    private void showDropdownLayout() {
        LinearLayout listDropdownLayout = (LinearLayout) findViewById(R.id.inc_sharable_list_dropdown_layout);
        if (listDropdownLayout.getVisibility() == View.VISIBLE) {
            listDropdownLayout.setVisibility(View.GONE);
        } else {
            listDropdownLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only one overlay at a time; picks made while an overlay is shown are ignored.
        if(sharableLayout != null) {
            return;
        }

        // shareType is assigned before the null check, so a null item leaves isSharing false.
        shareType = (ShareUtil.ShareType) adapterView.getAdapter().getItem(i);
        if (shareType == null) {
            return;
        }

        findViewById(R.id.inc_sharable_list_dropdown_layout).setVisibility(View.GONE);

        sharableLayout = new SharableLayout(this, dispatchTouchView);
        sharableLayout.setShareListener(this);
        // The overlay fills rootView. Its crop, complete and back buttons call back into this
        // activity as its share listener.
        rootView.addView(sharableLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCropBtnListener() {
        if(isSaving()) {
            return;
        }

        // Caps images per type. For example, a type whose maximum is 4, with 4 saved paths, shows
        // the over-count alert naming the type and 4.
        if(savedFileList.size() >= shareType.getMaxCount()) {
            getBaseUiUtil().defaultAlert(getString(R.string.share_over_image_cnt, getString(shareType.getNameStrRscId()), shareType.getMaxCount()));
            return;
        }

        try {
            // Nothing is saved until a crop area is selected.
            if(sharableLayout.getCropImageView().getHighlightView() == null) {
                return;
            }

            showBaseLoading(rootView, true);

            // Set before the asynchronous save, so further crop taps, completion and teardown are
            // ignored until onSaveFinishListener clears it. The catch clears it if the save cannot
            // start.
            saving = true;
            sharableLayout.saveCropImage(shareType, dispatchTouchView, savedFileList.size());
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception : ", e);
            saving = false;
            showBaseLoading(rootView, false);
        }
    }

    @Override
    public void onSaveFinishListener(File filePath) {
        if(filePath != null) {
            savedFileList.add(filePath.getAbsolutePath());
        }

        saving = false;
        showBaseLoading(rootView, false);
    }

    @Override
    public void onCompleteBtnListener() {
        try {
            if(isSaving()) {
                return;
            }

            if(savedFileList.size() == 0) {
                getBaseUiUtil().defaultAlert(getString(R.string.share_no_image));
                return;
            }

            showBaseLoading(rootView, true);

            // Sends every saved path in one intent; a null intent ends the session with nothing
            // shared.
            Intent intent = ActionUtil.shareImageToSns(this, shareType, savedFileList);
            if(intent == null) {
                destroySharable();
                return;
            }

            // Reported before launch, with the type's enum name and the number of images.
            sendShareEvent(shareType.name(), savedFileList.size());

            startActivityForResult(intent, REQUEST_SHARE);
        } catch (Exception e) {
            // A failure with this message means the target app is not installed, and the alert
            // names the share type; any other exception gives the generic error. Both paths end
            // the session.
            if ("err_not_installed_application".equals(e.getMessage())) {
                getBaseUiUtil().defaultAlert(getString(shareType.getNameStrRscId()) + getString(R.string.share_no_app));
            } else {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }

            destroySharable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session ends when the share activity returns, whatever the result code. This also
        // hides the loading shown in onCompleteBtnListener.
        if(requestCode == REQUEST_SHARE) {
            destroySharable();
        }
    }

    @Override
    public void onBackBtnListener() {
        confirmAndDestroySharable();
    }

    /**
     * Shows a one-off tooltip bubble near the right edge, which removes itself when its animation
     * ends. It does not touch the share state.
     */
    protected void showGingerTooltip(String talkMsg) {
        try {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.base_root_layout);

            final LinearLayout gingerWrapper = (LinearLayout) getLayoutInflater().inflate(R.layout.inc_ginger_tooltip_bubble, root, false);
            root.removeView(gingerWrapper);

            final GingerTextView gingerBubble = (GingerTextView) gingerWrapper.findViewById(R.id.base_ginger_text);
            // Bubble text is capped at three quarters of the screen width, for example 810 of 1080
            // pixels.
            gingerBubble.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.75));
            gingerBubble.setIsVisible(false);
            gingerBubble.initTexts(talkMsg);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The start x is the screen width minus the tooltip container padding and 31dp. At
            // density 3, 31dp is 93 pixels, so a 1080-pixel screen gives 987 minus the padding.
            int startPos = (int) (displayMetrics.widthPixels - getResources().getDimension(R.dimen.pad_r_tooltip_container)
                    - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, displayMetrics));
            AnimatorUtil.initMainGinger(root, gingerWrapper, startPos);

            Animator gingerSayYe = AnimatorUtil.getGingerSayYe(gingerWrapper, talkMsg, 4000);
            // The animation starts half a second late. The bubble is made visible only when the
            // animation starts, and is detached and unhooked when it ends.
            gingerSayYe.setStartDelay(500);
            gingerSayYe.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    try {
                        gingerBubble.show();
                    } catch (Exception e) {}

                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        removeGingerBubble(gingerWrapper);
                        animation.removeAllListeners();
                    } catch (Exception e) {}

                    super.onAnimationEnd(animation);
                }
            });
            gingerSayYe.start();

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "excetption : ", e);
        }
    }

    /**
     * Stops the text animator before detaching the bubble from the base root layout; null is
     * ignored.
     */
    private void removeGingerBubble(LinearLayout gingerLayout) {
        RelativeLayout root = (RelativeLayout) findViewById(R.id.base_root_layout);
        if(gingerLayout == null) {
            return;
        }

        GingerTextView gingerTextView = (GingerTextView) gingerLayout.findViewById(R.id.base_ginger_text);
        gingerTextView.removeAnimator();
        root.removeView(gingerLayout);
    }

    /**
     * Called once per share launch with the share type's name and the number of images sent.
     */
    protected abstract void sendShareEvent(String type, int count);
}
