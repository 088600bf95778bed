// Stand-in for com.vivo.datashare.sport.query.StepQueryManager of the device health data service's step query API.
package com.vivo.datashare.sport.query;

import android.content.Context;

import com.vivo.datashare.permission.AbsPermission;

/**
 * Stand-in for the step query of the device's health data service, which this host does not
 * have: the version is not supported and every query answers
 * {@link AbsPermission#ERROR_NOT_SUPPORTED}.
 */
public class StepQueryManager {

    public StepQueryManager(Context context) {
    }

    public boolean isSupportVersion() {
        return false;
    }

    /**
     * Today's steps, or a negative error code.
     */
    public int queryTodayStep(String pkgName) {
        return AbsPermission.ERROR_NOT_SUPPORTED;
    }

    public StepsResultBean getLastWeekSteps(String pkgName) {
        return new StepsResultBean(AbsPermission.ERROR_NOT_SUPPORTED);
    }
}
