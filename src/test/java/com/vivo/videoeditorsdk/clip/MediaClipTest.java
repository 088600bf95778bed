package com.vivo.videoeditorsdk.clip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * A started clip decodes the streams it plays: background music, whose video is off, gets an
 * audio decoder and no video decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaClipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void audioClipDecodesItsAudio() throws Exception {
        File music = folder.newFile("music.m4a");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format, new byte[16]);

        AudioClip clip = new AudioClip(music.getPath());
        clip.onPrepared();
        try {
            assertNotNull(clip.audioDecoder);
            assertNull(clip.videoDecoder);
        } finally {
            clip.release();
        }
    }
}
