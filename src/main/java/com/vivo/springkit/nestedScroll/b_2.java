package com.vivo.springkit.nestedScroll;

import android.view.View;

/**
 * {@link NestedScrollListener} under the short names some callers use: a() start, b() end,
 * c() cancel, a(float) offset, a(View, ...) the child's scroll.
 */
public abstract class b_2 implements NestedScrollListener {

    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void a(float offset);

    public abstract void a(View child, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    @Override
    public void onScrollStart() {
        a();
    }

    @Override
    public void onScrollOffset(float offset) {
        a(offset);
    }

    @Override
    public void onScrollEnd() {
        b();
    }

    @Override
    public void onScrollCancel() {
        c();
    }

    @Override
    public void onNestedScrolled(View child, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        a(child, scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
