/*
 * Confirms importing a chat export whose location arrives as the "file_path" argument. On M and
 * later it first checks storage permissions and requests them when missing. Only once permission
 * is held does setConvertKakaoFile read the file's first date-and-name text, extract a name with a
 * localized regex or the English fallback, and show it in the subject line. Failures show an alert
 * flagged to finish the activity. Confirming passes the same path to AnalyzeActivity as
 * "migration_file" and finishes, while declining or closing just finishes.
 */
package com.valralin.bxt.ui.sidemenu.migratioin;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.main.AnalyzeActivity;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MigrationImportFragment extends BaseFragment<Void> implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(MigrationImportFragment.class);

    private static final int PERMISSION_STORAGE = 0;
    private Uri fileUri;
    /**
     * Stays false below M, where no runtime check is made, so setConvertKakaoFile is called
     * directly.
     */
    private boolean permissionDeny = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a path there is nothing to import, so no view is returned and the alert carries
        // the ACTIVITY_FINISH flag.
        if (!getArguments().containsKey("file_path")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown), BaseUiUtil.ACTIVITY_FINISH);
            return null;
        }

        if (DeviceUtil.isMoreThanVersion(Build.VERSION_CODES.M)) {
            // A denial of either permission counts as denied, and both permissions are then
            // requested together.
            permissionDeny = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }
        

        // When permissions are requested, the file is read later in onRequestPermissionsResult.
        // The click listeners below are set either way.
        if (permissionDeny) {
            requestPermissions(
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_STORAGE
            );
        } else {
            setConvertKakaoFile();
        }

        contentView.findViewById(R.id.migration_import_ok_text).setOnClickListener(this);
        contentView.findViewById(R.id.migration_import_no_text).setOnClickListener(this);

        FrameLayout migrationImportCloseLayout = (FrameLayout) contentView.findViewById(R.id.migration_import_close_layout);
        migrationImportCloseLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                // Only the first result, which belongs to WRITE_EXTERNAL_STORAGE, is checked. An
                // empty result array counts as denied.
                permissionDeny = grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED;

                if (permissionDeny) {
                    getBaseUiUtil().defaultAlert(
                            getString(R.string.dialog_permission_migration),
                            BaseUiUtil.ACTIVITY_FINISH
                    );
                } else {
                    setConvertKakaoFile();
                }
                break;
            default:

        }
    }

    @Override
    protected ViewGroup getContentView() {
        // Same pattern as the help fragment: the inflated layout goes into contentView, which the
        // other methods read views from.
        return contentView
                = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_migration, rootView, false);
    }

    private void setConvertKakaoFile() {
        // Keeps the parsed form in fileUri, but onClick forwards the raw argument string rather
        // than this Uri.
        fileUri = Uri.parse(getArguments().getString("file_path"));
        String kakaoName = null;

        try {
            String firstDateAndName = FileUtil.getFirstDateAndName(getContext(), fileUri);

            if (firstDateAndName != null) {
                // The localized pattern is tried first and the English one only when it finds
                // nothing. Group 1 of whichever pattern matches is taken as the name.
                Matcher matcher = Pattern.compile(getString(R.string.migration_kakao_pattern))
                        .matcher(firstDateAndName);
                Matcher matcherEn = Pattern.compile(getString(R.string.migration_kakao_pattern_en))
                        .matcher(firstDateAndName);

                if (matcher.find()) {
                    kakaoName = matcher.group(1);
                } else if (matcherEn.find()) {
                    kakaoName = matcherEn.group(1);
                }
            }

            // Both a null first line and a line matching neither pattern end here, and the marker
            // message sends them to the no-conversation alert in the catch.
            if (kakaoName == null) {
                throw new BXTException("conversation_false");
            }

            TextView subjectTextView = (TextView) contentView.findViewById(R.id.inc_migration_import_subject_text);
            // convertNameTag runs before "{:name_kakao}" is replaced, so the extracted name itself
            // is never passed through the conversion.
            subjectTextView.setText(
                    StringConvertUtil.convertNameTag(
                            getActivity(), getString(R.string.migration_import_subject)
                    ).replace("{:name_kakao}", kakaoName)
            );
        } catch (Exception e) {
            // The message match separates the expected no-name case from other failures, which go
            // to exceptionHandler with the finish flag.
            if ("conversation_false".equals(e.getMessage())) {
                getBaseUiUtil().defaultAlert(
                        getString(R.string.err_zeroconversationfalse_migration),
                        BaseUiUtil.ACTIVITY_FINISH
                );

                return;
            }

            getBaseUiUtil().exceptionHandler(e, BaseUiUtil.ACTIVITY_FINISH);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.migration_import_ok_text) {
            Intent intent = new Intent(getActivity(), AnalyzeActivity.class);
            // The forwarded value comes straight from the arguments, so it does not depend on
            // setConvertKakaoFile having run.
            intent.putExtra("migration_file", getArguments().getString("file_path"));
            startActivity(intent);
            getActivity().finish();
        } else if (viewId == R.id.migration_import_close_layout || viewId == R.id.migration_import_no_text) {
            getActivity().finish();
        }
    }
}
