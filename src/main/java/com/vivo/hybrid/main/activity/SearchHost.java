package com.vivo.hybrid.main.activity;

import com.vivo.hybrid.R;

/**
 * One search of the quick app search screen: the keyword, how it was entered (search type "0",
 * "1" typed, "2" set from history or a hint), and what the results of it show and report: the
 * result type (0 search results, 1 recommendations when nothing was found), the row layout and
 * the exposure and click event ids the result list reports with.
 */
public class SearchHost {
    /** Exposure and click events of the result rows; the search type goes along as a param. */
    private static final String EXPOSURE_EVENT_ID = "013|001|02|022";
    private static final String CLICK_EVENT_ID = "013|002|01|022";

    private final String keyword;
    private final String searchType;
    private int resultType;
    private String exposureId;
    private String clickId;

    public SearchHost(String keyword, String searchType) {
        this.keyword = keyword;
        this.searchType = searchType;
    }

    public static String exposureIdFor(String searchType) {
        return EXPOSURE_EVENT_ID;
    }

    public static String clickIdFor(String searchType) {
        return CLICK_EVENT_ID;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getText() {
        return keyword;
    }

    public String getSearchWord() {
        return keyword;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setExposureId(String exposureId) {
        this.exposureId = exposureId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public String getExposureEventId() {
        return exposureId;
    }

    public String getEventId() {
        return clickId;
    }

    /** Recommendations get their own row layout. */
    public int getItemLayoutId() {
        return resultType == 1 ? R.layout.quick_app_search_recommend_item : R.layout.quick_app_search_item;
    }
}
