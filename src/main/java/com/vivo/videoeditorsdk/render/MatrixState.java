/*
 * Keeps the matrices for drawing layers. Projection and view come from setPerspective, setFrustum
 * or setLookAt; a model matrix takes rotation, translation and scale; an aux matrix is applied to
 * mask coordinates; and a screen matrix acts after projection. getMVPMatrix returns screen ×
 * projection × view × model. save pushes copies of model, aux and screen, and restore pops them,
 * so each restore needs a matching save since the last begin or release.
 */
package com.vivo.videoeditorsdk.render;

import android.opengl.Matrix;

import com.vivo.videoeditorsdk.clip.TransformParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public class MatrixState {

    private float[] projectionMatrix = new float[16];//4x4矩阵 投影用
    private float[] viewMatrix = new float[16];//摄像机位置朝向9参数矩阵
    private float[] modelMatrix = new float[16];
    private float[] auxMatrix = new float[16];
    /**
     * reset leaves this alone, so it keeps its value across begin(); only the constructor and
     * restore replace it.
     */
    private float[] screenMatrix = new float[16]; //坐标系变换
    public FloatBuffer eyeBuffer;

    public float[] position = {0, 0, 0};
    public Stack<float[]> modelStack = new Stack<>();
    public Stack<float[]> auxStack = new Stack<>();
    public Stack<float[]> screenStack = new Stack<>();

    MatrixState() {
        this.reset();
        Matrix.setIdentityM(screenMatrix, 0);
    }

    public void reset() {
        // A 0-degree rotation about x yields the identity matrix.
        Matrix.setRotateM(this.modelMatrix, 0, 0, 1, 0, 0);
        Matrix.setIdentityM(this.auxMatrix, 0);
    }

    public void save() {
        // Clones are pushed so later in-place edits by translate, rotate or scale do not change
        // the saved copy.
        this.modelStack.push(this.modelMatrix.clone());
        this.auxStack.push(this.auxMatrix.clone());
        this.screenStack.push(this.screenMatrix.clone());
    }

    /**
     * Starts a frame: the layer transforms and their saved copies start over.
     */
    public void begin() {
        release();
        reset();
    }

    /**
     * Drops the saved transforms.
     */
    public void release() {
        modelStack.clear();
        auxStack.clear();
        screenStack.clear();
    }

    public void restore() {
        // Popping an empty stack throws EmptyStackException; the popped arrays become the live
        // matrices.
        this.modelMatrix = this.modelStack.pop();
        this.auxMatrix = this.auxStack.pop();
        screenMatrix = this.screenStack.pop();
    }

    public void translate(float dx, float dy, float dz) {
        Matrix.translateM(this.modelMatrix, 0, dx, dy, dz);
    }

    /**
     * Post-multiplies, so the newest rotation acts on vertices first; Matrix.rotateM reads the
     * angle in degrees.
     */
    public void rotate(float rad, float x, float y, float z) {
        Matrix.rotateM(this.modelMatrix, 0, rad, x, y, z);
    }

    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(this.modelMatrix, 0, sx, sy, sz);
    }

    public void translateAux(float dx, float dy, float dz) {
        Matrix.translateM(this.auxMatrix, 0, dx, dy, dz);
    }

    /**
     * translateScreen and scaleScreen act after projection, so their units are clip-space units.
     */
    public void translateScreen(float dx, float dy, float dz) {
        Matrix.translateM(this.screenMatrix, 0, dx, dy, dz);
    }

    public void scaleScreen(float sx, float sy, float sz) {
        Matrix.scaleM(this.screenMatrix, 0, sx, sy, sz);
    }


    public void setLookAt(float eyeX, float eyeY, float eyeZ, float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
        float[] eye = {eyeX, eyeY, eyeZ};
        //创建eyeBuffer
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(eye.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());    //设置字节顺序
        this.eyeBuffer = byteBuffer.asFloatBuffer();    //转换为Float型缓冲
        this.eyeBuffer.put(eye);
        // Rewound after put so a reader starts at eyeX.
        this.eyeBuffer.position(0);
    }


    public void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(this.projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setPerspective(float fovy, float aspect, float near, float far) {
        Matrix.perspectiveM(this.projectionMatrix, 0, fovy, aspect, near, far);
        // Resets view to identity, dropping any earlier setLookAt; setFrustum leaves view as it
        // is.
        Matrix.setIdentityM(viewMatrix, 0);
    }

    /**
     * Uses fresh arrays on each call, because multiplyMM must not write into one of its inputs,
     * and callers may change the result freely. Vertices pass through model first, then view,
     * projection and screen.
     */
    public float[] getMVPMatrix() {
        float[] viewMat = new float[16];
        float[] tmpMat = new float[16];
        Matrix.multiplyMM(viewMat, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(tmpMat, 0, projectionMatrix, 0, viewMat, 0);
        Matrix.multiplyMM(viewMat, 0, screenMatrix, 0, tmpMat, 0);
        return viewMat;
    }

    /**
     * Returns the live array, not a copy, so later aux translations show through it.
     */
    public float[] getAuxMatrix() {
        return auxMatrix;
    }

    /**
     * Position and scale go into the screen matrix, translation first, so a vertex is scaled and
     * then moved. Angles go into the model matrix in x, y, z call order, so the z rotation reaches
     * the vertex first.
     */
    public void applyTransform(TransformParams transformParams, boolean isPosChanged, boolean isScaleChanged, boolean isAngleChanged) {
        // position
        if (isPosChanged) {
            translateScreen(transformParams.translateX, transformParams.translateY, transformParams.translateZ);
        }
        if (isScaleChanged) {
            scaleScreen(transformParams.scaleX, transformParams.scaleY, transformParams.scaleZ);
        }
        if (isAngleChanged) {
            rotate(transformParams.rotateX, 1, 0, 0);
            rotate(transformParams.rotateY, 0, 1, 0);
            rotate(transformParams.rotateZ, 0, 0, 1);
        }
    }
}
