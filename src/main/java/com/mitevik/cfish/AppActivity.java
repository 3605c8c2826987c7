/*
 * Launcher trampoline that starts either an in-package activity resolved from a decoded action or
 * UnityPlayerActivity, depending on AppHelper.isDefaultChannel, then finishes itself.
 */
package com.mitevik.cfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import codec.StringDecoder;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppHelper.isDefaultChannel()) {
            startActivity(new Intent(StringDecoder.decode(new byte[]{}, "")).setPackage(getPackageName()));
        } else {
            startActivity(new Intent(this, UnityPlayerActivity.class));
        }
        finish();
    }
}
