package com.vivo.videoeditorsdk.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 人脸检测抽象接口
 */
public abstract class FaceDetector {
    /**
     * 初始化检测器
     */
    public abstract boolean init(Context context);

    /**
     * 检测人脸
     * @param rect 输出人脸范围
     * @param bitmap 待检测图片
     * @return 是否检测到人脸
     */
    public abstract boolean detectFace(Rect rect, Bitmap bitmap);


}
