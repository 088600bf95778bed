package com.torviria.core.blur;

import android.graphics.RectF;

/**
 * 模糊配置属性
 *
 */
public class BlurOptions {
    private float mRadius;

    /**
     * -1 marks unset for strength, alphas, material, offset, flags and level. Radius defaults to
     * 0, and clip bounds and callback to null.
     */
    private float mStrength = -1;

    private boolean mStrengthSet = false;

    private float mStartAlpha = -1f;
    private float mEndAlpha = -1f;

    /**
     * Radius, material, offset, flags, alphas and clip bounds have no setters here, so they keep
     * their defaults.
     */
    private int mMaterialType = -1;
    private float mTopOffset = -1f;

    private int mFlags = -1;
    private int mLevel = -1;

    private RectF mClipBounds;
    private BlurEffectCallback mCallback;
    private boolean mAnimated;

    /**
     * <pre>
     *     获取毛玻璃效果回调对象
     * </pre>
     * @return {@link BlurEffectCallback}
     */
    public BlurEffectCallback getCallback() {
        return mCallback;
    }

    /**
     * 设置毛玻璃效果回调对象
     * @param callback {@link BlurEffectCallback}
     * @return BlurOptions
     */
    public BlurOptions setCallback(BlurEffectCallback callback) {
        mCallback = callback;
        // Setters return this so calls can be chained.
        return this;
    }

    /**
     * <pre>
     *     获得毛玻璃控件剪切区域
     * </pre>
     * @return 毛玻璃控件剪切矩形区域 {@link RectF}
     */
    public RectF getClipBounds() {
        return mClipBounds;
    }

    /***
     * <pre>
     *     获取模糊半径
     * </pre>
     * @return 模糊半径
     */
    public float getRadius() {
        return mRadius;
    }

    /**
     * <pre>
     *     获取材料类型
     * </pre>
     * @return 材料类型
     */
    public int getMaterialType() {
        return mMaterialType;
    }


    /***
     * <pre>
     *     获取顶部偏移量
     * </pre>
     * @return 顶部偏移量
     */
    public float getTopOffset() {
        return mTopOffset;
    }

    /***
     * <pre>
     *     获取模糊等级
     * </pre>
     * @return 模糊等级
     */
    public int getLevel() {
        return mLevel;
    }

    /***
     * <pre>
     *     设置模糊等级
     * </pre>
     * @param level 模糊等级
     * @return BlurOptions
     */
    public BlurOptions setLevel(int level) {
        mLevel = level;
        return this;
    }

    /***
     * <pre>
     *     获得背景层模糊强度
     * </pre>
     * @return 背景层模糊强度
     */
    public float getStrength() {
        return mStrength;
    }

    /***
     * <pre>
     *     设置背景模糊强度
     * </pre>
     * @param strength 背景层模糊强度
     * @return BlurOptions
     */
    public BlurOptions setStrength(float strength) {
        mStrength = strength;
        return this;
    }

    /***
     * <pre>
     *     获取用户设置的标志位
     * </pre>
     * @return 标志位
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * <pre>
     *     设置是否有动画效果
     * </pre>
     *
     * @param animated 是否有动画
     * @return BlurOptions
     */
    public BlurOptions setAnimated(boolean animated) {
        // Only setAnimated sets this flag; setStrength leaves it unchanged.
        mStrengthSet = true;
        mAnimated = animated;
        return this;
    }

    /**
     * <pre>
     *     是否已调用过 setAnimated
     * </pre>
     *
     * @return 是否已设置动画标志
     */
    public boolean isStrengthSet() {
        return mStrengthSet;
    }

    /**
     * <pre>
     *     是否有动画效果
     * </pre>
     *
     * @return 是否有动画
     */
    public boolean isAnimated() {
        return mAnimated;
    }

}
