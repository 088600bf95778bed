/*
 * Produces three seeded random values when generate is called. While drawing, it registers itself
 * with the loader under its id as its children draw, then removes that entry. For fixed start and
 * end values, the same seed and skip give the same results.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.themeloader.ExtensibleEffect;
import com.vivo.videoeditorsdk.util.Logger;

import java.util.Random;

public class RandomSequence extends RenderNode implements FloatValue {

    public RandomSequence() {

    }

	public void setId(String id) {
        Logger.info(name, "setID " + id);
		this.id = id; 
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	FloatValue start;
	public void setStart(FloatValue start) {
		this.start = start;
	}

	FloatValue end;
	public void setEnd(FloatValue end) {
		this.end = end;
	}

	long seed;
	public void setSeed(long seed) {
        Logger.info(name, "setSeed " + seed);
		this.seed = seed;
	}

	ExtensibleEffect loader;
	public void setLoader(ExtensibleEffect loader){
		this.loader = loader;
	}


	public void generate() {
		Random r = new Random(seed);
		// discard the first skip - 1 values of the seeded sequence
		for(int i = 1; i < skip; ++i) {
			r.nextInt();
		}
		for(int i = 0; i < 3; ++i) {
			// The range is the truncated absolute span and values fall in [start, start + range),
			// so start 10 and end 20 give 10 to 19, while start 20 and end 10 give 20 to 29.
			int range = (int)Math.abs(end.get(i) - start.get(i));
			// A span under 1, such as 0 to 0.5, truncates to 0; that component is logged and left
			// unchanged.
			if (range == 0) {
                Logger.fatal(name, "calculate invalid number start " + start.get(i) + " end " + end.get(i));
			} else {
				values.set(i, start.get(i) + (float)r.nextInt(range));
			}
		}

        Logger.info(name, "Random value " + values.get(0) + " " + values.get(1) + " " + values.get(2));
	}

	@Override
	public void draw(LayerRenderer layerRenderer, int frame, int maxFrame) {
        loader.addColorValue(id, this);
        this.drawChildren(layerRenderer, frame, maxFrame);
        loader.removeColorValue(id);
	}

	String name = "Sequence";
	int skip = 1;
    ConstantValue values = new ConstantValue();
	String tag;
    String id;

	@Override
	public float get(int i) {
		return values.get(i);
	}
}
