/*
 * Supplies the 4*2 widget's type code 2 and its layout: the 4*2 container layout when the package
 * is missing, otherwise the 4*2 content layout.
 */
package com.vivo.hybrid.main.appwidget;

import com.vivo.hybrid.R;

/**
 * 4*2 服务中心小部件
 */
public class AtomicAppWidget42 extends AbstractAtomicAppWidget {
    @Override
    int getWidgetType() {
        return 2;
    }

    @Override
    int getLayoutId(final boolean packageNotExist) {
        // 部件容器层
        if (packageNotExist) {
            return R.layout.atomic_app_widget_container_42;
        }
        // 部件内容层
        return R.layout.atomic_app_widget_42_fos;
    }
}
