package org.brivirel.vcard.features;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Response2;
import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * system.request of a card: upload {url, header, files, data} is the web-view Upload feature's
 * uploadFile of the first of files ({uri, name}) with data ({name, value} pairs) as its form
 * fields, answered {code, data}; download {url, header} is the web-view Download feature's
 * downloadFile, answered {token} at once; onDownloadComplete {token} answers {uri} when that
 * download has ended (at once when it has).
 */
public class Request extends HandOnFeature {
    private static final org.brivirel.webviewfeature.network.Upload UPLOAD =
            new org.brivirel.webviewfeature.network.Upload();
    private static final org.brivirel.webviewfeature.network.Download DOWNLOAD =
            new org.brivirel.webviewfeature.network.Download();
    /** The downloads by token, until a card has heard how they ended. */
    private static final Map<String, Pending> DOWNLOADS = new HashMap<>();

    public Request() {
        super(UPLOAD);
    }

    @Override
    public String getName() {
        return "system.request";
    }

    @Override
    protected org.brivirel.bridge.FeatureExtension getTarget(String action) {
        return "download".equals(action) ? DOWNLOAD : UPLOAD;
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        return "download".equals(request.getAction()) ? "downloadFile" : "uploadFile";
    }

    @Override
    protected boolean answersLater(String action) {
        // uploadFile returns the task's id, which is no answer; downloadFile's id is the token
        return "upload".equals(action);
    }

    @Override
    protected JSONObject getTargetParams(RequestContext request) throws Exception {
        JSONObject params = request.getJsonParams();
        if (params == null || !"upload".equals(request.getAction())) {
            return params;
        }
        JSONArray files = params.optJSONArray("files");
        JSONObject file = files == null ? null : files.optJSONObject(0);
        if (file != null) {
            params.put("filePath", file.optString("uri"));
            params.put("name", file.optString("name", "file"));
        }
        JSONArray data = params.optJSONArray("data");
        JSONObject formData = new JSONObject();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject field = data.optJSONObject(i);
            if (field != null) {
                formData.put(field.optString("name"), field.optString("value"));
            }
        }
        params.put("formData", formData);
        return params;
    }

    @Override
    protected BridgeResponse toCardResponse(RequestContext request, Response2 response)
            throws Exception {
        if (!"upload".equals(request.getAction()) || response.getCode() != Response2.CODE_SUCCESS
                || !(response.getContent() instanceof JSONObject)) {
            return super.toCardResponse(request, response);
        }
        JSONObject answer = (JSONObject) response.getContent();
        JSONObject result = new JSONObject();
        result.put("code", answer.optInt("statusCode"));
        result.put("data", answer.opt("data"));
        return new BridgeResponse(result);
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if ("onDownloadComplete".equals(request.getAction())) {
            JSONObject params = request.getJsonParams();
            String token = params == null ? "" : params.optString("token");
            Pending pending;
            synchronized (DOWNLOADS) {
                pending = DOWNLOADS.get(token);
            }
            if (pending == null) {
                request.getCallback().callback(new BridgeResponse(1001, "no download of token " + token));
            } else {
                pending.listen(token, request.getCallback());
            }
            return BridgeResponse.NO_RESULT;
        }
        if ("download".equals(request.getAction())) {
            // the first answer is the token (or the failure to start); the next, how it ended
            final BridgeCallback card = request.getCallback();
            final Pending pending = new Pending();
            request.setCallback(new BridgeCallback((org.brivirel.vcard.render.jsruntime.JsThread) null,
                    -1, null) {
                private String token;

                @Override
                public void callback(BridgeResponse response) {
                    if (token == null && response.getContent() instanceof Integer) {
                        token = String.valueOf(response.getContent());
                        synchronized (DOWNLOADS) {
                            DOWNLOADS.put(token, pending);
                        }
                        try {
                            card.callback(new BridgeResponse(new JSONObject().put("token", token)));
                        } catch (Exception e) {
                            card.callback(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, e.toString()));
                        }
                    } else if (token == null) {
                        card.callback(response);
                    } else {
                        pending.end(token, response);
                    }
                }
            });
        }
        return super.invoke(request);
    }

    /** How a download ended, and the card's onDownloadComplete callback. */
    private static class Pending {
        private BridgeResponse outcome;
        private BridgeCallback listener;

        synchronized void end(String token, BridgeResponse response) {
            JSONObject content = response.getContent() instanceof JSONObject
                    ? (JSONObject) response.getContent() : null;
            if (response.getCode() == BridgeResponse.CODE_SUCCESS && content != null) {
                try {
                    response = new BridgeResponse(new JSONObject().put("uri", content.optString("tempFilePath")));
                } catch (Exception e) {
                    response = new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, e.toString());
                }
            }
            outcome = response;
            answer(token);
        }

        synchronized void listen(String token, BridgeCallback callback) {
            listener = callback;
            answer(token);
        }

        private void answer(String token) {
            if (outcome != null && listener != null) {
                synchronized (DOWNLOADS) {
                    DOWNLOADS.remove(token);
                }
                listener.callback(outcome);
            }
        }
    }
}
