package com.vivo.hybrid.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 数据加载中的进度视图，LoadErrorRetryView 在加载时显示
 */
public class LoadingProgressView extends ProgressBar {
    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
