// Stand-in for com.google.android.material.snackbar.VSnackbarInternal of a vendor-modified material library: a message bar added at the bottom of the anchor's parent, with an optional action, taken away after its duration.
package com.google.android.material.snackbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class VSnackbarInternal {
    public static final int LENGTH_INDEFINITE = BaseTransientBottomBar.LENGTH_INDEFINITE;
    public static final int LENGTH_SHORT = BaseTransientBottomBar.LENGTH_SHORT;
    public static final int LENGTH_LONG = BaseTransientBottomBar.LENGTH_LONG;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final int ANIMATION_DURATION_MS = 250;

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final VSnackbarContentLayoutInternal content;
    private final int duration;
    private int animationMode = BaseTransientBottomBar.ANIMATION_MODE_SLIDE;
    private boolean windowInsetEffect;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private VSnackbarInternal(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new SnackbarLayout(context);
        content = new VSnackbarContentLayoutInternal(context);
        view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.getMessageView().setText(text);
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** The bar for view's nearest CoordinatorLayout, or else the window's content frame. */
    public static VSnackbarInternal make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.");
        }
        return new VSnackbarInternal(parent, text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent next = view.getParent();
            view = next instanceof View ? (View) next : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public VSnackbarInternal setText(CharSequence text) {
        content.getMessageView().setText(text);
        return this;
    }

    /** An empty text or no listener hides the action; a click runs the listener, then dismisses. */
    public VSnackbarInternal setAction(CharSequence text, final View.OnClickListener listener) {
        if (TextUtils.isEmpty(text) || listener == null) {
            content.getActionView().setVisibility(View.GONE);
            content.getActionView().setOnClickListener(null);
        } else {
            content.getActionView().setVisibility(View.VISIBLE);
            content.getActionView().setText(text);
            content.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    public VSnackbarInternal setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
        return this;
    }

    /** When set, the bar keeps clear of the system bars at the bottom. */
    public VSnackbarInternal setWindowInsetEffect(boolean windowInsetEffect) {
        this.windowInsetEffect = windowInsetEffect;
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            if (windowInsetEffect) {
                view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                                insets.getSystemWindowInsetBottom());
                        return insets;
                    }
                });
            }
            parent.addView(view);
            if (animationMode == BaseTransientBottomBar.ANIMATION_MODE_FADE) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
            } else {
                view.setTranslationY(view.getResources().getDisplayMetrics().density * 48);
                view.animate().translationY(0f).setDuration(ANIMATION_DURATION_MS).start();
            }
        }
        view.removeCallbacks(dismissRunnable);
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(dismissRunnable, duration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : duration == LENGTH_LONG ? LONG_DURATION_MS : duration);
        }
    }

    public void dismiss() {
        view.removeCallbacks(dismissRunnable);
        if (view.getParent() == parent) {
            parent.removeView(view);
        }
    }

    public boolean isShown() {
        return view.getParent() != null;
    }

    /** The bar's root view. */
    public static class SnackbarLayout extends FrameLayout {
        public SnackbarLayout(Context context) {
            super(context);
        }
    }
}
