/*
 * Wraps Android intent plumbing in static helpers that parse intent URI strings, resolve them
 * through the PackageManager, and then start activities or services, send broadcasts or build
 * launcher intents. Nearly every helper catches its own failures and reports them as false, null,
 * an empty list or a log line instead of throwing. Shortcut creation runs in two stages. The URL
 * and resource overloads hand off to a background task that fetches or decodes an icon, and that
 * task calls the Bitmap overload to scale it and send the launcher install broadcast. Removal is
 * posted to the main thread before its broadcast is sent.
 */
package com.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.base.util.ui.DrawableUtil;
import com.base.util.ui.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class IntentUtil {

	/**
	 * NEW_TASK goes on both the target and the chooser because the context may not be an Activity.
	 * True only means the chooser was started, not that the user picked anything, and any parse or
	 * start failure yields false.
	 */
	public static boolean startActivityByUriWithChooser(Context context, String str, int flags, String chooserTitle) {
		try {
			Intent mIntent = Intent.parseUri(str, flags);
			if (mIntent != null) {
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent chooser = Intent.createChooser(mIntent, chooserTitle);
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}
	
	public static boolean startActivityByUri(Context context, String uri, int flags){
		try {
			Intent mIntent = Intent.parseUri(uri, flags);
			if (mIntent != null) {
				// Resolving first turns a URI with no matching activity into a plain false. The
				// flags argument goes to Intent.parseUri, not to the started intent.
				List<ResolveInfo> list = context.getPackageManager()
						.queryIntentActivities(mIntent, 0);
				if (list == null) {
					return false;
				}
				if (list.size() > 0) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean startServiceByUri(Context context, String str,
			int flags) {
		try {
			Intent mIntent = Intent.parseUri(str, flags);
			if (mIntent != null) {
				// True means only that startService returned without throwing.
				context.startService(mIntent);
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean stopServiceByUri(Context context, String str,
			int flags) {
		try {
			Intent mIntent = Intent.parseUri(str, flags);
			if (mIntent != null) {
				// Returns stopService's own answer, so false also covers a service that was not
				// running.
				return context.stopService(mIntent);
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean startActivityByPackageName(Context context,
			String packagename, int flags) {

		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				Intent mIntent = packageManager
						.getLaunchIntentForPackage(packagename);
				if (mIntent != null) {
					// addFlags ORs, so NEW_TASK is present whatever flags the caller passes.
					mIntent.addFlags(flags);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}
			}
		} catch (Throwable th) {
		}

		return false;
	}

	public static Intent getHomeLauncherIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// setFlags replaces rather than adds, so these two are the intent's only flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}

	public static Intent getIntentForStartActivityByPackagename(
			Context context, String packagename) {
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				Intent mIntent = packageManager
						.getLaunchIntentForPackage(packagename);
				if (mIntent != null) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					return mIntent;
				}
			}
		} catch (Throwable th) {
		}
		// Null when the package has no launch activity or the lookup throws.
		return null;
	}

	/**
	 * Builds one explicit intent per activity that resolves the URI, each copying the parsed
	 * action, data, type, categories and flags. Entries from this app's own package are inserted
	 * at the front, so they come first in reverse resolve order: resolving [A, Own1, B, Own2]
	 * gives [Own2, Own1, A, B]. A parse or query failure returns whatever was built so far,
	 * possibly an empty list.
	 */
	public static List<Intent> getIntentList(Context context, String uri) {
		List<Intent> ret = new ArrayList<Intent>(6);
		try {
			PackageManager pm = context.getPackageManager();
			String pkg = context.getPackageName();
			Intent parsedIntent = Intent.parseUri(uri, 0);
			List<ResolveInfo> temList = pm.queryIntentActivities(parsedIntent,
					0);
			int j = temList.size();
			for (int i = 0; i < j; i++) {
				ResolveInfo resolveInfo = temList.get(i);
				String packageName = resolveInfo.activityInfo.packageName;
				String activityName = resolveInfo.activityInfo.name;
				Intent intent = new Intent();

				intent.setClassName(packageName, activityName);
				intent.setAction(parsedIntent.getAction());
				// Data and type are set together because setData alone clears the type and setType
				// alone clears the data.
				intent.setDataAndType(parsedIntent.getData(),
						parsedIntent.getType());
                Set<String> categories = parsedIntent.getCategories();
                if (categories != null) {
                    for (String temStr : categories) {
                        intent.addCategory(temStr);
                    }
                }
                intent.setFlags(parsedIntent.getFlags());
				// The package comparison ignores case.
				if (packageName != null
						&& packageName.equalsIgnoreCase(pkg)) {
					ret.add(0, intent);

				} else {
					ret.add(intent);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static boolean startActivityByPackageName(Context context,
			String packagename) {

		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				Intent mIntent = packageManager
						.getLaunchIntentForPackage(packagename);
				if (mIntent != null) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					return true;
				}
			}
		} catch (Throwable th) {

		}

		return false;
	}

	/**
	 * Looks up market details activities for the app id urlApp, limited to package pkg, and starts
	 * only the first one found, through its explicit component. The result is 0 on every path. The
	 * query runs outside the try, so a failure there propagates to the caller.
	 */
	public static int gotoPrefMarket(Context context,String urlApp, String pkg) {
		List<Intent> intentList = new ArrayList<Intent>();
		PackageManager pm = context.getPackageManager();
		Intent temIntent = new Intent(Intent.ACTION_VIEW);
		
		temIntent.setPackage(pkg);
		temIntent.setData(Uri.parse("market://details?id=" + urlApp));
		List<ResolveInfo> temList = pm.queryIntentActivities(temIntent, 0);
		int j = temList.size();
		for (int i = 0; i < j; i++) {
			ResolveInfo resolveInfo = temList.get(i);
			String temPackage = resolveInfo.activityInfo.packageName;
			String temClassName = resolveInfo.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + urlApp));
			intent.setClassName(temPackage, temClassName);
			intentList.add(intent);
		}

		// no market app can handle the request
		if (intentList.isEmpty()) {
			return 0;
		}
		Intent startIntent = intentList.get(0);
		try {
			// setFlags leaves NEW_TASK as the only flag.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LogUtil.e(startIntent.toUri(0));
			context.startActivity(startIntent);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString()
					+ " Exception ", e);
		}
		return 0;
	}
	public static boolean sendBroadcastByUri(Context context, String str,
			int flags,String permission) {
		try {
			Intent mIntent = Intent.parseUri(str, flags);
			if (mIntent != null) {
				// With a permission, only receivers holding it get the broadcast.
				if (permission != null) {
					context.sendBroadcast(mIntent, permission);
				}else{
					context.sendBroadcast(mIntent);
				}
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}

	public static void addShortcut(final Context context,
								   final String action_uri, final String icon_url, final String shortcut_name) {
		// Resource 0 means no fallback icon if the download fails.
		addShortcut(context, action_uri, icon_url, shortcut_name, 0);
	}
	
	public static void addShortcut(final Context context, final String action_uri,
			final int iconRes, final String shortcut_name) {
		// A null URL makes the download yield null, so the resource icon is used whenever it
		// decodes.
		addShortcut(context, action_uri, null, shortcut_name, iconRes);
	}

	public static void addShortcut(final Context context,
			final String action_uri, final String icon_url,
			final String shortcut_name, final int default_iconRes) {

		// The icon may come from the network, so the work runs through ThreadUtil.runInBackground.
		// The resource is tried only when the download gave nothing and default_iconRes is
		// positive, and if neither source yields a bitmap no shortcut is added.
		ThreadUtil.runInBackground(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = returnBitmap(icon_url);
					if (bitmap != null) {
						addShortcut(context, action_uri, bitmap, shortcut_name);
					} else {
						if (default_iconRes > 0) {
							bitmap = BitmapFactory.decodeResource(context.getResources(), default_iconRes);
							if (bitmap != null) {
								addShortcut(context, action_uri, bitmap,
										shortcut_name);
							}
						}
					}

				} catch (Exception e) {
					LogUtil.e(e);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Downloads and decodes an image, returning null on any failure. A malformed or null url
	 * leaves myFileUrl null, so openConnection throws and the exception is caught. Connect and
	 * read each time out after 5000 ms, and the stream is closed before the connection is
	 * disconnected.
	 */
	private static Bitmap returnBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();

			is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	public static void addShortCut(Context context, Intent intent,
			int iconRes, String shortName) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
			if (bitmap != null) {
				// toUri(0) serializes the intent so the string overload can parse it back with
				// parseUri.
				addShortcut(context, intent.toUri(0), bitmap, shortName);
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sends the legacy launcher install broadcast with the parsed intent, the name and a
	 * "duplicate" extra of false. Nothing is sent when bitmap is null or the URI fails to parse.
	 */
	public static void addShortcut(final Context context,
			final String action_uri, final Bitmap bitmap,
			final String shortcut_name) {
		try {

			Intent shortcut_intent = Intent.parseUri(action_uri, 0);

			Intent icon_intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// 图标的title
			icon_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut_name);
			// 标识shortcut intent
			icon_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
			// 不允许重复创建
			icon_intent.putExtra("duplicate", false);

			if (bitmap != null) {
				// Scales the icon to a 48 density-independent-pixel square; for example, a density
				// of 3.0 gives 144 by 144.
				int iconWidth = (int) (ScreenUtils.getDensity(context) * 48f);
				Bitmap result = DrawableUtil.resizeBitmap(bitmap, iconWidth,
						iconWidth);
				icon_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, result);
				LogUtil.d("To add shortcut: " + shortcut_intent);
				context.sendBroadcast(icon_intent);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			e.printStackTrace();
		}

	}

	public static void removeShortcut(final Context context,
			final String action_uri, final String shortCutName) {
		// Parsing and the broadcast run via ThreadUtil.runOnMainThread with a delay argument of
		// 500. A bad URI is printed and nothing is sent.
		ThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					Intent mIntent = Intent.parseUri(action_uri, 0);
					removeShortcut(context, shortCutName, mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

	}

	/**
	 * Sends the legacy uninstall broadcast, carrying the same name and intent extras that the
	 * install broadcast uses.
	 */
	public static void removeShortcut(Context context, String shortCutName,
			Intent mIntent) {
		try {
			// 删除快捷方式的Intent
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.UNINSTALL_SHORTCUT");
			// 快捷方式的名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
			// 包含快捷方式的信息
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
			context.sendBroadcast(shortcutintent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
