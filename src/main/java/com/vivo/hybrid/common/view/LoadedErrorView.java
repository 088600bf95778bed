package com.vivo.hybrid.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数据加载失败的提示视图，LoadErrorRetryView 在失败时显示，点击后重试
 */
public class LoadedErrorView extends TextView {
    public LoadedErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
