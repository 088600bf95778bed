package com.torviria.core.a;

import android.widget.TextView;

import com.torviria.core.shape.TextWeightUtils;

/**
 * The preset text weights of the widgets, in order from light: b() the normal weight (60), d() the
 * bold weight (70); see TextWeightUtils.
 */
public class w {

    public static void b(TextView textView) {
        TextWeightUtils.setNormalTextWeight(textView);
    }

    public static void d(TextView textView) {
        TextWeightUtils.setBoldTextWeight(textView);
    }
}
