/*
 * Shows the settings screen as three stacked list views, each sized to its rows, and routes taps
 * on rows to actions. getContentView reads the notification subtype once and builds the three
 * sections' adapters from PreferenceDelegate. onItemClick dispatches by row type to web pages,
 * other activities, or the alarm, lock and adult toggles, then clears a matching notification and
 * redraws the list. Turning the lock on and editing the profile both come back through
 * onActivityResult, which updates the LOCK toggle or the adult row after any result that is not
 * cancelled.
 */
package com.valralin.bxt.ui.sidemenu.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valralin.bxt.R;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.main.MainWebActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.AboutActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.LockActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.ModifyProfileActivity;
import com.valralin.bxt.ui.sidemenu.inneractivity.SignOutActivity;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

public class PreferenceFragment extends BaseFragment<Void> implements AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag(PreferenceFragment.class);

    /**
     * Request codes matched in onActivityResult; REQUEST_LOCK comes from setLockPassword and
     * REQUEST_PROFILE from a tap on PROFILE.
     */
    private static final int REQUEST_LOCK = 2;
    private static final int REQUEST_PROFILE = 3;

    /**
     * Only section 0 is kept as a field, because the alarm, lock and adult updates reach into it
     * after creation; the other two lists stay local.
     */
    private ListView preferenceListSection0;

    private PreferenceDelegate preferenceDelegate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_preference, rootView, false);

        preferenceDelegate = new PreferenceDelegate(getContext());

        // One read is shared by all three sections. Each SubType appears in only one section, so
        // at most one row is flagged.
        Preference.SubType notiPreference = preferenceDelegate.getPreferenceNotification();

        preferenceListSection0 = (ListView) contentView
                .findViewById(R.id.preference_section0_listview);
        preferenceListSection0.setAdapter(new PreferenceListAdapter(getActivity(),
                R.layout.row_preference_base,
                preferenceDelegate.getBasePreferenceItem(
                        "section_0", notiPreference)));
        preferenceListSection0.setOnItemClickListener(this);
        // The height is set after the adapter, because the method reads the row count from the
        // adapter.
        setListViewHeightBasedOnChildren(preferenceListSection0);
        ListView preferenceListSection1 = (ListView) contentView
                .findViewById(R.id.preference_section1_listview);
        preferenceListSection1.setAdapter(new PreferenceListAdapter(getActivity(),
                R.layout.row_preference_base,
                preferenceDelegate.getBasePreferenceItem(
                        "section_1", notiPreference)));
        preferenceListSection1.setOnItemClickListener(this);
        setListViewHeightBasedOnChildren(preferenceListSection1);
        ListView preferenceListSection2 = (ListView) contentView
                .findViewById(R.id.preference_section2_listview);
        preferenceListSection2.setAdapter(new PreferenceListAdapter(getActivity(),
                R.layout.row_preference_base,
                preferenceDelegate.getBasePreferenceItem(
                        "section_2", notiPreference)));
        preferenceListSection2.setOnItemClickListener(this);
        setListViewHeightBasedOnChildren(preferenceListSection2);

        return contentView;
    }

    /**
     * The height is rows times a fixed row dimension, plus one divider between each pair of rows,
     * plus top and bottom padding. With 4 rows of 50px, a 1px divider and no padding, that is 4*50
     * + 3*1 = 203px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // getDimension returns a float, and += on an int truncates it at each step, so a
            // 48.5px row adds 48 per row.
            totalHeight += getResources().getDimension(R.dimen.h_min_preference_row);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three lists share this listener, so the row and its adapter are taken from parent.
        // The ifs are independent, but a row has one type, so at most one branch runs.
        Preference item = (Preference) parent.getAdapter().getItem(position);

        if (item.getType() == Preference.SubType.PROFILE) {
            // The profile screen returns through onActivityResult, where the adult row may appear
            // or disappear.
            startActivityForResult(new Intent(getActivity(), ModifyProfileActivity.class),
                    REQUEST_PROFILE);
        }

        if (item.getType() == Preference.SubType.ADULT) {
            // The delegate flips the row's toggle; the notifyDataSetChanged at the end of this
            // method draws it.
            preferenceDelegate.onClickAdultMenu(item, (PreferenceListAdapter) parent.getAdapter());
        }

        if (item.getType() == Preference.SubType.ALARM) {
            // position indexes section 0's adapter, which is right because ALARM rows exist only
            // in section 0.
            setAlarmState(position);
        }

        if (item.getType() == Preference.SubType.LOCK) {
            setLockState(false);
        }

        if (item.getType() == Preference.SubType.NOTICE) {
            Intent intent = new Intent(getActivity(), MainWebActivity.class);
            // NOTICE, FAQ and GINGER open the same activity and differ only in the subtype
            // serialized into the intent.
            EnumUtil.serialize(Preference.SubType.NOTICE).to(intent);
            startActivity(intent);
        }

        if (item.getType() == Preference.SubType.FAQ) {
            Intent intent = new Intent(getActivity(), MainWebActivity.class);
            EnumUtil.serialize(Preference.SubType.FAQ).to(intent);
            startActivity(intent);
        }

        if (item.getType() == Preference.SubType.GINGER) {
            Intent intent = new Intent(getActivity(), MainWebActivity.class);
            EnumUtil.serialize(Preference.SubType.GINGER).to(intent);
            startActivity(intent);
        }

        if (item.getType() == Preference.SubType.BUGREPORT) {
            ActionUtil.goBugReport(getActivity());
        }

        if (item.getType() == Preference.SubType.VERSION) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }

        if (item.getType() == Preference.SubType.SIGN_OUT) {
            startActivity(new Intent(getActivity(), SignOutActivity.class));
        }

        // Runs after every tap; the following notify redraws both the toggle changes above and a
        // cleared new icon.
        preferenceDelegate.removePreferenceNotification(item);
        ((PreferenceListAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing to update when the started activity was cancelled
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Reached only after LockActivity returns a result that is not cancelled; passing true
        // skips the password step and turns the LOCK toggle on.
        if (requestCode == REQUEST_LOCK) {
            setLockState(true);
        }

        if (requestCode == REQUEST_PROFILE) {
        	// A profile edit can change isAdult, so the adult row is reconciled and the list
        	// resized, since it may have gained or lost a row.
        	preferenceDelegate.enableAdultMenu((PreferenceListAdapter) preferenceListSection0.getAdapter());
        	setListViewHeightBasedOnChildren(preferenceListSection0);
        }
    }

    private void setAlarmState(int position) {
        Preference menuItem = (Preference) preferenceListSection0
                .getAdapter().getItem(position);
        // The stored option and the row are both set from the same old toggle value, so they stay
        // equal.
        PrefUtil.setAlarmOption(getActivity(), !menuItem.isToggle());
        menuItem.setToggle(!menuItem.isToggle());
        ((PreferenceListAdapter) preferenceListSection0.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The LOCK row is read at fixed index 3 of section 0. On a tap with the lock on, the password
     * is removed and the toggle turns off at once. With the lock off, LockActivity starts and the
     * toggle stays off until onActivityResult calls back with true.
     */
    private void setLockState(boolean isCallFromActivityResult) {
        Preference menuItem = (Preference) preferenceListSection0
                .getAdapter().getItem(3);
        if (!isCallFromActivityResult) {
            boolean isRemove = setLockPassword(menuItem.isToggle());
            if (isRemove) {
                return;
            }
        }
        menuItem.setToggle(!menuItem.isToggle());
        ((PreferenceListAdapter) preferenceListSection0.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns true when the change waits for LockActivity's result, telling setLockState not to
     * flip the toggle yet.
     */
    private boolean setLockPassword(boolean isOn) {
        if (isOn) {
            LockHandler.getInstance().removeLockPassword(getActivity());
            return false;
        } else {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            // LockState.SAVE is serialized into the intent for LockActivity.
            EnumUtil.serialize(LockHandler.LockState.SAVE).to(intent);
            startActivityForResult(intent, REQUEST_LOCK);
            return true;
        }
    }

}
