// Stand-in for com.vivo.turbo.VturboManager of the vendor game turbo service, which no registry
// serves. The service is not here: its permission check always refuses and game info goes nowhere.
package com.vivo.turbo;

public class VturboManager {

    private static final VturboManager sInstance = new VturboManager();

    public static VturboManager getInstance() {
        return sInstance;
    }

    public boolean checkPermission(String key) {
        return false;
    }

    public void updateGameInfo(String info) {
    }

    public void gameLongTurbo(int flag) {
    }
}
