/*
 * Supplies the layout, button id and button text resources for the update screen: each value comes
 * from the provider registered in HookRegistry when one was present at construction, and from this
 * module's own resources otherwise. The delegate is read only once, so a provider registered later
 * is not seen by an existing instance.
 */
package com.vivo.hybrid.qgame.update;

import com.vivo.hybrid.game.hooks.HookRegistry;
import com.vivo.hybrid.game.hooks.ValueSource;
import com.vivo.hybrid.qgame.R;

/**
 * 游戏更新界面资源，优先使用已注册的提供者，否则使用默认资源
 */
public class GameUpdateResourceProvider implements ValueSource {
    private ValueSource delegate;

    public GameUpdateResourceProvider() {
        delegate = HookRegistry.getProvider();
    }

    @Override
    public int getPrimary() {
        return delegate != null ? delegate.getPrimary() : R.layout.game_update_layout;
    }

    @Override
    public int getSecondary() {
        return delegate != null ? delegate.getSecondary() : R.id.update_hybrid_btn;
    }

    @Override
    public int getTertiary() {
        return delegate != null ? delegate.getTertiary() : R.string.game_compat_fail_update_btn_text;
    }
}
