/*
 * Drives a VideoOffscreen image-processing engine from the editor's GL render calls, for single
 * clips and two-clip transitions. The constructor lists the mask asset paths under effect/flare
 * and effect/leak. setEffect records an effect id and its parameter and raises dirty. On each
 * render, prepareEngine creates the engine if needed, recomputes the image rectangle when the
 * surface or texture size changes, binds the source textures and, while dirty is set, pushes the
 * effect properties. Both render overloads turn GL blending off around the engine draw and leave
 * source-alpha blending on afterwards.
 */
package com.vivo.videoeditor.effect;

import android.opengl.GLES20;
import android.util.Log;

import com.vivo.imageprocess.ImageProcessRenderEngine.CommonParam;
import com.vivo.imageprocess.ImageProcessRenderEngine.NeonParam;
import com.vivo.imageprocess.ImageProcessRenderEngine.VertigoParam;
import com.vivo.imageprocess.videoprocess.VideoOffscreen;
import com.vivo.videoeditorsdk.util.BitmapLoader;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.SourceType;
import com.vivo.videoeditorsdk.timeline.TimelineEffect;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Process-wide renderer around one VideoOffscreen engine. Proxies switch its effect type before
 * every render, so the last setEffect call wins.
 */
public class VideoCustomEffect extends TimelineEffect {

	/**
	 * Assigned by getInstance and cleared by releaseInstance; both are synchronized on the class.
	 */
	public static VideoCustomEffect instance = null;

	/**
	 * Built on the first prepareEngine call and nulled by release, so the next render after a
	 * release builds a new engine.
	 */
	private VideoOffscreen offscreen = null;

	/**
	 * Last size passed to onSurfaceChanged. release sets it to -1 so that any real size differs
	 * and forces a resize on the recreated engine.
	 */
	private int surfaceWidth = 0, surfaceHeight = 0;
	/**
	 * Texture size the image rectangle was last computed for. It is zeroed on a surface change so
	 * the rectangle is recomputed.
	 */
	private int lastTexWidth = 0, lastTexHeight = 0;
	private int reserved = 0;

	/**
	 * -1 matches no id the proxies pass, so the first setEffect with a null parameter never takes
	 * the early return.
	 */
	private int effectTypeId = -1;
	/**
	 * Holds a NeonParam, VertigoParam or CommonParam, or a String for id 36864. An id without a
	 * default case keeps whatever was here before.
	 */
	private Object effectParam = null;

	/**
	 * Raised by setEffect and by engine creation; prepareEngine pushes the effect properties while
	 * it is set.
	 */
	boolean dirty = false;

	/**
	 * Index of the flare or leak mask last loaded; setEffect resets it to -1 so the next frame
	 * loads a mask.
	 */
	private int lastMaskIndex = -1;

	/**
	 * Each entry is the directory name, File.separator and an asset file name, in the order
	 * AssetManager.list returns them.
	 */
	private ArrayList<String> flarePaths = new ArrayList<>();
	private ArrayList<String> leakPaths = new ArrayList<>();

	/**
	 * Reads assets through EditorConfig's context, so that context must be set before the first
	 * instance is constructed.
	 */
	private void loadEffectAssets() {
		String dirToList = "effect/flare";
		String[] fileNames = new String[0];
		try {
			fileNames = EditorConfig.getContext().getAssets().list(dirToList);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (fileNames != null && fileNames.length > 0) {
			for (String fileName : fileNames) {
				flarePaths.add(dirToList + File.separator + fileName);
			}
		}

		dirToList = "effect/leak";
		try {
			fileNames = EditorConfig.getContext().getAssets().list(dirToList);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (fileNames != null && fileNames.length > 0) {
			for (String fileName : fileNames) {
				leakPaths.add(dirToList + File.separator + fileName);
			}
		}
	}

	public VideoCustomEffect() {
		Log.d("VideoCustomEffect", "VideoEffect()");
		loadEffectAssets();
	}

	/**
	 * A non-null param replaces the parameter outright. Either path then stores the id, resets the
	 * mask index and raises dirty, unless the null-param early return is taken.
	 */
	public synchronized void setEffect(int effectTypeId, Object param) {
		Log.d("VideoCustomEffect", "setEffect(), typeId:" + effectTypeId + ", param:" + param);
		if (param != null) {
			this.effectParam = param;
		} else {
			if (this.effectTypeId == effectTypeId) {
				return;
			}
			switch (effectTypeId) {
				// Flare and neon share NeonParam; prepareEngine later fills its mask bitmap from
				// flarePaths or leakPaths.
				case 32864: // flare
				case 32833: // neon
					NeonParam neonParam = new NeonParam();
					neonParam.bIsNewMask = 0;
					neonParam.maskBitmap = null;
					this.effectParam = neonParam;
					break;
				case 32821: // vertigo
					VertigoParam vertigoParam = new VertigoParam();
					vertigoParam.bIsNewLookup = 1;
					// The bitmap loads run under this object's lock, so a render thread entering
					// the synchronized block in prepareEngine waits for them.
					vertigoParam.LutBitMap = BitmapLoader.loadBitmap(EditorConfig.getContext(), "effect/vertigo/lookup.png");
					this.effectParam = vertigoParam;
					break;
				case 32865: // distortion
					vertigoParam = new VertigoParam();
					vertigoParam.bIsNewLookup = 1;
					vertigoParam.LutBitMap = BitmapLoader.loadBitmap(EditorConfig.getContext(), "effect/distortion/noise.png");
					this.effectParam = vertigoParam;
					break;

				case 32820: // shinewhite
				case 32824: // spritfreed
				case 32825: // 70s
				case 32838: // dot
				case 32822: // scale
				case 32823: // glitch
				case 32834: // shake
				case 32866: // interference
				case 32839: // line
					this.effectParam = new CommonParam();
					break;
				case 32832: // xsignal
					vertigoParam = new VertigoParam();
					vertigoParam.bIsNewLookup = 1;
					vertigoParam.LutBitMap = BitmapLoader.loadBitmap(EditorConfig.getContext(), "effect/xsignal/noise.png");
					this.effectParam = vertigoParam;
					break;
				default:
					break;
			}
		}

		this.effectTypeId = effectTypeId;
		lastMaskIndex = -1;
		dirty = true;
	}

	private void prepareEngine(LayerRenderer layer, Geometry source, Geometry secondSource, int currentMs, int durationTimeMs) {

		int texID = source.textureName;
		int texWidth = source.textureWidth;
		int texHeight = source.textureHeight;
		boolean bExtTex = (source.sourceType == SourceType.ExternalImage);

		float[] isc = source.textureTransform;

		// ww and wh serve as the surface width and height for the rest of this method.
		int ww = layer.getName();
		int wh = layer.onPrepared();

		// Raising dirty here makes sure a newly built engine receives the current effect
		// properties.
		if (offscreen == null) {
			Log.d("VideoCustomEffect", "transition prepareEngine(), texID:" + texID + ", texSize:" + texWidth + "x" + texHeight +
					", bExtTex:" + bExtTex + ",SurfaceSize:" + ww + "x" + wh);
			offscreen = new VideoOffscreen();
			offscreen.createEngine();
			dirty = true;
		}
		if (ww != surfaceWidth || wh != surfaceHeight) {
			Logger.warn("VideoCustomEffect", "prepareEngine onSurfaceChanged new size: " + ww + "x" + wh
					+ " old size: " + surfaceWidth + "x" + surfaceHeight);
			offscreen.onSurfaceChanged(ww, wh);
			surfaceWidth = ww;
			surfaceHeight = wh;
			lastTexWidth = 0;
			lastTexHeight = 0;
		}

		// second half of a transition takes the incoming clip's texture
		if (secondSource != null) {
			// The integer ms is cast to float, so at 500 of 1000 ms the ratio is 0.5. From the
			// midpoint on, the incoming clip's size and transform are used, while texID stays the
			// outgoing texture.
			if ((float) currentMs / durationTimeMs >= 0.5f) {
				texWidth = secondSource.textureWidth;
				texHeight = secondSource.textureHeight;
				isc = secondSource.textureTransform;
			}
		}
		// The texture is fitted inside the surface with its aspect kept. For a 1920x1080 surface
		// and a 1080x1920 texture, halfTexWidth is 1080*0.5625/2 = 303.75, which gives l=656.25,
		// t=0, r=1263.75, b=1080, centred with bars at the sides.
		if (texWidth != lastTexWidth || texHeight != lastTexHeight) {

			float l, t, r, b;
			float preferAspect = (float) ww / wh;
			float exactAaspect = (float) texWidth / texHeight;
			if (preferAspect > exactAaspect) {
				int halfSurfWidth = ww / 2;
				float halfTexWidth = (float) wh * exactAaspect / 2;
				l = halfSurfWidth - halfTexWidth;
				t = 0;
				r = halfSurfWidth + halfTexWidth;
				b = (float) wh;
			}
			else {
				int halfSurfHeight = wh / 2;
				float halfTexHeight = (float) ww / exactAaspect / 2;
				l = 0;
				t = (float) halfSurfHeight - halfTexHeight;
				r = (float) ww;
				b = (float) halfSurfHeight + halfTexHeight;
			}
			Log.d("setImageLocationParams", "l = " + l + " t = " + t + " r = " + r + " b = " + b);

			offscreen.setImageLocationParams(l, t, r, b, ww / 2, wh / 2, 0f, 0f, 0f, 0, 1f, 1, 1, 0f, 0f, 0f);
			lastTexWidth = texWidth;
			lastTexHeight = texHeight;
		}

		// set source
		if (secondSource != null) {
			// transition
			offscreen.setSecondRenderSourceByTexture(texID, secondSource.textureName, texWidth, texHeight, bExtTex, isc, 0);
		}
		else {
			offscreen.setRenderSourceByTexture(texID, texWidth, texHeight, bExtTex, isc, 0);
		}

		// set effect
		if (dirty) {
			Log.d("VideoCustomEffect", "transition prepareEngine(), mEffectTypeId:" + effectTypeId);

			// Holds the same lock as setEffect, so the type and parameter pushed together always
			// belong to each other.
			synchronized (this) {
				offscreen.notifySetEffects();
				if (source.textureId > 0) {
					CommonParam cp = new CommonParam();
					cp.nStrength = source.textureId;
					offscreen.setEffectProp(12287, cp);
				}
				// custom effect: the parameter is a string
				if (effectTypeId == 36864) {
					offscreen.setCustomEffectProp((String) effectParam);
				}
				else {
					// flare: pick the mask by transition progress
					if (effectTypeId == 32864) {
						// The masks are spread evenly over the transition. With 10 masks, 450 of
						// 1000 ms gives (int)4.5 = 4, and the modulo folds the end (1000 ms gives
						// 10) back to 0. An empty flarePaths makes the integer modulo throw
						// ArithmeticException.
						int maskIndex = (int) ((currentMs / (float) durationTimeMs) * flarePaths.size()) % flarePaths.size();
						// A bitmap is loaded only when the index changes; on other frames the same
						// NeonParam is pushed again.
						if (lastMaskIndex != maskIndex) {
							((NeonParam) effectParam).bIsNewMask = 1;
							((NeonParam) effectParam).maskBitmap = BitmapLoader.loadBitmap(EditorConfig.getContext(), flarePaths.get(maskIndex));
							lastMaskIndex = maskIndex;
						}
					}
					// neon: cycle the leak masks every 2 seconds
					else if (effectTypeId == 32833) {
						// With 4 leak masks, 2600 ms gives (int)(1.3*4) = 5, and 5 % 4 = 1.
						// leakPaths must be non-empty for the same reason as flarePaths.
						int maskIndex = (int) ((currentMs / 2000.0f) * leakPaths.size()) % leakPaths.size();
						if (lastMaskIndex != maskIndex) {
							((NeonParam) effectParam).bIsNewMask = 1;
							((NeonParam) effectParam).maskBitmap = BitmapLoader.loadBitmap(EditorConfig.getContext(), leakPaths.get(maskIndex));
							lastMaskIndex = maskIndex;
						}
					}
					offscreen.setEffectProp(effectTypeId, effectParam);
				}
			}
		}
	}

	@Override
	public int render(LayerRenderer layer, Geometry g, int currentMs, int durationTimeMs) {
		Log.d("VideoCustomEffect", "effect ptsMs = " + currentMs + " durationMs = " + durationTimeMs);

		// Blending stays off while the engine draws. Afterwards it is left enabled with
		// source-alpha factors, whatever state it had before.
		GLES20.glDisable(GLES20.GL_BLEND);
		prepareEngine(layer, g, null, currentMs, durationTimeMs);
		// The single-clip path passes milliseconds to the engine, while the transition path passes
		// progress in thousandths.
		offscreen.render(currentMs);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		return 0;
	}

	@Override
	public void render(LayerRenderer layer, Geometry outgoing, Geometry incoming, int currentMs, int durationTimeMs) {
		Log.d("VideoCustomEffect", "transition ptsMs = " + currentMs + " durationMs = " + durationTimeMs);

		GLES20.glDisable(GLES20.GL_BLEND);
		prepareEngine(layer, outgoing, incoming, currentMs, durationTimeMs);
		// transition progress in thousandths
		long progress = currentMs * 1000 / durationTimeMs;
		offscreen.setCurrentTime(progress);
		offscreen.render(progress);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void release() {
		Log.d("VideoCustomEffect", "release()");
		if (offscreen != null) {
			offscreen.release();
			offscreen = null;
		}
		surfaceWidth = -1;
		surfaceHeight = -1;
	}
	/**
	 * The next getInstance then builds a fresh object, with newly listed asset paths and effect id
	 * -1.
	 */
	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	/**
	 * Synchronized on the class, the same lock releaseInstance uses, so creation and release
	 * cannot interleave.
	 */
	public synchronized static VideoCustomEffect getInstance() {
		if (instance == null)
			instance = new VideoCustomEffect();
		return instance;
	}

}
