/*
 * Asynchronous drama requests: paged drama lists, optionally with a map of type sequences, and the
 * category list. Each request reports through a generic callback with onSuccess or onError.
 */
package com.vivo.mobilead.unified.dj;

import java.util.List;
import java.util.Map;

public interface IVivoDJService {

    public void requestAllDrama(int index, int pageSize, Map<Integer, List<String>> typeSequenceMap, IVDJDramaCallback callback);

    public void requestAllDrama(int index, int pageSize, IVDJDramaCallback callback);

    public void requestAllDrama(IVDJDramaCallback callback) ;

    public void requestDramaCategory(IVDJDramaCallback callback) ;

    public interface IVDJDramaCallback<T> {


        public void onSuccess(T data);

        public void onError(int code, String message);

    }

}
