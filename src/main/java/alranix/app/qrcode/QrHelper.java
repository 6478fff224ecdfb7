/*
 * Static helpers for a barcode app: storage paths and file names under a work folder on external
 * storage, PNG saving, share and launch intents, toasts, permission requests, a capture sound and
 * cache clearing. Each setting lives in the private preference file "AppConfig", reached through
 * getPreferences. Setters write synchronously with commit, and getters supply defaults. Building
 * the static image paths calls getWorkDir, so loading the class creates the work folders.
 */
package alranix.app.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import alranix.app.qrgen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class QrHelper {

	/**
	 * Must stay declared before the two image paths. Static fields initialise in order and
	 * getWorkDir reads this one, so moving it below them would build paths beginning with "null".
	 */
	public final static String sdCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public final static String localImagePath = getWorkDir() + "/.Temp/.local.png";
	public final static String tempImagePath = getWorkDir() + "/.Temp/.temp.png";

	private static MediaActionSound sound;

	/**
	 * Creates the Code and .Temp subfolders on each call, so any path it returns already has them;
	 * mkdirs just returns false when they exist.
	 */
	public static String getWorkDir() {

		String path = sdCardRoot + "/CF_QRCode";
		new File(path + "/Code").mkdirs(); // 图片根目录
		new File(path + "/.Temp").mkdirs(); // 临时文件
		return path;
	}

	/**
	 * Uses the default locale and time zone, with a new formatter each call because
	 * SimpleDateFormat holds mutable state.
	 */
	private static String formatTime(long time, String pattern) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(c.getTime());
	}

	/**
	 * Falls back to a fixed version string when the package lookup fails.
	 */
	public static String getVersionName(Context context) {

		String packageName = context.getPackageName();
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi != null ? pi.versionName : "1.0.1";
	}

	/**
	 * Joins the work folder, the Code folder and a timestamped name from createImageName. Two
	 * calls in the same second with the same prefix give the same path.
	 */
	public static String getCodeFilePath(String prefix) {

		return new StringBuffer(getWorkDir())
				.append("/Code")
				.append(File.separator)
				.append(createImageName(prefix))
				.toString();
	}

	public static void showToast(Context context, int resId) {

		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The FileProvider authority is the package name, so the manifest's provider must declare that
	 * authority or getUriForFile throws IllegalArgumentException.
	 */
	public static void shareImageFile(Context context, File file) {

		sendShare(context, null, FileProvider.getUriForFile(context, context.getPackageName(), file));
	}

	public static void showToast(Context context, String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null uri makes a plain-text share; otherwise it is an image share carrying the uri as
	 * EXTRA_STREAM. text is added in either case when it is not null.
	 */
	public static void sendShare(Context context, String text, Uri uri) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		if (uri == null) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		context.startActivity(intent);
	}

	/**
	 * Like the other setters here it uses commit, which writes to disk before returning.
	 */
	public static void setTransparentBackground(Context context, boolean enable) {

		getPreferences(context).edit().putBoolean("transparent", enable).commit();
	}

	/**
	 * Empties app storage and the given paths, then clears the preferences through the editor.
	 * Deleting the shared_prefs files does not reset values already loaded in memory, and the
	 * clear makes later getters return their defaults.
	 */
	public static void clearCache(Context context, String... paths) {

		deleteContents(context.getCacheDir());
		clearExternalCache(context);
		deleteContents(new File("/data/data/" + context.getPackageName() + "/databases"));
		deleteContents(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
		deleteContents(context.getFilesDir());
		for (String path : paths) {

			deleteContents(new File(path));
		}

		getPreferences(context).edit().clear().commit();
	}

	/**
	 * Deletes only direct children. File.delete removes files and empty folders, so non-empty
	 * subfolders and their contents remain. Null, missing or non-folder arguments do nothing.
	 */
	private static void deleteContents(File dir) {

		if (dir != null && dir.exists() && dir.isDirectory()) {

			File[] files = dir.listFiles();
			for (File file : files) {

				file.delete();
			}
		}
	}

	public static boolean checkPermission(Activity context, String permission) {

		return checkPermission(context, permission, 0);
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the request
	 * and returns false, and the answer arrives in the activity's permission callback under
	 * requestCode.
	 */
	public static boolean checkPermission(Activity context, String permission, int requestCode) {

		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
			return false;
		}
		return true;
	}

	/**
	 * Creates the file if absent, and FileOutputStream then truncates it. PNG is lossless, so the
	 * 80 quality value has no effect. Returns compress's result, or false on null arguments or an
	 * I/O error.
	 */
	public static boolean saveBitmap(File path, Bitmap bmp) {

		boolean ret = false;
		if (bmp != null && path != null) {
			FileOutputStream out = null;
			try {

				path.createNewFile();
				out = new FileOutputStream(path);
				boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
				ret = written;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(out);
			}
		}

		return ret;
	}

	/**
	 * Does not create the file's folder, so a missing folder ends in FileNotFoundException and a
	 * false result.
	 */
	public static boolean saveBitmap(String path, Bitmap bmp) {

		boolean ret = false;
		if (!TextUtils.isEmpty(path) && bmp != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(path);
				boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
				out.flush();
				out.close();
				ret = written;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(out);
			}
		}

		return ret;
	}

	/**
	 * Closes a stream left open by an error; closing one already closed does nothing.
	 */
	private static void closeQuietly(FileOutputStream out) {

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives prefix + yyyyMMdd + "_" + HHmmss + ".png", formatted in the default time zone. The time
	 * has no colons, which FAT-style shared storage refuses in file names.
	 */
	public static String createImageName(String prefix) {

		return prefix + formatTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".png";
	}

	/**
	 * Below API 16 it plays the default notification ringtone; from API 16 on it plays the camera
	 * shutter click.
	 */
	public static void playNotificationSound(Context context) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 用RingtoneManager管理系统的铃声
			Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri); // 获取RingTone对象，通过这个对象来播放铃声
			rt.play();
		} else {

			// One sound object serves every call, so its audio resources are not taken again each time.
			if (sound == null) {
				sound = new MediaActionSound();
			}
			sound.play(MediaActionSound.SHUTTER_CLICK);
		}
	}

	public static void showLongToast(Context context, int resId) {

		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns false when the app is absent or the intent URI cannot be started. code is inserted
	 * unencoded into an already percent-encoded URL, so it must not contain characters that need
	 * escaping.
	 */
	public static boolean openAlipayQr(Activity context, String code) {

		if (isAlipayInstalled(context)) {

			String uri = "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end"
					.replace("{urlCode}", code);
			return QrHelper.startIntentUri(context, uri);
		}
		return false;
	}

	/**
	 * NEW_TASK lets this start from a non-activity context. With no store app, startActivity
	 * throws ActivityNotFoundException, and isMarketAvailable can check for that first.
	 */
	public static void openAppInMarket(Context context) {

		String appPkg = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + appPkg);
		Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
		goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(goMarket);
	}

	public static void setErrorCorrection(Context context, int level) {

		getPreferences(context).edit().putInt("error_correction", level).commit();
	}

	public static void shareText(Context context, String text) {

		sendShare(context, text, null);
	}

	/**
	 * Parses an "intent:" URI into an Intent and starts it. A malformed URI or no matching
	 * activity gives false instead of an exception.
	 */
	public static boolean startIntentUri(Activity context, String uri) {

		boolean isOpenSucceed = false;
		try {
			context.startActivity(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
			isOpenSucceed = true;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return isOpenSucceed;
	}

	public static void setBarcodeFormat(Context context, int format) {

		getPreferences(context).edit().putInt("barcode_format", format).commit();
	}

	public static void setLogoUri(Context context, String uri) {

		getPreferences(context).edit().putString("logo_uri", uri).commit();
	}

	/**
	 * The id in the URI only makes a valid details link. The check is whether any activity handles
	 * that market link at all.
	 */
	public static boolean isMarketAvailable(Context context) {
		// 检查是否安装应用商店
		boolean hasMarket = false;
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=android.browser"));
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (apps.size() != 0) {

			hasMarket = true;
		}
		return hasMarket;
	}

	public static int getErrorCorrection(Context context) {
		// 0 selects level H in QrGenerator
		return getPreferences(context).getInt("error_correction", 0);
	}

	public static void setSize(Context context, int size) {

		getPreferences(context).edit().putInt("size", size).commit();
	}

	/**
	 * Default 0 is the option code that QrGenerator.setFormat turns into QR code.
	 */
	public static int getBarcodeFormat(Context context) {

		return getPreferences(context).getInt("barcode_format", 0);
	}

	public static  void setAngle(Context context, int angle) {

		getPreferences(context).edit().putInt("angle", angle).commit();
	}

	/**
	 * Default edge length of 500 pixels.
	 */
	public static int getSize(Context context) {

		return getPreferences(context).getInt("size", 500);
	}

	public static void setMargin(Context context, int margin) {

		getPreferences(context).edit().putInt("margin", margin).commit();
	}

	public static int getAngle(Context context) {

		// Default 0 is the option code that QrGenerator.setAngle turns into no rotation.
		return getPreferences(context).getInt("angle", 0);
	}

	public static void setForegroundColor(Context context, int color) {

		getPreferences(context).edit().putInt("color_foreground", color).commit();
	}

	public static int getMargin(Context context) {

		return getPreferences(context).getInt("margin", 4);
	}

	public static void setBackgroundColor(Context context, int color) {

		getPreferences(context).edit().putInt("color_background", color).commit();
	}

	public static int getForegroundColor(Context context) {

		return getPreferences(context).getInt("color_foreground", Color.BLACK);
	}

	public static void setLogoId(Context context, int logoId) {

		getPreferences(context).edit().putInt("logo_id", logoId).commit();
	}

	public static int getBackgroundColor(Context context) {

		return getPreferences(context).getInt("color_background", Color.WHITE);
	}

	public static int getLogoId(Context context) {

		return getPreferences(context).getInt("logo_id", R.drawable.ic_none_background_24dp);
	}

	public static String getLogoUri(Context context) {

		// Gives null when no logo uri has been stored.
		return getPreferences(context).getString("logo_uri", null);
	}

	public static boolean isTransparent(Context context) {

		return getPreferences(context).getBoolean("transparent", false);
	}

	/**
	 * Skipped unless external storage is mounted; a null external cache folder is ignored by
	 * deleteContents.
	 */
	public static void clearExternalCache(Context context) {

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which yields false.
	 */
	public static boolean isAlipayInstalled(Context context) {

		final String apk = "com.eg.android.AlipayGphone";
		boolean isAlipayExist = false;
		PackageInfo ai = null;
		PackageManager manager = context.getPackageManager();
		try {
			ai = manager.getPackageInfo(apk, 0);
			if (ai != null)
				isAlipayExist = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isAlipayExist;
	}

	/**
	 * Every preference accessor goes through this one file in private mode, so the clear in
	 * clearCache resets all of them.
	 */
	private static SharedPreferences getPreferences(Context context) {

		return context.getSharedPreferences("AppConfig", Activity.MODE_PRIVATE);
	}
}
