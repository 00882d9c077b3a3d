/*
 * Keeps a small floating dot window at the left or right screen edge and opens a full-screen side
 * panel from it. show() adds or re-shows the dot, takes the side from ConfigMng and preloads two
 * ads. dotTouchListener turns a vertical drag into a y move unless the position is locked, and a
 * horizontal drag or a tap into toggleScreen. Each release starts a snap animation that clamps x
 * to the screen. The dot, panel, end and record windows all start from params copied from
 * dotLayoutParams, and the listener classes read and change the public fields. isAnimating gates
 * toggleScreen: updateDotPosition sets it, and touch-down and the end of the snap animation clear
 * it.
 */
package com.syvitia.android.note.desk_float.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.appsinnova.android.note.R;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.desk_float.FloatWindowManager;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.LaunchEvent;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.module.system.ConfigMng;

public final class FloatLogoController {
    public Context context;
    /**
     * x is 0 when side is 0 and screenWidth otherwise; the constructor, addDotView and setSide set
     * it that way.
     */
    public WindowManager.LayoutParams dotLayoutParams;
    /**
     * Copied from the dot params in the constructor; toggleScreen makes it full-screen for
     * whichever panel is attached.
     */
    private WindowManager.LayoutParams screenLayoutParams;
    /**
     * Starts as a copy of the dot params; dismissEndView and EndViewListener reset its flags after
     * the end view goes away.
     */
    public WindowManager.LayoutParams endLayoutParams;
    /**
     * Also a copy of the dot params; screenTouchListener moves its y, and RecordViewListener
     * changes its flags and width.
     */
    public WindowManager.LayoutParams recordLayoutParams;
    public WindowManager windowManager;
    public int screenWidth;
    public int screenHeight;
    /**
     * 25dp, used as the y the dot or record view is pushed down to when its top half would cross
     * the screen top.
     */
    public int marginPx;
    public LinearLayout leftScreenView;
    public LinearLayout rightScreenView;
    public DotImageView dotView;
    public PhoneEndView endView;
    public PhoneRecordView recordView;
    /**
     * The touchDown* and touchCur* fields belong to screenTouchListener; the down offset keeps the
     * record view from jumping under the finger.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchDownRawX;
    private float touchDownRawY;
    private float touchCurRawX;
    private float touchCurRawY;
    /**
     * lastRaw*, startRaw* and localStart* belong to dotTouchListener: start is the ACTION_DOWN
     * point and last is the latest point.
     */
    private float lastRawX;
    private float lastRawY;
    private float startRawX;
    private float startRawY;
    private float localStartX;
    private float localStartY;
    private static double dragScale;

    private int touchSlopPx;
    /**
     * Set when a horizontal drag first opens the panel, so toggleScreen runs once per gesture;
     * ACTION_UP clears it.
     */
    private boolean isDragging;
    private boolean isShowing;
    private Handler mHandler;
    private Interpolator interpolator;
    private Drawable mBackground;
    private ValueAnimator snapAnimator;
    /**
     * Latest value of snapAnimator, which ends at 64.
     */
    int animOffset;
    /**
     * While true, toggleScreen returns at once.
     */
    public boolean isAnimating;
    /**
     * True only after a side panel was added successfully, and cleared when it is removed or
     * cancelled.
     */
    public boolean isExpanded;
    /**
     * Side 0 is the left edge and any other value is the right edge; show and setSide keep
     * defaultSide equal to side.
     */
    private int defaultSide;
    public int side;

    /**
     * The constructor takes only context and the starting side from these options.
     */
    public static final class FloatOptions {
        public Context context;
        public int side;
        public boolean enabled;
        public boolean lockPos;
    }

    /**
     * Truncates toward zero: 25dp at density 2.0 gives 50px, and at density 1.5 gives 37px.
     */
    private static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the defaults and picks the window manager and window type from the context. It then
     * caches the screen size, places the dot on its side at a saved or default y and copies those
     * params for the other windows. No view is added here; show() does that.
     */
    public FloatLogoController(FloatOptions options) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.interpolator = new LinearInterpolator();
        this.isAnimating = false;
        this.defaultSide = 1;
        this.side = this.defaultSide;
        this.isExpanded = false;
        this.touchSlopPx = DensityUtil.dp2px(5.0f);
        this.isShowing = false;

        this.context = options.context;
        this.defaultSide = options.side;
        this.mBackground = null;
        this.dotLayoutParams = new WindowManager.LayoutParams();
        this.screenLayoutParams = new WindowManager.LayoutParams();
        // An Activity context gives an ordinary application window. Any other context needs an
        // overlay type that depends on the API level.
        if (this.context instanceof Activity) {
            this.windowManager = ((Activity) this.context).getWindowManager();
            this.dotLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            // API 26 and up uses TYPE_APPLICATION_OVERLAY, API 19 to 23 uses TYPE_TOAST, and API
            // 24, 25 and anything below 19 use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.dotLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    this.dotLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    this.dotLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                this.dotLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        // The cached screen size drives the right-edge x, the snap clamp and the tap side test;
        // addDotView reads it again.
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        this.marginPx = dpToPx(25.0f, this.context);
        this.dotLayoutParams.format = PixelFormat.RGBA_8888;
        this.dotLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE keeps the dot from taking key focus, so the app below it still gets
        // key input.
        this.dotLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.side = this.defaultSide;
        // Example: a screenHeight of 1920 and a marginPx of 50 give (1870 / 2) / 3 = 935 / 3 = 311
        // with integer division.
        int defaultY = ((this.screenHeight - this.marginPx) / 2) / 3;
        // Reads the prefs file "floatLogo"; a missing key or any exception returns defaultY.
        int savedY = readLocationPref("locationY", defaultY);
        if (this.side == 0) {
            this.dotLayoutParams.x = 0;
        } else {
            this.dotLayoutParams.x = this.screenWidth;
        }
        // A saved 0 is treated as unset and replaced by the default y.
        if (savedY == 0 || savedY == defaultY) {
            this.dotLayoutParams.y = defaultY;
        } else {
            this.dotLayoutParams.y = savedY;
        }
        this.dotLayoutParams.alpha = 1.0f;
        this.dotLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dotLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // copyFrom copies the current field values, so later changes to dotLayoutParams don't
        // reach the panel, end or record params.
        this.screenLayoutParams = new WindowManager.LayoutParams();
        this.screenLayoutParams.copyFrom(this.dotLayoutParams);
        this.endLayoutParams = new WindowManager.LayoutParams();
        this.endLayoutParams.copyFrom(this.dotLayoutParams);
        this.recordLayoutParams = new WindowManager.LayoutParams();
        this.recordLayoutParams.copyFrom(this.dotLayoutParams);
    }


    // region
    // change dotView
    private void addDotView() {
        // These panels are built here, but toggleScreen builds fresh ones again on every expand.
        initLeftScreenView();
        initRightScreenView();
        this.dotView = new DotImageView(context, defaultSide);
        // The 50dp size is set on the view itself; the window size comes from dotLayoutParams,
        // which uses wrap-content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(dpToPx(50.0f, this.context), dpToPx(50.0f, this.context));
        this.dotView.setLayoutParams(params);
        this.dotView.setDrawNum(false);
        this.dotView.setDrawDarkBg(true);
        // bindTouch
        bindDotTouch();
        try {
            // Reads the display size again so that a right-side dot lands at the current width.
            this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
            this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
            if (side == 0) {
                this.dotLayoutParams.x = 0;
            } else {
                this.dotLayoutParams.x = this.screenWidth;
            }
            // If addView throws, the error is only printed; dotView stays set but is not attached,
            // so a later show() takes the re-show path.
            windowManager.addView(this.dotView, this.dotLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares ad positions 4 and 3 and loads each one that isn't loaded yet, as small and medium
     * native ads. It sends one TagClick event before each load and another on success. show()
     * calls it every time.
     */
    private void preloadAds() {
        Logger.log("endView preLoadAd");
        AdManager.getInstance().prepareAd(4);
        AdManager.getInstance().prepareAd(3);

        if (!AdManager.getInstance().isLoadedAd(4)) {
            EventManager.getInstance().onEvent(new TagClick("A20000011"));
            AdManager.getInstance().loadAd(NoteCore.getInstance().getAppContext(), 4, ShowAdViewNative.TYPE_SMALL, new AdManager.AdListener() {
                @Override
                public void loadAdSuccess(int adPos, int adType) {
                    EventManager.getInstance().onEvent(new TagClick("A20000012"));
                }
            });
        }

        if (!AdManager.getInstance().isLoadedAd(3)) {
            EventManager.getInstance().onEvent(new TagClick("A20000021"));
            AdManager.getInstance().loadAd(NoteCore.getInstance().getAppContext(), 3, ShowAdViewNative.TYPE_MEDIUM, new AdManager.AdListener() {
                @Override
                public void loadAdSuccess(int adPos, int adType) {
                    EventManager.getInstance().onEvent(new TagClick("A20000022"));
                }
            });
        }
    }

    /**
     * Builds a new left panel each call. Its cancel listener acts only while expanded: it removes
     * the panel and unhides the dot, and it clears isExpanded even if the removal throws.
     */
    private void initLeftScreenView() {
        leftScreenView = new FloatScreenView(context);
        leftScreenView.setOrientation(LinearLayout.HORIZONTAL);
        leftScreenView.setGravity(Gravity.CENTER);
        leftScreenView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        leftScreenView.setBackgroundDrawable(null);
        ((FloatScreenView) leftScreenView).setOnCancelListener(new FloatScreenView.OnCancelListener() {
            @Override
            public void onCancel() {
                if (FloatLogoController.this.isExpanded) {
                    try {
                        windowManager.removeViewImmediate(leftScreenView);
                        dotView.setHide(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FloatLogoController.this.isExpanded = false;
                }
            }
        });
    }

    /**
     * The right panel's cancel does the same work through HideOnCancelListener, against
     * rightScreenView.
     */
    private void initRightScreenView() {
        rightScreenView = new FloatScreenView(context);
        rightScreenView.setOrientation(LinearLayout.HORIZONTAL);
        rightScreenView.setGravity(Gravity.CENTER);
        rightScreenView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rightScreenView.setBackgroundDrawable(null);
        ((FloatScreenView) rightScreenView).setOnCancelListener(new HideOnCancelListener(this));
    }

    private void bindDotTouch() {
        dotView.setOnTouchListener(dotTouchListener);
    }

    /**
     * DotImageView takes its side when it is built, so changing sides means replacing the view. It
     * detaches the old dot, builds and re-adds a new one with the touch listener, and then
     * updateDotPosition pushes the layout and sets isAnimating.
     */
    public final void setSide(int side) {
        if (side == 0) {
            this.dotLayoutParams.x = 0;
        } else {
            this.dotLayoutParams.x = screenWidth;
        }
        this.defaultSide = side;
        this.side = side;
        if (this.dotView != null) {
            // Only an attached view is removed, since removeViewImmediate throws for a view the
            // window manager doesn't hold.
            if (this.dotView.getParent() != null) {
                windowManager.removeViewImmediate(this.dotView);
            }
            this.dotView = new DotImageView(context, side);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(dpToPx(50.0f, context), dpToPx(50.0f, context));
            this.dotView.setLayoutParams(params);
            this.dotView.setDrawNum(false);
            this.dotView.setDrawDarkBg(true);
            bindDotTouch();
            try {
                windowManager.addView(dotView, this.dotLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateDotPosition();
    }

    /**
     * Drags the record view vertically. y is the raw finger y minus the down offset minus half the
     * view height. For example, rawY 300, touchDownY 20 and height 200 give y = 180, and 180 - 100
     * > 0 keeps it. A rawY of 150 gives 30, and 30 - 100 <= 0 resets y to marginPx.
     */
    public View.OnTouchListener screenTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    FloatLogoController.this.touchDownX = event.getX();
                    FloatLogoController.this.touchDownY = event.getY();
                    FloatLogoController.this.touchDownRawX = event.getRawX();
                    FloatLogoController.this.touchDownRawY = event.getRawY();
                    FloatLogoController.this.touchCurRawX = event.getRawX();
                    FloatLogoController.this.touchCurRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    FloatLogoController.this.touchCurRawX = event.getRawX();
                    FloatLogoController.this.touchCurRawY = event.getRawY();
                    float dm = Math.abs(FloatLogoController.this.touchCurRawX - FloatLogoController.this.touchDownRawX);
                    float dy = Math.abs(FloatLogoController.this.touchCurRawY - FloatLogoController.this.touchDownRawY);
                    FloatLogoController.this.recordLayoutParams.y = (int) (FloatLogoController.this.touchCurRawY - FloatLogoController.this.touchDownY - FloatLogoController.this.recordView.getHeight() / 2);
                    if (FloatLogoController.this.recordView != null) {
                        try {
                            if (FloatLogoController.this.recordLayoutParams.y - (FloatLogoController.this.recordView.getHeight() / 2) <= 0) {
                                FloatLogoController.this.recordLayoutParams.y = FloatLogoController.this.marginPx;
                            }
                            Logger.log("移动了");
                            windowManager.updateViewLayout(recordView, recordLayoutParams);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                // Up and cancel return false, so the view receives no further events from the
                // gesture.
                case MotionEvent.ACTION_UP:
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    return false;
            }
            return false;
        }
    };
    // endregion

    // region
    // touch listener
    private View.OnTouchListener dotTouchListener = new View.OnTouchListener() {
        // Classifies the gesture on each move by how far it has gone from the down point, then on
        // release picks the side and starts the snap animation.
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing isAnimating here lets a horizontal drag or a tap in this gesture
                    // reach toggleScreen.
                    isAnimating = false;
                    if (dotView.getStatus() != 0) {
                        dotView.setStatus(0);
                    }
                    if (!dotView.drawDarkBg) {
                        dotView.setDrawDarkBg(true);
                    }
                    if (dotView.getStatus() != 0) {
                        dotView.setStatus(0);
                    }
                    localStartX = event.getX();
                    localStartY = event.getY();
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    float dx = Math.abs(lastRawX - startRawX);
                    float dy = Math.abs(lastRawY - startRawY);
                    // Horizontal wins only when dx is more than a quarter of the dot width and
                    // larger than dy. With a 100px dot the threshold is 25px, so dx 30 and dy 10
                    // open the panel.
                    if (dx > (dotView.getWidth() / 4) && dx > dy) {
                        if (!isDragging) {
                            isDragging = true;
                            toggleScreen();
                        }
                    } else if (dy > (dotView.getWidth() / 4)) {
                        boolean isLockPos = ConfigMng.getSidebarLockPos();
                        if (!isLockPos) {
                            dotLayoutParams.y = (int) (lastRawY - localStartY - dotView.getHeight() / 2);
                            updateDotPosition();
                            // The scale shrinks toward either edge. On a 1080px screen the pivot
                            // is 540, so x = 0 or 1080 gives scale 0 and x = 540 gives 1.
                            double pivotPos = FloatLogoController.this.screenWidth / 2;
                            double leftDistance = (FloatLogoController.this.dotLayoutParams.x - pivotPos);
                            leftDistance = Math.abs(leftDistance);
                            float cur_scale = (float) ((pivotPos - leftDistance) / pivotPos);
                            dotView.setScaleState(true, cur_scale, false);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The side comes from where the gesture started, not where it ended. On a
                    // 1080px screen a start at rawX 600 gives side 1. x is not moved here.
                    if (startRawX < screenWidth / 2) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    // Built lazily once and reused. The animation runs linearly for 1000ms, and on
                    // end or cancel it clamps x into 0..screenWidth, pushes the layout, clears
                    // isAnimating and resets the dot's scale.
                    if (snapAnimator == null) {
                        snapAnimator = ValueAnimator.ofInt(64);
                        snapAnimator.setInterpolator(interpolator);
                        snapAnimator.setDuration(1000);
                        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                animOffset = (Integer)valueAnimator.getAnimatedValue();
                            }
                        });
                        snapAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public final void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public final void onAnimationEnd(Animator animator) {
                                if (dotLayoutParams.x < 0) {
                                    dotLayoutParams.x = 0;
                                } else if (Math.abs(dotLayoutParams.x) > screenWidth) {
                                    dotLayoutParams.x = screenWidth;
                                }
                                updateDotPosition();
                                // This is cleared after updateDotPosition because that call sets
                                // isAnimating to true, and toggleScreen ignores calls while it
                                // stays true.
                                isAnimating = false;
                                if (dotView != null) {
                                    dotView.setScaleState(false, 0, true);
                                }
                            }

                            @Override
                            public final void onAnimationCancel(Animator animator) {
                                if (dotLayoutParams.x < 0) {
                                    dotLayoutParams.x = 0;
                                } else if (Math.abs(dotLayoutParams.x) > screenWidth) {
                                    dotLayoutParams.x = screenWidth;
                                }
                                updateDotPosition();
                                isAnimating = false;
                                if (dotView != null) {
                                    dotView.setScaleState(false, 0, true);
                                }
                            }

                            @Override
                            public final void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }
                    // A release while the animation runs doesn't restart it.
                    if (!snapAnimator.isRunning()) {
                        snapAnimator.start();
                    }
                    isDragging = false;
                    // True when the finger moved more than a fifth of the dot's width or height,
                    // 20px for a 100px dot. Only a smaller movement counts as a tap, and a tap
                    // toggles the panel unless getSidebarShowWay returns true.
                    boolean expandOnSingleClick = Math.abs(lastRawX - startRawX) > dotView.getWidth() / 5 || Math.abs(lastRawY - startRawY) > dotView.getHeight() / 5;
                    if (expandOnSingleClick) {
                        isAnimating = false;
                    } else if (!ConfigMng.getSidebarShowWay()) {
                        toggleScreen();
                    }
                    return true;
            }
            return true;
        }
    };
    // endregion

    // region
    // toggle screen view
    private void toggleScreen() {
        // Skips the toggle while updateDotPosition or the snap animation has isAnimating set; the
        // next touch-down clears it.
        if (this.isAnimating) {
            return;
        }
        // The expand path attaches a full-screen panel for the current side and hides the dot; the
        // other path removes the panel.
        if (!isExpanded) {
            dotView.setDrawDarkBg(false);
            try {
                screenLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                screenLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Dropping FLAG_NOT_FOCUSABLE lets the full-screen panel take focus.
                screenLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                // Screen views are re-created on every expand
                if (side == 1) {
                    initRightScreenView();
                    ((FloatScreenView) rightScreenView).prepareShow();
                    windowManager.addView(rightScreenView, screenLayoutParams);
                    ((FloatScreenView) rightScreenView).playAnimations(R.anim.right_in, R.anim.right_out);
                } else {
                    initLeftScreenView();
                    ((FloatScreenView) leftScreenView).prepareShow();
                    windowManager.addView(leftScreenView, screenLayoutParams);
                    ((FloatScreenView) leftScreenView).playAnimations(R.anim.left_in, R.anim.left_out);
                }
                dotView.setHide(true);
                // Set only once addView has succeeded.
                isExpanded = true;
            } catch (Exception e) {
                // On failure the dark background comes back and isExpanded stays false, so the
                // next toggle tries to expand again.
                e.printStackTrace();
                dotView.setDrawDarkBg(true);
            }
        } else {
            dotView.setDrawDarkBg(true);
            if (isExpanded) {
                try {
                    // The panel removed is the one for the current side.
                    windowManager.removeViewImmediate(side == 0 ? leftScreenView : rightScreenView);
                    dotView.setHide(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when the removal throws, so the next toggle expands again.
                this.isExpanded = false;
            }
        }
        // Sent on every call that passes the isAnimating guard, on both expand and collapse.
        EventManager.getInstance().onEvent(new LaunchEvent());
    }
    // endregion

    // region
    // update dot position
    final void updateDotPosition() {
        // Sets isAnimating to true whenever a dot exists, even while a panel is expanded, in which
        // case no layout is pushed.
        if (this.dotView == null) {
            return;
        }
        this.isAnimating = true;
        try {
            if (!isExpanded) {
                // Keeps the top half of the dot on screen. With a 100px dot, y 40 gives 40 - 50 <=
                // 0, so y becomes marginPx.
                if (this.dotLayoutParams.y - this.dotView.getHeight() / 2 <= 0) {
                    this.dotLayoutParams.y = this.marginPx;
                    this.isAnimating = true;
                }
                windowManager.updateViewLayout(this.dotView, this.dotLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // dismiss end view
    public final void dismissEndView() {
        // Unlike EndViewListener.onDismiss, it keeps non-empty content as the pending record id.
        // It resets only the flags, not the size.
        if (this.endView != null) {
            String content = this.endView.getContent();
            if (!TextUtils.isEmpty(content)) {
                FloatWindowManager.getInstance().pendingRecordId = content;
            }
            this.endView.onClose();
            windowManager.removeViewImmediate(this.endView);
            this.endLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            this.endView = null;
        }
    }

    // show
    public final void show() {
        // A false getSidebarPosition puts the dot on the right (side 1) and true puts it on the
        // left (0). The first call builds and adds the dot. Later calls switch sides if needed,
        // then unhide the dot and rebind touch. Ads are preloaded on every call.
        if (this.dotView == null) {
            int newSide = !ConfigMng.getSidebarPosition() ? 1 : 0;
            if (newSide != this.side) {
                this.defaultSide = newSide;
                side = newSide;
            }
            addDotView();
        } else {
            int newSide = !ConfigMng.getSidebarPosition() ? 1 : 0;
            if (side != newSide) {
                setSide(newSide);
            }
            this.dotView.setHide(false);
            bindDotTouch();
        }
        preloadAds();
    }
    // endregion

    // utils
    private int readLocationPref(String key, int defaultValue) {
        // Uses the private prefs file "floatLogo", the same one saveLocationPref writes.
        try {
            SharedPreferences sp = this.context.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            return sp.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public final void saveLocationPref(String key, int v) {
        try {
            // apply() commits to memory at once and writes to disk in the background; exceptions
            // are only printed.
            SharedPreferences sp = this.context.getSharedPreferences("floatLogo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, v);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
