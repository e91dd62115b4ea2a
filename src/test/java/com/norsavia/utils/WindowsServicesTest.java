package com.norsavia.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs against the sc stand-in in stubs/, which pom.xml puts first on the PATH, on the services
 * file SC_SERVICES_FILE names.
 */
@Timeout(30)
public class WindowsServicesTest {

    @BeforeEach
    void writeServices() throws Exception {
        // Each line is name|display name|state.
        Files.writeString(Path.of(System.getenv("SC_SERVICES_FILE")),
                "Zeta|Alpha Service|RUNNING\nalpha|Zulu Service|STOPPED\nMid|Middle Service|RUNNING\n");
    }

    @Test
    void getServicesListsServicesSortedByDisplayName() {
        WindowsServiceInfo[] services = WindowsServices.getServices();
        // Sorting is by display name (Alpha, Middle, Zulu), so the names come out as Zeta, Mid,
        // alpha; getDescription returns the display name.
        assertArrayEquals(new String[]{"Zeta", "Mid", "alpha"},
                Arrays.stream(services).map(WindowsServiceInfo::getName).toArray());
        assertArrayEquals(new String[]{"Alpha Service", "Middle Service", "Zulu Service"},
                Arrays.stream(services).map(WindowsServiceInfo::getDescription).toArray());
    }

    @Test
    void stoppedServiceCannotBeStoppedAgainUntilStarted() throws Exception {
        // Zeta starts RUNNING. The first stop succeeds, a second stop fails, and after a start it
        // can be stopped again.
        WindowsServices.stopService("Zeta");
        assertThrows(Exception.class, () -> WindowsServices.stopService("Zeta"));
        WindowsServices.startService("Zeta");
        WindowsServices.stopService("Zeta");
    }

    @Test
    void startingUnknownServiceThrows() {
        assertThrows(Exception.class, () -> WindowsServices.startService("NoSuchService"));
    }
}
