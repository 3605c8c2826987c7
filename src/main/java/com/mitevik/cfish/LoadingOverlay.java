/*
 * Puts a full-screen loading layer over a caller's FrameLayout and later fades it out and detaches
 * it. One shared instance keeps the most recently built view in loadingView, so show and dismiss
 * must go through the same instance, and dismiss acts on whatever show added last. The layer is a
 * RelativeLayout with a background drawable and a ProgressBar pinned to its bottom edge.
 */
package com.mitevik.cfish;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingOverlay {
    @SuppressLint("StaticFieldLeak")
    private static LoadingOverlay instance;
    /**
     * Replaced on every show, so dismiss can only reach the view from the latest show call.
     */
    private View loadingView;

    /**
     * Lazily creates the instance on the first call, with no synchronization around the null
     * check.
     */
    public static LoadingOverlay getInstance() {
        if (null == instance) {
            instance = new LoadingOverlay();
        }
        return instance;
    }

    public void show(Activity activity, FrameLayout container) {
        loadingView = createLoadingView(activity);
        // MATCH_PARENT in both directions makes the layer cover the whole container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(loadingView, layoutParams);
    }

    private View createLoadingView(Activity activity) {
        final RelativeLayout loadingLayout = new RelativeLayout(activity);
        loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loadingLayout.setBackgroundResource(R.drawable.loading_bg);
        final ProgressBar progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margin is in raw pixels, not dp, so the gap above the bottom edge changes with
        // screen density.
        layoutParams.bottomMargin = 16;
        progressBar.setLayoutParams(layoutParams);
        loadingLayout.addView(progressBar);
        return loadingLayout;
    }

    public void dismiss() {
        // Does nothing when show was never called or the view is already detached, so repeated
        // dismiss calls only start one fade.
        if (null != loadingView && null != loadingView.getParent()) {
            loadingView.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked again because the view can be detached by other code during the 500
                    // ms fade; removal goes through whatever parent it has at that moment.
                    if (null != loadingView && null != loadingView.getParent()) {
                        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }
}
