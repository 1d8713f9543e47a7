/*
 * Shows banner ads from a named group of platform adapters in a container laid over the current
 * activity's window. getInstance keeps one group per name. nextIndex takes the first adapter that
 * holds a valid ad, wraps its view in a RelativeLayout tagged "banner", places it at one of seven
 * screen positions and slides it in with animateIn. hide and detachView both call loadAd, and the
 * listener wrapper in loadAll drops each newly loaded banner into the tagged container if one is
 * on screen. Both nextIndex and setup also force immersive full-screen system UI.
 */
package com.support.google.ads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.SdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BannerAd extends AdGroup {
    /**
     * Registry keyed by group name; reads and writes go through the synchronized getInstance and
     * get.
     */
    private static final HashMap<String, BannerAd> instances = new HashMap<>();
    /**
     * One shared parameter set for every banner view put into a container; setup adds the
     * horizontal centring rule.
     */
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    /**
     * Animation code from the last nextIndex, reused when loadAll refills the container. animateIn
     * rewrites it to just the rotation bit or 0, so a refill after a shown banner only rotates. A
     * refill of the empty container keeps the full slide.
     */
    int animationType;
    /**
     * Kept so a new animateIn can cancel an animation still running on an earlier container.
     */
    AnimatorSet animatorSet;

    private BannerAd(String adName) {
        super(adName, 3);
    }

    /**
     * Returns the existing instance for name, or creates and registers one. Repeated calls with the
     * same name return the same object.
     */
    public static synchronized BannerAd getInstance(String name) {
        if (!instances.containsKey(name)) {
            BannerAd instance = new BannerAd(name);
            instances.put(name, instance);
            return instance;
        }
        return instances.get(name);
    }

    /**
     * A view without a parent makes the removeView call throw a NullPointerException, which is
     * caught and printed.
     */
    public static void removeFromParent(View view) {
        try {
            ViewGroup parent = ((ViewGroup) view.getParent());
            parent.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static BannerAd get(String name) {
        return instances.get(name);
    }

    /**
     * Maps position codes 1 to 7 to a gravity in the first slot; the other two slots are always 0,
     * and any other code leaves the gravity at 0. Example: 4 gives bottom centre, 6 gives top
     * right.
     */
    private static int[] getGravity(View view, int location) {
        int[] gravity = new int[3];
        Context context = view.getContext();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        int viewHeight = view.getMeasuredHeight();
        int viewWidth = view.getMeasuredWidth();
        gravity[1] = 0;
        gravity[2] = 0;
        switch (location) {
            case 1:
                gravity[0] = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                gravity[0] = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 3:
                gravity[0] = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 4:
                gravity[0] = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 5:
                gravity[0] = Gravity.CENTER;
                break;
            case 6:
                gravity[0] = Gravity.RIGHT | Gravity.TOP;
                break;
            case 7:
                gravity[0] = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                break;
        }

        return gravity;
    }

    /**
     * Snapshots and clears the registry before destroying, so the loop runs over a copy and later
     * getInstance calls build fresh groups.
     */
    public static void destroyAll() {
        HashMap<String, BannerAd> cloned = (HashMap<String, BannerAd>) instances.clone();
        instances.clear();
        Set<Map.Entry<String, BannerAd>> entrySet = cloned.entrySet();
        for (Map.Entry<String, BannerAd> entry : entrySet) {
            BannerAd ad = entry.getValue();
            ad.destroy();
        }
    }

    /**
     * Exceptions and Errors from the window call are caught and printed, so callers such as the
     * visibility listener keep running.
     */
    public static void hideSystemUi() {
        try {
            Activity activity = SdkEnv.getActivity();
            if (activity != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * On KitKat and later, and only when SdkManager.getEnabled() is false, registers a listener
     * that reapplies the full-screen flags each time the system bars change; the flags are applied
     * once in every case.
     */
    private void setupSystemUiListener() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !SdkManager.getEnabled()) {
                Activity activity = SdkEnv.getActivity();
                if (activity != null) {
                    activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            hideSystemUi();
                        }
                    });
                }
            }
            hideSystemUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Ad2 createAd(Context appContext, AdConfig.GroupConfig.AdConfigItem config) {
        // For platform p this loads com.support.p.Banner, which must extend AdAdapter and have a
        // public no-argument constructor; any failure returns null.
        final String className = String.format("com.support.%s.Banner", config.platform);

        try {
            SdkLog.log("Banner#create: " + config.platform + " w " + config.width + " h " + config.height);
            AdAdapter ad = Class.forName(className).asSubclass(
                    AdAdapter.class).newInstance();
            ad.init(appContext, config);
            return ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * position picks the screen spot through getGravity, and animation picks the slide and
     * rotation used by animateIn; without an activity nothing happens.
     */
    public void nextIndex(final int position, int animation) {
        Activity activity = SdkEnv.getActivity();
        if (null == activity) {
            return;
        }

        // Removing the current tagged container first lets the new one replace it.
        hide();
        setupSystemUiListener();
        animationType = animation;
        AdAdapter ad;
        boolean adAvailable = false;
        // Adapters are tried in group order and the first with a valid ad wins; the break stops
        // the loop after that one.
        for (Ad2 candidate : ads) {
            if (candidate.hasValidAd()) {
                adAvailable = true;
                ad = (AdAdapter) candidate;
                final View bannerView = ad.getAdView();
                activity = SdkEnv.getActivity();
                if (activity != null) {
                    FrameLayout containerView = (FrameLayout) activity.getWindow().getDecorView().getRootView();

                    RelativeLayout secondary_layout = new RelativeLayout(activity);
                    ViewGroup bannerParent = (ViewGroup) bannerView.getParent();
                    // An Android view can have only one parent, so the banner is detached from any
                    // earlier container before it is added.
                    if (null != bannerParent) {
                        bannerParent.removeView(bannerView);
                    }

                    secondary_layout.addView(bannerView, layoutParams);
                    secondary_layout.setClickable(false);
                    int gravityValue[] = getGravity(secondary_layout, position);
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            gravityValue[0]
                    );
                    secondary_layout.setTag("banner");
                    containerView.addView(secondary_layout, layoutParams1);
                    animateIn(secondary_layout, animation);
                }
                ad.reportImpression();
                break;
            }
        }

        // 服务没有图片，展示一个空banner
        if (!adAvailable) {
            hide();

            activity = SdkEnv.getActivity();
            if (activity != null) {
                FrameLayout containerView = (FrameLayout) activity.getWindow().getDecorView().getRootView();

                // This empty tagged container gives a later successful load in loadAll a place to
                // put its banner.
                RelativeLayout secondary_layout = new RelativeLayout(activity);
                secondary_layout.setClickable(false);
                int gravityValue[] = getGravity(secondary_layout, position);
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        gravityValue[0]
                );
                secondary_layout.setTag("banner");
                containerView.addView(secondary_layout, layoutParams1);
            }
        }
    }

    @Override
    final void setup(Context appContext, AdConfig.GroupConfig config, AdChoicesView adChoices) {
        super.setup(appContext, config, adChoices);

        try {
            setupSystemUiListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rule is added after super.setup so every banner placed later is centred horizontally
        // in its container.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    final void animateIn(View view, int animation) {
        // bit 0x10 requests an extra rotation after sliding in
        int type = animation & ~0x10;
        // Example: animation 0x12 gives type 2, so the view starts one screen height below its
        // spot, slides up over 300 ms and then turns 360 degrees about the X axis over 1000 ms.
        // Types 4 and 8 slide from the left or right over 1000 ms, and any other type has no
        // slide.
        int fromX = 0, fromY = 0;
        long duration = 0;

        switch (type) {
            case 1:
                fromX = 0;
                fromY = -SdkEnv.env().screenHeight;
                duration = 300;
                break;
            case 2:
                fromX = 0;
                fromY = SdkEnv.env().screenHeight;
                duration = 300;
                break;
            case 4:
                fromX = -SdkEnv.env().screenWidth;
                fromY = 0;
                duration = 1000;
                break;
            case 8:
                fromX = SdkEnv.env().screenWidth;
                fromY = 0;
                duration = 1000;
                break;
            default:
                duration = 0;
                break;
        }
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.setRotationX(0);

        // A running set is cancelled first so the old animation stops moving its view.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();

        ObjectAnimator animator0 = ObjectAnimator.ofFloat(view, "translationX", 0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", 0);
        animator0.setDuration(duration);
        animator1.setDuration(duration);

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotationX", 0);
        // Without the bit, the rotation animator only holds rotationX at the 0 already set.
        if ((animation & 0x10) != 0) {
            animationType = 0x10;
            rotateAnimator.setDuration(1000);
            rotateAnimator.setFloatValues(360);
        } else {
            animationType = 0;
        }

        // Both translations run together, and the rotation starts after they end.
        animatorSet.play(animator0).with(animator1).before(rotateAnimator);
        animatorSet.start();
    }

    @Override
    public final void loadAll(final Ad2.AdListener2 listener) {
        super.loadAll(new Ad2.AdListener2() {
            @Override
            public void onAdLoadFails(Ad2 ad) {
                if (listener != null) {
                    listener.onAdLoadFails(ad);
                }
            }

            @Override
            public void onAdLoadSuccess(Ad2 ad) {
                // Only a container already on screen from nextIndex is refilled; its old banner is
                // removed and the new adapter view is shown with the stored animation type.
                final AdAdapter adapter = (AdAdapter) ad;
                try {
                    Activity activity = SdkEnv.getActivity();
                    if (activity != null) {
                        FrameLayout containerView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
                        View view = containerView.findViewWithTag("banner");

                        if (view != null) {
                            RelativeLayout m_layout = (RelativeLayout) view;
                            m_layout.removeAllViews();

                            View bannerView = adapter.getAdView();
                            m_layout.addView(bannerView, layoutParams);
                            animateIn(m_layout, animationType);
                        }
                    }
                } catch (Exception e) {
                    // A failure placing the view is only printed, so the caller's listener is
                    // still told of the success.
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onAdLoadSuccess(ad);
                }
            }
        });
    }

    @Override
    public final void destroy() {
        super.destroy();
        // hide also calls loadAd before removing the container.
        hide();
    }

    public final boolean hide() {
        // Starts a load before removing the container, so a fresh banner can be ready for the next
        // nextIndex.
        loadAd();

        try {
            Activity activity = SdkEnv.getActivity();
            if (activity == null) {
                return false;
            }

            FrameLayout containerView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
            View v = containerView.findViewWithTag("banner");
            if (null != v) {
                containerView.removeView(v);
            }
            // Returns false whether or not a container was removed.
            return false;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Hands the first valid adapter's view, taken out of any parent, to the caller to place
     * itself; returns null when no adapter has an ad.
     */
    public final View detachView() {
        loadAd();

        for (Ad2 ad : ads) {
            if (ad.hasValidAd()) {
                AdAdapter adapter = (AdAdapter) ad;
                View bannerView = adapter.getAdView();
                removeFromParent(bannerView);
                return bannerView;
            }
        }

        return null;
    }
}
