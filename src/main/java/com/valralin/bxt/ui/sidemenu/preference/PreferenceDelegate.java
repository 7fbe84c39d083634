/*
 * Builds the rows for a settings screen's three list sections and keeps those rows in step with
 * the user's state and with a pending side-menu notification. getBasePreferenceItem chooses rows
 * by section key and tells each row whether its type matches the notification subtype.
 * enableAdultMenu adds, updates or removes the ADULT row after the profile changes.
 * onClickAdultMenu flips that row at once and reverts it if the server call fails. The
 * notification pair reads the stored subtype and clears it. Every method uses the Context given at
 * construction.
 */
package com.valralin.bxt.ui.sidemenu.preference;

import android.content.Context;
import android.os.AsyncTask;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.business.ProfileHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Notification;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.model.Preference.SubType;
import com.valralin.bxt.model.Preference.ViewType;
import com.valralin.bxt.util.NotificationUtil;
import com.valralin.bxt.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

public class PreferenceDelegate {

	private Context context;

	public PreferenceDelegate(Context context) {
		this.context = context;
	}

	/**
	 * Any key other than "section_0" or "section_1" takes the last branch, so "section_2" and
	 * unknown keys both yield only the SIGN_OUT row. A null notiPreference flags no row, because
	 * SubType.X.equals(null) is false.
	 */
	public List<Preference> getBasePreferenceItem(String sectionKey, SubType notiPreference) {
		
		List<Preference> result = new ArrayList<Preference>();
		
		if (sectionKey.equals("section_0")) {
			result.add(new Preference(Preference.SubType.NOTICE, SubType.NOTICE.equals(notiPreference)));
			result.add(new Preference(Preference.SubType.PROFILE, SubType.PROFILE.equals(notiPreference)));
			// The ALARM and LOCK rows are toggles that start from the stored alarm option and from
			// whether a lock password is set.
			result.add(new Preference(Preference.SubType.ALARM, ViewType.TOGGLE, PrefUtil.getAlarmOption(context), SubType.ALARM.equals(notiPreference)));
			result.add(new Preference(Preference.SubType.LOCK, ViewType.TOGGLE, LockHandler.getInstance().isLockPassword(context), SubType.LOCK.equals(notiPreference)));
			// A null isAdult leaves the row out, so section 0 has four rows instead of five. ADULT
			// is appended last, so LOCK stays at index 3 either way, and
			// PreferenceFragment.setLockState reads it at that index.
			if (UserHandler.getInstance().getUser(context).isAdult() != null) {
				result.add(new Preference(Preference.SubType.ADULT, ViewType.TOGGLE, UserHandler.getInstance().getUser(context).isAdult(), SubType.ADULT.equals(notiPreference)));
			}
		} else if (sectionKey.equals("section_1")) {
			result.add(new Preference(Preference.SubType.FAQ, SubType.FAQ.equals(notiPreference)));
			result.add(new Preference(Preference.SubType.GINGER, SubType.GINGER.equals(notiPreference)));
			result.add(new Preference(Preference.SubType.BUGREPORT, SubType.BUGREPORT.equals(notiPreference)));
			result.add(new Preference(Preference.SubType.VERSION, SubType.VERSION.equals(notiPreference)));
		} else {
			result.add(new Preference(Preference.SubType.SIGN_OUT, SubType.SIGN_OUT.equals(notiPreference)));
		}
		
		return result;
	}
	
	/**
	 * Finds the first ADULT row, then matches it to the current isAdult. If isAdult is null, an
	 * existing row is removed; if isAdult is null and there is no row, nothing changes. Otherwise
	 * a missing row is appended or the existing toggle is updated.
	 */
	public void enableAdultMenu(PreferenceListAdapter adapter) {
		Preference adultMenu = null;
		for (int i = 0; i< adapter.getCount(); i++) {
			Preference candidate = adapter.getItem(i);
			if (Preference.SubType.ADULT.equals(candidate.getType())) {
				adultMenu = candidate;
				break;
			}
		}
		
		Boolean isAdult = UserHandler.getInstance().getUser(context).isAdult();
		
		if (isAdult == null) {
			if (adultMenu != null) {
				adapter.remove(adultMenu);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adultMenu == null) {
				// The new row is appended at the end, its place in getBasePreferenceItem. The
				// notification flag is read again rather than passed in.
				adultMenu = new Preference(Preference.SubType.ADULT, ViewType.TOGGLE, UserHandler.getInstance().getUser(context).isAdult(), SubType.ADULT.equals(getPreferenceNotification()));
				adapter.add(adultMenu);
			} else {
				adultMenu.setToggle(isAdult);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The toggle is flipped in the list first. The new value is then sent to the server off the
	 * main thread, and the toggle is flipped back if the send fails.
	 */
	public void onClickAdultMenu(final Preference menu, final PreferenceListAdapter adapter) {
		// The list is not notified here; the caller, PreferenceFragment.onItemClick, calls
		// notifyDataSetChanged after this returns.
		final boolean changedToggle = !menu.isToggle();
		menu.setToggle(changedToggle);
		
		new AsyncTask<Void, String, AsyncTaskResult<String>>() {
			@Override
			protected AsyncTaskResult<String> doInBackground(Void... params) {
				AsyncTaskResult<String> res = null;
				try {
					// Exceptions are wrapped into the result, so onPostExecute runs on the main
					// thread whether the call succeeds or fails.
					res = new AsyncTaskResult<String>(ProfileHandler.setAdult(context, changedToggle));
				} catch (Exception e) {
					res = new AsyncTaskResult<String>(e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(AsyncTaskResult<String> result) {
				// Only an error is handled. The returned String is ignored, and on success the
				// flipped value stays.
				if (result.getError() != null) {
					menu.setToggle(!changedToggle);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}
	
	/**
	 * Returns null when there is no notification or no subtype, or when the stored name matches no
	 * SubType constant, because valueOf throws and the exception is caught. A stored name of
	 * "LOCK" yields SubType.LOCK.
	 */
	public SubType getPreferenceNotification() {
		Notification notification = NotificationUtil.getSidemenuNotification(context, BXTConfig.SideMenu.PREFERENCE);
		
		if (notification == null || notification.getSubType() == null) {
			return null;
		}
		
		try {
			return Preference.SubType.valueOf(notification.getSubType());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Clears the stored notification and the row's new icon only when the clicked row's type is
	 * the notified subtype. Exceptions are swallowed, so the rest of the click handling still
	 * runs. The adapter is not notified here.
	 */
	public void removePreferenceNotification(Preference item) {
		try {
			if (getPreferenceNotification() == null || item.getType() == null) {
				return;
			}

			if (getPreferenceNotification().equals(item.getType())) {
				NotificationUtil.removeSidemenuNotification(context, BXTConfig.SideMenu.PREFERENCE);
				item.setShowNewIcon(false);
			}
		} catch (Exception e) {
		}
	}
}
