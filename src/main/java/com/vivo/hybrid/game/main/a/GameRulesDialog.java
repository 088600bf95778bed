/*
 * Builds a rules dialog with a fixed title, the given content rendered from HTML as a custom
 * message, and one acknowledge button whose handler does nothing itself. The -1 is passed to the
 * base constructor unchanged.
 */
package com.vivo.hybrid.game.main.a;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class GameRulesDialog extends AbstractGameOsBuilder {

    public GameRulesDialog(Context context, String content) {
        super(context, -1);

        setupRulesContent(content);
    }

    private void setupRulesContent(String content) {
        setTitle(R.string.game_menu_activity_rules);

        setVigourMessageCustom(Html.fromHtml(content));

        setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no-op
            }
        });
    }
}
