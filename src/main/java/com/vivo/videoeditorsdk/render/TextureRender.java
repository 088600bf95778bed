/*
 * Draws one textured quad with OpenGL ES 2.0. The constructor compiles the vertex shader below
 * with a fragment shader from ShaderBuilder that samples an external OES or a 2D texture, then
 * looks up each attribute and uniform location. Each draw binds the source to unit 0, and
 * drawTextures binds the LUT to unit 1 and the mask to unit 2 and uploads the matrices, alpha and
 * color uniforms. draw then applies Fit scaling, issues one triangle-strip call and unbinds. Every
 * call needs the GL context current on the calling thread; release deletes the program.
 */
package com.vivo.videoeditorsdk.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.vivo.videoeditorsdk.clip.ScaleMode;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.util.MatrixConstants;
import com.vivo.videoeditorsdk.render2.ColorParams;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;

class TextureRender extends Renderer {

    String tag = "TextureRender";

    int programHandle;
    int positionHandle;
    int texCoordHandle;
    int textureTransformHandle; //uTextureTransform
    int textureHandle; //sTexture
    int lutTextureHandle; //sLutTexture
    int useMaskHandle;
    int contrastHandle; //对比度
    int brightnessHandle; //亮度
    int saturationHandle; //饱和
    int alphaHandle;
    int alphaThresholdHandle;
    int needLutHandle;
    int mvpMatrixHandle; //uMVPMatrix
    int lutTypeHandle;
    int maskRgbaModeHandle;

    int vertexShader;
    int fragmentShader;

    /**
     * Next free texture unit; draw resets it to 0 and each bound texture advances it.
     */
    int textureIndex = 0;

    int maskTextureHandle; //sMaskTexture
    int maskTexCoordHandle;// aMaskTextureCoord
    /**
     * Uploaded as uTextureTransform when the target has no texture transform.
     */
    float[] identityMatrix = new float[]{
            1.0f, 0, 0, 0,
            0, 1.0f, 0, 0,
            0, 0, 1.0f, 0,
            0, 0, 0, 1.0f};
    /**
     * Clip position is uMVPMatrix times aPosition; texture coordinates go through
     * uTextureTransform with only xy kept, while mask coordinates pass through unchanged.
     */
    final String vertexShaderSource =
            "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nuniform mat4 uTextureTransform;attribute vec2 aMaskTextureCoord;\nvarying vec2 vTextureCoord;\nvarying vec2 vMaskTextureCoord;\nvarying vec2 vPosition;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uTextureTransform * aTextureCoord).xy;\n    vMaskTextureCoord = aMaskTextureCoord.xy;\n    vPosition = gl_Position.xy;\n}\n";
    /**
     * Chooses both the fragment-shader sampler type and the bind target in draw, so the two always
     * agree.
     */
    boolean externalTexture = false;

    TextureRender(boolean isExternalTexture) {
        externalTexture = isExternalTexture;
        loadProgram(vertexShaderSource, ShaderBuilder.createFragmentShader(isExternalTexture));
    }

    /**
     * A failed compile returns 0 and stops here, leaving programHandle 0 and no locations looked
     * up.
     */
    void loadProgram(String vertexCode, String fragmentCode) {
        vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        if (vertexShader == 0) {
            return;
        }
        fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);
        if (fragmentShader == 0) {
            return;
        }

        programHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        GlUtil.checkGlError("createprogram");
        loadSpecificHandle();
    }

    /**
     * glGetUniformLocation gives -1 for a uniform the shader lacks or drops, and glUniform calls
     * on -1 are silently ignored, so a missing uniform does not fail the draw.
     */
    void loadSpecificHandle() {
        //顶点坐标handler
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        GlUtil.checkLocation(positionHandle, "aPosition");

        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        GlUtil.checkLocation(texCoordHandle, "aTextureCoord");

        textureTransformHandle = GLES20.glGetUniformLocation(programHandle, "uTextureTransform");
        GlUtil.checkGlError("uTextureTransform");

        //texture mask
        maskTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aMaskTextureCoord");
        GlUtil.checkLocation(texCoordHandle, "aMaskTextureCoord");

        //投射矩阵获取
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("uMVPMatrix");

        //alpha
        alphaHandle = GLES20.glGetUniformLocation(programHandle, "alpha");
        GlUtil.checkGlError("alpha");

        //对比度
        contrastHandle = GLES20.glGetUniformLocation(programHandle, "contrast");
        GlUtil.checkGlError("contrast");

        //亮度
        brightnessHandle = GLES20.glGetUniformLocation(programHandle, "brightness");
        GlUtil.checkGlError("brightness");

        //饱和度
        saturationHandle = GLES20.glGetUniformLocation(programHandle, "saturation");
        GlUtil.checkGlError("saturation");

        //获取纹理
        textureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture");
        GlUtil.checkGlError("TextureHandle");

        //获取掩膜纹理
        maskTextureHandle = GLES20.glGetUniformLocation(programHandle, "sMaskTexture");
        GlUtil.checkGlError("nMaskTextureHandle");

        //lut texture
        lutTextureHandle = GLES20.glGetUniformLocation(programHandle, "sLutTexture");
        GlUtil.checkGlError("MaskTextureHandle");

        //是否需要
        needLutHandle = GLES20.glGetUniformLocation(programHandle, "isNeedlut");
        GlUtil.checkGlError("isNeedlut");

        alphaThresholdHandle = GLES20.glGetUniformLocation(programHandle, "alphaThreshold");
        GlUtil.checkGlError("alpha threshold");
        //是否使用遮罩
        useMaskHandle = GLES20.glGetUniformLocation(programHandle, "isUseMask");
        GlUtil.checkGlError("isUseMask");

        lutTypeHandle = GLES20.glGetUniformLocation(programHandle, "luttype");
        GlUtil.checkGlError("luttype");

        maskRgbaModeHandle = GLES20.glGetUniformLocation(programHandle, "maskRGBAMode");
        GlUtil.checkGlError("maskRGBAMode");

        GlUtil.checkGlError("loadSpecificHandle");
        Logger.info(tag, "loadProgram done" + this.toString() + " programe " + programHandle);
    }

    /**
     * Expects the program in use and textureIndex pointing at the first free unit, which is 1 when
     * called from draw.
     */
    void drawTextures(QuadMesh bounds, Geometry target, Geometry mask, ColorParams color, MatrixState matrix) {
        //mvpmatrix 每一个渲染对象都需要做
        float [] mvpMatrix = matrix.getMVPMatrix();
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        // Positions are read as four floats per vertex with a 16-byte stride, matching QuadMesh's
        // layout.
        GLES20.glVertexAttribPointer(positionHandle, bounds.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                bounds.getStride(), bounds.getVertexBuffer());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        //纹理坐标
        GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false, target.getStride(), target.getVertexBuffer());
        GlUtil.checkGlError("glVertexAttribPointer");

        if(target.getTextureTransform() != null){
            // The clone gives the product its own output array and keeps the Geometry's matrix
            // unchanged; for external images and frame buffers it becomes textureTransform ×
            // externalTextureMatrix.
            float[] transform = target.getTextureTransform().clone();
            if(target.sourceType == SourceType.ExternalImage || target.sourceType == SourceType.FrameBuffer){
                Matrix.multiplyMM(transform, 0, target.getTextureTransform(), 0, MatrixConstants.externalTextureMatrix, 0);
            }
            GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, transform, 0);
        } else {
            GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, identityMatrix, 0);
        }

        //alpha
        float alpha = bounds.scale * color.getAlpha();
        GLES20.glUniform1f(alphaHandle, alpha);
        GlUtil.checkGlError("set alpha");

        // The alpha cutoff comes from the static LayerRenderer.clipLevel value.
        GLES20.glUniform1f(alphaThresholdHandle, LayerRenderer.clipLevel);
        GlUtil.checkGlError("set alpha threshold");

        GLES20.glUniform1i(lutTypeHandle, target.lutType);
        GlUtil.checkGlError("set luttype");

        float brightness = color.getBrightness();
        GLES20.glUniform1f(brightnessHandle, brightness);

        float contrast = color.getContrast();
        GLES20.glUniform1f(contrastHandle, contrast);

        float saturation = color.getSaturation();
        GLES20.glUniform1f(saturationHandle, saturation);
        GlUtil.checkGlError("set color effect");

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Unit 1 holds textureId as the LUT; isNeedlut is 1 only when textureId is positive, so 0
        // leaves the LUT off.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target.textureId);
        GLES20.glUniform1i(lutTextureHandle, textureIndex);
        if (target.textureId > 0) {
            GLES20.glUniform1i(needLutHandle, 1);
        } else {
            GLES20.glUniform1i(needLutHandle, 0);
        }
        // The mask always takes the next unit, 2 within a draw call, whether or not a mask is
        // given.
        int maskTextureIndex = ++textureIndex;
        //判断是否进行蒙版处理
        if (mask != null) {
            //将数据放进去
            Logger.info(tag, "USE MASK");
            // Mask coordinates are the mask quad moved by the aux matrix; only x and y of each
            // 16-byte vertex are read.
            GLES20.glVertexAttribPointer(maskTexCoordHandle, 2, GLES20.GL_FLOAT, false, mask.getStride(), mask.transformVertices(matrix.getAuxMatrix()));
            GLES20.glEnableVertexAttribArray(maskTexCoordHandle);
            GlUtil.checkGlError("assgin mask texture coordinate");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask.textureName);
            GLES20.glUniform1i(maskTextureHandle, textureIndex);
            GLES20.glUniform1i(useMaskHandle, 1);
            GLES20.glUniform1i(maskRgbaModeHandle, mask.getFilter());
        } else {
            // Without a mask, texture 0 is bound on the mask unit and isUseMask is set to 0,
            // keeping the sampler on a unit with nothing bound.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + maskTextureIndex);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUniform1i(maskTextureHandle, textureIndex);
            GLES20.glUniform1i(useMaskHandle, 0);
        }
        // Leaves textureIndex one past the mask unit.
        textureIndex++;
    }

    /**
     * Both the color adjustments and the matrix state are taken from the layerRenderer before any
     * GL work.
     */
    @Override
    void draw(QuadMesh mesh, Geometry target, Geometry mask, LayerRenderer layerRenderer) {
        ColorParams color =  layerRenderer.releaseEditFrameTexture();
        MatrixState matrixState =  layerRenderer.isVideoReady();
        Logger.info(tag, "onRender start");
        // Texture units restart at 0 for every draw.
        textureIndex = 0;
        // glUniform calls apply to the program in use, so it must be selected before any uniform
        // is set.
        GLES20.glUseProgram(programHandle);
        GlUtil.checkGlError("glUseProgram");
        //绑定纹理作为渲染对象
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureIndex);
        GlUtil.checkGlError("glActiveTexture");
        // The bind target has to match the sampler type built for this renderer in the
        // constructor.
        if (externalTexture) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, target.textureName);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target.textureName);
        }
        GlUtil.checkGlError("glBindTexture");
        GLES20.glUniform1i(textureHandle, textureIndex);
        GlUtil.checkGlError("glBindTexture " + textureIndex);
        textureIndex++;
        drawTextures(mesh, target, mask, color, matrixState);
        float[] mat = new float[16];
        Matrix.setIdentityM(mat, 0);
        float[] mvpMatrix = matrixState.getMVPMatrix();
        // Fit keeps the texture's aspect by shrinking one axis after every other transform. A
        // 1080x1920 texture (0.5625) on a 16:9 view (≈1.778) gets x scaled by 0.5625/1.778≈0.316;
        // a wider texture gets y scaled instead, and equal ratios leave identity.
        if(target.getScaleMode() == ScaleMode.Fit){
            float textureRatio = (float)target.textureWidth / (float)target.textureHeight;
            float viewRatio = EditorConfig.getAspectRatio();
            Logger.info(tag, "assginData ExternalImage textureRatio " + textureRatio
                    + " viewRatio " + viewRatio
                    + " texture width " + target.textureWidth
                    + " height " + target.textureHeight
            );
            if(textureRatio < viewRatio){
                mat[0] = textureRatio / viewRatio;
            } else if(textureRatio > viewRatio) {
                mat[5] = viewRatio / textureRatio;
            }
            // A second getMVPMatrix call supplies a separate input, since multiplyMM's output must
            // not overlap its operands.
            Matrix.multiplyMM(mvpMatrix, 0, mat, 0, matrixState.getMVPMatrix(), 0);
        }
        // Overwrites the value drawTextures uploaded; without Fit it is the same matrix.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix , 0);
        //绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getVertexCount());
        GlUtil.checkGlError("ExternalImageRender glDrawArrays");

        //禁用attribute矩阵
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glDisableVertexAttribArray(maskTexCoordHandle);

        if(externalTexture){
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        } else{
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        GLES20.glUseProgram(0);
        GlUtil.checkGlError("onRender end");
        Logger.info(tag, "onRender end");
    }

    /**
     * Zeroing the handles makes a second release pass 0, which glDeleteShader and glDeleteProgram
     * ignore.
     */
    @Override
    void release() {
        Logger.warn(tag, "deleting program " + programHandle);
        GLES20.glDeleteShader(vertexShader);
        vertexShader = 0;
        GLES20.glDeleteShader(fragmentShader);
        fragmentShader = 0;
        GLES20.glDeleteProgram(programHandle);
        programHandle = 0;
    }
}
