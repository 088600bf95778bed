package com.vivo.hybrid.game.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.main.mygame.model.GameCenterItem;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.GameModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentGameManager {

    private Context context;

    private GameModelProvider gameModelProvider;

    private static RecentGameManager instance = null;

    public static synchronized RecentGameManager getInstance() {
        if (instance == null) instance = new RecentGameManager();
        return instance;
    }

    private RecentGameManager() {
        // The application and provider are captured once, so both must be available at the first
        // getInstance call.
        context = GameApplicationProxy.getInstance().getApplication();
        gameModelProvider = (GameModelProvider) ObjectStore.getInstance().get("GameModelProvider");
    }

    public List<GameCenterItem> getRecentGames() {
        List<GameItem> itemList;
        List<GameCenterItem> gameCenterItems = new ArrayList<>();
        // If no provider was registered when the singleton was built, this always returns an empty
        // list.
        if (gameModelProvider == null) {
            return gameCenterItems;
        }
        itemList = gameModelProvider.getGameItems();
        // most recently opened first
        Collections.sort(itemList, new Comparator<GameItem>() {
            @Override
            public int compare(GameItem o1, GameItem o2) {
                return compareByLastOpenTime(o1, o2);
            }

            public int compareByLastOpenTime(GameItem o1, GameItem o2) {
                // Descending order: open times 100 and 300 are ordered 300 first; equal times
                // compare as 0.
                return o1.getLastOpenTime() < o2.getLastOpenTime() ? 1 : (o1.getLastOpenTime() == o2
                        .getLastOpenTime() ? 0 : -1);
            }
        });
        if (!ListUtils.isEmpty(itemList)) {
            for (GameItem item : itemList) {
                // Games never opened (time 0 or less) and uninstalled games are skipped.
                if (item.getLastOpenTime() <= 0) {
                    continue;
                }
                if (!item.isInstalled()) {
                    continue;
                }
                GameCenterItem centerItem = new GameCenterItem();
                centerItem.setId(item.getPackageName());
                centerItem.setIcon(item.getServerIconUrl());
                centerItem.setTitle(item.getAppName());
                gameCenterItems.add(centerItem);
            }
        }
        return gameCenterItems;
    }


    public void openApp(String packageName) {
        openAppWithType(packageName, null);
    }

    public void openAppWithType(String packageName, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits resolution to this application so the hap link is handled internally.
        intent.setPackage(context.getPackageName());
        if (null == type) {
            type = "hybridgame";
        }
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__={type:%s}", packageName, type)));
        context.startActivity(intent);
    }

    /**
     * A null srcPackageName is formatted as the text "null"; only srcType gets a default.
     */
    public void openAppWithPackageAndType(String packageName, String srcPackageName, String srcType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        if (null == srcType) {
            srcType = "hybridgame";
        }
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__={packageName:%s,type:%s}", packageName, srcPackageName, srcType)));
        context.startActivity(intent);
    }

    public void openAppWithSource(String packageName, String type, Source source) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        // Mutates the caller's Source by setting its type before serializing it as the JSON
        // __SRC__ value.
        source.setType(type);
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__=%s", packageName, source.toJson().toString())));
        context.startActivity(intent);
    }

    /**
     * The default source type here is "hybrid", not "hybridgame", and the target package is fixed.
     */
    public void openGameCenter(String srcType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        if (null == srcType) {
            srcType = "hybrid";
        }
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__={type:%s}", "com.vivo.quickgamecenter", srcType)));
        context.startActivity(intent);
    }

}
