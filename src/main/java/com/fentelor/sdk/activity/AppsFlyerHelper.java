/*
 * Configures and starts AppsFlyer tracking once per process from ConfigReader values. Conversion
 * data is cached as a string map and passed to the registered listener. Startup then records
 * retention dates in preferences, and a later launch falling on one of them sends a one-time
 * retention event. initialized, attributionData and listener are static; a listener set after the
 * data arrived is not called for it, though getAttributionData still returns it.
 */
package com.fentelor.sdk.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.fentelor.core.FentelorSDKEvents;
import com.fentelor.core.FentelorSDKModuleInfo;

import config.ConfigReader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {
	
	/**
	 * Null until the first successful conversion callback; each callback replaces it with a new
	 * map.
	 */
	private static Map<String, String> attributionData;
	private static AttributionListener listener;
	/**
	 * Set only after every setup step succeeds, so an exception earlier leaves it false and the
	 * next call repeats the whole setup.
	 */
	private static boolean initialized;
	private static final String PREF_NAME_ACTIVE = "active_pre";
	private static final String KEY_TWO_DAY_DATE = "first_active_next_two_date";
	private static final String KEY_SEVEN_DAY_DATE = "first_active_next_seven_date";
	private static final String KEY_TWO_RETENTION_DONE = "finish_two_retention";
	private static final String KEY_SEVEN_RETENTION_DONE = "finish_seven_retention";
	
	public static Map<String, String> getAttributionData() {
		return attributionData;
	}
	
	public static void setListener(AttributionListener listener) {
		AppsFlyerHelper.listener = listener;
	}
	
	public static void initAppsFlyer(final Context context){
		if (initialized) {
			return;
		}
		
		try {
			LogUtil.i("testLog AppsFlyer init start");

			// The literal default is used when no key is configured.
			String appsflyer_key = ConfigReader.getString(ConfigReader.ConfigKey.KEY_APPSFLYER_KEY, context, "YOUR_APPSFLYER_DEV_KEY");
			LogUtil.i("initAppsfyler---AppsFlyerKey:" + appsflyer_key);		
			AppsFlyerProperties.getInstance().set("AppsFlyerKey", appsflyer_key);
			
			String puid = Puid.getPuid(context);
			// A customer user id is set only when a puid exists.
			if (puid != null)
			{
				AppsFlyerLib.getInstance().setCustomerUserId(puid);
			} 
			
			boolean collectAndroidId = ConfigReader.getBoolean(ConfigReader.ConfigKey.KEY_AF_COLLECT_ANDROID_ID, false, context);
			// Read for the log line below even when Android ID collection is off.
			String androidID = FingerInfo.getFinger(context).getAndroid_id(context);
			LogUtil.i("initAppsfyler---AF ver:" +AppsFlyerLib.getInstance().getSdkVersion() + "---androidID:" + androidID);
			if (collectAndroidId){
				AppsFlyerLib.getInstance().setCollectAndroidID(true);		
				AppsFlyerLib.getInstance().setAndroidIdData(FingerInfo.getFinger(context).getAndroid_id(context));
			}
			AppsFlyerLib.getInstance().setCollectOaid(true);

			// The null default means out-of-store is passed only when configured.
			String oos = ConfigReader.getString(ConfigReader.ConfigKey.KEY_AF_OUT_OF_STORE, context, null);
			if (oos != null)
			{
				AppsFlyerLib.getInstance().setOutOfStore(oos);		
			}
			
			AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
			
			AppsFlyerLib.getInstance().startTracking(context.getApplicationContext(), appsflyer_key);
			// Read once after startTracking and captured by both the conversion listener and the
			// AFInit event.
			final String afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
			AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {				
				// afuid is added to the incoming map before it is logged and copied, so the cached
				// attribution data holds it too.
				conversionData.put("afuid", afUid);  
				FentelorSDKEvents.logSDKInfo("AFOnConversionDataReceived", conversionData, new FentelorSDKModuleInfo("sdk", "sdkinit"));
				
				LogUtil.i("onInstallConversionDataLoaded: " + conversionData);
				
				attributionData = new HashMap<String, String>();
				for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
			        // String.valueOf turns null values into the text "null" instead of dropping
			        // the key.
			        attributionData.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
				if (listener != null) {
					listener.onAttributionData(attributionData);
				}
			}
			 
			@Override
			public void onConversionDataFail(String errorMessage) {				
				LogUtil.e("onConversionDataFail:" + errorMessage);																
			}
				 
			@Override
			public void onAppOpenAttribution(Map<String, String> data) {
				LogUtil.i("onAppOpenAttribution: " + data);
			}
				 
			@Override
			public void onAttributionFailure(String errorMessage) {
				LogUtil.i("onAttributionFailure:" + errorMessage);
			}
		});	
		LogUtil.i("testLog AppsFlyer init finish:" + afUid);
	
		initialized = true;
		
		FentelorSDKEvents.logSDKInfo("AFInit", new HashMap<String, Object>(){{put("afuid", afUid);}}, new FentelorSDKModuleInfo("sdk", "sdkinit"));

		trackRetention(context);

		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Dates are stored and compared as yyyyMMdd strings in the default time zone, so a match means
	 * the same calendar day. No event is sent on the run that first stores them.
	 */
	private static void trackRetention(Context context) {
		String twoDate = PreferencesUtil.getString(context, PREF_NAME_ACTIVE, KEY_TWO_DAY_DATE, null);
		String sevenDate = PreferencesUtil.getString(context, PREF_NAME_ACTIVE, KEY_SEVEN_DAY_DATE, null);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date(System.currentTimeMillis());
		String nowStr = format.format(now);
		// 判断是否还没记录下次2日和7日留存的话，就把它计算出来
		if (StringUtil.isBlank(twoDate) || StringUtil.isBlank(sevenDate)) {
		    Calendar c = Calendar.getInstance();
		    c.setTime(now);
		    c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
		    PreferencesUtil.putString(context, PREF_NAME_ACTIVE, KEY_TWO_DAY_DATE,
		        format.format(c.getTime()));
		    c = Calendar.getInstance();
		    c.setTime(now);
		    // 2 + 4 puts it six days ahead, the seventh day when the first launch counts as day
		    // one.
		    c.set(Calendar.DATE, c.get(Calendar.DATE) + (2 + 4));
		    PreferencesUtil.putString(context, PREF_NAME_ACTIVE, KEY_SEVEN_DAY_DATE,
		        format.format(c.getTime()));
		} else {
		    // 如果之前已经算出来了的话，就判断是否达成或者过期

		    // 判断是否已经记录过sdk_active_retention_2
		    if (PreferencesUtil.getBoolean(context, PREF_NAME_ACTIVE, KEY_TWO_RETENTION_DONE,
		        false) == false) {
		        // 之前没记录过的情况下，第二次启动的时间正好是到达sdk_active_retention_2的触发时间
		        if (twoDate.equals(nowStr)) {
		            // The flag is written before the event is sent, so a crash in tracking still
		            // prevents a repeat.
		            PreferencesUtil.putBoolean(context, PREF_NAME_ACTIVE, KEY_TWO_RETENTION_DONE, true);
		            LogUtil.i("logAFEvent---eventName:sdk_active_retention_2");
		            AppsFlyerLib.getInstance().trackEvent(context, "sdk_active_retention_2", null);
		        } else {
		            // 否则，不触发。未来的话，就等到触发。过期的话，直接不会触发（无任何动作）
		            LogUtil.i("logAFEvent---no next two");
		        }
		    } else {
		        LogUtil.i("logAFEvent---sdk_active_retention_2 had logged");
		    }
		    // 判断是否已经记录过sdk_active_retention_7
		    if (PreferencesUtil.getBoolean(context, PREF_NAME_ACTIVE, KEY_SEVEN_RETENTION_DONE,
		        false) == false) {
		        // 之前没记录过的情况下，本次启动的时间正好是到达sdk_active_retention_7的触发时间
		        if (sevenDate.equals(nowStr)) {
		            PreferencesUtil.putBoolean(context, PREF_NAME_ACTIVE, KEY_SEVEN_RETENTION_DONE,
		                true);
		            LogUtil.i("logAFEvent---eventName:sdk_active_retention_7");
		            AppsFlyerLib.getInstance().trackEvent(context, "sdk_active_retention_7", null);
		        } else {
		            // 否则，不触发。未来的话，就等到触发。过期的话，直接不会触发（无任何动作）
		            LogUtil.i("logAFEvent---no next seven");
		        }
		    } else {
		        LogUtil.i("logAFEvent---sdk_active_retention_7 had logged");
		    }
		}
	}
	
	/**
	 * Any exception while reading the application flags yields false.
	 */
	public static boolean isDebuggable(Context context)
	{
	    boolean debuggable = false;

	    try
	    {
	        ApplicationInfo appinfo = context.getApplicationInfo();
	        debuggable = ((appinfo.flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	    }
	    catch(Exception ex)
	    {
	 	debuggable = false;
	    }

	    return debuggable;
	}
	
	/**
	 * Called from the conversion callback with the same map getAttributionData returns.
	 */
	public interface AttributionListener {
		public void onAttributionData(Map<String, String> data);
	}
}
