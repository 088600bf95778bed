// Stand-in for com.vivo.imageprocess.videoprocess.VideoOffscreen of the vendor image processing
// engine (native code), which no registry serves. The engine is not here ("not supported"): no
// engine is created, effects are kept but nothing is drawn.
package com.vivo.imageprocess.videoprocess;

public class VideoOffscreen {

    private int width;
    private int height;
    private long currentTime;
    private int effectType;
    private Object effectProp;
    private String customEffectProp;

    /** No engine here: false. */
    public boolean createEngine() {
        return false;
    }

    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setImageLocationParams(float left, float top, float right, float bottom, float centerX, float centerY,
            float rotateX, float rotateY, float rotateZ, float mirror, float alpha, float scaleX, float scaleY,
            float translateX, float translateY, float translateZ) {
    }

    public void setRenderSourceByTexture(int textureId, int width, int height, boolean external, float[] matrix,
            int rotation) {
    }

    public void setSecondRenderSourceByTexture(int textureId, int secondTextureId, int width, int height,
            boolean external, float[] matrix, int rotation) {
    }

    public void setEffectProp(int type, Object prop) {
        effectType = type;
        effectProp = prop;
    }

    public void setCustomEffectProp(String prop) {
        customEffectProp = prop;
    }

    public void notifySetEffects() {
    }

    public void setCurrentTime(long time) {
        currentTime = time;
    }

    public void render(long time) {
    }

    public void release() {
        effectProp = null;
    }
}
