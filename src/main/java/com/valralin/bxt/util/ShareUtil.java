/*
 * Provides the list of share targets and the step that saves a framed, cropped image for sharing.
 * ShareType fixes, for each target, a label string, an icon, an app package name and a count.
 * DropDownAdapter shows every target in enum order. saveCropImageViewWithFrame wraps a bitmap in a
 * framed ImageView, adds it to a container, then posts a SaveCropTask. That task writes the view
 * to a file off the main thread, and back on the main thread it may animate the frame away, then
 * recycles the bitmap and hands the file, or null, to the OnShareListener.
 */
package com.valralin.bxt.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.share.OnShareListener;

import java.io.File;

public class ShareUtil {

	private static final String TAG = LogUtils.makeLogTag(ShareUtil.class);
	
	/**
	 * Each constant carries a string resource for its label, a drawable for its icon, a target app
	 * package name and the count returned by getMaxCount. That count is 1 for three constants and
	 * 5 or 6 for the other two.
	 */
	public enum ShareType {
		BETWEEN(R.string.share_type_between, R.drawable.icon_between, "kr.co.talvatix.android.couple", 1),
		FACEBOOK(R.string.share_type_facebook, R.drawable.icon_facebook, "com.facebook.katana", 6), 
		TWITTER(R.string.share_type_twitter, R.drawable.icon_twitter, "com.twitter.android", 1),
		KAKAKOSTORY(R.string.share_type_kakaostory, R.drawable.icon_kakaostory, "com.kakao.story", 5),
		INSTAGRAM(R.string.share_type_instagram, R.drawable.icon_instagram, "com.instagram.android", 1);

		private int name;
		private int icon;
		private String packageName;
		private int maxCnt;

		private ShareType(int name, int icon, String packageName, int maxCnt) {
			this.name = name;
			this.icon = icon;
			this.packageName = packageName;
			this.maxCnt = maxCnt;
		}

		public int getNameStrRscId() {
			return name;
		}

		public int getIcon() {
			return icon;
		}

		public String getPackageName() {
			return packageName;
		}

		public int getMaxCount() {
			return maxCnt;
		}
	}
	
	public static DropDownAdapter getShareDropdownBoxAdapter(Context context) {
		// The layout passed here is the same row layout getView inflates. The adapter starts with
		// no items of its own because the overrides below supply both the count and the items.
		return new DropDownAdapter(context, R.layout.row_ab_dropdown);
	}
	
	/**
	 * Rows come from ShareType.values() rather than the ArrayAdapter's backing list, so position n
	 * is the n-th enum constant and adding a constant adds a row.
	 */
	public static class DropDownAdapter extends ArrayAdapter<ShareType> {

		public DropDownAdapter(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * The holder is cached on each row view through setTag, so recycled rows skip repeated
		 * findViewById calls.
		 */
		public class ShareItemHolder {
			private ImageView dropdownIcon;
			private TextView dropdownTitleView;
		}

		@Override
		public int getCount() {
			return ShareType.values().length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup rowDropdownView = (ViewGroup) convertView;
			ShareItemHolder holder = null;

			ShareType rowItem = getItem(position);
			if (convertView == null) {
				holder = new ShareItemHolder();
				// getContext() is cast to Activity to reach its layout inflater, so the adapter
				// must be created with an Activity context or this line throws ClassCastException.
				rowDropdownView = (ViewGroup) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.row_ab_dropdown, parent, false);

				holder.dropdownIcon = (ImageView) rowDropdownView.findViewById(R.id.row_ab_dropdown_icon);
				holder.dropdownTitleView = (TextView) rowDropdownView.findViewById(R.id.row_ab_dropdown_title);
				rowDropdownView.setTag(holder);
			} else {
				// A recycled row already carries the holder attached in the branch above.
				holder = (ShareItemHolder) rowDropdownView.getTag();
			}

			holder.dropdownIcon.setImageResource(rowItem.getIcon());
			holder.dropdownTitleView.setText(getContext().getString(rowItem.getNameStrRscId()));

			return rowDropdownView;
		}

		@Override
		public ShareType getItem(int position) {
			ShareType[] dropdownValues = ShareType.values();
			return dropdownValues[position];
		}
	}
	
	public static void saveCropImageViewWithFrame(final Context context, final ViewGroup container, ShareType share, Bitmap bitmap, final int translateY, final OnShareListener shareListener) {
		final ImageView cropImageViewWithFrame = new ImageView(context);
		cropImageViewWithFrame.setBackgroundResource(R.drawable.bg_share_frame);
		cropImageViewWithFrame.setImageBitmap(bitmap);
		cropImageViewWithFrame.setAdjustViewBounds(true);
		// For INSTAGRAM the frame is a square whose side equals the device width, for example 1080
		// by 1080 on a screen 1080 pixels wide. Other targets wrap to the bitmap's size.
		if (share.equals(ShareType.INSTAGRAM))
			container.addView(cropImageViewWithFrame, new RelativeLayout.LayoutParams(DeviceUtil.getDeviceWidth(context), DeviceUtil.getDeviceWidth(context)));
		else
			container.addView(cropImageViewWithFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The params just assigned are copied into margin params, the top margin is set to
		// translateY to push the frame down, and the result is reapplied. For example, a
		// translateY of 200 places the frame 200 pixels below the container's top.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(cropImageViewWithFrame.getLayoutParams());
		params.setMargins(0, translateY, 0, 0);
		cropImageViewWithFrame.setLayoutParams(new RelativeLayout.LayoutParams(params));

		// Posting defers the save until after the current UI-thread work, which gives the newly
		// added view a chance to be measured and laid out before it is captured.
		container.post(new Runnable() {

			@Override
			public void run() {

				// a non-zero offset makes the task animate the frame away before reporting
				if (translateY == 0)
					new SaveCropTask(context, shareListener).execute(cropImageViewWithFrame);
				else
					new SaveCropTask(context, translateY, shareListener).execute(cropImageViewWithFrame);
			}
		});
	}
	
	private static class SaveCropTask extends AsyncTask<ImageView, Void, ImageView> {
		
		private Context context;
		private OnShareListener onShareListener;
		private File savedFile;
		/**
		 * Null marks the path with no animation; only the three-argument constructor sets this
		 * field.
		 */
		private Integer translateY = null;
		
		public SaveCropTask(Context context, int translateY, OnShareListener onShareListener) {
			this.context = context;
			this.translateY = translateY;
			this.onShareListener = onShareListener;
		}
		
		public SaveCropTask(Context context, OnShareListener onShareListener) {
			this.context = context;
			this.onShareListener = onShareListener;
		}

		@Override
		protected ImageView doInBackground(ImageView... params) {
			try {
				savedFile = FileUtil.saveScreenshot(this.context, params[0]);
				return params[0];
			} catch (Exception e) {
				LogUtils.LOGE(TAG, "save crop error : ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final ImageView result) {
			super.onPostExecute(result);
			// A failed save reports null to the listener and returns before any recycling happens.
			if (result == null) {
				onShareListener.onSaveFinishListener(null);
				return;
			}
			try {
				// With an offset, recycling and the callback wait for the removal animation to
				// end, so the bitmap stays valid while it is still being drawn. Without an offset,
				// both happen immediately.
				if (translateY != null)
					AnimatorUtil.getRemoveScreenShotAnimSet(context, result, translateY, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							try {
								BitmapUtil.recycleBitmapFromImageView(result);
								if (onShareListener != null)
									onShareListener.onSaveFinishListener(savedFile);
							} catch (Exception e) {
								onShareListener.onSaveFinishListener(null);
							}
						}

					}).start();
				else {
					BitmapUtil.recycleBitmapFromImageView(result);
					if (onShareListener != null)
						onShareListener.onSaveFinishListener(savedFile);
				}
			} catch (Exception e) {
				// Any exception while starting the animation or recycling reports null to the
				// listener instead of the saved file.
				onShareListener.onSaveFinishListener(null);
			}
		}
	}
}
