// Stand-in for org.cocos2dx.lib.Cocos2dxAudioFocusManager of the Cocos game engine: keeps the
// listeners told when the game loses or regains audio focus. The engine that requests the focus
// does not run here, so nothing tells them.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxAudioFocusManager {

    public interface Cocos2dxAudioFocusListener {
        void onAudioFocusChange(boolean isInterrupted);
    }

    private static final List<Cocos2dxAudioFocusListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addListener(Cocos2dxAudioFocusListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(Cocos2dxAudioFocusListener listener) {
        sListeners.remove(listener);
    }
}
