/*
 * Base for overlay effects that a ClickSelectorDrawable paints over its layers; its draw and
 * lifecycle hooks do nothing until a subclass overrides them. onBoundsChanged and refresh both
 * route to invalidateEffect, invalidateOwner redraws the owner, and the owner polls isFinished to
 * drop spent effects.
 */
package com.torviria.widget.vclickdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ClickEffect {

    protected ClickSelectorDrawable owner;

    protected long startTime;
    protected boolean finished;

    public ClickEffect(ClickSelectorDrawable owner) {
        this.owner = owner;
    }

    public boolean isFinished() {
        return finished;
    }

    public void draw(Canvas canvas, Paint paint) {
    }


    public void drawRounded(int shapeType, int radius, Canvas canvas, Paint paint) {
    }

    public void start() {
    }

    public void exit() {
    }

    public void cancel() {
    }

    public void onBoundsChanged() {
        this.invalidateEffect();
    }

    public final void refresh() {
        this.invalidateEffect();
    }

    protected void invalidateEffect() {
    }

    protected final void invalidateOwner() {
        this.owner.invalidateInternal(false);
    }

}
