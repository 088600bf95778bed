/*
 * Groups the integer cache states into valid (0–2, 10–13), failed (11–13, reset to 0 on resync)
 * and pending (0 and 2, picked for the next batch).
 */
package com.vivo.hybrid.game.utils.batchcache;

public class CacheStates {
    static final class StateChecks {
        static boolean isValidState(int state) {
            if (state >= 0 && state <= 2) {
                return true;
            } else if (state >= 10 && state <= 13) {
                return true;
            }
            return false;
        }

        static boolean isFailedState(int state) {
            return state == 11 || state == 12 || state == 13;
        }

        static boolean isPendingState(int state) {
            return state == 0 || state == 2;
        }
    }
}
