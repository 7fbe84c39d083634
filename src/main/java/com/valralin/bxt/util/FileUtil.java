package com.valralin.bxt.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.valralin.bxt.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Methods for handling file and files.
 */
@SuppressLint("SimpleDateFormat")
public class FileUtil {

	private static final String TAG = LogUtils.makeLogTag(FileUtil.class);

	/**
	 * Get cache folder for file(Captured image, Contact image), returned folder will be "/data/data/package_name/cache/bxt_share_cache"
	 *
	 * @param context application context.
	 */
	public static File getGingerFolder(Context context) {
		File path;
		// The folder sits under the app cache dir and is created on demand. The mkdir result is
		// not checked.
		path = new File(context.getCacheDir(), "bxt_share_cache");
		if (!path.exists()) {
			path.mkdir();
		}
		return path;
	}

	private static void deleteOldVersionDir(String folder) {
		File path;
		File file_folder;
		File[] list;

		// Delete the files directly in the target folder, then the folder itself.
		path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/com.valralin.bxt/" + folder);
		// Clears one level only. A non-empty subfolder fails to delete, and then the folder's own
		// delete fails as well.
		if (path.exists() && path.isDirectory()) {
			list = path.listFiles();
			for (int i = 0; i < list.length; i++) {
				file_folder = new File(path, list[i].getName());
				file_folder.delete();
			}

			path.delete();
		}
	}

	/**
	 * Delete old screenshot files and the old version folders "sidemenu" and "card".
	 */
	public static void deletePrevScreenshot() {
		try {
			File path;
			File file;

			// Check the files directly in the target folder.
			path = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/com.valralin.bxt/");
			if (path.isDirectory() && path.listFiles() != null) {
				File[] list = path.listFiles();
				for (int i = 0; i < list.length; i++) {
					file = new File(path, list[i].getName());
					// Delete screenshot files created previous than 30 mins
					if (file.getName().startsWith("screenshot_")) {
						// The name layout is "screenshot_" (11 characters) followed by 13
						// millisecond digits, e.g. "screenshot_1700000000000.jpg". A shorter or
						// non-numeric name throws, and the outer catch then ends the whole sweep.
						long createdMills = Long.valueOf(file.getName().substring(11, 24));
						// 30 minutes = 1,800,000 ms.
						if (System.currentTimeMillis() - createdMills > 30 * 60 * 1000) {
							file.delete();
						}
					} else if (file.getName().equals("sidemenu")) {
						deleteOldVersionDir("sidemenu");
					} else if (file.getName().equals("card")) {
						deleteOldVersionDir("card");
					}
				}
			}
		} catch (Exception ignored) {}
	}

	public static String getFileStringInAsset(Context context, String assetName) throws IOException{
		InputStream is = context.getAssets().open(assetName);
		// The stream is read until end of stream, whatever available() reports. The bytes are
		// decoded with the platform default charset.
		int size = is.available();
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 32));
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		is.close();
		return new String(out.toByteArray());
	}

	public static File saveScreenshot(Context context, View view) throws Exception {
		File pictureFile = null;
		OutputStream os = null;
		try {
			// Same "screenshot_" + millis naming that deletePrevScreenshot parses. The file goes
			// to the internal cache folder, so external storage is not needed.
			pictureFile = new File(getGingerFolder(context), "screenshot_" + System.currentTimeMillis() + ".jpg");
			if (pictureFile.exists()) {
				pictureFile.delete();
			}
			pictureFile.createNewFile();

			os = new BufferedOutputStream(new FileOutputStream(pictureFile));
			BitmapUtil.getScreenshotBitmap(view).compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (IOException e) {
			// Only IOException maps to null; other exceptions propagate. The finally block still
			// closes the stream.
			return null;
		} finally {
			if (null != os) {
				os.close();
			}
		}

		return pictureFile;
	}

	/**
	 * Check if file exists.
	 */
	public static boolean isExistFile( String filePath ){
		return new File( filePath ).exists();
	}

	public static void deleteFile( Context context, String fileName ){
		File file = new File(getGingerFolder(context), fileName);
		if (file.exists()) {
			file.delete();
		}
	}

    public static Uri getUriForFile(Context context, String filePath){
        // The authority is the package name + ".fileprovider". It must match the provider declared
        // in the manifest, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                new File(filePath));
    }

	public static String getFirstDateAndName(Context context, Uri uri)throws Exception{
		String ret = null;
		BufferedReader reader = null;

		try{
			try{
				String line;

				reader = new BufferedReader(
						new InputStreamReader(context.getContentResolver().openInputStream(uri)), 8192);

				// Only the first non-blank line is examined. It is returned if it contains either
				// pattern, otherwise null. Any read error is rethrown as an Exception that keeps
				// its cause.
				while ((line = reader.readLine()) != null) {
					if (line == null || line.trim().length() == 0) {
						continue;
					} else {
						if (line.contains(context.getString(R.string.migration_file_pattern1))) {
							ret = line;
						} else if (line.contains(context.getString(R.string.migration_file_pattern2))) {
							ret = line;
						}
						break;
					}
				}
			}catch(Exception e){
				throw new Exception(e);
			}
		}finally{
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}
}
