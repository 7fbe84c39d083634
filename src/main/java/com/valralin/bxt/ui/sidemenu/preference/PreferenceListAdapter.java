/*
 * Renders preference rows in two layouts chosen by the row's ViewType: a plain row, and a toggle
 * row that holds a SwitchButton. Views are recycled through a holder kept in the view tag.
 * getItemViewType keeps a recycled view's layout matched to its row. Each bind sets the icon, the
 * title, the switch state and the new icon's visibility again.
 */
package com.valralin.bxt.ui.sidemenu.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.ui.widget.switchview.SwitchButton;

import java.util.List;

public class PreferenceListAdapter extends ArrayAdapter<Preference> {

	public PreferenceListAdapter(Context context, int resource,
			List<Preference> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Preference item = getItem(position);

		PreferenceViewHolder holder;
		if (convertView == null) {
			holder = new PreferenceViewHolder();

			// Any ViewType other than BASE gets the toggle layout. Only that layout sets checkbox,
			// so holder.checkbox stays null for base rows.
			if (getItemViewType(position) == Preference.ViewType.BASE.ordinal()) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_preference_base, parent, false);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_preference_toggle, parent, false);
				holder.checkbox = (SwitchButton) convertView
						.findViewById(R.id.row_preference_checkbox);
			}

			holder.icon = (ImageView) convertView
					.findViewById(R.id.row_preference_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.row_preference_text);
			holder.notiNewIcon = (ImageView) convertView.findViewById(
					R.id.row_preference_noticircle);
						
			convertView.setTag(holder);
		} else {
			holder = (PreferenceViewHolder) convertView.getTag();
		}

		setFrontCardLayout(holder, item);

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		Preference item = getItem(position);

		// The ordinal always lies between 0 and getViewTypeCount() - 1, because the count is the
		// number of ViewType constants.
		return item.getViewType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return Preference.ViewType.values().length;
	}

	private void setFrontCardLayout(PreferenceViewHolder holder,
			Preference item) {
		if (item.getViewType().equals(Preference.ViewType.TOGGLE)) {
			// checkbox is set only for views inflated from the toggle layout.
			if (holder.checkbox != null) {
				if (item.isToggle()) {
					holder.checkbox.slideToChecked(true);
				} else {
					holder.checkbox.slideToChecked(false);
				}

				// The switch is disabled, so it only shows the state; the state changes through
				// the row click handled in PreferenceFragment.
				holder.checkbox.setEnabled(false);
			}
		}

		// The icon and the title come from resource ids carried by the row's SubType.
		holder.icon.setImageResource(item.getType().getIcon());
		holder.title.setText(getContext().getString(item.getType().getNameRsc()));
		
		// Visibility is set both ways, because a recycled view may still show the previous row's
		// icon.
		if (item.isShowNewIcon()) {
			holder.notiNewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.notiNewIcon.setVisibility(View.GONE);
		}
	}

	private class PreferenceViewHolder {
		private ImageView icon;
		private TextView title;
		private SwitchButton checkbox;
		private ImageView notiNewIcon;
	}
}
