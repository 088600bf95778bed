/*
 * Builds one Vector3Keyframe from time and value attributes and hands it to the parent builder on
 * close; child elements are ignored.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.Vector3Keyframe;

public class TimedVectorElement extends ItemBuilder
{
    Vector3Keyframe timedVector;

    TimedVectorElement() {
        timedVector = new Vector3Keyframe();
    }

    @Override
    protected void addChild(ItemBuilder childItem) {
    }

    @Override
    public void setAttribute(String name, String value) {
        switch(name) {
            case "time":
                float time = parseFloat(value);
                timedVector.setTime(time);
                break;
            case "value":
                // Up to three space-separated components are read, and missing ones stay 0: "1 2"
                // gives (1, 2, 0), and a fourth token is ignored.
                String[] values = value.split(" ");
                float val[] = new float[3];

                for ( int i = 0; i < values.length && i < 3; i++)
                    val[i] = parseFloat(values[i]);

                timedVector.setValue(val[0], val[1], val[2]);
                break;
        }
    }

    @Override
    Object getValue() { return timedVector; }
    @Override
    void endElement() { parent.addChild(this); }
}
