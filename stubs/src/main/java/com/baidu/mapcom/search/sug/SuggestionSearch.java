// Stand-in for com.baidu.mapcom.search.sug.SuggestionSearch of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: place name suggestions (the service is not served here; it answers nothing).
package com.baidu.mapcom.search.sug;

public class SuggestionSearch {

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void destroy() {
    }
}
