// Stand-in for com.vivo.imageprocess.ImageProcessRenderEngine of the vendor image processing engine
// (native code), which no registry serves: only the effect parameter holders the callers fill in.
package com.vivo.imageprocess;

import android.graphics.Bitmap;

public class ImageProcessRenderEngine {

    public static class CommonParam {
        public int nStrength;
    }

    public static class NeonParam {
        public int bIsNewMask;
        public Bitmap maskBitmap;
    }

    public static class VertigoParam {
        public int bIsNewLookup;
        public Bitmap LutBitMap;
    }
}
