/*
 * Recolors vector and animated vector drawables at runtime, for example for theme switching. The
 * load helpers inflate a drawable under a ContextThemeWrapper built from the given theme and
 * mutate it, so later changes stay off other instances that share its state. The replace methods
 * use reflection on framework internals: named targets are found through the hidden
 * getTargetByName and given a new fill or stroke color, and replaceAnimatorColors rewrites color
 * animators matched by target name. Reflection failures are logged through DebugLog and the
 * drawable is returned as it stands.
 */
package com.torviria.core.shape;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @PackagePath: com.torviria.core.shape
 * @Description: 用于换肤等需要替换svg颜色等场景
 */
public class SvgColorUtils {

    /**
     * 先实例化contextThemeWrapper,这样以后你改变这个contextThemeWrapper的色调的时候并不会影响其他的使用你的原始contextThemeWrapper的drawable。
     *
     * @param context
     * @param svgTheme
     * @param drawableRes
     * @return
     */
    public static AnimatedVectorDrawable loadAnimatedVector(Context context, int svgTheme, int drawableRes) {
        // The wrapper's theme resolves theme attributes referenced inside the vector; mutate gives
        // the result its own state to recolor.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, svgTheme);
        // The cast throws ClassCastException if the resource does not inflate to an
        // AnimatedVectorDrawable.
        AnimatedVectorDrawable originalDrawable = (AnimatedVectorDrawable) context.getResources().getDrawable(drawableRes, contextThemeWrapper.getTheme());
        return (AnimatedVectorDrawable) originalDrawable.mutate();
    }

    /**
     * 先实例化contextThemeWrapper,这样以后你改变这个contextThemeWrapper的色调的时候并不会影响其他的使用你的原始contextThemeWrapper的drawable。
     *
     * @param context
     * @param svgTheme
     * @param drawableRes
     * @return
     */
    public static VectorDrawable loadVectorDrawable(Context context, int svgTheme, int drawableRes) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, svgTheme);
        VectorDrawable originalDrawable = (VectorDrawable) context.getResources().getDrawable(drawableRes, contextThemeWrapper.getTheme());
        return (VectorDrawable) originalDrawable.mutate();
    }

    /**
     * 设置一个SVG的alpha透明度
     *
     * @param drawable
     * @param alpha
     * @return
     */
    public static Drawable withAlpha(Drawable drawable, int alpha) {
        // A fresh drawable from the constant state is mutated before the alpha is set, so the
        // passed drawable and its siblings keep their alpha.
        Drawable wrapDrawable = drawable.getConstantState().newDrawable().mutate();
        wrapDrawable.setAlpha(alpha);
        return wrapDrawable;
    }

    /**
     * 用于替换VectorDrawable的内部svg的path的颜色
     *
     * @param drawable
     * @param fillColorList
     * @return
     */
    public static Drawable replaceColors(Drawable drawable, HashMap<String, Integer> fillColorList) {
        // Model 0: each target whose name contains STROKE gets a stroke color, and all others get
        // a fill color.
        return replaceColorsByModel(drawable, fillColorList, 0);
    }

    /**
     * 用于替换 Animated VectorDrawable 的颜色
     *
     * @param drawable
     * @param fillColorList
     * @return
     */
    public static Drawable replaceAnimatedColors(Drawable drawable, HashMap<String, Integer> fillColorList) {
        return replaceAnimatedColorsByModel(drawable, fillColorList, 0);
    }

    /**
     * 用于替换 Animated VectorDrawable 的颜色
     *
     * @param drawable
     * @param fillColorList {path:customcolor}
     * @param model         0：根据path名称是否包含STROKE判断 1：均设置描边色 2：均设置填充色
     * @return
     */
    public static Drawable replaceAnimatedColorsByModel(Drawable drawable, HashMap<String, Integer> fillColorList, int model) {
        // Anything other than an animated vector is logged and handed back unchanged.
        if (!ColorTintUtils.isAnimatedVectorDrawable(drawable)) {
            DebugLog.e("SvgColorUtil", "not AnimatedVectorDrawable");
            return drawable;
        }
        Drawable afterFillColor = null;
        try {
            // Reads the inner VectorDrawable from mAnimatedVectorState.mVectorDrawable; if either
            // read fails, afterFillColor stays null and that null is what is passed on.
            Object object = ReflectUtils.getFieldValue(drawable, "mAnimatedVectorState");
            afterFillColor = (Drawable) ReflectUtils.getFieldValue(object, "mVectorDrawable");
        } catch (Exception e) {
            DebugLog.e("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
        }
        return replaceColorsByModel(afterFillColor, fillColorList, model);
    }

    /**
     * 用于替换 VectorDrawable 的颜色
     *
     * @param drawable
     * @param fillColorList {path:customcolor}
     * @param model
     * @return
     */
    public static Drawable replaceColorsByModel(Drawable drawable, HashMap<String, Integer> fillColorList, int model) {
        if (!ColorTintUtils.isVectorDrawable(drawable)) {
            DebugLog.e("SvgColorUtil", "not VctorDrawable");
            return drawable;
        }
        Method method = null;
        try {
            // getTargetByName is not public API, so it is looked up by reflection and made
            // accessible; on failure the drawable is returned without changes.
            method = ReflectUtils.getMethod(drawable, "getTargetByName", String.class);
            method.setAccessible(true);
        } catch (Exception e) {
            DebugLog.e("SvgColorUtil", "getSvgAfterFillColor:" + e.getMessage());
        }
        if (method == null) {
            return drawable;
        }
        Object object = null;
        // Each entry is handled on its own: a target that cannot be found or recolored is logged,
        // and the loop moves on to the next name.
        for (Map.Entry<String, Integer> item : fillColorList.entrySet()) {
            try {
                final String targetName = item.getKey();
                object = method.invoke(drawable, targetName);
                // Example: {"ring_STROKE": red, "dot": blue} with model 0 sets ring's stroke and
                // dot's fill; model 1 sets both strokes and model 2 both fills.
                if (model == 1) {
                    ReflectUtils.invokeMethod(object, "setStrokeColor", new Class[]{Integer.TYPE}, new Object[]{item.getValue()});
                    continue;
                }
                if (model == 2) {
                    ReflectUtils.invokeMethod(object, "setFillColor", new Class[]{Integer.TYPE}, new Object[]{item.getValue()});
                    continue;
                }
                // The match is case-sensitive, so a name such as ring_stroke is treated as a fill
                // target.
                if (targetName.contains("STROKE")) {
                    ReflectUtils.invokeMethod(object, "setStrokeColor", new Class[]{Integer.TYPE}, new Object[]{item.getValue()});
                } else {
                    ReflectUtils.invokeMethod(object, "setFillColor", new Class[]{Integer.TYPE}, new Object[]{item.getValue()});
                }
            } catch (Exception e) {
                DebugLog.e("SvgColorUtil", "getSvgAfterFillColor:" + e.getMessage());
            }
        }
        return drawable;
    }

    /**
     * 用于替换 Animated VectorDrawable 内部动画使用的颜色
     *
     * @param drawable
     * @param fillColorList {path:Pair<customcolor_value,customcolor_value>}
     */
    public static Drawable replaceAnimatorColors(Drawable drawable, HashMap<String, Pair<Integer, Integer>> fillColorList) {
        // The target name map is read through reflection on mAnimatedVectorState.mTargetNameMap;
        // its keys are animators and its values target names.
        if (drawable instanceof AnimatedVectorDrawable) {
            ArrayMap arrayMap = null;
            try {
                AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) drawable;
                Class animatedVectorDrawable = AnimatedVectorDrawable.class;
                Field animatedVectorState = animatedVectorDrawable.getDeclaredField("mAnimatedVectorState");
                animatedVectorState.setAccessible(true);
                Object object = animatedVectorState.get(animatedDrawable);
                Class className = object.getClass();
                Field targetNameMapField = className.getDeclaredField("mTargetNameMap");
                targetNameMapField.setAccessible(true);
                arrayMap = (ArrayMap) targetNameMapField.get(object);
            } catch (Exception e) {
                DebugLog.e("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
            }
            if (arrayMap != null && fillColorList != null) {
                // Every animator entry is compared with every requested name, so the work grows
                // with the product of the two sizes.
                for (Object o : arrayMap.entrySet()) {//path
                    Map.Entry entry = (Map.Entry) o;
                    for (Object it : fillColorList.entrySet()) {
                        Map.Entry<String, Pair<Integer, Integer>> valueEntry = (Map.Entry<String, Pair<Integer, Integer>>) it;
                        try {
                            if (((String) entry.getValue()).equals(valueEntry.getKey())) {//匹配path，找到需要修改的path元素
                                // Only the first child animation of a matching AnimatorSet is
                                // checked, and only when it is an ObjectAnimator driving fillColor
                                // or strokeColor.
                                if (entry.getKey() instanceof AnimatorSet) {
                                    AnimatorSet animatorSet = (AnimatorSet) entry.getKey();
                                    ArrayList<Animator> childAnimators = animatorSet.getChildAnimations();
                                    if (!childAnimators.isEmpty()) {
                                        Animator animator = childAnimators.get(0);
                                        if (animator instanceof ObjectAnimator) {
                                            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                                            String propertyName = objectAnimator.getPropertyName();
                                            if (propertyName.equals("fillColor") || propertyName.equals("strokeColor")) {
                                                Pair<Integer, Integer> value = valueEntry.getValue();
                                                Integer fromColor = value.first;
                                                Integer toColor = value.second;
                                                // setValues replaces the animator's value holders
                                                // with one int holder from fromColor to toColor;
                                                // ArgbEvaluator blends each channel, so
                                                // Pair(0xFF000000, 0xFFFFFFFF) fades black to white.
                                                PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofInt(propertyName, fromColor, toColor);
                                                propertyValuesHolder.setEvaluator(new ArgbEvaluator());
                                                objectAnimator.setValues(propertyValuesHolder);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.e("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
                        }
                    }
                }
            }
        } else {
            // Drawables that are not animated vectors are logged and returned as they are.
            DebugLog.e("SvgColorUtil", "not AnimatedVectorDrawable");
        }
        return drawable;
    }
}
