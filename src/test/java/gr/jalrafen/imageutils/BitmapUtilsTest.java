package gr.jalrafen.imageutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A photo larger than the configured size is re-encoded in place under it; other files are left alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        File file = mFolder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void compressesALargeJpegUnderTheSize() throws Exception {
        File file = photo("visit.jpg");
        long before = file.length();
        int maxSize = (int) (before / 3);

        assertTrue(BitmapUtils.compressImage(file.getPath(), maxSize));
        assertTrue("re-encoded smaller: " + file.length(), file.length() < before);
    }

    @Test
    public void leavesOtherSuffixesAndSmallFilesAlone() throws Exception {
        File upper = photo("visit.JPG");
        long length = upper.length();
        assertFalse(BitmapUtils.compressImage(upper.getPath(), 10));
        assertEquals(length, upper.length());

        File small = photo("small.jpg");
        assertTrue(BitmapUtils.compressImage(small.getPath(), (int) small.length() + 1));
        assertEquals(length, small.length());
    }
}
