package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Switch;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

/** The debug settings move the salesmen's databases between the internal and the external folder. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.newProcess();
    }

    private File mInternal;

    @After
    public void tearDown() throws Exception {
        if (mInternal != null) {
            FileUtils.deleteDirectory(mInternal);
        }
    }

    private static File write(String folder, String name, String content) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void theDatabasesMoveToTheExternalFolderAndBack() throws Exception {
        Context context = MerchandiseApp.getAppContext();
        String internal = Utils.getFullDatabasePath(false, context);
        String external = Utils.getFullDatabasePath(true, context);
        mInternal = new File(internal);
        write(internal, "PocketBizEnterprise1.sqlite", "the database of salesman 1");
        write(internal, "PocketBizEnterprise1.sqlite-journal", "journal");
        write(internal, "notes.txt", "not a database");

        DebugSettings debugSettings = Robolectric.buildActivity(DebugSettings.class).setup().get();
        Switch externalDb = debugSettings.findViewById(R.id.sw_extDb);
        assertFalse(externalDb.isChecked());
        externalDb.performClick();

        assertTrue(externalDb.isEnabled());
        assertEquals("the database of salesman 1",
                FileUtils.readFileToString(new File(external, "PocketBizEnterprise1.sqlite"), "UTF-8"));
        assertFalse(new File(internal, "PocketBizEnterprise1.sqlite").exists());
        assertFalse(new File(internal, "PocketBizEnterprise1.sqlite-journal").exists());
        assertTrue(new File(internal, "notes.txt").exists());
        assertEquals(external, SharedPreferencesManager.getInstance().getFullDatabasePath());
        assertTrue(SharedPreferencesManager.getInstance().getSaveDatabaseInSdCard());

        externalDb.performClick();

        assertTrue(new File(internal, "PocketBizEnterprise1.sqlite").exists());
        assertFalse(new File(external, "PocketBizEnterprise1.sqlite").exists());
        assertEquals(internal, SharedPreferencesManager.getInstance().getFullDatabasePath());
        assertFalse(SharedPreferencesManager.getInstance().getSaveDatabaseInSdCard());
    }
}
