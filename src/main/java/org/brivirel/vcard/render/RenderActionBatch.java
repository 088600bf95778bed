package org.brivirel.vcard.render;

import java.util.ArrayList;
import java.util.List;

/**
 * The render actions of one call of the script runtime, applied together on the main thread.
 */
public class RenderActionBatch {
    public final List<RenderAction> actions = new ArrayList<>();
}
