/*
 * On every draw, fills a vertex mesh and a per-vertex texture-coordinate or color buffer from the
 * added strip points, then hands both to the layer renderer. At least one addPoint must come
 * before the first draw, since the point list is created there.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.QuadMesh;

import java.util.Vector;

// 顶点有两种模式，纹理或颜色
//     纹理通过贴图着色，纹理源通过 setTexSource 设置
//     颜色则针对顶点 position 设置
public class TriangleStripNode extends MaskLayer implements MaskLayer.ParamMode {

    QuadMesh vertices;
	Geometry texCoords;
	Vector<StripPoint> points;

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int maxFrame) {
        int n = points.size();

        // Both buffers are sized to the point count at the first draw and are not reallocated
        // afterwards.
        if (vertices == null) {
        	vertices = new QuadMesh();
        	vertices.allocate(n);
        }

        if (texCoords == null) {
        	texCoords = new Geometry();
        	texCoords.allocate(n);
        }

        for(int i = 0; i < n; ++i) {
        	StripPoint p = points.get(i);

        	FloatValue v = p.getPosition();
        	if (v != null) {
        		this.vertices.setVertex(v.get(0),
        								v.get(1),
        								v.get(2), i);
        	} else {
        		this.vertices.setVertex(0.0f, 0.0f, 0.0f, i);
        	}

        	// 设置纹理贴图
        	if (texSource != null) {
	        	v = p.getTexCoord();
	        	// A missing coordinate keeps whatever that slot already holds.
	        	if (v != null) {
	        		Geometry g = texSource.getRenderData();
	        		// Coordinates map into the source's sub-rectangle: left 0.25, width 0.5 and u
	        		// 0.5 give x 0.5.
	        		float x = g.left  + v.get(0) * g.width;
					float y = g.top   + v.get(1) * g.height;
	        		this.texCoords.setVertexXY(x, y, i);
	        		// Texture name and source type are overwritten for each point, so the last
	        		// point's geometry wins.
	        		texCoords.textureName = g.textureName;
	        		texCoords.sourceType = g.sourceType;
	        	}
        	} else {
	        	v = p.getColor();
	        	if (v != null) {
	        		this.texCoords.setVertexColor(v.get(0), v.get(1), v.get(2), i);
	        	} else {
	        		this.texCoords.setVertexColor(0.0f, 0.0f, 0.0f, i);
	        	}
        	}
        }

        // Textured strips go through drawLayer with an optional mask geometry; colored strips go
        // through the filter renderer.
        if (texSource != null) {
			layerRenderer.drawLayer(vertices, texCoords, maskSource != null ? maskSource.getRenderData() : null);
        } else {
    		layerRenderer.drawWithFilterRenderer(vertices, texCoords);
        }
    }

    public void addPoint(StripPoint p) {
    	if (points == null) {
    		points = new Vector<StripPoint>();
    	}
    	points.add(p);
    }

    private TextureRenderSource texSource;
    public void setTexSource(TextureRenderSource source) {
        this.texSource = source;
    }

	@Override
	public void setCallback(RenderCallback cb) {
		// Callbacks are ignored unless the texture source is a CallbackTexture.
		if (texSource instanceof CallbackTexture) {
			((CallbackTexture)texSource).setCallback(cb);
		}
	}

    private TextureRenderSource maskSource;
    public void setMaskSource(TextureRenderSource source) {
        this.maskSource = source;
    }

    private String name = "TriangleStrip";
}
