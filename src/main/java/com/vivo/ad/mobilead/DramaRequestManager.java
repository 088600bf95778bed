package com.vivo.ad.mobilead;

import com.vivo.ad.model.DJListData;
import com.vivo.ad.model.ShortPlayEpisode;

import java.util.List;
import java.util.Map;

/**
 * Asks the server for short-play lists and episodes off the caller's thread; the callback hears the list or
 * the error.
 */
public class DramaRequestManager {

    private static class InstanceHolder {
        private static final DramaRequestManager INSTANCE = new DramaRequestManager();
    }

    public static DramaRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param index           the page, from 1
     * @param typeSequenceMap category ids under key 0 or short-play ids under key 1
     */
    public void requestDramaList(int index, int pageSize, Map<Integer, List<String>> typeSequenceMap,
                                 AdRequestTasks.ResultCallback<DJListData> callback) {
        TaskExecutor.submit(new AdRequestTasks.ShortPlayListTask(pageSize, index, typeSequenceMap, callback));
    }

    /**
     * Asks for one episode of a short play.
     *
     * @param index the episode, from 1
     */
    public void requestEpisode(long shortplayId, int index, AdRequestTasks.ResultCallback<ShortPlayEpisode> callback) {
        TaskExecutor.submit(new AdRequestTasks.ShortPlayDetailTask<ShortPlayEpisode>(shortplayId, index, callback));
    }
}
