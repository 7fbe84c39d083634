/*
 * Runs a one-image share flow for a fragment hosted in a BaseActivity. The parent toolbar's menu
 * button, gated by storage permission, toggles a dropdown of share types. Picking a type
 * screenshots contentView, saves it with a frame and sends it straight to a share intent. There is
 * no crop overlay, so the crop and complete callbacks do nothing. shareType and saving hold the
 * state: saving is true from capture until onSaveFinishListener, and destroySharable ignores calls
 * while it is set.
 */
package com.valralin.bxt.ui.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.ABBase;
import com.valralin.bxt.ui.widget.ABMenu;
import com.valralin.bxt.ui.widget.share.OnShareListener;
import com.valralin.bxt.ui.widget.share.ShareViewImpl;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.ShareUtil;

import java.io.File;

public abstract class BaseSharableFragment<T> extends BaseFragment<T> implements View.OnClickListener,
        ShareViewImpl, AdapterView.OnItemClickListener, OnShareListener {
    private static final String TAG = LogUtils.makeLogTag(BaseSharableFragment.class);

    /**
     * Request code for the share intent; onActivityResult ends the session only for this code.
     */
    private static final int REQUEST_SHARE = 2001;
    private static final int PERMISSION_STORAGE = 0;

    private ShareUtil.ShareType shareType = null;

    private boolean saving = false;
    private boolean permissionDeny = false;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.M)) {
            // Checked only from Android M. The flag gates the screenshot cleanup and decides
            // whether the menu button requests permissions.
            permissionDeny = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }

        // Hooks up the parent's menu button and this fragment's dropdown, then resets state, all
        // before the root view is returned.
        setParentActionBarForShare();
        startSharable(null);

        return rootView;
    }

    /**
     * Wires nothing unless the host is a BaseActivity whose toolbar is an ABMenu. The menu button
     * belongs to the activity's toolbar, but the dropdown list is looked up in this fragment's
     * contentView.
     */
    public void setParentActionBarForShare() {
        try {
            if(!(getActivity() instanceof BaseActivity)) {
                return;
            }

            ABBase actionbar = ((BaseActivity) getActivity()).getActionToolBarContent();
            if(!(actionbar instanceof ABMenu)) {
                return;
            }

            LinearLayout menuBtnLayout = (LinearLayout) actionbar.findViewById(R.id.cv_menu_btn_layout);
            menuBtnLayout.setOnClickListener(this);

            ListView dropdownListView = (ListView) contentView.findViewById(R.id.inc_sharable_list_dropdown_menu);
            dropdownListView.setAdapter(ShareUtil.getShareDropdownBoxAdapter(getActivity()));
            dropdownListView.setOnItemClickListener(this);
        } catch (Exception e) {}
    }

    public void startSharable(View view) {
        if(!permissionDeny) {
            FileUtil.deletePrevScreenshot();
        }
        resetSharableConfig();
    }

    @Override
    public void resetSharableConfig() {
        if(getActivity() == null) {
            return;
        }

        // There is no file list or overlay here, so resetting clears only the saving flag and the
        // type, which ends isSharing.
        saving = false;
        shareType = null;
    }

    @Override
    public void destroySharable() {
        try {
            if(isSaving()) {
                return;
            }

            resetSharableConfig();
            showBaseLoading(rootView, false);
        } catch (Exception e) {}
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cv_menu_btn_layout) {
            if(permissionDeny) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // Uses the fragment's own requestPermissions, so the result arrives in this
                // fragment's onRequestPermissionsResult.
                requestPermissions(permissions, PERMISSION_STORAGE);
            } else {
                showDropdownLayout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE: {
                // Only the first result is checked, and an empty array counts as denied.
                permissionDeny = grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED;
                if(permissionDeny) {
                    getBaseUiUtil().defaultAlert(getString(R.string.dialog_permission_share));
                    return;
                }

                showDropdownLayout();
            }
        }
    }

    private void showDropdownLayout() {
        LinearLayout listDropdownLayout = (LinearLayout) contentView.findViewById(R.id.inc_sharable_list_dropdown_layout);
        if (listDropdownLayout.getVisibility() == View.VISIBLE) {
            listDropdownLayout.setVisibility(View.GONE);
        } else {
            listDropdownLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackBtnListener() {
        destroySharable();
    }

    @Override
    public void onSaveFinishListener(File filePath) {
        try {
            saving = false;

            if(filePath == null) {
                destroySharable();
                return;
            }

            Intent intent = ActionUtil.shareImage(getActivity(), shareType, filePath.getAbsolutePath());
            if(intent == null) {
                destroySharable();
                return;
            }

            sendShareEvent(shareType.name());

            startActivityForResult(intent, REQUEST_SHARE);
        } catch (Exception e) {
            // This message marks a missing target app and gives an alert naming the type; any
            // other error gives the generic message.
            if ("err_not_installed_application".equals(e.getMessage())) {
                getBaseUiUtil().defaultAlert(getString(shareType.getNameStrRscId()) + getString(R.string.share_no_app));
            } else {
                getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            }

            destroySharable();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignored when detached, since both the capture and the save use the activity.
        if(getActivity() == null) {
            return;
        }

        // Assigned before the null check, so a null item leaves isSharing false.
        shareType = (ShareUtil.ShareType) adapterView.getAdapter().getItem(i);
        if (shareType == null) {
            return;
        }

        contentView.findViewById(R.id.inc_sharable_list_dropdown_layout).setVisibility(View.GONE);

        try {
            // Saving is set before capture; destroySharable is ignored until onSaveFinishListener
            // runs or the capture fails.
            showBaseLoading(rootView, true);

            saving = true;

            Bitmap bitmap = BitmapUtil.getScreenshotBitmap(contentView);
            // Index 0 because each session saves a single image. This fragment is the listener, so
            // the result arrives in onSaveFinishListener.
            ShareUtil.saveCropImageViewWithFrame(getActivity(), contentView, shareType, bitmap, 0, this);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception : ", e);
            // Cleared before destroySharable, which would otherwise return early and leave loading
            // shown.
            saving = false;
            destroySharable();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session ends when the share activity returns, whatever its result code.
        if(requestCode == REQUEST_SHARE) {
            destroySharable();
        }
    }

    protected abstract void sendShareEvent(String type);

    @Override
    protected ViewGroup getContentView() {
        return null;
    }

    /**
     * With no crop overlay, these two callbacks have no work in this flow.
     */
    @Override
    public void onCropBtnListener() {}

    @Override
    public void onCompleteBtnListener() {}
}
