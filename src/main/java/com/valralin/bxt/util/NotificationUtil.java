/*
 * Reads and edits the current user's notification map, which is keyed by string and fetched from
 * UserHandler on each call. Side-menu entries are looked up under names from getSideMenuNotiName,
 * and report entries under Report.Type enum names.
 */
package com.valralin.bxt.util;

import android.content.Context;

import com.valralin.bxt.BXTConfig.SideMenu;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.Notification;
import com.valralin.bxt.model.Report.Type;

import java.util.Map;

public class NotificationUtil {
	private static final String TAG = LogUtils.makeLogTag(NotificationUtil.class);
	
	/**
	 * 지정한 key 값을 가진 notification을 가져옴
	 * 
	 * @return Notification
	 */
	public static Notification getNotificationByKey(final Context ctx, String menu) {
		// A null map and an absent key both yield null.
		Map<String, Notification> notifications = UserHandler.getInstance().getUser(ctx).getNotifications();
		if (notifications != null
				&& notifications.containsKey(menu)) {
			return notifications.get(menu);
		}
		
		return null;
	}

	/**
	 * Sidemenu 각 아이템별 notification이 있는 지 체크
	 * 
	 * @param type SideMenu
	 * @return Notification
	 */
	public static Notification getSidemenuNotification(final Context ctx, final SideMenu type) {
		Map<String, Notification> notifications = UserHandler.getInstance().getUser(ctx).getNotifications();
		final String noti = getSideMenuNotiName(type);
		if (notifications != null
				&& notifications.containsKey(noti)) {
			return notifications.get(noti);
		}
		
		return null;
	}
	/**
	 * Sidemenu 아이템 중 notification이 있는 지 체크
	 * 
	 * @return boolean
	 */
	public static boolean checkSidemenuNotification(final Context ctx) {
		Map<String, Notification> notifications = UserHandler.getInstance().getUser(ctx).getNotifications();
		// Any side-menu key that is present counts, whether or not that notification has been
		// read.
		for (int i = 0; i < SideMenu.values().length; i++) {
			final String noti = getSideMenuNotiName(SideMenu.values()[i]);
			if (notifications != null
					&& notifications.containsKey(noti)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sidemenu Noti 지움
	 * @param ctx 컨텍스트
	 * @param type SideMenu
	 */
	public static void removeSidemenuNotification(final Context ctx, SideMenu type) { 
		Map<String, Notification> notifications = UserHandler.getInstance().getUser(ctx).getNotifications();
		final String noti = getSideMenuNotiName(type);
		if (notifications != null
				&& notifications.containsKey(noti)) {
			// The trimmed map is passed back through setNotifications after removal. Nothing
			// happens when the key is absent.
			notifications.remove(noti);
			UserHandler.getInstance().getUser(ctx).setNotifications(notifications);
		}
	}
	
	/**
	 * Returns true only when some Report.Type name is a key whose notification is unread. Entries
	 * that have been read are skipped.
	 */
	public static boolean checkReportNotification(final Context ctx) {
		Map<String, Notification> notifications = UserHandler.getInstance().getUser(ctx).getNotifications();
		for (int i = 0; i < Type.values().length; i++) {
			if (notifications != null
					&& notifications.containsKey(Type.values()[i].name())) {
				final Notification noti = notifications.get(Type.values()[i].name());
				if (!noti.isRead()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * SideMenu를 notification 키 스트링으로 변경하는 메소드.
	 * @param type SideMenu
	 * @return notification 키
	 */
	public static String getSideMenuNotiName(SideMenu type) {
		// Four menus map to fixed key strings, for example REPORTREPOSITORY to REPORT_LIST. Any
		// other SideMenu uses its enum name unchanged, and a null type throws NullPointerException
		// at name().
		if (SideMenu.CHERISHEDMSG.equals(type)) {
			return "CHERISHED_MESSAGE";
		} else if (SideMenu.KEYWORDHISTORY.equals(type)) {
			return "KEYWORD_HISTORY";
		} else if (SideMenu.REPORTREPOSITORY.equals(type)) {
			return "REPORT_LIST";
		} else if (SideMenu.PREFERENCE.equals(type)) {
			return "PREFERENCES";
		} else {
			return type.name();
		}
	}
}
