package com.Renrivo.android.slitte.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webviewResourcesLieWhereTheWebViewReadsThem() {
        assertEquals(FileManager.getAppPath(context) + "/resources/webview/7",
                FileManager.getImagePath(context, FileManager.eImageTypes.WebviewResource, "7"));
    }

    @Test
    public void tappCoversAreFiledPerTappAndRemovedWithTheirFolder() {
        String cover = FileManager.getImagePath(context, FileManager.eImageTypes.TappCover, "background_image.png", "42");
        assertTrue(FileManager.saveFile(cover, new ByteArrayInputStream(new byte[]{1, 2, 3})));
        assertTrue(FileManager.existsFile(cover));

        FileManager.deleteDirectory(FileManager.getImagePath(context, FileManager.eImageTypes.TappCover, "", "42"));
        assertFalse(FileManager.existsFile(cover));
    }
}
