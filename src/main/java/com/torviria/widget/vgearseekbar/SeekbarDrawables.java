/*
 * Static helpers that build the drawables a seek bar is made from: plain color shapes, three-layer
 * progress drawables whose layers carry the background, secondaryProgress and progress ids, state
 * lists for the thumb, and vectors recolored by target name. createSeekbarLayers rounds its inputs
 * through createRoundedDrawable, which rasterizes them with drawableToBitmap. The recoloring
 * helpers reach hidden VectorDrawable members by reflection. loadVectorWithColors caches those
 * members in static fields and returns a NightVectorDrawable, which draws with canvas night mode
 * switched off.
 */
package com.torviria.widget.vgearseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.ArrayMap;
import android.view.ContextThemeWrapper;
import android.view.Gravity;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.core.shape.DebugLog;
import com.torviria.widget.vector.VigourVectorDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能工具类，获取seekbar的Drawable
 */
public class SeekbarDrawables {
    /**
     * Hidden fill and stroke setters, looked up by loadVectorWithColors on first use and reused on
     * later calls; null means they have not been looked up yet.
     */
    private static Method setFillColorMethod;
    private static Method setStrokeColorMethod;
    private static Field vectorStateField;
    private static Field vgTargetsMapField;

    /**
     * 读取系统属性
     *
     * @return 属性值，读取失败时返回默认值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String result = defaultValue;
        try {
            @SuppressLint("PrivateApi") Class<?> spClz = Class.forName("android.os.SystemProperties");
            // 参数类型
            Class<?>[] paramTypes = {String.class, String.class};
            Method method = spClz.getMethod("get", paramTypes);
            Object[] params = {key, defaultValue};
            result = (String) method.invoke(null, params);
        } catch (Exception e) {

        }
        return result;
    }
    /**
     * 创建带圆角形式的GradientDrawable
     *
     * @param width 绘制宽度
     * @param height 绘制高度
     * @param color 实心色
     * @param withCornder 是否需要圆角，否则为椭圆
     * @param corerRadius 圆角半径
     * @return 创建后的drawable
     */
    public static GradientDrawable createShapeDrawable(int width, int height, int color, boolean withCornder, float corerRadius) {
        GradientDrawable drawable = new GradientDrawable();

        // Passing -1 for either side skips setSize, so the shape has no intrinsic size and fills
        // whatever bounds it is given. drawableToBitmap cannot rasterize such a shape.
        if ((width != -1) && (height != -1)) {
            drawable.setSize(width, height);
        }

        if (withCornder) {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(corerRadius);
        }else{
            drawable.setShape(GradientDrawable.OVAL);
        }

        drawable.setColor(color);
        return drawable;
    }

    /**
     * 颜色添加透明度
     * @param baseColor
     * @param alpha
     * @return
     */
    public static int applyAlpha(int baseColor, float alpha) {
        // Scales the color's existing alpha instead of replacing it and keeps the RGB bits. For
        // example, 0xFF336699 with 0.4 gives 255 * 0.4 = 102 = 0x66, so the result is 0x66336699.
        // A color with alpha 0x80 would drop to 0x33.
        int alphaValue = (int) (Color.alpha(baseColor) * alpha);
        return (alphaValue << 24) | (baseColor & 0xffffff);
    }

    /**
     * 方法1：创建普通普通的Seekbar Progress Drawable
     * 说明：1.该Drawable绘制有进度、未选中、二次进度三种样式，如无二次进度可设置成完全透明
     *      2.高度为dimen.seekbar_gear_width
     *      3.圆角形式
     *
     * @param context 上下文
     * @param unselectedColor 未选中进度颜色
     * @param progressColor 已选中进度颜色
     * @param secondProgressColor 二次进度颜色
     * @return 创建后的LayerDrawable
     */
    public static LayerDrawable createProgressDrawable(Context context, int unselectedColor, int progressColor, int secondProgressColor) {
        return createProgressDrawable(context,unselectedColor,progressColor,secondProgressColor,context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),true,true);
    }

    /**
     * 方法2：创建Seekbar ProgressDrawable
     * 说明：1.该Drawable绘制有进度、未选中、二次进度三种样式，如无二次进度可设置成完全透明
     * @param context 上下文
     * @param unselectedColor 未选中进度颜色
     * @param progressColor 已选中进度颜色
     * @param secondProgressColor 二次进度颜色
     * @param drawHeight 绘制高度
     * @param withCornder 是否需要圆角
     * @param useDisableAlpha 是否使用透明度
     * @return
     */
    public static LayerDrawable createProgressDrawable(Context context, int unselectedColor, int progressColor, int secondProgressColor, int drawHeight,boolean withCornder,boolean useDisableAlpha) {
        int progressHeight = drawHeight;
        if (progressHeight <= 0) {
            progressHeight = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        }
        // Half the bar height becomes the corner radius so that the ends are fully round; an 8 px
        // bar gets radius 4.
        int height = (progressHeight)/2;
        GradientDrawable unselectDrawable = createShapeDrawable(-1, -1, unselectedColor, true, 0);
        GradientDrawable secondDrawable = createShapeDrawable(-1, -1, secondProgressColor, true, 0);
        // The height scale of -1 turns off vertical scaling. The left-gravity horizontal
        // ClipDrawable shows a left-anchored part of the layer sized by the level that ProgressBar
        // sets on it.
        ScaleDrawable scaleSecond = new ScaleDrawable(secondDrawable, Gravity.LEFT, 1.0f, -1);
        ClipDrawable clipSecond = new ClipDrawable(scaleSecond, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        GradientDrawable progressDrawable = createShapeDrawable(-1, -1, progressColor, true, 0);
        // The shapes are created with radius 0, so when withCornder is false they stay
        // square-cornered rectangles.
        if(withCornder) {
            unselectDrawable.setCornerRadius(height);
            secondDrawable.setCornerRadius(height);
            progressDrawable.setCornerRadius(height);
        }
        // Only the progress fill follows the enabled state; the background and secondary layers
        // keep the same color when the bar is disabled.
        progressDrawable.setColor(new ColorStateList(
                new int[][]{
                        new int[]{ -android.R.attr.state_enabled}, // 禁用状态
                        new int[]{android.R.attr.state_enabled} // 可用状态
                },
                new int[]{
                        useDisableAlpha ? applyAlpha(progressColor, 0.4f) : progressColor, // 禁用状态颜色
                        progressColor // 可用状态颜色
                }));
        ScaleDrawable scaleProgress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);

        Drawable[] layer = new Drawable[3];
        layer[0] = unselectDrawable;
        layer[1] = clipSecond;
        layer[2] = new ClipDrawable(scaleProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // ProgressBar finds the layers by these ids and sets their progress and secondaryProgress
        // levels.
        LayerDrawable layerDrawable = new LayerDrawable(layer);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // 背景层垂直居中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerHeight(0, progressHeight);
        }

        return layerDrawable;
    }

    /**
     * 方法3：创建LayerDrawable,包括参数背景、进度条等形式
     * 说明：1.该Drawable绘制有进度、未选中、二次进度三种样式，如无二次进度可设置成完全透明
     * @param context 上下文
     * @param progress 进度Drawable（必须）
     * @param background 背景样式（必须）
     * @param secondProgress 二次进度
     * @param drawHeight 绘制高度
     * @param withCornder 是否需要圆角
     * @return
     */
    public static LayerDrawable createSeekbarLayers(Context context,Drawable progress, Drawable background, Drawable secondProgress,int drawHeight, boolean withCornder) {
        // progress and background are both required; if either is null the method returns null.
        if ((progress == null)||(background == null)) return null;

        int progressHeight = drawHeight;
        if (progressHeight <= 0) {
            progressHeight = context.getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        }
        int height = (progressHeight)/2;
        // Layer 0 is built from the progress argument and layer 2 from the background argument.
        // When withCornder is set, each is rounded with half the bar height as its radius.
        Drawable backgroundDrawable = progress;
        if (withCornder){
            backgroundDrawable = createRoundedDrawable(context,backgroundDrawable,height);
        }
        Drawable progressDrawable = background;
        if (withCornder){
            progressDrawable = createRoundedDrawable(context,progressDrawable,height);
        }
        ScaleDrawable scaleProgress = new ScaleDrawable(progressDrawable, Gravity.LEFT, 1.0f, -1);

        // When no secondary drawable is given, the progress argument is reused, so the secondary
        // layer looks the same as layer 0.
        if (secondProgress == null){
            secondProgress = progress;
        }
        Drawable secondDrawable = secondProgress;
        if (withCornder){
            secondDrawable = createRoundedDrawable(context,secondDrawable,height);
        }
        ScaleDrawable scaleSecond = new ScaleDrawable(secondDrawable, Gravity.LEFT, 1.0f, -1);

        // As in createProgressDrawable, the secondary layer sits at index 1, below progress, but
        // neither layer is wrapped in a ClipDrawable.
        Drawable[] layer = new Drawable[3];
        // 未选中进度
        layer[0] = backgroundDrawable;
        layer[1] = scaleSecond;
        layer[2] = scaleProgress;
        LayerDrawable layerDrawable = new LayerDrawable(layer);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // 各层垂直居中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, all three layers are centered and forced to progressHeight, so
            // inputs of any intrinsic height line up in one band.
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerGravity(2, Gravity.CENTER_VERTICAL);
            layerDrawable.setLayerHeight(0, progressHeight);
            layerDrawable.setLayerHeight(1, progressHeight);
            layerDrawable.setLayerHeight(2, progressHeight);
        }

        return layerDrawable;
    }

    /**
     * 创建Seekbar ThumbDrawable
     * 说明：1.该Drawable绘制有正常状态下、不可用状态下
     * @param context 上下文
     * @param enableDrawable 正常状态下的Drawable（必须）
     * @param disableDrawable 不可用状态下的Drawable（必须）
     * @return
     */
    public static StateListDrawable createStateDrawable(Context context,Drawable enableDrawable, Drawable disableDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The disabled entry must therefore
        // come before the empty set, which matches every state and acts as the fallback. context
        // is not used.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        stateListDrawable.addState(new int[]{}, enableDrawable);
        return stateListDrawable;
    }

    /**
     * 创建Seekbar ThumbDrawable
     * 说明：1.该Drawable绘制有正常状态下、有按压状态下、选中状态下
     * @param normalDrawable 正常状态下的Drawable（必须）
     * @param pressedDrawable 有按压状态下Drawable（可选）
     * @param disableDrawable 选中状态下的Drawable（可选）
     * @return
     */
    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable disableDrawable) {
        // Only normalDrawable is required. The optional drawables are simply not registered when
        // they are null.
        if(normalDrawable == null){
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        if(pressedDrawable != null){
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        // 按压->选中->正常状态
        if(disableDrawable != null){
            // disableDrawable is shown for state_selected, not for the disabled state.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, disableDrawable);
        }
        // The empty set matches any state, so it must stay last or it would hide the pressed and
        // selected entries.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Dp值转Px值
     * @param context 上下文
     * @param dp 参数
     * @return
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 5 dp at density
        // 2.75 is 13.75, plus 0.5 is 14.25, which gives 14.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 加载矢量图
     * @param context
     * @param themeId
     * @param drawableId
     * @return
     */
    @SuppressLint("RestrictedApi")
    public static VigourVectorDrawable loadVectorDrawable(Context context, int themeId, int drawableId) {
        // The theme wrapper makes theme attribute references in the vector resolve against
        // themeId, while the resources still come from context.
        Context wrappedContext = new ContextThemeWrapper(context, themeId);
        VigourVectorDrawable vectorDrawable = (VigourVectorDrawable)
                VigourVectorDrawable.create(context.getResources(), drawableId, wrappedContext.getTheme()).mutate();
        return vectorDrawable;
    }

    /**
     * 加载矢量图并设置颜色
     * @param context
     * @param drawableId      矢量图资源 ID
     * @param color           要应用的颜色（如 0xFFFF0000）
     * @param targetName      要修改颜色的 Path 名称（如 "path_name"）
     * @return 修改后的 Drawable（如果失败返回 null）
     */
    @SuppressLint("RestrictedApi")
    public static Drawable loadVectorWithColor(Context context, int drawableId, String targetName, int color) {
        Drawable rawDrawable = loadVectorDrawable(context,0,drawableId);
        VigourVectorDrawable vectorDrawable = null;
        // The instanceof test also rejects null; if the drawable is not a VigourVectorDrawable,
        // the method returns null.
        if (rawDrawable == null || !(rawDrawable instanceof VigourVectorDrawable)) {
            return vectorDrawable;
        }
        vectorDrawable = (VigourVectorDrawable) rawDrawable;

        Object target = vectorDrawable.getTarget(targetName);
        // Only a target that implements TintSetter is recolored. A null target or any other type
        // leaves the drawable uncolored, but it is still returned.
        if(target instanceof VigourVectorDrawable.TintSetter){
            ((VigourVectorDrawable.TintSetter) target).setTint(color);
        }
        return vectorDrawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // A drawable without a positive intrinsic size, such as a shape made with -1 sizes, gives
        // null.
        if (width <= 0 || height <= 0) {
            return null;
        }

        // A drawable that reports itself opaque goes into 16-bit RGB_565, which has no alpha
        // channel; any other drawable uses ARGB_8888 so that its transparency survives.
        Bitmap.Config config = drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        try {
            // Where the platform lacks setNightMode, the error is caught and a fresh canvas on the
            // same bitmap is used instead.
            canvas.setNightMode(0);
        }catch (NoSuchMethodError | Exception e) {
            canvas = new Canvas(bitmap);
        }

        // This also changes the caller's drawable, whose bounds stay at its intrinsic size
        // afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }
    public static Drawable createRoundedDrawable(Context context,Drawable sourceDrawable, int cornerRadius) {
        // Rounding works on a bitmap snapshot taken at the intrinsic size. If no bitmap can be
        // made, the source drawable is returned without rounding.
        Bitmap sourceBitmap = drawableToBitmap(sourceDrawable);
        if (sourceBitmap == null) {
            return sourceDrawable;
        }

        // 创建圆角Drawable
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), sourceBitmap);
        roundedDrawable.setCornerRadius(cornerRadius);
        return roundedDrawable;
    }

    // 存放每个 name 对应的要设置 fillColor 的颜色值
    public static Drawable fillVectorColor(Drawable drawable,HashMap<String,Integer> hashMap) {
        if (!(drawable instanceof VectorDrawable)) {
            DebugLog.e("VSeekbarUtil", "not VectorDrawable");
            return drawable;
        }
        VectorDrawable vector = (VectorDrawable) drawable;
        try {
            // 1. 反射拿到 VectorDrawable 内部的方法：getTargetByName(String)
            Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
            getTargetByName.setAccessible(true);

            for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                String name = entry.getKey();
                Integer color = entry.getValue();

                Object vFullPath = getTargetByName.invoke(vector, name);

                // The setter is looked up on the target's runtime class only. If a name gives a
                // null target, getClass throws and the loop stops: earlier entries stay applied
                // and later ones are skipped.
                Method setFillColor = vFullPath.getClass().getDeclaredMethod("setFillColor", int.class);
                setFillColor.setAccessible(true);
                setFillColor.invoke(vFullPath, color);
            }

        } catch (Exception e) {
            DebugLog.e("VSeekbarUtil", "getSvgAfterFillColor:"+e.getMessage());
        }
        return drawable;
    }

    public static Drawable strokeVectorColor(Drawable drawable, HashMap<String,Integer> hashMap) {
        if (!(drawable instanceof VectorDrawable)) {
            DebugLog.e("VSeekbarUtil", "not VectorDrawable");
            return drawable;
        }
        VectorDrawable vector = (VectorDrawable) drawable;
        try {
            // 1. 反射拿到 VectorDrawable 内部的方法：getTargetByName(String)
            Method getTargetByName = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
            getTargetByName.setAccessible(true);

            for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                String name = entry.getKey();
                Integer color = entry.getValue();

                Object vFullPath = getTargetByName.invoke(vector, name);

                // Same flow as fillVectorColor, using setStrokeColor; a failure stops the loop in
                // the same way, and the log text repeats the fill message.
                Method setStrokeColor = vFullPath.getClass().getDeclaredMethod("setStrokeColor", int.class);
                setStrokeColor.setAccessible(true);
                setStrokeColor.invoke(vFullPath, color);
            }

        } catch (Exception e) {
            DebugLog.e("VSeekbarUtil", "getSvgAfterFillColor:"+e.getMessage());
        }
        return drawable;
    }

    public static VectorDrawable loadVectorWithColors(Context context, int drawableId, Map<String, Integer> fillMap,Map<String, Integer> strokeMap) {
        // If the resource fails to parse, this is null; the reflective read below then throws, the
        // error is logged and null is returned.
        NightVectorDrawable vd = NightVectorDrawable.createFromResource(context.getResources(), drawableId);

        try {
            // The nested classes are looked up on every call; only the members below are cached.
            Class<?> vectorDrawableStateClazz = Class.forName("android.graphics.drawable.VectorDrawable$VectorDrawableState");
            Class<?> vFullPathClazz = Class.forName("android.graphics.drawable.VectorDrawable$VFullPath");

            if (vectorStateField == null) {
                vectorStateField = VectorDrawable.class.getDeclaredField("mVectorState");
                vectorStateField.setAccessible(true);
            }
            // mVectorState is read from the drawable, and its mVGTargetsMap maps target names to
            // the objects recolored below.
            Object vectorState = vectorStateField.get(vd);

            if (vgTargetsMapField == null) {
                vgTargetsMapField = vectorDrawableStateClazz.getDeclaredField("mVGTargetsMap");
                vgTargetsMapField.setAccessible(true);
            }

            // 直接拿到 ArrayMap<String, VFullPath>
            ArrayMap<String, Object> vgTargetsMap =
                    (ArrayMap<String, Object>) vgTargetsMapField.get(vectorState);

            if(setFillColorMethod == null) {
                setFillColorMethod = vFullPathClazz.getDeclaredMethod("setFillColor", int.class);
                setFillColorMethod.setAccessible(true);
            }

            if(setStrokeColorMethod == null) {
                setStrokeColorMethod= vFullPathClazz.getDeclaredMethod("setStrokeColor", int.class);
                setStrokeColorMethod.setAccessible(true);
            }

            assert vgTargetsMap != null;
            // Fill colors are applied before stroke colors. A key missing from the map gives a
            // null target and invoke then throws, so every remaining entry in both maps is
            // skipped; a null map fails the same way.
            for(String key : fillMap.keySet()){
                Object result = vgTargetsMap.get(key);
                setFillColorMethod.invoke(result, fillMap.get(key));
            }

            for(String key : strokeMap.keySet()){
                Object result = vgTargetsMap.get(key);
                setStrokeColorMethod.invoke(result, strokeMap.get(key));
            }
        } catch (Exception e) {
            DebugLog.w("VSeekbarUtil", "fillSvgColor error:"+e.getMessage());
        }
        // The drawable is returned even when recoloring stopped part way, so the caller cannot
        // tell a partial result from a full one.
        return vd;
    }

}
