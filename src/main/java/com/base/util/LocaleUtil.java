/*
 * Finds the locale the app should treat as current. Below Android N it returns
 * Locale.getDefault(). From N on it reaches LocaleList, Configuration and AssetManager methods
 * through reflection, caching each Method in a static field on first use. init must be called
 * first; without it every N+ call falls back to Locale.getDefault(). With several system languages
 * it picks the first one matching the app's asset locales, and otherwise it takes the first locale
 * of the context's configuration.
 */
package com.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class LocaleUtil {
	/**
	 * Set only by init: mResource supplies the asset locales and mContext the configuration.
	 */
	private static Resources mResource;
	private static Context mContext;

	private static Method MLocaleListIsEmpty;
	private static Method MLocaleListGet;
	private static Method MLocaleListGetDefault;
	private static Class ClazzLocaleList;
	private static Method MConfigurationGetLocales;
	private static Method MConfigurationSetLocales;
	private static Method MLocaleListSize;
	private static Method MAssetManagerGetNonSystemLocales;
	private static Method MLocaleListIsPseudoLocalesOnly;
	private static Method MLocaleListGetFirstMatchWithEnglishSupported;

	public static Locale getLocale() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			return Locale.getDefault();

		try{
			// The LocaleList class and the two methods used by the fallback path are looked up
			// before the init check, so a missing class drops straight to the outer catch.
			if (ClazzLocaleList == null) {
				ClazzLocaleList = Class.forName("android.os.LocaleList");
				MConfigurationGetLocales = Configuration.class
						.getDeclaredMethod("getLocales");
				MConfigurationGetLocales.setAccessible(true);
				MLocaleListGet = ClazzLocaleList.getDeclaredMethod("get",
						Integer.TYPE);
			}

			// Thrown here to reach the outer catch, which returns Locale.getDefault().
			if (mResource == null || mContext == null) {
				throw new Exception("need to init LocalUtil");
			}
			try {
				if (MLocaleListIsEmpty == null) {
					MLocaleListIsEmpty = ClazzLocaleList
							.getDeclaredMethod("isEmpty");
					MLocaleListIsEmpty.setAccessible(true);
					MLocaleListGetDefault = ClazzLocaleList
							.getDeclaredMethod("getDefault");
					MLocaleListGetDefault.setAccessible(true);
					MConfigurationSetLocales = Configuration.class
							.getDeclaredMethod("setLocales", ClazzLocaleList);
					MConfigurationSetLocales.setAccessible(true);
					MLocaleListSize = ClazzLocaleList
							.getDeclaredMethod("size");
					MLocaleListSize.setAccessible(true);

					MAssetManagerGetNonSystemLocales = AssetManager.class
							.getDeclaredMethod("getNonSystemLocales");
					MAssetManagerGetNonSystemLocales.setAccessible(true);
					MLocaleListIsPseudoLocalesOnly = ClazzLocaleList
							.getDeclaredMethod("isPseudoLocalesOnly",
									String[].class);
					MLocaleListIsPseudoLocalesOnly.setAccessible(true);
					MLocaleListGetFirstMatchWithEnglishSupported = ClazzLocaleList
							.getDeclaredMethod(
									"getFirstMatchWithEnglishSupported",
									String[].class);
					MLocaleListGetFirstMatchWithEnglishSupported
							.setAccessible(true);
				}

				Object localeList = MLocaleListGetDefault.invoke(null);
				int size = (int) MLocaleListSize.invoke(localeList);
				// only look for a best match when several languages are configured
				if (size > 1) {
					String supportedLocales[] = (String[]) MAssetManagerGetNonSystemLocales
							.invoke(mResource.getAssets());
					// If the app's own asset locales are only pseudo-locales, all asset locales
					// are tried. If those are pseudo-only as well, matching is skipped and the
					// configuration path below is used.
					if ((boolean) MLocaleListIsPseudoLocalesOnly.invoke(null,
							new Object[] { supportedLocales })) {
						supportedLocales = mResource.getAssets().getLocales();
						if ((boolean) MLocaleListIsPseudoLocalesOnly.invoke(null,
								new Object[] { supportedLocales })) {
							supportedLocales = null;
						}
					}
					if (supportedLocales != null) {
						Locale bestLocale = (Locale) MLocaleListGetFirstMatchWithEnglishSupported
								.invoke(localeList, new Object[] { supportedLocales });
						LogUtil.d("getlocal from bestLocale succeeed:"
								+ bestLocale);
						return bestLocale;
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}

			// Reached when there is a single system language, no usable asset locales, or any
			// failure in the block above; returns index 0 of the configuration's locale list.
			Resources resource = mContext.getResources();
			Configuration configuration = resource.getConfiguration();
			Object localeList = MConfigurationGetLocales
					.invoke(configuration);
			Locale locale = (Locale) MLocaleListGet
					.invoke(localeList, 0);
			LogUtil.d("getlocal from LocaleList succeeed");
			return locale;

		}catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		LogUtil.d( "getlocal from LocaleList fail");
		return Locale.getDefault();
	}

	public static void init(Context context, Resources resources) {
		try {
			mResource = resources;
			// The application context is stored rather than the given one, so the static field
			// does not keep a shorter-lived context such as an Activity.
			mContext = context.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
