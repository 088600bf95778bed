/*
 * Records an entry from the old desktop game center source, then finishes inside onCreate, so the
 * activity closes right after its layout is set.
 */
package com.vivo.hybrid.game.main.center;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.GameEntryRecorder;

public class GameCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        GameEntryRecorder.getInstance().record("old_desktop_game_center");
        finish();
    }
}
