package com.vivo.videoeditorsdk.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.vivo.videoeditorsdk.clip.Clip;
import com.vivo.videoeditorsdk.clip.ImageClip;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A project is built from clips: an image clip shows its picture for three seconds, and a copy
 * of the project holds the same clips.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void projectHoldsItsClipsAndCopiesThem() throws Exception {
        File picture = folder.newFile("still.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Clip clip = new ImageClip(picture.getPath());

        VideoProject project = new VideoProject();
        project.setProjectName("holiday");
        project.addClip(clip);

        assertEquals(1, project.getClipCount());
        assertEquals(3000, clip.getDuration());
        assertEquals(picture.getPath(), clip.getName());
        VideoProject copy = project.copyProject();
        assertNotSame(project, copy);
        assertSame(clip, copy.getClips().get(0));
    }
}
