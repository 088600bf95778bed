package org.brivirel.webviewapp.view.refreshlayout.d;

import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

/** DensityUtil under its short name: a(dp) is the pixel size of dp. */
public class b_2 {

    public static int a(float dpValue) {
        return DensityUtil.dp2px(dpValue);
    }
}
