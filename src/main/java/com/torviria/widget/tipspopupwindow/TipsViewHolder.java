/*
 * Holds references to the views of one tip layout so callers can reach them later; it only stores
 * and returns what it is given and creates or checks nothing itself.
 */
package com.torviria.widget.tipspopupwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框布局视图持有类
 * */
public class TipsViewHolder {
    //布局根布局容器
    private View rootView;
    //提示视图（整个提示内容）
    private View tipsView;
    //箭头方向
    private int arrowGravity;

    //内容 具体视图
    private TextView titleView;
    private TextView messageView;
    private TextView actionView;
    private ImageView iconView;

    //内容 整体布局容器
    private LinearLayout containerLayout;

    /**
     * 设置根布局视图
     * */
    public void setRootView(View view){
        rootView = view;
    }

    /**
     * 设置提示视图
     * */
    public void setTipsView(View view){
        tipsView = view;
    }

    /**
     * 获取提示视图（整个提示内容，可设置点击监听）
     * */
    public View getTipsView(){
        return tipsView;
    }

    /**
     * 设置箭头朝向
     * */
    public void setArrowGravity(int gravity){
        // Stored without checks; any int is accepted and getArrowGravity returns it unchanged.
        arrowGravity = gravity;
    }

    /**
     * 设置标题视图
     * */
    public void setTitleView(TextView view){
        // Each setter replaces the previous reference, null included, and no setter touches any
        // other field.
        titleView = view;
    }

    /**
     *获取消息视图
     * */
    public TextView getMessageView(){
        return messageView;
    }

    /**
     * 设置图标视图
     * */
    public void setIconView(ImageView view){
        iconView = view;
    }

    /**
     * 获取标题视图
     * */
    public TextView getTitleView(){
        return titleView;
    }

    /**
     * 获取操作按钮视图
     * */
    public TextView getActionView() {
        return actionView;
    }

    /**
     * 获取图标视图
     * */
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * 获取箭头朝向
     * */
    public int getArrowGravity(){
        return arrowGravity;
    }

    /**
     * 获取容器布局
     * */
    public LinearLayout getContainerLayout() {
        return containerLayout;
    }

    /**
     * 获取根布局视图
     * */
    public View getRootView() {
        return rootView;
    }
}
