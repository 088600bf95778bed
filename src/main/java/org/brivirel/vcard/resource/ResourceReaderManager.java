package org.brivirel.vcard.resource;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.source.AppSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the card runtime's files for its scripts: the text of a file, or null when it is missing. */
public class ResourceReaderManager {
    private static final String TAG = "ResourceReaderManager";
    private static final ResourceReaderManager INSTANCE = new ResourceReaderManager();

    public static ResourceReaderManager getInstance() {
        return INSTANCE;
    }

    public Object read(CardResourceRequest request) {
        return readText(request);
    }

    String readText(AppSource request) {
        if (request == null || (request instanceof CardResourceRequest
                && ((CardResourceRequest) request).getContext() == null)) {
            return null;
        }
        InputStream in = null;
        try {
            in = request.open();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CardLogger.error(TAG, "fail to read " + request, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }
}
