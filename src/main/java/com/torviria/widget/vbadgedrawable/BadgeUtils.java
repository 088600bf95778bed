/*
 * Creates badge drawables from XML by type, then attaches or detaches them on anchor views with an
 * alpha or scale animation. State lives in view tags on the anchor: one badge per gravity key, one
 * reused attach and one reused detach ValueAnimator, and the layout listener. Attaching is posted
 * to the anchor's message queue, then sets bounds, adds the drawable as foreground or overlay,
 * registers listeners, stores the tag and starts the attach animation. Detaching runs the detach
 * animation; its end or cancel callback removes the listeners, the tag and the drawable, then
 * resets gravity and vertical offset.
 */
package com.torviria.widget.vbadgedrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.ApiConstants;
import com.torviria.core.shape.ColorTintUtils;

public class BadgeUtils {

    /**
     * True below API 18.
     */
    public static final boolean isLegacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Each curve is built from four control values. easeInterpolator serves mode 1;
     * easeInOutInterpolator serves mode 2 and zero-length runs.
     */
    private static final Interpolator easeInOutInterpolator = ApiConstants.createInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final Interpolator easeInterpolator = ApiConstants.createInterpolator(0.25f, 0.1f, 0.25f, 1f);

    /**
     * Maps type to an XML drawable resource: 10, 11, 1 and 0 each have their own, and any other
     * value uses the default resource. The type is also stored on the drawable.
     */
    public static BadgeDrawable createDrawable(Context context, int type) {
        int xmlRes;
        if (type == 10) {
            xmlRes = R.xml.torviria_vbadage_drawable_type_icon_num_16dp_rom13_5;
        } else if (type == 11) {
            xmlRes = R.xml.torviria_vbadage_drawable_type_icon_num_18dp_rom13_5;
        } else if (type == 1) {
            xmlRes = R.xml.torviria_vbadage_drawable_type_important_rom13_5;
        } else if (type == 0) {
            xmlRes = R.xml.torviria_vbadage_drawable_type_normal_rom13_5;
        } else {
            xmlRes = R.xml.torviria_vbadage_drawable_default_rom13_5;
        }
        BadgeDrawable drawable = BadgeDrawable.createFromResource(context, xmlRes);
        drawable.setBadgeType(type);
        return drawable;
    }

    /**
     * Applies toolbar offsets before attaching, overwriting any horizontal and vertical offsets
     * already set. A null anchor does nothing.
     */
    public static void attach(final BadgeDrawable badgeDrawable, final View anchorView, ViewGroup customBadgeParent, int animMode) {
        if (anchorView == null) return;
        Resources res = anchorView.getResources();
        applyToolbarOffsets(badgeDrawable, res);
        postAttach(badgeDrawable, anchorView, customBadgeParent, animMode, null);
    }

    public static void detach(final BadgeDrawable badgeDrawable, final View anchorView, int animMode) {
        detachWithAnimation(badgeDrawable, anchorView, animMode, null);
    }


    /**
     * If a detach animation is still running, cancelling it fires its cancel callback, which
     * finishes that detach before the new attach.
     */
    public static void postAttach(final BadgeDrawable badgeDrawable, final View anchorView, ViewGroup customBadgeParent, final int animMode, AnimatorListenerAdapter animListener) {
        if (anchorView == null) return;
        Object detachObj = ColorTintUtils.getTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_detach_animator_rom14);
        if (detachObj instanceof ValueAnimator) {
            ((ValueAnimator) detachObj).cancel();
        }
        // The attach runs on a later pass of the anchor's message queue, and the gravity check
        // happens there. Of two attaches at the same gravity, the second is dropped with a log.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (getBadgeDrawable(badgeDrawable.getGravity(), anchorView) != null) {
                    DebugLog.d("VBadgeUtils", "attachBadgeDrawable: forbidden add more than one at same gravity");
                    return;
                }
                bindToAnchor(badgeDrawable, anchorView, customBadgeParent);
                // The foreground host path needs API 23 for setForeground. Without a host, or on
                // older versions, the anchor's overlay draws the badge, and detachBadge makes the
                // same choice to undo it.
                if (badgeDrawable.getForegroundHost() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    badgeDrawable.getForegroundHost().setForeground(badgeDrawable);
                } else {
                    anchorView.getOverlay().add(badgeDrawable);
                }
                registerLayoutListener(badgeDrawable, anchorView, customBadgeParent);
                setAttachTag(badgeDrawable, anchorView);
                runAttachAnimation(anchorView, badgeDrawable, animListener, animMode);
            }
        });
    }

    /**
     * Both cancel and end run detachBadge before the caller's callback, so removal happens whether
     * the animation finishes or is interrupted. With animMode 0 the duration is 0, but removal
     * still goes through the same end callback.
     */
    public static void detachWithAnimation(final BadgeDrawable badgeDrawable, final View anchorView, int animMode, AnimatorListenerAdapter animListener) {
        runDetachAnimation(anchorView, badgeDrawable, animMode, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animListener != null) {
                    animListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                detachBadge(badgeDrawable, anchorView);
                if (animListener != null) {
                    animListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                detachBadge(badgeDrawable, anchorView);
                if (animListener != null) {
                    animListener.onAnimationEnd(animation);
                }
            }
        });
    }

    /**
     * Undoes postAttach; a null badge or anchor does nothing.
     */
    private static void detachBadge(BadgeDrawable badgeDrawable, View anchorView) {
        if (badgeDrawable != null && anchorView != null) {
            anchorView.getViewTreeObserver().removeOnWindowFocusChangeListener(badgeDrawable);
            unregisterLayoutListener(anchorView);
            // Clears the tag while the drawable still has its gravity. resetOffsets sets gravity
            // to 0 afterwards, and running it first would clear the fallback key instead, leaving
            // the old gravity tag in place.
            clearAttachTag(badgeDrawable, anchorView);
            if (badgeDrawable.getForegroundHost() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                badgeDrawable.getForegroundHost().setForeground(null);
            } else {
                anchorView.getOverlay().remove(badgeDrawable);
            }
            badgeDrawable.onDetached();
            // Sets gravity 0 and vertical offset 0; the horizontal offset stays as it was.
            resetOffsets(badgeDrawable);
        }
    }


    /**
     * Returns the badge stored under the key for this gravity, or null. Gravities outside the six
     * supported ones share one fallback key.
     */
    public static BadgeDrawable getBadgeDrawable(int gravity, View anchorView) {
        Object tag = ColorTintUtils.getTag(anchorView, getAttachKey(gravity));
        if (tag instanceof BadgeDrawable) {
            return (BadgeDrawable) tag;
        } else {
            return null;
        }
    }

    /**
     * Reuses the attach animator stored on the anchor, creating and storing one the first time, so
     * every attach on a view shares one instance.
     */
    private static void runAttachAnimation(View anchorView, final BadgeDrawable badgeDrawable, AnimatorListenerAdapter animListener, final int animMode) {
        if (badgeDrawable == null || anchorView == null) {
            return;
        }
        Object detachObj = ColorTintUtils.getTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_detach_animator_rom14);
        Object attachObj = ColorTintUtils.getTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_attach_animator_rom14);
        final ValueAnimator detachAnimator = detachObj instanceof ValueAnimator ? (ValueAnimator) detachObj : null;
        ValueAnimator tempAttchAnimator = attachObj instanceof ValueAnimator ? (ValueAnimator) attachObj : null;
        final ValueAnimator attachAnimator;
        if (tempAttchAnimator != null) {
            attachAnimator = tempAttchAnimator;
        } else {
            attachAnimator = new ValueAnimator();
            ColorTintUtils.setTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_attach_animator_rom14, attachAnimator);
        }

        badgeDrawable.setAnimating(true);
        // Mode 1 runs 250 ms with easeInterpolator, mode 2 runs 200 ms with easeInOutInterpolator,
        // and any other mode runs 0 ms.
        if (animMode == 1) {
            attachAnimator.setDuration(250L);
            attachAnimator.setInterpolator(easeInterpolator);
        } else if (animMode == 2) {
            attachAnimator.setDuration(200L);
            attachAnimator.setInterpolator(easeInOutInterpolator);
        } else {
            attachAnimator.setDuration(0);
            attachAnimator.setInterpolator(easeInOutInterpolator);
        }

        // end() runs while the old listeners are still registered, so the previous run's caller
        // gets its end callback before the listeners are replaced.
        if (attachAnimator.isRunning()) {
            attachAnimator.end();
        }
        attachAnimator.removeAllUpdateListeners();
        attachAnimator.removeAllListeners();
        attachAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                float scale = (float) animation.getAnimatedValue("scale");
                // mode 1 animates the scale, the others the alpha
                if (animMode == 1) {
                    badgeDrawable.setScale(scale);
                } else {
                    badgeDrawable.setAlpha(alpha);
                }
            }
        });
        // onAnimationStart sets the starting look: mode 1 shows full alpha at scale 0, and other
        // modes show full scale at alpha 0.
        attachAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animMode == 1) {
                    badgeDrawable.setAlpha(1.0f);
                    badgeDrawable.setScale(0);
                } else {
                    badgeDrawable.setScale(1);
                    badgeDrawable.setAlpha(0.0f);
                }
                if (animListener != null)
                    animListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animListener != null)
                    animListener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animListener != null)
                    animListener.onAnimationEnd(animation);
            }
        });

        // A running detach animation is cancelled so the two animators do not drive alpha or scale
        // at the same time.
        if (detachAnimator != null && detachAnimator.isRunning()) {
            detachAnimator.cancel();
        }
        // Both properties run together from 0 to 1, but the update listener applies only one of
        // them, chosen by mode.
        attachAnimator.setValues(
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scale", 0f, 1f));
        attachAnimator.start();
    }

    /**
     * Mirrors runAttachAnimation with its own stored animator. It runs alpha and scale from 1 to 0
     * and cancels a running attach animator.
     */
    private static void runDetachAnimation(View anchorView, final BadgeDrawable badgeDrawable, final int animMode, AnimatorListenerAdapter animListener) {
        if (badgeDrawable == null || anchorView == null) {
            return;
        }

        Object detachObj = ColorTintUtils.getTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_detach_animator_rom14);
        Object attachObj = ColorTintUtils.getTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_attach_animator_rom14);
        ValueAnimator tempDetachAnimator = detachObj instanceof ValueAnimator ? (ValueAnimator) detachObj : null;
        final ValueAnimator attachAnimator = attachObj instanceof ValueAnimator ? (ValueAnimator) attachObj : null;
        final ValueAnimator detachAnimator;
        if (tempDetachAnimator != null) {
            detachAnimator = tempDetachAnimator;
        } else {
            detachAnimator = new ValueAnimator();
            ColorTintUtils.setTag(anchorView, com.torviria.core.R.id.torviria_vcore_badge_drawable_detach_animator_rom14, detachAnimator);
        }

        badgeDrawable.setAnimating(true);
        if (animMode == 1) {
            detachAnimator.setDuration(250L);
            detachAnimator.setInterpolator(easeInterpolator);
        } else if (animMode == 2) {
            detachAnimator.setDuration(200L);
            detachAnimator.setInterpolator(easeInOutInterpolator);
        } else {
            detachAnimator.setDuration(0);
            detachAnimator.setInterpolator(easeInOutInterpolator);
        }

        if (detachAnimator.isRunning()) {
            detachAnimator.end();
        }
        detachAnimator.removeAllUpdateListeners();
        detachAnimator.removeAllListeners();
        detachAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                float scale = (float) animation.getAnimatedValue("scale");
                if (animMode == 1) {
                    badgeDrawable.setScale(scale);
                } else {
                    badgeDrawable.setAlpha(alpha);
                }
            }
        });
        detachAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animMode == 1) {
                    badgeDrawable.setAlpha(1.0f);
                    badgeDrawable.setScale(0);
                } else {
                    badgeDrawable.setScale(1);
                    badgeDrawable.setAlpha(0.0f);
                }
                if (animListener != null)
                    animListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animListener != null)
                    animListener.onAnimationCancel(animation);
            }

            // Restores scale 1 or alpha 1 before the caller's listener runs, so a drawable
            // attached again starts from full size and opacity.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animMode == 1) {
                    badgeDrawable.setScale(1);
                } else {
                    badgeDrawable.setAlpha(1.0f);
                }
                if (animListener != null) {
                    animListener.onAnimationEnd(animation);
                }
            }
        });

        if (attachAnimator != null && attachAnimator.isRunning()) {
            attachAnimator.cancel();
        }
        detachAnimator.setValues(
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scale", 1f, 0f));
        detachAnimator.start();
    }

    /**
     * Sets the horizontal offset to the negated toolbar dimen. The vertical offset is the toolbar
     * dimen, except for the two center-vertical gravities, which get 0. Reads the drawable's
     * current gravity, so set gravity before calling.
     */
    public static void applyToolbarOffsets(BadgeDrawable drawable, Resources resources) {
        int gravity = drawable.getGravity();
        drawable.setHorizontalOffset(-resources.getDimensionPixelOffset(R.dimen.torviria_vbadge_toolbar_action_menu_item_horizontal_offset_rom13_5));
        if (gravity != (Gravity.END | Gravity.CENTER_VERTICAL) && gravity != (Gravity.START | Gravity.CENTER_VERTICAL)) {
            drawable.setVerticalOffset(resources.getDimensionPixelOffset(R.dimen.torviria_vbadge_toolbar_action_menu_item_vertical_offset_rom13_5));
        } else {
            drawable.setVerticalOffset(0);
        }
    }

    private static void resetOffsets(BadgeDrawable drawable) {
        drawable.setGravity(0);
        drawable.setVerticalOffset(0);
    }

    /**
     * Bounds start as the anchor's drawing rect, which includes its scroll position; attachTo is
     * called afterwards, so it sees those bounds.
     */
    private static void bindToAnchor(BadgeDrawable badgeDrawable, View anchorView, ViewGroup customBadgeParent) {
        Rect rect = new Rect();
        anchorView.getDrawingRect(rect);
        badgeDrawable.setBounds(rect);
        badgeDrawable.attachTo(anchorView, customBadgeParent);
    }


    /**
     * The badge itself is the layout and window-focus listener. Only one is kept per anchor: if
     * the tag already holds a listener, nothing is added, so a second badge at another gravity
     * registers no listeners of its own.
     */
    private static void registerLayoutListener(BadgeDrawable badgeDrawable, View anchorView, ViewGroup customBadgeParent) {
        Object oldObj = ColorTintUtils.getTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14);
        if (oldObj instanceof View.OnLayoutChangeListener) {
            return;
        }
        ColorTintUtils.setTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14, badgeDrawable);
        anchorView.addOnLayoutChangeListener(badgeDrawable);
        anchorView.getViewTreeObserver().addOnWindowFocusChangeListener(badgeDrawable);
    }


    /**
     * Removes the stored layout listener and clears its tag; the window focus listener is removed
     * separately in detachBadge.
     */
    private static void unregisterLayoutListener(View anchorView) {
        Object obj = ColorTintUtils.getTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14);
        if (!(obj instanceof View.OnLayoutChangeListener)) {
            return;
        }
        ColorTintUtils.setTag(anchorView, R.id.torviria_vbadgedrawable_anchorview_layoutchanged_key_rom14, null);
        anchorView.removeOnLayoutChangeListener((View.OnLayoutChangeListener) obj);
    }

    private static void setAttachTag(BadgeDrawable badgeDrawable, View anchorView) {
        ColorTintUtils.setTag(anchorView, getAttachKey(badgeDrawable.getGravity()), badgeDrawable);
    }

    private static void clearAttachTag(BadgeDrawable badgeDrawable, View anchorView) {
        ColorTintUtils.setTag(anchorView, getAttachKey(badgeDrawable.getGravity()), null);
    }

    /**
     * The parameter is a gravity value, and only six exact combinations get their own key.
     */
    private static int getAttachKey(int type) {
        if (type == (Gravity.TOP | Gravity.END)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_top_end_key_rom14;
        } else if (type == (Gravity.TOP | Gravity.START)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_top_start_key_rom14;
        } else if (type == (Gravity.END | Gravity.CENTER_VERTICAL)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_end_key_rom14;
        } else if (type == (Gravity.START | Gravity.CENTER_VERTICAL)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_center_vertical_start__key_rom14;
        } else if (type == (Gravity.END | Gravity.BOTTOM)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_bottom_end_key_rom14;
        } else if (type == (Gravity.START | Gravity.BOTTOM)) {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_bottom_start_key_rom14;
        } else {
            return R.id.torviria_vbadgedrawable_attach_anchorview_gravity_noavaliable_key_rom14;
        }
    }
}
