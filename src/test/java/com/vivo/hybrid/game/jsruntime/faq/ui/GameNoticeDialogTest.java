package com.vivo.hybrid.game.jsruntime.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FrescoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameNoticeDialogTest {

    private static final String GAME = "com.example.noticegame";
    private static final String OTHER = "com.example.othergame";

    @After
    public void tearDown() {
        GameNoticeManager manager = GameNoticeManager.getInstance();
        GameNoticeDialog dialog = ReflectionHelpers.getField(manager, "noticeDialog");
        if (dialog != null) {
            dialog.dismiss();
        }
        ReflectionHelpers.setField(manager, "noticeDialog", null);
        ReflectionHelpers.setField(manager, "gameNoticeConfig", null);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", null);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", false);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void portrait() {
        pushRowAndGameRows(false);
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void landscape() {
        pushRowAndGameRows(true);
    }

    /** A FAQ notice that names no first-level FAQ is passed over for the next one that names it. */
    @Test
    public void aFaqNoticeWithoutItsFaqNameIsPassedOver() {
        GameNoticeBean bean = new GameNoticeBean();
        bean.gameNoticeList = new ArrayList<>();
        for (String faq : new String[] {null, "Login"}) {
            GameNoticeBean.GameNotice notice = bean.new GameNotice();
            notice.source = "3";
            notice.lv1Name = faq;
            bean.gameNoticeList.add(notice);
        }
        assertEquals(bean.gameNoticeList.get(1),
                GameNoticeManager.getInstance().selectNotice(bean, "2", "Login problem", GAME, ""));
    }

    /**
     * The game's start notice: a notice-only one shows its close button and push row, which a finger
     * toggles, and no blank buttons or games list; a game-center one lists games, and a finger on a
     * game switches to it.
     */
    private void pushRowAndGameRows(boolean land) {
        // the dialog's reports read the game's source from the game distribution service
        Application app = RuntimeEnvironment.getApplication();
        FrescoUtils.initialize(app); // as the game's process does at its start, for the games' icons
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mActivity", game);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", land);

        GameNoticeDialog notice = show(game, 0);
        CheckBox push = notice.findViewById(R.id.notice_checkbox);
        assertFalse(push.isChecked());
        Finger.tap(notice.findViewById(R.id.notice_check_ly));
        assertTrue(push.isChecked());
        assertTrue(notice.findViewById(R.id.tv_notice_confirm).isShown());
        assertFalse(notice.findViewById(R.id.notice_btn_confirm).isShown());
        assertFalse(notice.findViewById(R.id.notice_btn_cancel).isShown());
        assertFalse(notice.findViewById(R.id.notice_other_game_recyclerview).isShown());
        notice.dismiss();

        GameNoticeDialog center = show(game, 1);
        RecyclerView games = center.findViewById(R.id.notice_other_game_recyclerview);
        Finger.tap(games.getChildAt(0).findViewById(R.id.parent));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("hap://app/" + OTHER + "/", started.getData().toString().split("\\?")[0]);
        assertTrue(game.isFinishing());
    }

    private GameNoticeDialog show(Activity game, int type) {
        GameNoticeBean bean = new GameNoticeBean();
        GameNoticeBean.GameNotice notice = bean.new GameNotice();
        notice.type = type;
        notice.pushSwitch = 1;
        notice.source = "2";
        notice.gameNotice = "A notice";
        bean.gameNoticeList = new ArrayList<>();
        bean.gameNoticeList.add(notice);
        GameNoticeBean.QuickGame other = bean.new QuickGame();
        other.pkgName = OTHER;
        other.gameName = "Other game";
        bean.quickgames = new ArrayList<>();
        bean.quickgames.add(other);
        GameNoticeManager manager = GameNoticeManager.getInstance();
        ReflectionHelpers.setField(manager, "gameNoticeConfig", bean);
        manager.showGameStartNotice(game, GAME);
        shadowOf(Looper.getMainLooper()).idle();
        GameNoticeDialog dialog = ReflectionHelpers.getField(manager, "noticeDialog");
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
