/*
 * Maps vendor effect and transition class names to numeric effect ids, and renders by handing that
 * id to the shared VideoCustomEffect singleton. The id is resolved once in the constructor. Each
 * render call then switches the singleton's effect type before drawing, because every proxy shares
 * one engine. setEffect gets a null parameter, so the singleton supplies default parameters
 * itself. release does nothing here; the shared engine is released through
 * VideoCustomEffect.releaseInstance.
 */
package com.vivo.videoeditor.effect;

import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.timeline.TimelineEffect;

public class VendorEffectProxy extends TimelineEffect {

	String tag = "VendorEffectProxy";
	String effectName;

	/**
	 * Stays 0 only until the constructor calls resolveEffectType; after that it holds one of the
	 * listed ids or 1.
	 */
	int effectTypeId = 0;

	VendorEffectProxy(String name) {
		effectName = name;
		Logger.warn(tag, "create vendor effect " + name);

		resolveEffectType();
	}

	/**
	 * Ids must match the case labels in VideoCustomEffect.setEffect, which picks each id's
	 * default parameter. Unknown names get 1, which has no case there, so the previous parameter
	 * stays.
	 */
	void resolveEffectType() {
		// A null effectName throws NullPointerException from the string switch, so create must be
		// given a non-null name.
		switch (effectName) {
			case "com.vivo.videoeditorsdk.vendor.timelineeffect.spritfreed":
				effectTypeId = 32824;
				break;
			case "com.vivo.videoeditorsdk.vendor.timelineeffect.shinewhite":
				effectTypeId = 32820;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.vertigo":
				effectTypeId = 32821;
				break;
			case "com.vivo.videoeditorsdk.vendor.timelineeffect.neon":
				effectTypeId = 32833;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.scale":
				effectTypeId = 32822;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.glitch":
				effectTypeId = 32823;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.70s":
				effectTypeId = 32825;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.shake":
				effectTypeId = 32834;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.xsignal":
				effectTypeId = 32832;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.dot":
				effectTypeId = 32838;
				break;

			case "com.vivo.videoeditorsdk.vendor.timelineeffect.line":
				effectTypeId = 32839;
				break;

			// transition
			case "com.vivo.videoeditorsdk.vendor.transition.flare":
				effectTypeId = 32864;
				break;
			case "com.vivo.videoeditorsdk.vendor.transition.interference":
				effectTypeId = 32866;
				break;
			case "com.vivo.videoeditorsdk.vendor.transition.distortion":
				effectTypeId = 32865;
				break;

			default:
				effectTypeId = 1;
		}
	}

	@Override
	public int render(LayerRenderer layer, Geometry g, int ptsMs, int durationMs) {
		VideoCustomEffect effect = VideoCustomEffect.getInstance();
		// With a null parameter, setEffect returns early if this id is already current. Otherwise
		// it installs the default for the id; for example, 32821 loads the vertigo lookup bitmap.
		effect.setEffect(effectTypeId, null);
		effect.render(layer, g, ptsMs, durationMs);
		return 0;
	}

	@Override
	public void render(LayerRenderer layer, Geometry outgoing, Geometry incoming, int currentMs, int durationTimeMs) {
		VideoCustomEffect effect = VideoCustomEffect.getInstance();
		effect.setEffect(effectTypeId, null);
		// The two-geometry overload drives a transition; the singleton reads the progress from
		// currentMs over durationTimeMs.
		effect.render(layer, outgoing, incoming, currentMs, durationTimeMs);
	}

	@Override
	public void release() {
	}

	/**
	 * The constructor is package-private, so code outside this package obtains proxies only
	 * through this factory.
	 */
	public static TimelineEffect create(String className) {
		VendorEffectProxy proxy = new VendorEffectProxy(className);
		return proxy;
	}
}
