/*
 * Lets callers start an activity and receive its result through a callback instead of overriding
 * onActivityResult. Each launch is routed through a headless ActivityResultFragment attached to
 * the host activity under a fixed tag. Separately, registerLifecycleCallbacks reaches the
 * Application through reflection on ActivityThread. It records the first created activity by local
 * class name as the main activity and hands it to the plugin fields. After that, only that
 * activity's lifecycle events are forwarded to FentelorSDKCore, using the static firstLaunch and
 * mainActivityName fields that every callback shares.
 */
package com.fentelor.sdk.activity;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.hsifwow.common.Hsifwow;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.fentelor.core.FentelorSDKCore;

import java.lang.reflect.Method;

public class ActivityLauncher {
	private static final String TAG = "ActivityLauncher";
	/**
	 * Static, so once the first onActivityCreated clears it, main-activity capture never runs
	 * again in this process, even if the callbacks are registered a second time.
	 */
	private static boolean firstLaunch = true;

	private Context context;
	private ActivityResultFragment launcherFragment;

	public static ActivityLauncher of(Activity context) {
		return new ActivityLauncher(context);
	}

	private ActivityLauncher(Activity context) {
		this.context = context;
		launcherFragment = getOrCreateFragment(context);
	}

	/**
	 * Reusing the fragment already attached under TAG means repeated of() calls on one activity
	 * share a single set of pending callbacks. executePendingTransactions attaches a new fragment
	 * right away so launch can use it. commitAllowingStateLoss lets the add go through even after
	 * the activity's state was saved.
	 */
	private ActivityResultFragment getOrCreateFragment(Activity context) {
		ActivityResultFragment fragment = findFragment(context);
		if (fragment == null) {
			fragment = ActivityResultFragment.newInstance();
			FragmentManager fragmentManager = context.getFragmentManager();
			fragmentManager.beginTransaction()
					.add(fragment, TAG).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		return fragment;
	}

	private ActivityResultFragment findFragment(Activity context) {
		return (ActivityResultFragment) context.getFragmentManager()
				.findFragmentByTag(TAG);
	}

	/**
	 * The activity passed to of() serves as the context of the explicit intent.
	 */
	public void launch(Class<?> clazz, Callback callback) {
		launch(new Intent(context, clazz), callback);
	}

	public void launch(Intent intent, Callback callback) {
		launcherFragment.launch(intent, callback);
	}

	public interface Callback {
		void onResult(int resultCode, Intent data);
	}
	
	/**
	 * Compared with getLocalClassName(), which gives the class name relative to the app package;
	 * it stays empty until the first onActivityCreated sets it.
	 */
	private static String mainActivityName = "";
	
	/**
	 * The first onActivityCreated received after this call is taken as the main activity, so the
	 * call must come before that activity is created. Any reflection failure is logged and leaves
	 * no callbacks registered.
	 */
	public static void registerLifecycleCallbacks() {
		LogUtil.i("FentelorInit---Auto modify MainActivity");
		try { 
	        Class<?> activityThreadClass =
	                Class.forName("android.app.ActivityThread");
	        Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
	               Object currentActivityThread = currentActivityThreadMethod.invoke(null); //获取currentActivityThread 对象
	        Method getApplicationMethod = currentActivityThread.getClass().getMethod("getApplication");
	        Application mApplication = (Application) getApplicationMethod.invoke(currentActivityThread);  //获取 Application对象
	        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
					LogUtil.d("FentelorSDKInitProvider---onActivityStopped:" + activity.getLocalClassName()); 
					// Only the recorded main activity reaches the core; every other activity is
					// only logged.
					if (activity.getLocalClassName().equals(mainActivityName))
					{
					FentelorSDKCore.getInstance().onActivityStop(activity);
					}
				}
				@Override
				public void onActivityStarted(Activity activity) {
					LogUtil.d("FentelorSDKInitProvider---onActivityStarted:" + activity.getLocalClassName()); 
					if (activity.getLocalClassName().equals(mainActivityName))
					{
					FentelorSDKCore.getInstance().onActivityStart(activity);
					}
				}
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				} 
				@Override
				public void onActivityResumed(Activity activity) {
					LogUtil.d("FentelorSDKInitProvider---onActivityResumed:" + activity.getLocalClassName()); 
					if (activity.getLocalClassName().equals(mainActivityName))
					{
					FentelorSDKCore.getInstance().onActivityResume(activity);
					}
				}
				@Override
				public void onActivityPaused(Activity activity) {
					LogUtil.d("FentelorSDKInitProvider---onActivityPaused:" + activity.getLocalClassName()); 
					if (activity.getLocalClassName().equals(mainActivityName))
					{
					FentelorSDKCore.getInstance().onActivityPause(activity);
					}
				}
				@Override
				public void onActivityDestroyed(Activity activity) {
					LogUtil.d("FentelorSDKInitProvider---onActivityDestroyed:" + activity.getLocalClassName()); 
					if (activity.getLocalClassName().equals(mainActivityName))
					{
					FentelorSDKCore.getInstance().onActivityDestroy(activity);
					}
				}
				@Override
				public void onActivityCreated(Activity mContext, Bundle savedInstanceState) {
					LogUtil.d("FentelorSDKInitProvider---onActivityCreated:" + mContext.getLocalClassName());
					// Whichever activity is created first wins, so a launcher activity created
					// ahead of the game activity would become the main one.
					if (firstLaunch)
					{
						LogUtil.d("FentelorSDKInitProvider---mainActivity:" + mContext.getLocalClassName());
						mainActivityName = mContext.getLocalClassName();

						Hsifwow.mContext = mContext;
						
						// mopub, for unity plugin
						try {
							// Class.forName only probes whether the engine class is present; when
							// it is missing, the plugin field is left as it was.
							Class.forName("com.unity3d.player.UnityPlayer");
							MopubUnityPlugin.mActivity = mContext;
						}catch(ClassNotFoundException ex){
							LogUtil.i("UnityPlayer：" + ex.toString());
						}		
						
						// mopub, for cocos2dx plugin
						try {
							Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
							MopubCocosPlugin.mActivity = mContext;
						}catch(ClassNotFoundException ex){
							LogUtil.i("Cocos2dxActivity：" + ex.toString());
						}				
				
						firstLaunch = false;

						// If neither plugin field holds an activity, the callback unregisters
						// itself and returns, so no lifecycle event, not even this first creation,
						// is forwarded to the core.
						if (MopubUnityPlugin.mActivity != null || MopubCocosPlugin.mActivity != null)
						{
							LogUtil.i("FentelorSDKInitProvider---first init plugin activity");
						}else
						{
							mApplication.unregisterActivityLifecycleCallbacks(this);
							return;
						}
					}


					// Runs for the first creation when a plugin was found and for every later
					// creation. A re-created main activity, for example after rotation, is
					// forwarded again.
					if (mContext.getLocalClassName().equals(mainActivityName))
					{
						FentelorSDKCore.getInstance().onActivityCreate(mContext, savedInstanceState);
					}
				} 
	        });
	    }catch (Exception e){
	    	e.printStackTrace();
	        LogUtil.e("getPluginActivity---error:" + e.toString());
	    }		
	}	
}
