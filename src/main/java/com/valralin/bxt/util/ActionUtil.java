/*
 * Builds and launches intents that send the user out of the app: a bug-report mail, image shares
 * to a chosen SNS app, an app launch, a store page, a link and a reward ad list. The share methods
 * ask PackageManager which activities accept the intent. They pin it to the first package whose
 * name starts with the share type's package prefix and return it for the caller to start.
 * shareImageToSns picks the single or multiple variant by list size. The go methods start
 * activities on the given context themselves; goReward casts it to Activity, and the goBugReport
 * fallback shows its alert through BaseUiUtil, which also needs an Activity.
 */
package com.valralin.bxt.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared util class.<br/>
 * ActionUtil.java
 *
 */
public class ActionUtil {
	/**
	 * Log tag.
	 */
	private static final String TAG = LogUtils.makeLogTag(ActionUtil.class);

	/**
	 * Email 앱을 이용하여 버그 신고하기.
	 * 
	 */
	public static void goBugReport(Context context) {
		// The plain-text type only serves to query which apps accept a send; the activity actually
		// used is set explicitly below.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(emailIntent, 0);

		ResolveInfo ri = null;
		// The loop does not break, so when several activities match, the last one in the query
		// order is the one used.
		for (ResolveInfo rl : appList) {
			if (rl.activityInfo.packageName.endsWith(".gm")
					|| rl.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
				ri = rl;
			}
		}

		if (ri != null) {
			// The subject fills the format resource with the device model, a fixed version string
			// and the current user's id, then goes through convertNameTag before being attached.
			String bugTitle = context.getString(R.string.preference_bugreport_maintitle, Build.MODEL,
					"1.8.16", UserHandler.getInstance().getUser(context).getId());
			emailIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.support_email) });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, StringConvertUtil.convertNameTag(context, bugTitle));
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");

			context.startActivity(emailIntent);
		} else {
			// With no matching mail activity an alert is shown instead, with its support-email tag
			// replaced, and no chooser is opened.
			new BaseUiUtil(context).defaultAlert(StringConvertUtil.convertSupportEmailTag(context,
					context.getString(R.string.err_gmail_not_open)));
		}
	}

	/**
	 * sns에 이미지 공유하기.
	 * 
	 * @param context
	 * @param type
	 *            공유할 sns 종류
	 * @param paths
	 *            공유할 이미지 절대경로 목록
	 * @return 이미지 전송 Intent, 목록이 비어 있으면 null
	 * @throws BXTException
	 *             공유할 앱이 설치되어 있지 않은 경우
	 */
	public static Intent shareImageToSns(Context context, ShareUtil.ShareType type, List<String> paths) throws BXTException {
		// One path uses the ACTION_SEND variant and two or more use ACTION_SEND_MULTIPLE; an empty
		// list returns null, so callers must check before starting it.
		if (paths.size() == 1) {
			return shareImage(context, type, paths.get(0));
		} else if (paths.size() > 1) {
			return shareImages(context, type, paths);
		}

		return null;
	}

	/**
	 * sns에 이미지 공유하기.
	 * 
	 * @param context
	 * @param type
	 *            공유할 sns 종류
	 * @param path
	 *            공유할 이미지 절대경로
	 * @return 이미지 전송 Intent
	 * @throws BXTException
	 *             공유할 앱이 설치되어 있지 않은 경우
	 */
	@SuppressLint("DefaultLocale")
	public static Intent shareImage(Context context, ShareUtil.ShareType type, String path) throws BXTException {
		boolean isPublicActivity = false;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The read grant lets the receiving app open the Uri built from the local path.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/*");

		Uri shareImage = FileUtil.getUriForFile(context, path);
		shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, 0);

		// Only the first activity whose lowercased package starts with the type's package prefix
		// counts; setPackage leaves the choice of activity inside that package to the system.
		for (ResolveInfo rl : appList) {
			if (rl.activityInfo.packageName.toLowerCase().startsWith(type.getPackageName())) {
				shareIntent.setPackage(rl.activityInfo.packageName);
				isPublicActivity = true;
				break;
			}
		}

		// No installed package matched, so the caller gets a BXTException carrying a message key
		// instead of an intent.
		if (!isPublicActivity) {
			throw new BXTException("err_not_installed_application");
		}

		return shareIntent;
	}

	/**
	 * @param context
	 * @param type
	 *            공유할 sns 종류
	 * @param paths
	 *            공유할 이미지 절대 경로 목록, 존재하는 파일만 첨부
	 * @return 이미지 전송 Intent
	 * @throws BXTException
	 *             공유할 앱이 설치되어 있지 않은 경우
	 */
	@SuppressLint("DefaultLocale")
	public static Intent shareImages(Context context, ShareUtil.ShareType shareType, List<String> paths) throws BXTException {
		boolean isPublicActivity = false;

		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/*");

		ArrayList<Uri> shareImages = new ArrayList<Uri>();

		// Paths whose file does not exist are skipped; for example, three paths with one missing
		// put two Uris into EXTRA_STREAM.
		for (String path : paths) {
			boolean isLocal = FileUtil.isExistFile(path);

			if (isLocal) {
				shareImages.add(FileUtil.getUriForFile(context, path));
			}
		}

		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImages);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, 0);

		for (ResolveInfo rl : appList) {
			if (rl.activityInfo.packageName.toLowerCase().startsWith(shareType.getPackageName())) {
				shareIntent.setPackage(rl.activityInfo.packageName);
				isPublicActivity = true;
				break;
			}
		}

		if (!isPublicActivity) {
			throw new BXTException("err_not_installed_application");
		}

		return shareIntent;
	}

	public static void goKakaoTalk(Context context) throws Exception {
		// A null launch intent means the package is not installed; the exception message is a key
		// for the caller to turn into text.
		Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk");

		if (appIntent == null) {
			throw new Exception("not_install_kakaotalk");
		}

		context.startActivity(appIntent);
	}

	public static void goMarket(Context context, String id) {
		// The store page is opened through the market: scheme; if nothing handles it, the
		// exception from startActivity is not caught here and reaches the caller.
		Uri appUri = Uri.parse("market://details?id=" + id);
		Intent playIntent = new Intent(Intent.ACTION_VIEW, appUri);

		context.startActivity(playIntent);
	}

	public static void goReward(Context context) {
		// The user id is set on the ad session before the list is shown, and the cast requires
		// context to be an Activity.
		TnkSession.setUserName(context, UserHandler.getInstance().getUser(context).getId());
		TnkSession.showAdList((Activity) context, context.getString(R.string.store_free_title));
	}
	
	public static void goLink(Context context, String link) {
	    Uri uri = Uri.parse(link);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    
	    context.startActivity(intent);
	}
}
