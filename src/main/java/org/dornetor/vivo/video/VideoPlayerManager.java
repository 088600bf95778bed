/*
 * Keeps one process-wide pool of video players, each paired with the grid it is attached to, in a
 * list ordered from least to most recently used. getPlayer rereads the configured pool size and
 * evicts the oldest entries beyond it. It then either hands an idle player of a matching grid
 * class to the new grid or creates a new player. Evicting or removing an entry detaches its grid
 * and releases its player. A size of zero turns pooling off, so each request builds a fresh
 * player.
 */
package org.dornetor.vivo.video;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.playersdk.common.PlaySDKConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.brivirel.runtime.Runtime;
import org.dornetor.widgets.video.AbstractVideoPlayer;
import org.dornetor.widgets.video.ExoVideoPlayer;
import org.dornetor.widgets.video.VideoPlayerImpl;
import org.dornetor.widgets.video.VideoPlayerInterface;
import org.dornetor.widgets.video.manager.PlayerManager;

public class VideoPlayerManager implements PlayerManager {

    /**
     * Guards lazy creation in getInstance; instance is volatile so threads that skip the lock
     * still see a fully built manager.
     */
    private static final Object lock = new Object();
    private static volatile VideoPlayerManager instance;

    private List<PlayerEntry> players;
    private int maxPlayerCount;
    private Context context;

    private VideoPlayerManager() {
        players = new ArrayList<>(3);
        context = Runtime.getInstance().getContext().getApplicationContext();
        // Initial limit comes from config with a default of 3; getPlayer reloads it on every call.
        maxPlayerCount = ConfigManager2.getInstance(context).getInt("maxVideoPlayerCount", 3);
        PlaySDKConfig.getInstance().init(context);
    }

    public static VideoPlayerManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
            instance = new VideoPlayerManager();
            return instance;
        }
    }

    /**
     * Negative values are ignored. Zero turns pooling off without trimming. A positive value
     * shrinks the list at once: lowering the limit from 3 to 1 with three entries releases the two
     * oldest.
     */
    public void setMaxPlayerCount(int max) {
        if (maxPlayerCount == max) {
            return;
        }
        if (max == 0) {
            maxPlayerCount = max;
            return;
        }
        if (max > 0) {
            maxPlayerCount = max;
            trimPlayers(max);
        }
    }

    private void loadMaxPlayerCount() {
        String count = ConfigManager2.getInstance(context).getString("maxVideoPlayerCount");
        // A missing or empty config value resets the limit to 3 rather than keeping whatever was
        // set before.
        if (TextUtils.isEmpty(count)) {
            setMaxPlayerCount(3);
        } else {
            setMaxPlayerCount(ConfigManager2.getInstance(context).getInt("maxVideoPlayerCount", 3));
        }
    }

    /**
     * Get player.
     *
     * @param grid grid attach to player
     * @return A player compliant with {@link VideoPlayerInterface}
     */
    @Override
    public <P extends VideoPlayerInterface> P getPlayer(VideoPlayerImpl grid) {
        loadMaxPlayerCount();

        // With pooling off, the new entry is still added to the list, but no reuse or trimming
        // happens here.
        if (!isPoolEnabled()) {
            PlayerEntry entry = createEntry(grid);
            return (P) entry.player;
        }

        // Applies a possibly lowered limit before searching for a player to reuse.
        trimPlayers(maxPlayerCount);
        PlayerEntry entry = findReusableEntry(grid);
        if (entry != null) {
            // The previous grid loses the player before it is handed over, and moving the entry to
            // the end marks it most recently used.
            entry.grid.detachPlayer();
            entry.grid = grid;
            players.remove(entry);
            players.add(entry);
        } else {
            // Frees one slot for the new entry: with a limit of 3 and three busy entries, the
            // oldest is released and adding brings the list back to 3.
            trimPlayers(maxPlayerCount - 1);
            entry = createEntry(grid);
        }
        return (P) entry.player;
    }

    /**
     * Mark a player as used recently.
     */
    @Override
    public void markRecentlyUsed(VideoPlayerImpl grid) {
        // Moves this grid's entry to the end so trimming evicts it last; an entry that is already
        // last stays put.
        int size = players.size();
        for (int i = 0; i < size; i++) {
            PlayerEntry entry = players.get(i);
            if (Objects.equals(entry.grid, grid)) {
                if (i != size - 1) {
                    players.remove(i);
                    players.add(entry);
                }
                break;
            }
        }
    }

    private boolean isPoolEnabled() {
        return maxPlayerCount != 0;
    }

    private PlayerEntry findReusableEntry(VideoPlayerImpl grid) {
        int size = players.size();
        for (int i = 0; i < size; i++) {
            PlayerEntry entry = players.get(i);
            // A player is reused only for a grid of the same class, and only when its target and
            // current states are equal and are 0, -1 or 5.
            if (Objects.equals(grid.getClass(), entry.grid.getClass())) {
                AbstractVideoPlayer player = entry.player;
                int targetState = player.getTargetState();
                int currentState = player.getCurrentState();
                if (targetState == currentState &&
                        (currentState == 0 || currentState == -1 || currentState == 5)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private PlayerEntry createEntry(VideoPlayerImpl grid) {
        // Grids created as VideoControlWrapper get a UnitedVideoPlayer; any other grid gets an
        // ExoVideoPlayer.
        AbstractVideoPlayer player = (grid instanceof VideoControlWrapper) ? new UnitedVideoPlayer(context) : new ExoVideoPlayer(context);
        PlayerEntry entry = new PlayerEntry(player, grid);
        players.add(entry);
        return entry;
    }

    @Override
    public void removePlayer(VideoPlayerInterface player) {
        if (player == null) {
            return;
        }
        int size = players.size();
        for (int i = 0; i < size; i++) {
            PlayerEntry entry = players.get(i);
            // Matches by identity, and only the first matching entry is removed and released.
            if (entry.player == player) {
                players.remove(i);
                entry.grid.detachPlayer();
                entry.grid = null;
                entry.player.release();
                entry.player = null;
                break;
            }
        }
    }

    @Override
    public <P extends VideoPlayerInterface> P createPlayer(Class<P> t) {
        // Only a request for VideoControl yields a wrapper; every other class yields a plain
        // VideoPlayerImpl.
        if (Objects.equals(t, VideoControl.class)) {
            return (P) new VideoControlWrapper();
        }
        return (P) new VideoPlayerImpl();
    }

    private void trimPlayers(int size) {
        // Clamps the target size to the range 0 to maxPlayerCount.
        if (size > maxPlayerCount) {
            size = maxPlayerCount; // shouldn't enter this block
        } else if (size < 0) {
            size = 0;
        }

        // if the pool already fits, no need to trim
        int currentSize = players.size();
        if (currentSize <= size) {
            return;
        }

        int totalNumToRemove = currentSize - size;
        for (int i = 0; i < totalNumToRemove; i++) {
            // Index 0 holds the least recently used entry, so the oldest entries are evicted
            // first.
            PlayerEntry entry = players.remove(0);
            entry.grid.detachPlayer();
            entry.player.release();
            entry.player = null;
        }
    }

    /**
     * Links a pooled player to the grid that currently uses it; removePlayer clears both fields.
     */
    private static class PlayerEntry {
        AbstractVideoPlayer player;
        VideoPlayerImpl grid; // grid the player is attached to

        PlayerEntry(AbstractVideoPlayer player, VideoPlayerImpl grid) {
            this.player = player;
            this.grid = grid;
        }
    }
}
