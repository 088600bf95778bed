/*
 * Parses one short-play episode from JSON into public fields: play URL, episode and series ids,
 * index, total and source channel. The play URL is rewritten through UrlTransformer, and the
 * rewritten value is also stored back into the JSON object. That JSON object is kept in jsonObject
 * whether or not parsing succeeds.
 */
package com.vivo.ad.model;

import android.text.TextUtils;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.UrlTransformer;

import org.json.JSONObject;

public class ShortPlayEpisode {
    public JSONObject jsonObject;

    public String playUrl;

    public long episodeId;

    public long shortplayId;

    public int total;

    public int index;

    public int sourceChannel;

    public ShortPlayEpisode(JSONObject jSONObject) {
        try {
            JsonParserUtil.getInt("duration", jSONObject, 0);
            // index falls back to 1 when the key is missing, while the explicit defaults used for
            // the other ints here are 0.
            this.index = JsonParserUtil.getInt("index", jSONObject, 1);
            JsonParserUtil.getInt("height", jSONObject, 0);
            JsonParserUtil.getInt("width", jSONObject, 0);
            JsonParserUtil.getString("createTime", jSONObject);
            JsonParserUtil.getString("desc", jSONObject);
            JsonParserUtil.getString("fileType", jSONObject);
            JsonParserUtil.getString("name", jSONObject);
            String playUrl = JsonParserUtil.getString("playUrl", jSONObject);
            // A null or empty URL skips the transform entirely, leaving playUrl null and the JSON
            // untouched.
            if (!TextUtils.isEmpty(playUrl)) {
                // A failing transform is logged and swallowed so the remaining keys are still
                // parsed. The assignment never runs in that case, so playUrl stays null.
                try {
                    // Both the field and the JSON carry the transformed URL
                    jSONObject.put("playUrl", this.playUrl = UrlTransformer.getInstance().transform(playUrl));
                } catch (Throwable th) {
                    Logger.printStackTrace(th);
                }
            }
            this.episodeId = JsonParserUtil.getLong("episodeId", jSONObject);
            JsonParserUtil.getLong("fileSize", jSONObject);
            this.shortplayId = JsonParserUtil.getLong("shortplayId", jSONObject);
            JsonParserUtil.getString("title", jSONObject);
            JsonParserUtil.getString("coverImage", jSONObject);
            this.total = JsonParserUtil.getInt("total", jSONObject);
            this.sourceChannel = JsonParserUtil.getInt("sourceChannel", jSONObject);

        } catch (Exception e) {

            // Any other parse failure is logged, and fields not yet reached keep their Java
            // defaults of 0 or null.
            Logger.printStackTrace(e);
        } finally {
            // Runs even after a failure, keeping the caller's own JSON object, which now holds the
            // transformed playUrl if the transform succeeded.
            this.jsonObject = jSONObject;
        }
    }
}
