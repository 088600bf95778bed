package com.vivo.videoeditorsdk.render;

import android.opengl.GLES20;

/**
 * An off-screen frame buffer of width x height with a color texture, drawn into between bind()
 * and unbind().
 */
public class GLFrameBuffer {
    private final int width;
    private final int height;
    private int frameBuffer;
    private int texture;

    public GLFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        texture = GlUtil.createTexture(width, height);
        int[] buffers = new int[1];
        GLES20.glGenFramebuffers(1, buffers, 0);
        frameBuffer = buffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("GLFrameBuffer");
    }

    public boolean isSizeChanged(int width, int height) {
        return width != this.width || height != this.height;
    }

    public int getTextureId() {
        return texture;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            frameBuffer = 0;
        }
        GlUtil.deleteTexture(texture);
        texture = 0;
    }
}
