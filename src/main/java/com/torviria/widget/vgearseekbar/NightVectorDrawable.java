/*
 * A VectorDrawable that, on each draw, first sets the canvas night mode to 0 through ReflectUtils
 * and then draws normally; any error from that call is swallowed. createFromResource reads a
 * vector XML resource, moves the parser to its first start tag and inflates a new instance from
 * there. It returns null on parse or I/O errors and closes the parser in every case.
 */
package com.torviria.widget.vgearseekbar;

import com.torviria.core.shape.ReflectUtils;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 关闭画布夜间模式后绘制的 VectorDrawable
 */
public class NightVectorDrawable extends VectorDrawable {
    private static final String TAG = NightVectorDrawable.class.getSimpleName();

    public static NightVectorDrawable createFromResource(Resources r, int resid) {
        XmlResourceParser parser = r.getXml(resid);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            // Skips the XML prolog so that inflate starts at the root element.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }

            NightVectorDrawable drawable = new NightVectorDrawable();
            drawable.inflate(r,parser,attrs);
            return drawable;
        }catch (XmlPullParserException | IOException ex){
            return null;
        } finally {
            parser.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Failures here, including a missing method, are ignored so that the vector is still
            // drawn.
            ReflectUtils.setCanvasNightMode(canvas, 0);
        }catch (NoSuchMethodError | Exception e) {
            // ignore e
        }
        super.draw(canvas);
    }
}
