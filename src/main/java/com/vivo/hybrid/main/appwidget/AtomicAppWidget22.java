/*
 * Supplies the 2*2 widget's type code 1 and its layout: the container layout when the package is
 * missing, otherwise the 2*2 content layout.
 */
package com.vivo.hybrid.main.appwidget;

import com.vivo.hybrid.R;

/**
 * 2*2 服务中心小部件
 */
public class AtomicAppWidget22 extends AbstractAtomicAppWidget {
    @Override
    int getWidgetType() {
        return 1;
    }

    @Override
    int getLayoutId(final boolean packageNotExist) {
        // 部件容器层
        if (packageNotExist) {
            return R.layout.atomic_app_widget_container;
        }

        // 部件内容层
        return R.layout.atomic_app_widget_22_fos;
    }
}
