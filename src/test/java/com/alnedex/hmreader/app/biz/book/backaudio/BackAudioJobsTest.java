package com.alnedex.hmreader.app.biz.book.backaudio;

import android.widget.TextView;

import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Importing local background music: the file type is told by its suffix and shown back by name;
 * an unknown suffix leaves the item as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class BackAudioJobsTest {

    @Test
    public void fileTypeFollowsTheSuffix() {
        ImportLocalBackAudioItem item = new ImportLocalBackAudioItem();
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/rain.flac"), item);
        assertEquals(4, item.fileType);
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/notes.txt"), item);
        assertEquals(4, item.fileType);

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        BackAudioFileTypes.showFileType(view, item);
        assertEquals("FLAC", view.getText().toString());
        BackAudioFileTypes.detectFileType(new File("/sdcard/music/sea.m4a"), item);
        BackAudioFileTypes.showFileType(view, item);
        assertEquals("M4A", view.getText().toString());
    }
}
