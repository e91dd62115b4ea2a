/*
 * Checks how PlatformSettings lays out folders under the home and converts between display names
 * and file names. Spaces in names become underscores in file names and turn back into spaces on
 * the way back. Extensions match in any case: json variants end in j, and autosave copies carry a
 * suffix. The last test drives ResolveAppFileToLoad with real files in a JUnit temp folder and
 * sets their modification times. It shows that the json sibling wins only when it is more than a
 * few seconds newer or when the binary file is gone.
 */
package com.norsavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PlatformSettingsTest {

    @TempDir
    Path dir;

    @Test
    void foldersLieUnderTheHome() throws Exception {
        // GRIFFIN_HOME, else the folder above the one holding the code (target/ here, lib/ when installed)
        String env = System.getenv("GRIFFIN_HOME");
        // The code source location is a URL, and going through toURI keeps encoded characters such
        // as spaces readable as a File path.
        File home = env != null ? new File(env) : new File(PlatformSettings.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).getAbsoluteFile().getParentFile().getParentFile();
        assertEquals(home, PlatformSettings.GetHomeDirectory());
        assertEquals(new File(home, "apps"), PlatformSettings.GetAppDirectory());
        assertEquals(new File(home, "runtime"), PlatformSettings.GetRuntimeDirectory());
        assertEquals(new File(home, "logs"), PlatformSettings.GetLogDirectory());
        assertEquals(new File(home, "lib"), PlatformSettings.GetLibDirectory());
        // The cluster name's space becomes an underscore under models/modelclusters.
        assertEquals(new File(home, "models/modelclusters/Pump_Group"), PlatformSettings.GetModelClusterDirectory("Pump Group"));
        // The extension is dropped whatever its case, and the result is an absolute path string,
        // not a File.
        assertEquals(new File(home, "runtime/My_App").getAbsolutePath(), PlatformSettings.GetApplicationRuntimeDataDirectory("My App.GAPPJ"));
    }

    @Test
    void namesAndFileNamesConvert() {
        // Converting a name to a file gives the binary, lower-case .gapp form in the apps folder.
        assertEquals(new File(PlatformSettings.GetAppDirectory(), "My_App.gapp"), PlatformSettings.GetApplicationFileFromName("My App"));
        assertEquals("My App", PlatformSettings.GetApplicationNameFromFile(new File("My_App.GAPPJ")));
        assertEquals("m 1", PlatformSettings.GetModelNameFromFile(PlatformSettings.GetModelFileFromName("m 1")));
        // The test home has no models folder.
        assertEquals(0, PlatformSettings.GetModelNames().length);
        assertEquals("Pump A", PlatformSettings.GetDataLinkNameFromFile(new File("Pump_A.linkj")));
        // Both the j and the _tmp suffix are dropped, leaving the binary .link name.
        assertEquals("Pump_A.link", PlatformSettings.GetCanonicalLinkFileName(new File("Pump_A.linkj_tmp")));
        assertTrue(PlatformSettings.IsApplicationFileName("a.gappj.autosave"));
        assertFalse(PlatformSettings.IsApplicationFileName("a.autosave"));
        // A null suffix argument keeps the existing autosave suffix, while the empty string in the
        // next line removes it.
        assertEquals(new File("d", "a.gappj.autosave"), PlatformSettings.GetAppVariant(new File("d", "a.gapp.autosave"), true, null));
        assertEquals(new File("d", "a.gappj"), PlatformSettings.GetAppVariant(new File("d", "a.gapp.autosave"), true, ""));
        // The j and the autosave suffix are stripped and the extension is lower-cased, but the
        // base name keeps its case.
        assertEquals(new File("d", "A.gapp"), PlatformSettings.GetCanonicalAppFile(new File("d", "A.GAPPJ.autosave")));
    }

    @Test
    void jsonSiblingIsLoadedOnlyWhenNewerBeyondTheTolerance() throws Exception {
        File bin = Files.writeString(dir.resolve("App.gapp"), "b").toFile();
        File json = Files.writeString(dir.resolve("App.gappj"), "j").toFile();
        // The offsets are whole seconds, so they survive file systems that store coarse
        // modification times.
        long t = 1_600_000_000_000L;
        bin.setLastModified(t);
        // Four seconds newer is within the tolerance, so the binary file is chosen even when the
        // json path is passed in.
        json.setLastModified(t + 4000);
        assertEquals(bin, PlatformSettings.ResolveAppFileToLoad(json));
        assertFalse(PlatformSettings.IsJsonApplicationFile(bin));
        // Six seconds newer is past the tolerance, so the json file is chosen and
        // IsJsonApplicationFile on the binary path now reports true.
        json.setLastModified(t + 6000);
        assertEquals(json, PlatformSettings.ResolveAppFileToLoad(bin));
        assertTrue(PlatformSettings.IsJsonApplicationFile(bin));
        assertTrue(bin.delete());
        // With the binary file gone, the json file is used even though it is older.
        json.setLastModified(t - 6000);
        assertEquals(json, PlatformSettings.ResolveAppFileToLoad(bin));
        assertTrue(json.delete());
        // With neither file on disk, the binary path is returned.
        assertEquals(bin, PlatformSettings.ResolveAppFileToLoad(json));
    }
}
