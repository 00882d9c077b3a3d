/*
 * Static helpers that set a view's visibility and then run a fade, a slide-plus-fade or a looping
 * rotation on it. Each method sets visibility before its animation starts, so the view's end state
 * is already in place while the animation plays. Fill-after keeps the last frame on screen for
 * fadeWithState and the three slide methods. Each slide method joins a move, measured in multiples
 * of the view's own height, with an alpha change in one set that shares a single duration. No
 * state is kept between calls.
 */
package com.syvitia.android.note.ui.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.NoteCore;

public final class AnimationShowUtils {
    /**
     * 动画状态
     */
    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN;
    }

    /**
     * 按状态淡入或淡出
     */
    public static void fadeWithState(final View view, AnimationState state, long durationMillis) {
        // The defaults describe a fade-in; the hidden branch swaps them into a fade-out.
        float fromAlpha = 0.0f;
        float toAlpha = 1.0f;
        if (state == AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
        } else if (state == AnimationState.STATE_HIDDEN) {
            // When hiding, the view is made invisible before the fade-out begins, and the
            // animation supplies the visible frames.
            view.setVisibility(View.INVISIBLE);
            fromAlpha = 1.0f;
            toAlpha = 0.0f;
        } else {
            toAlpha = 0.0f;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Clearing the animation at the end drops the fill-after frame, so the view goes
                // back to showing its real visibility.
                view.clearAnimation();
            }
        });
        view.setAnimation(animation);
        animation.start();
    }

    /**
     * Makes the view visible, then fades it from transparent to opaque over the given time; no
     * fill-after is set here.
     */
    public static void fadeIn(View view, long durationMillis) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }

    /**
     * 上滑，消失
     */
    public static void slideUpAndFadeOut(View view, long durationMillis) {
        view.setVisibility(View.INVISIBLE);
        // Y moves from 0 to -1 times the view's own height, so a 48px tall view ends 48px above
        // its laid-out position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        // Passing true makes both children share the set's interpolator, and the duration set on
        // the set applies to both of them.
        AnimationSet animation = new AnimationSet(true);
        animation.setFillAfter(true);
        animation.setDuration(durationMillis);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);
        Animation set = animation;
        view.setAnimation(set);
        view.startAnimation(set);
    }

    /**
     * 下滑，显示
     */
    public static void slideDownAndFadeIn(final View view, long durationMillis) {
        view.setVisibility(View.VISIBLE);
        // Starts one full view height above its place (-1) and slides down to its laid-out
        // position (0).
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet animation = new AnimationSet(true);
        animation.setFillAfter(true);
        animation.setDuration(durationMillis);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);

        Animation set = animation;
        view.setAnimation(set);
        view.startAnimation(set);
    }

    public static void slideUpAndFadeIn(final View view, long durationMillis) {
        view.setVisibility(View.VISIBLE);
        // Starts one full view height below its place (+1) and slides up to its laid-out position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0
        );
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        AnimationSet animation = new AnimationSet(true);
        animation.setFillAfter(true);
        animation.setDuration(durationMillis);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);

        Animation set = animation;
        view.setAnimation(set);
        view.startAnimation(set);
    }

    /**
     * Passing true stops whatever animation is running; false loads the looping rotation from
     * resources using the app-wide context held by the core, not the view's own context.
     */
    public static void setRotating(View view, boolean stop) {
        if (stop) {
            view.clearAnimation();
        } else {
            // 旋转动画
            Animation operatingAnim = AnimationUtils.loadAnimation(NoteCore.getInstance().getAppContext(), R.anim.rotate_infi);
            view.setAnimation(operatingAnim);
            view.startAnimation(operatingAnim);
        }
    }
}
