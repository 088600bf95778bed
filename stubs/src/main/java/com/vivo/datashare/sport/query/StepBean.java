// Stand-in for com.vivo.datashare.sport.query.StepBean of the device health data service's step query API.
package com.vivo.datashare.sport.query;

/**
 * The steps of one day.
 */
public class StepBean {
    private final String date;
    private final int step;

    public StepBean(String date, int step) {
        this.date = date;
        this.step = step;
    }

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }
}
