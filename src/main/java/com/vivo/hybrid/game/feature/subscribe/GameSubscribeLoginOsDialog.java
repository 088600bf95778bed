/*
 * Builds a two-button prompt shown when a subscription call finds no logged-in account. OK starts
 * the account login flow through the account manager, passing the app's package name and the given
 * activity. Cancel has an empty handler.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;
import android.content.DialogInterface;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

/**
 * 关闭vivo账户，游戏订阅需要先登录dialog
 *
 */

public class GameSubscribeLoginOsDialog extends AbstractGameOsBuilder {
    public GameSubscribeLoginOsDialog(Activity activity) {
        super(activity);
        initDialogBuilder(activity);
    }

    private void initDialogBuilder(final Activity activity) {
        setTitle(R.string.game_login_verify_code_login);
        setMessage(R.string.game_subscribe_login_prompt);

        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // getContext() is the builder's context; the activity is passed separately as the
                // last argument of accountLogin.
                BBKAccountManager.getInstance(getContext()).accountLogin(getContext().getPackageName(), "login", "1", activity);
            }
        });

        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

}
