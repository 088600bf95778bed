/*
 * Decodes a WebVTT payload into a Subtitle holding its cues. decode reuses the parser, buffer, cue
 * builder and style list across calls, so it resets them first, checks the header and skips the
 * header block. It then asks getBlockType about each following block: style blocks feed the CSS
 * parser, note blocks are skipped, and all other blocks go to the cue parser until input ends.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WebvttDecoder extends SimpleSubtitleDecoder {
    private final WebvttCueParser cueParser = new WebvttCueParser();
    private final ParsableByteArray subtitleData = new ParsableByteArray();
    private final Cue2.CueBuilder cueBuilder = new Cue2.CueBuilder();
    private final WebvttCssParser styleParser = new WebvttCssParser();
    private final List<WebvttStyle> styles = new ArrayList<>();

    public WebvttDecoder() {
        super("WebvttDecoder");
    }

    @Override
    protected Subtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        subtitleData.reset(bytes, length);
        cueBuilder.reset();
        styles.clear();

        WebvttParserUtil.validateWebvttHeaderLine(subtitleData);

        // The header block ends at the first empty line; a null line at end of input also stops
        // the loop.
        while (!TextUtils.isEmpty(subtitleData.readLine()))
            ;

        ArrayList<Cue2> subtitles = new ArrayList<>();
        int event;
        while ((event = getBlockType(subtitleData)) != 0) {
            // NOTE blocks are skipped.
            switch (event) {
                case 1:
                    skipBlock(subtitleData);
                    break;
                case 2:
                    // Styles must precede all cues; the STYLE line itself is consumed before
                    // parseBlock reads the rules.
                    if (subtitles.isEmpty()) {
                        subtitleData.readLine();
                        WebvttStyle style = styleParser.parseBlock(subtitleData);
                        if (style != null) {
                            styles.add(style);
                        }
                    } else {
                        throw new SubtitleDecoderException("A style block was found after the first cue.");
                    }
                    break;
                case 3:
                    // Only cues that parse successfully are kept, and the builder is reset so the
                    // next cue starts empty.
                    if (cueParser.parseCue(subtitleData, cueBuilder, styles)) {
                        subtitles.add(cueBuilder.build());
                        cueBuilder.reset();
                    }
                    break;
                default:
                    break;
            }
        }
        return new Subtitle(subtitles);
    }

    private static int getBlockType(ParsableByteArray data) {
        int foundEvent = -1;
        int currentEvent = 0;
        while (foundEvent == -1) {
            currentEvent = data.getPosition();
            String line = data.readLine();
            foundEvent = (line == null) ? 0 : ("STYLE".equals(line) ? 2 : (line.startsWith("NOTE") ? 1 : 3));
        }
        // Rewinds to the block's first line so the handler that follows reads it again; returns 0
        // at end of input, 2 for a STYLE line, 1 for a line starting with NOTE and 3 otherwise.
        data.setPosition(currentEvent);
        return foundEvent;
    }

    private static void skipBlock(ParsableByteArray data) {
        while (!TextUtils.isEmpty(data.readLine()))
            ;
    }

}
