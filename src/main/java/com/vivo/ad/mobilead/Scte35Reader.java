/*
 * Passes SCTE-35 payloads from a transport stream through as samples on one track. createTracks
 * must run first to register the track and its initial format. consume then waits until the
 * timestamp adjuster has an offset and announces a format carrying that offset once. After that it
 * writes each payload as one sample, stamped with the last adjusted timestamp.
 */
package com.vivo.ad.mobilead;

public final class Scte35Reader implements TsPayloadReader {

    private TrackOutput trackOutput;
    private TimestampAdjuster timestampAdjuster;
    private boolean formatSent;

    @Override
    public void createTracks(TimestampAdjuster timestampAdjuster,
                             TrackOutputProvider trackOutputProvider, TsReaderTypes.TrackIdGenerator idGenerator) {
        this.timestampAdjuster = timestampAdjuster;
        idGenerator.generateNewId();
        // A new id is generated before the track ids are read, so each call registers a distinct
        // track.
        trackOutput = trackOutputProvider.track(idGenerator.getTrackId(), 4);
        trackOutput.format(Format.createSampleFormat(idGenerator.getFormatId(),
                "application/x-scte35", null, -1, null));
    }

    @Override
    public void consume(ParsableByteArray data) {
        if (!formatSent) {
            // The timestamp_adjuster offset hasn't been initialized. Wait for a sample with a PTS.
            if (timestampAdjuster.getTimestampOffsetUs() == -9223372036854775807L) {
                return;
            }
            Format format = Format.createSampleFormat(null, "application/x-scte35",
                    timestampAdjuster.getTimestampOffsetUs());
            trackOutput.format(format);
            formatSent = true;
        }
        // The whole remaining payload forms a single sample.
        int sampleSize = data.bytesLeft();
        trackOutput.sampleData(data, sampleSize);
        trackOutput.sampleMetadata(timestampAdjuster.getLastAdjustedTimestampUs(), 1, sampleSize, 0, null);
    }

}
