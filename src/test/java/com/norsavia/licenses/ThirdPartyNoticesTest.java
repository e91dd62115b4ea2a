/*
 * Checks that ThirdPartyNotices.loadText prefers a file under licenses in the home directory and
 * otherwise falls back to a classpath text that starts with "Third-party software". The finally
 * block removes the file and its folder so the fallback holds again for later runs.
 */
package com.norsavia.licenses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.PlatformSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class ThirdPartyNoticesTest {

    @Test
    void textComesFromTheHomeFileElseTheClasspathHeader() throws Exception {
        File file = new File(new File(PlatformSettings.GetHomeDirectory(), "licenses"), ThirdPartyNotices.FILE_NAME);
        // Checked before the home file is written, so this is the fallback text.
        assertTrue(ThirdPartyNotices.loadText().startsWith("Third-party software\n"));
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), "notices from home");
            assertEquals("notices from home", ThirdPartyNotices.loadText());
        } finally {
            file.delete();
            file.getParentFile().delete();
        }
    }
}
