/*
 * Accepts a repeat count only when it lies in 1 to the item's max repeat count; with a max of 3,
 * counts 1 to 3 pass while 0, 4 and a null item fail.
 */
package com.vivo.mobilead.util;

import com.vivo.ad.model.AdItem2;

public class AdCountUtils {
    /**
     * 计数器判断  处于有效次数
     */
    public static boolean isWithinAdCount(AdItem2 adItem,int repeatCountCheck) {
        boolean ret = false;
        if(adItem==null){
            return false;
        }
        if (repeatCountCheck > 0 && repeatCountCheck<=adItem.getMaxRepeatCount()) {
            ret = true;
        }
        return ret;
    }
}
