/*
 * Describes one entry of a preference menu: a SubType supplying its icon and title resource ids, a
 * ViewType saying whether it is drawn as a plain row or a toggle, the toggle's on/off state, and
 * whether to show a "new" marker.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;

public class Preference
{
	private static final String TAG = LogUtils.makeLogTag( Preference.class );

	/**
	 * Each constant pairs a drawable id with a string id. Declaration order sets ordinal() and the
	 * order of values(), so reordering the constants changes any list built from values().
	 */
	public enum SubType
	{

		PROFILE   ( R.drawable.icon_preference_3, R.string.preference_menu_modify_profile ),
		NOTICE    ( R.drawable.icon_preference_0, R.string.preference_menu_notice         ),
		FAQ       ( R.drawable.icon_preference_5, R.string.preference_menu_faq            ),
		BUGREPORT ( R.drawable.icon_preference_1, R.string.preference_menu_bug_report     ),
		VERSION   ( R.drawable.icon_preference_2, R.string.preference_menu_version        ),
		ALARM     ( R.drawable.icon_preference_6, R.string.preference_menu_alarm          ),
		SIGN_OUT  ( R.drawable.icon_preference_7, R.string.preference_menu_sign_out       ),
		GINGER    ( R.drawable.icon_preference_4, R.string.preference_menu_ginger         ),
		LOCK      ( R.drawable.icon_preference_8, R.string.preference_menu_lock           ),
		ADULT     ( R.drawable.icon_preference_9, R.string.preference_menu_adult          );

		private int     icon;
		private int     nameRsc;

		SubType( int icon , int nameRsc )
		{
			this.icon = icon;
			this.nameRsc = nameRsc;
		}

		public int getIcon()
		{
			return icon;
		}
		
		public int getNameRsc() {
			return nameRsc;
		}
	}

	public enum ViewType
	{
		BASE,
		TOGGLE
	}

	private SubType type;
	private ViewType viewType;
	private boolean isToggle;
	private boolean showNewIcon;

	/**
	 * The full form. isToggle holds the toggle's current state and is not tied to viewType, so a
	 * BASE row can still carry true.
	 */
	public Preference( SubType type , ViewType viewType , boolean isToggle, boolean showNewIcon )
	{
		this.type = type;
		this.isToggle = isToggle;
		this.viewType = viewType;
		this.showNewIcon = showNewIcon;
	}

	/**
	 * Shorthand for a plain row: viewType is BASE and isToggle is false.
	 */
	public Preference( SubType type, boolean showNewIcon )
	{
		this.type = type;
		this.isToggle = false;
		this.viewType = ViewType.BASE;
		this.showNewIcon = showNewIcon;
	}

	public SubType getType()
	{
		return type;
	}

	public ViewType getViewType()
	{
		return viewType;
	}

	public void setToggle( boolean isToggle )
	{
		this.isToggle = isToggle;
	}

	public boolean isToggle()
	{
		return isToggle;
	}
	
	public void setShowNewIcon( boolean showNewIcon ) {
		this.showNewIcon = showNewIcon;
	}
	
	public boolean isShowNewIcon() {
		return showNewIcon;
	}
}
