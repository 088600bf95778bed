/*
 * Static helpers that describe how visible a view is, returning plain numbers and strings: its
 * alpha as a percentage, its screen rectangle, the alpha of every ancestor, and the rectangles of
 * sibling views drawn above it or above any ancestor. Overlap detection walks up through each
 * ViewGroup parent and compares the view's own visible rectangle with every later sibling at each
 * level. isAdDisplayable stands apart and only compares ad config values with the layout style.
 */
package com.vivo.ad.mobilead;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.model.AdLayoutStyle;

import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityUtils {

    /**
     * 检查广告是否可展示
     * @return 广告或样式为空、无配置、支持上报或透明度阈值低于当前值时返回true
     */
    public static boolean isAdDisplayable(AdItem2 adItem, AdLayoutStyle style) {
        if (adItem == null || style == null) {
            return true;
        }
        
        AdConfig adConfig = adItem.getAdConfig();
        if (adConfig == null) {
            return true;
        }
        
        // The comparison is strict: maxTransparency 50 with currentAlpha 80 is displayable, but
        // equal values are not unless response support is on.
        return adConfig.isSupportResp()
                || adConfig.getMaxTransparency() < style.currentAlpha;
    }

    /**
     * 获取view的alpha百分比
     * @return 透明度百分比（0-100），-1表示view为空或不可见
     */
    public static int getAlphaPercent(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return -1;
        }
        
        // The cast truncates, so an alpha of 0.875 gives 87.
        return (int) (view.getAlpha() * 100);
    }

    /**
     * 获取view的屏幕bounds
     * @return 格式：left,top,right,bottom
     */
    public static String getScreenBounds(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Uses the full width and height, not the clipped visible part: a view at (100, 200) sized
        // 300 by 50 gives "100,200,400,250".
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        
        return left + "," + top + "," + right + "," + bottom;
    }

    /**
     * 获取压盖在view之上的view的bounds信息
     * @return 格式：bound1;bound2 或空字符串
     */
    public static String getOverlapInfo(View view) {
        List<String> overlapping = collectOverlappingViews(view);
        if (overlapping == null) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (String bound : overlapping) {
            // Empty entries come from siblings that are not VISIBLE. They are skipped and
            // separators go only between kept entries, so ["", a, b] yields "a;b".
            if (!TextUtils.isEmpty(bound)) {
                if (index > 0) {
                    sb.append(";");
                }
                sb.append(bound);
                index++;
            }
        }
        return sb.toString();
    }

    /**
     * 收集压盖在view之上的兄弟view的bounds
     * @return view或其某个父布局不可见时返回null
     */
    private static List<String> collectOverlappingViews(View target) {
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return null;
        }
        
        // A view with no visible area on screen counts as not shown, so no overlap list is
        // produced.
        boolean isGlobe = target.getGlobalVisibleRect(new Rect());
        if (!isGlobe) {
            return null;
        }
        
        View current = target;
        Rect currentRect = new Rect();
        // This rectangle is computed once and reused at every level, so an ancestor's siblings are
        // tested against the target itself rather than against the ancestor.
        current.getGlobalVisibleRect(currentRect);
        makeRectPositive(currentRect);
        
        List<String> overlapping = new ArrayList<>();
        
        while (true) {
            final ViewParent parent = current.getParent();
            if (!(parent instanceof ViewGroup)) {
                break;
            }
            
            final ViewGroup group = (ViewGroup) parent;
            // One hidden ancestor makes the whole view count as hidden, and the partial list is
            // dropped.
            if (group.getVisibility() != View.VISIBLE) {
                return null;
            }
            
            // 遍历绘制在其上层的兄弟View
            for (int index = indexOfChild(current, group) + 1;
                 index < group.getChildCount();
                 index++) {
                final View child = group.getChildAt(index);
                final Rect childRect = new Rect();
                child.getGlobalVisibleRect(childRect);
                makeRectPositive(childRect);
                
                if (Rect.intersects(currentRect, childRect)) {
                    // The sibling's full screen bounds are recorded, not just the intersecting
                    // area.
                    overlapping.add(getScreenBounds(child));
                }
            }
            
            current = group;
        }
        
        return overlapping;
    }

    /**
     * 获取到顶层布局的所有透明度信息
     * @return 格式：100,80,60,40
     */
    public static String getAlphaChain(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        // 第一个是自身的透明度
        sb.append(getAlphaPercent(view));
        
        View current = view;
        while (true) {
            final ViewParent parent = current.getParent();
            if (!(parent instanceof ViewGroup)) {
                break;
            }
            
            current = (ViewGroup) parent;
            sb.append(",");
            // Ancestor alphas are recorded whatever their visibility: a view at 1.0 under parents
            // at 0.8 and 0.6 gives "100,80,60".
            sb.append((int) (current.getAlpha() * 100));
        }
        
        return sb.toString();
    }

    /**
     * Replaces each coordinate with its absolute value, so (-20, 10, 80, 60) becomes (20, 10, 80,
     * 60).
     */
    private static void makeRectPositive(Rect rect) {
        if (rect == null) {
            return;
        }
        rect.set(Math.abs(rect.left), Math.abs(rect.top), 
                Math.abs(rect.right), Math.abs(rect.bottom));
    }

    /**
     * Returns the child count when the view is not found, which makes the sibling loop start past
     * the end and check nothing.
     */
    private static int indexOfChild(final View self, final ViewGroup parent) {
        int index = 0;
        for (index = 0; index < parent.getChildCount(); ++index) {
            if (parent.getChildAt(index) == self) {
                break;
            }
        }
        return index;
    }
}
