/*
 * Holds one textured layer's description: a quad of (x, y, z, 1) vertices with per-vertex RGB
 * colors, plus the texture name and size, rotation, crop, LUT and color settings. setRect or
 * setRotatedRect writes the quad and records left/top/width/height. TextureRender reads those
 * vertices through getVertexBuffer as texture coordinates for the source. For a mask, it passes
 * them through transformVertices with the aux matrix. textureTransform starts as identity and is
 * combined with a source-type matrix at draw time. setTextureSize stores the rotated size so
 * aspect math sees the displayed shape, while getWidth and getHeight give back the unrotated one.
 */
package com.vivo.videoeditorsdk.render;

import android.opengl.Matrix;

import com.vivo.videoeditorsdk.clip.Clip;
import com.vivo.videoeditorsdk.clip.ScaleMode;
import com.vivo.videoeditorsdk.render2.ColorParams;

import java.nio.FloatBuffer;

public class Geometry {
    public int target = 0;
    /**
     * TextureRender binds this as the LUT texture on its own unit; a value of 0 sets the isNeedlut
     * uniform to 0.
     */
    public int textureId = 0; //有可能为0
    public SourceType sourceType = SourceType.Bitmap;
    public int textureName;
    /**
     * Both sizes start at 1, so the width/height ratio used for Fit scaling is 1 rather than 0/0
     * before a size is set.
     */
    public int textureWidth = 1;
    public int textureHeight = 1;
    // 0, 90, 180 或 270
    public int rotation = 0;
    public int dirty = 0;
    public int lutType = Clip.defaultLutType;
    /** Texture of the LUT image and the kind of LUT filter applied with it. */
    public int lutTextureId;
    public int lutFilterType;
    /**
     * Sent as the maskRGBAMode uniform when this Geometry is drawn as the mask.
     */
    public int filter = 1;
    public float left;
    public float top;
    public float width;
    public float height;
    public float cropLeft;
    public float cropTop;
    public float cropRight;
    public float cropBottom;
    public ColorParams colorAdjust = new ColorParams();
    public float[] textureTransform;

    /**
     * Starts as one quad covering 0..1 on both axes with an identity texture transform.
     */
    public Geometry() {
        this.allocate(4);
        this.setRect(0.0F, 0.0F, 1.0F, 1.0F);
        this.textureTransform = new float[16];
        Matrix.setIdentityM(this.textureTransform, 0);
    }

    /**
     * count is separate from the allocated vertexCount; setting it does not resize the arrays.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public void setLutType(int lutName) {
        this.lutType = lutName;
    }

    public void setFilter(int filter){
        this.filter = filter;
    }

    public int getFilter(){
        return filter;
    }

    public int count;
    private float[] positions;
    private float[] colors;
    private int vertexCount;

    /**
     * 16 bytes is one vertex of positions: four floats of four bytes each.
     */
    public int getStride() {
        return 16;
    }

    /**
     * Replaces both arrays with zeroed ones, so earlier vertices and colors are lost; positions
     * take four floats per vertex, colors three.
     */
    public void allocate(int count) {
        this.vertexCount = count;
        this.positions = new float[count * 4];
        this.colors = new float[count * 3];
    }

    public void setVertexXY(float x, float y, int index) {
        this.setVertex(x, y, 0.0F, index);
    }

    /**
     * w is fixed at 1 so the vertex acts as a homogeneous point under 4x4 matrices; an index past
     * the allocated count throws ArrayIndexOutOfBoundsException.
     */
    public void setVertex(float x, float y, float z, int index) {
        this.positions[index * 4 + 0] = x;
        this.positions[index * 4 + 1] = y;
        this.positions[index * 4 + 2] = z;
        this.positions[index * 4 + 3] = 1.0F;
    }

    public void setRect(float x, float y, float width, float height) {
        this.setRotatedRect(x, y, width, height, 0);
    }

    /**
     * At rotation 0 the corners go (x,y), (x+w,y), (x,y+h), (x+w,y+h), the order a triangle strip
     * needs for two triangles; other angles put the same corners in different slots, turning what
     * each strip vertex samples. setRect(0,0,1,1) at 90 gives (0,1),(0,0),(1,1),(1,0). An angle
     * other than 0, 90, 180 or 270 updates left/top/width/height but leaves the vertices
     * unchanged.
     */
    public void setRotatedRect(float x, float y, float width, float height, int rotation) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        float bottom;
        float right;
        if (rotation == 0) {
            this.setVertex(x, y, 0.0F, 0);
            right = x + width;
            this.setVertex(right, y, 0.0F, 1);
            bottom = y + height;
            this.setVertex(x, bottom, 0.0F, 2);
            this.setVertex(right, bottom, 0.0F, 3);
        } else if (rotation == 90) {
            bottom = y + height;
            this.setVertex(x, bottom, 0.0F, 0);
            this.setVertex(x, y, 0.0F, 1);
            right = x + width;
            this.setVertex(right, bottom, 0.0F, 2);
            this.setVertex(right, y, 0.0F, 3);
        } else if (rotation == 180) {
            right = x + width;
            bottom = y + height;
            this.setVertex(right, bottom, 0.0F, 0);
            this.setVertex(x, bottom, 0.0F, 1);
            this.setVertex(right, y, 0.0F, 2);
            this.setVertex(x, y, 0.0F, 3);
        } else if (rotation == 270) {
            right = x + width;
            this.setVertex(right, y, 0.0F, 0);
            bottom = y + height;
            this.setVertex(right, bottom, 0.0F, 1);
            this.setVertex(x, y, 0.0F, 2);
            this.setVertex(x, bottom, 0.0F, 3);
        }

    }

    public void setVertexColor(float r, float g, float b, int index) {
        this.colors[index * 3 + 0] = r;
        this.colors[index * 3 + 1] = g;
        this.colors[index * 3 + 2] = b;
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 floats stored r, g, b: 0xFF8000 gives r=1.0, g=128/255≈0.502,
     * b=0. Bits above the low 24 are ignored.
     */
    public void setColorAt(int rgb, int i) {
        this.colors[i * 3 + 2] = (float) (rgb & 255) / 255.0F;
        this.colors[i * 3 + 1] = (float) (rgb >> 8 & 255) / 255.0F;
        this.colors[i * 3 + 0] = (float) (rgb >> 16 & 255) / 255.0F;
    }

    /**
     * Writes the packed value into every allocated vertex through setColorAt and sets dirty to 1.
     */
    public void fillAlpha(int value) {
        this.dirty = 1;
        for (int i = 0; i < vertexCount; i++) {
            this.setColorAt(value, i);
        }
    }

    /**
     * Covers the first four vertices whatever vertexCount is.
     */
    public void fillColor(int rgb) {
        for (int i = 0; i < 4; i++) {
            this.setColorAt(rgb, i);
        }
    }

    public FloatBuffer getVertexBuffer() {
        return GlUtil.createFloatBuffer(positions);
    }

    /**
     * Multiplies each vertex by transform into a new array, leaving positions unchanged;
     * TextureRender uses it to move mask coordinates by the aux matrix.
     */
    public FloatBuffer transformVertices(float[] transform) {
        float[] vertices = new float[this.positions.length];
        for (int i = 0; i < this.vertexCount; ++i) {
            Matrix.multiplyMV(vertices, i * 4, transform, 0, this.positions, i * 4);
        }
        return GlUtil.createFloatBuffer(vertices);
    }

    public FloatBuffer getColorBuffer() {
        return GlUtil.createFloatBuffer(colors);
    }

    /**
     * Keeps the caller's array itself, so later edits to it reach this Geometry.
     */
    public void setTextureTransform(float[] textureTransform) {
        this.textureTransform = textureTransform;
    }

    public float[] getTextureTransform() {
        return this.textureTransform;
    }

    ScaleMode scaleMode = ScaleMode.Fill;

    public void setScaleMode(ScaleMode sm) {
        scaleMode = sm;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    /**
     * rotation stays 0 here, so getWidth and getHeight return exactly width and height.
     */
    public static Geometry create(int textureName, int width, int height, SourceType sourceType) {
        Geometry g = new Geometry();
        g.textureName = textureName;
        g.textureWidth = width;
        g.textureHeight = height;
        g.sourceType = sourceType;
        return g;
    }

    /**
     * For 90 or 270 the sizes are swapped: setTextureSize(1920, 1080, 90) stores textureWidth 1080
     * and textureHeight 1920, the displayed shape that TextureRender's Fit uses.
     */
    public void setTextureSize(int width, int height, int rotation) {
        boolean swap = rotation == 90 || rotation == 270;
        this.textureWidth = swap ? height : width;
        this.textureHeight = swap ? width : height;
        this.rotation = rotation;
    }

    /**
     * Undoes the swap from setTextureSize: with rotation 90 it returns textureHeight, giving back
     * the 1920 passed as width.
     */
    public int getWidth() {
        if (this.rotation == 90 || this.rotation == 270) {
            return this.textureHeight;
        }
        return this.textureWidth;
    }

    public int getHeight() {
        if (this.rotation == 90 || this.rotation == 270) {
            return this.textureWidth;
        }
        return this.textureHeight;
    }

}
