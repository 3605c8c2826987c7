/*
 * Keeps a map from random request codes to callbacks and starts each intent for result from this
 * fragment. On a result it looks up, removes and invokes the matching callback. setRetainInstance
 * keeps the map alive across configuration changes of the host.
 */
package com.fentelor.sdk.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Random;

/**
 * Headless fragment that starts activities for result and dispatches the results to callbacks.
 */
public class ActivityResultFragment extends Fragment {
	private SparseArray<ActivityLauncher.Callback> pendingCallbacks = new SparseArray<ActivityLauncher.Callback>();
	private Random random = new Random();
	
	public static ActivityResultFragment newInstance() {
		return new ActivityResultFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public void launch(Intent intent, ActivityLauncher.Callback callback) {
		int requestCode = generateRequestCode();
		pendingCallbacks.put(requestCode, callback);
		startActivityForResult(intent, requestCode);
	}
	
	private int generateRequestCode() {
		int requestCode;
		int tryCount = 0;
		do {
			// Codes stay within 0 to 65534, under the 16-bit limit on fragment request codes.
			// After ten collisions the last code is used even if taken, replacing that pending
			// callback.
			requestCode = random.nextInt(0xffff);
			tryCount++;
		} while (pendingCallbacks.indexOfKey(requestCode) >= 0 && tryCount < 10);
		return requestCode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityLauncher.Callback callback = pendingCallbacks.get(requestCode);
		pendingCallbacks.remove(requestCode);
		if (callback != null) {
			callback.onResult(resultCode, data);
		}
	}
}
