// Stand-in for com.vivo.datashare.sport.query.StepsResultBean of the device health data service's step query API.
package com.vivo.datashare.sport.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of several days; retCode 0 on success, else an error code and no days.
 */
public class StepsResultBean {
    public int retCode;
    public List<StepBean> stepBeans = new ArrayList<>();

    public StepsResultBean(int retCode) {
        this.retCode = retCode;
    }
}
