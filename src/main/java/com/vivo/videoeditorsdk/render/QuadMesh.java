/*
 * Position mesh of allocate-sized vertices, each stored as x, y, z, 1, drawn by TextureRender as a
 * triangle strip; its scale is multiplied into the alpha uniform. setCentered and setBounds both
 * reallocate four vertices in strip order.
 */
package com.vivo.videoeditorsdk.render;

import java.nio.FloatBuffer;

public class QuadMesh {

    public float scale = 1.0F;
    public float zOffset;
    private final int STRIDE = 16;
    private float[] vertices;
    private int vertexCount;

    /**
     * Delegates to copy, so no CloneNotSupportedException is thrown here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public QuadMesh() {
    }

    public int getStride() {
        return this.STRIDE;
    }


    /**
     * allocate must have run first; the vertex array is cloned so the two meshes do not share
     * data.
     */
    public QuadMesh copy() {
        QuadMesh mesh = new QuadMesh();
        mesh.scale = this.scale;
        mesh.zOffset = this.zOffset;
        mesh.vertices = this.vertices.clone();
        mesh.vertexCount = this.vertexCount;
        return mesh;
    }

    public void allocate(int vertexCount) {
        this.vertexCount = vertexCount;
        this.vertices = new float[this.vertexCount * 4];
    }

    public int getVertexCount() {
        return this.vertexCount;
    }

    public int getCoordsPerVertex() {  //每个坐标系数
        return 4;
    }

    public void setVertex(float x, float y, float t, int i) {
        this.vertices[i * 4 + 0] = x;
        this.vertices[i * 4 + 1] = y;
        this.vertices[i * 4 + 2] = t;
        this.vertices[i * 4 + 3] = 1.0F;
    }

    /**
     * Extents are half-sizes: setCentered(1, 1) spans -1..1 on both axes, covering clip space when
     * the MVP is identity.
     */
    public void setCentered(float width, float height) {
        this.allocate(4);
        this.setVertex(-width, height, 0.0F, 0);
        this.setVertex(width, height, 0.0F, 1);
        this.setVertex(-width, -height, 0.0F, 2);
        this.setVertex(width, -height, 0.0F, 3);
    }

    FloatBuffer getVertexBuffer() {
        return GlUtil.createFloatBuffer(vertices);
    }


    public void setBounds(float x1, float y1, float x2, float y2) {
        this.allocate(4);
        this.setVertex(x1, y1, 0.0f, 0);
        this.setVertex(x2, y1, 0.0f, 1);
        this.setVertex(x1, y2, 0.0f, 2);
        this.setVertex(x2, y2, 0.0f, 3);
    }
}
