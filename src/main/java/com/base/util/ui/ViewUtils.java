/*
 * Helpers for swapping two views with animations and for looking up views by id. switchView chains
 * two loaded animations so that the entering view starts animating only after the exiting view's
 * animation ends. buildFinder wraps a View, a Window or an Activity's window behind one
 * FindWrapper interface. A single ViewFinder can then look up, cast and configure child views the
 * same way whatever the source.
 */
package com.base.util.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewUtils {

    /**
     * Both animations are loaded with the exit view's context. The exit animation's end listener
     * starts the enter animation, so the two never overlap.
     */
    public static void switchView(final View exit, int ExitAnimRes, final View enter, int EnterAnimRes) {
        final Animation out = AnimationUtils.loadAnimation(exit.getContext(), ExitAnimRes);
        final Animation in = AnimationUtils.loadAnimation(exit.getContext(), EnterAnimRes);


        // exit animation
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The enter animation is started before the visibility swap, in the same callback,
                // so the exit view is gone and the enter view is shown as entering begins.
                enter.startAnimation(in);
                // Then hide the Exit Screen
                exit.setVisibility(View.GONE);
                // Set the Enter Screen visible
                enter.setVisibility(View.VISIBLE);
            }
        });
        // enter animation
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            // Each repeat of the enter animation forces the enter view visible again.
            @Override
            public void onAnimationRepeat(Animation animation) {
                enter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // start animating
        exit.startAnimation(out);
    }


    /**
     * Each overload builds a new ViewFinder, and lookups are delegated to the wrapped object on
     * every call, so nothing is cached.
     */
    public static ViewFinder buildFinder(View view) {
        return new ViewFinder(new ViewFinder.ViewWrapper(view));
    }

    public static ViewFinder buildFinder(Window window) {
        return new ViewFinder(new ViewFinder.WindowWrapper(window));
    }

    public static ViewFinder buildFinder(Activity activity) {
        return new ViewFinder(new ViewFinder.WindowWrapper(activity.getWindow()));
    }

    public static class ViewFinder {

        private final FindWrapper wrapper;

        public ViewFinder(FindWrapper wrapper) {
            this.wrapper = wrapper;
        }

        /**
         * The cast is unchecked and inferred from the caller's target type, so a wrong view type
         * fails with ClassCastException where the result is used. An unknown id yields null from
         * findViewById.
         */
        public <V extends View> V find(int id) {
            return (V) wrapper.findViewByid(id);
        }

        public ImageView imageView(int id) {
            return find(id);
        }

        public TextView textView(int id) {
            return find(id);
        }

        public Button btn(int id) {
            return find(id);
        }

        /**
         * The listener is set directly on the found view, so an id with no matching view throws
         * NullPointerException here.
         */
        public View onClick(int id, View.OnClickListener listener) {
            View v = find(id);
            v.setOnClickListener(listener);
            return v;
        }

        /**
         * Adapts the Runnable to a click listener that ignores which view was clicked.
         */
        public View onClick(int id, final Runnable runnable) {
            return onClick(id, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            });
        }

        /**
         * The same listener instance is attached to every id in order, and an empty ids array
         * attaches nothing.
         */
        public void onClick(View.OnClickListener listener, int... ids) {
            if (ids.length > 0) {
                for (int id : ids) {
                    View v = find(id);
                    v.setOnClickListener(listener);
                }
            }
        }

        /**
         * One wrapping listener is built and shared by all the given ids.
         */
        public void onClick(final Runnable runnable, int... ids) {
            onClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            }, ids);
        }

        /**
         * Returns the found view so the caller can keep configuring it after the text is set.
         */
        public TextView setText(int id, CharSequence text) {
            TextView v = find(id);
            v.setText(text);
            return v;
        }

        public ImageView setDrawable(int id, Drawable drawable) {
            ImageView iv = find(id);
            iv.setImageDrawable(drawable);
            return iv;
        }

        /**
         * Searches the wrapped view's own hierarchy only.
         */
        static class ViewWrapper implements FindWrapper {

            private final View view;

            ViewWrapper(View view) {
                this.view = view;
            }

            @Override
            public View findViewByid(int id) {
                return view.findViewById(id);
            }

        }

        /**
         * Searches the window's whole view hierarchy, which is how the Activity overload reaches
         * the activity's content.
         */
        static class WindowWrapper implements FindWrapper {

            private final Window window;

            WindowWrapper(Window window) {
                this.window = window;
            }

            @Override
            public View findViewByid(int id) {
                return window.findViewById(id);
            }

        }

        interface FindWrapper {

            View findViewByid(int id);
        }

    }
}
