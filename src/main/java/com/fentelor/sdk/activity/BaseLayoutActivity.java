/*
 * Base activity that hides the title bar and keeps the screen on. From KitKat on it also switches
 * to sticky immersive fullscreen. Last, it inflates the layout id the subclass returns.
 */
package com.fentelor.sdk.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

public abstract class BaseLayoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before any content is set, which is why setContentView
		// comes last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags( LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 沉浸式全屏：隐藏状态栏和导航栏
			getWindow().getDecorView()
					.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							);
		}
		
		setContentView(getLayoutId());
	}

	/**
	 * Must return a layout resource id; it is inflated once in onCreate.
	 */
	public abstract int getLayoutId();
}
