package com.vivo.videoeditorsdk.themeloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render2.AnimatedValue;
import com.vivo.videoeditorsdk.render2.FloatValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A theme file parses into an effect whose animated values follow the timeline when it renders
 * (through the stand-in renderer), and whose colors and vectors are read as the file writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeParserTest {
    private static final String THEME = "<effect id=\"fade\" cycleTime=\"2000\" repeat=\"no\">"
            + "<animatedvalue id=\"alpha\">"
            + "<keyframe time=\"0\" value=\"0 0 0\"/>"
            + "<keyframe time=\"1\" value=\"1 2 0\"/>"
            + "</animatedvalue>"
            + "<style alpha=\"@alpha\"><rect color=\"#FF8000\" bounds=\"-1 -1 1 1\"/></style>"
            + "</effect>";

    @Test
    public void themeFileBuildsAnEffectThatAnimatesOnRender() {
        Object result = EffectProxy.parseEffectXml(THEME, new EffectPackage());
        assertTrue(result instanceof ExtensibleEffect);
        ExtensibleEffect effect = (ExtensibleEffect) result;
        assertEquals(2000, effect.getDuration());

        AnimatedValue alpha = effect.findAnimatedValue("alpha");
        effect.render(new LayerRenderer(), 500, 30);
        assertEquals(0.25f, alpha.get(0), 0.001f);
        assertEquals(0.5f, alpha.get(1), 0.001f);
        effect.render(new LayerRenderer(), 5000, 30);
        assertEquals(1.0f, alpha.get(0), 0.001f);
    }

    @Test
    public void referenceWithFractionalCoefficientScalesTheNamedComponent() {
        ExtensibleEffect effect = (ExtensibleEffect) EffectProxy.parseEffectXml(THEME, new EffectPackage());
        effect.render(new LayerRenderer(), 500, 30);
        assertEquals(0.75f, new DynamicVectorValue(effect, "@alpha.y * 1.5").get(0), 0.001f);
    }

    @Test(timeout = 10000)
    public void unreadableEffectStillLetsRenderingGoOn() {
        EffectProxy proxy = new EffectProxy(new EffectPackage() {
            @Override
            public byte[] readEntry(String name) {
                return null;
            }
        }, new PackageDefines.PackageFile());
        proxy.waitForEffect();
        assertTrue(proxy.loaded);
    }

    @Test
    public void colorsAndReferencesAreReadAsWritten() {
        LayerElement style = new LayerElement();
        FloatValue color = style.parseColor("#FF8000");
        assertEquals(0.0f, color.get(0), 0.001f);
        assertEquals(128 / 255f, color.get(1), 0.001f);
        assertEquals(1.0f, color.get(2), 0.001f);

        FloatValue vector = style.parseValue("0.5 1");
        assertEquals(0.5f, vector.get(0), 0.001f);
        assertEquals(1.0f, vector.get(1), 0.001f);
        assertEquals(0.0f, vector.get(2), 0.001f);
    }
}
