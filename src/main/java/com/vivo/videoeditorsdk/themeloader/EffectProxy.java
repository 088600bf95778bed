/*
 * Stands in for an effect layer while the effect's XML is read from the package and parsed on an
 * AsyncTask started in the constructor. The background task and the render thread share the loaded
 * flag and the effect field under one lock. Every render call first blocks in waitForEffect until
 * the task has signalled. If reading or parsing fails, effect stays null and renders draw the
 * incoming geometry unchanged. Parsing goes either through NativeXMLParser or through a SAX reader
 * with XmlThemeParser, chosen by a static switch.
 */
package com.vivo.videoeditorsdk.themeloader;

import android.os.AsyncTask;

import com.vivo.videoeditorsdk.clip.AbstractLayer;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.util.Logger;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EffectProxy extends AbstractLayer
{
    EffectPackage loader;
    ExtensibleEffect effect;
    AsyncTask<Void, Void, Void> loadTask;
    /**
     * Guards loaded and effect between the load task and the render thread; loadedCondition is
     * signalled once loading ends.
     */
    Lock lock;
    Condition loadedCondition;
    /**
     * Set true on both the failure and success paths, so a waiting renderer is released either
     * way.
     */
    boolean loaded = false;
    static String proxyTag = "ExtensibleEffectProxy";
    /**
     * One static switch for all proxies: true sends raw bytes to NativeXMLParser, false decodes
     * them and uses the SAX parser.
     */
    static boolean useNativeParser = true;

    EffectProxy(EffectPackage loader, final PackageDefines.PackageFile file)
    {
        this.loader = loader;

        lock = new ReentrantLock();
        loadedCondition = lock.newCondition();

        // the effect is parsed in the background; rendering waits until it is loaded
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Logger.info(proxyTag, "LoadEffect start " + loadedCondition.hashCode());

                try {
                    // The lock is held for the whole read and parse, so a render thread calling
                    // waitForEffect meanwhile blocks in lock() until loading is finished.
                    lock.lock();

                    String path = file.getFullPath();
                    byte[] data = EffectProxy.this.loader.readEntry(path);

                    // A missing entry still marks the proxy loaded and signals, leaving effect
                    // null so that rendering falls back to drawing the source frame.
                    if (data == null) {
                        Logger.error(proxyTag, "load effect xml data failed path " + path);
                        loaded = true;
                        loadedCondition.signalAll();
                        return null;
                    }

                    Object effect = parseEffect(data, EffectProxy.this.loader);

                    // A root object of any type other than ExtensibleEffect counts as a parse
                    // failure, the same as null.
                    if ((effect == null) || !(effect instanceof ExtensibleEffect))
                        Logger.error(proxyTag, "Parse effect failed");
                    else {
                        EffectProxy.this.effect = (ExtensibleEffect)effect;
                        // Images named inside the effect are later resolved under this first path
                        // segment by the effect's image provider.
                        EffectProxy.this.effect.setImagePath(file.getFirstPath());
                    }

                    loaded = true;
                    loadedCondition.signalAll();
                } finally {
                    lock.unlock();
                }

                Logger.info(proxyTag, "LoadEffect done");
                return null;
            }
        }.execute();
    }

    @Override
    public int renderEffect(LayerRenderer renderer, Geometry geometry, int timelineMS, int framesize) {
        // Blocks until the background load has finished; when no effect was produced, the input
        // geometry is drawn as is and 0 is returned.
        waitForEffect();

        if (effect != null)
            return effect.renderEffect(renderer, geometry, timelineMS, framesize);

        renderer.drawFrame(geometry);
        return 0;
    }

    @Override
    public void renderTransition(LayerRenderer renderer, Geometry geometry1, Geometry geometry2, int timelineMS, int framesize) {
        // Without an effect only geometry1 is drawn, and geometry2 is not used.
        waitForEffect();

        if (effect != null)
            effect.renderTransition(renderer, geometry1, geometry2, timelineMS, framesize);
        else
            renderer.drawFrame(geometry1);
    }

    /**
     * If the task has not yet taken the lock, await releases it until signalAll; if loaded is
     * already true, it returns at once. An interrupt is printed and the method returns, so the
     * caller carries on with whatever effect is set, possibly null.
     */
    void waitForEffect() {
        try {
            lock.lock();

            if (!loaded) {
                Logger.info(proxyTag, "waiteffect start " + loadedCondition.hashCode());
                loadedCondition.await();
                Logger.info(proxyTag, "waiteffect done");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Times one parse and dispatches on useNativeParser. The native parser receives the raw bytes,
     * while the SAX path first decodes them as UTF-8. Null is returned on any failure.
     */
    static Object parseEffect(byte[] data, EffectPackage loader) {
        long startTime = System.currentTimeMillis();
        Logger.info(proxyTag, "parseEffectFromXML start usenativeparser " + useNativeParser);
        Object result = null;

        if (useNativeParser) {
            result = parseEffectNative(data, loader);
        } else {
            String xmlTheme = null;

            try {
                xmlTheme = new String(data, "UTF-8");
                result = parseEffectXml(xmlTheme, loader);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        Logger.info(proxyTag, "parseEffectFromXML done time " + duration);
        return result;
    }

    /**
     * Feeds the text through a SAX reader with XmlThemeParser as the content handler and returns
     * that handler's result. Any exception is printed and yields null.
     */
    static Object parseEffectXml(String xmlTheme, EffectPackage loader) {
        Object result = null;

        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // external entities are never loaded
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            XmlThemeParser handler = new XmlThemeParser(loader);
            reader.setContentHandler(handler);
            InputSource is = new InputSource(new StringReader(xmlTheme));
            reader.parse(is);
            result = handler.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static Object parseEffectNative(byte[] xmlTheme, EffectPackage loader) {
        NativeXMLParser parser = new NativeXMLParser(loader);
        return parser.parse(xmlTheme);
    }
}
