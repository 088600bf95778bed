/*
 * Builds a RandomSequence over its child layers from the type, id, start, end, count and seed
 * attributes. The sequence is generated on close, once all children are in.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.MaskLayer;
import com.vivo.videoeditorsdk.render2.RandomSequence;
import com.vivo.videoeditorsdk.util.Logger;

public class SequenceElement extends ItemBuilder {
    String logTag = "SequenceBuilder";
    RandomSequence sequence;

    public SequenceElement() {
        sequence = new RandomSequence();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
        sequence.add((MaskLayer)childItem.getValue());
    }

    @Override
    void setAttribute(String name, String value) {
        switch (name) {
            case "type" :
                sequence.setTag(value);
                break;
            case "id" :
                Logger.info(logTag, "setAttribute id " + value);
                sequence.setId(value);
                break;
            case "start" :
                sequence.setStart(parseValue(value));
                break;
            case "end" :
                sequence.setEnd(parseValue(value));
                break;
            case "count" :
                // The count attribute is parsed as an integer and passed to setSkip; non-numeric
                // text throws NumberFormatException, as it does for seed.
                sequence.setSkip(Integer.parseInt(value));
                break;
            case "seed":
                sequence.setSeed(Integer.parseInt(value));
                break;
        }
    }

    /**
     * endElement runs after every child has been added, so generate sees the full child list. The
     * loader is set before generating so the sequence can reach the effect, and only then is the
     * result passed up.
     */
    @Override
    void endElement() {
        sequence.setLoader(getEffect());
        sequence.generate();
        getParent().addChild(this);
    }

    @Override
    Object getValue() { return sequence; }
}
