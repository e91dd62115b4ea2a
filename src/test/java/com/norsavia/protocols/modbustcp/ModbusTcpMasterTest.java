/*
 * Starts a Modbus slave stub from stubs/ModbusSlave.java as a separate Java process on a free
 * loopback port and waits until it accepts connections. It then shares one connected master across
 * all tests, which is disconnected and the process destroyed after the class. A values file seeds
 * the read-only discrete inputs and input registers. Each test writes to its own address range
 * (100s, 200s, 300s, 400s), so test order does not change the results.
 */
package com.norsavia.protocols.modbustcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ModbusTcpMaster against the slave stand-in stubs/ModbusSlave.java, started on a free
 * loopback port.
 */
@Timeout(30)
public class ModbusTcpMasterTest {

    static Process slave;
    static ModbusTcpMaster master;

    @BeforeAll
    @Timeout(60)
    static void startSlave(@TempDir Path dir) throws Exception {
        // Discrete inputs start at 7 as 1, 0, 1, and input registers start at 9 as 1234 and 65535;
        // the discrete-input and input-register test reads exactly these.
        Path values = Files.writeString(dir.resolve("values.txt"), "discrete 7 1 0 1\ninput 9 1234 65535\n");
        int port;
        // Port 0 yields a free port; the socket is closed before the slave starts so the slave can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // Runs the stub in source-file mode with the same JDK that runs the tests; its output is
        // discarded and its errors show in the test output.
        slave = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ModbusSlave.java", String.valueOf(port), values.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Polls by connecting up to 201 times, 200 ms apart (about 40 s, inside the 60 s timeout).
        // It rethrows the last connect failure if the tries run out or the slave process has
        // already exited.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                break;
            } catch (Exception ex) {
                if (i == 200 || !slave.isAlive()) {
                    throw ex;
                }
                Thread.sleep(200);
            }
        }
        master = new ModbusTcpMaster("127.0.0.1", port, (byte) 1, 5000);
        master.connect();
    }

    @AfterAll
    static void stopSlave() {
        if (master != null) {
            master.disconnect();
        }
        slave.destroy();
    }

    @Test
    void coilsWrittenSingleAndMultipleReadBack() throws Exception {
        assertTrue(master.isSlaveLocalhost());
        boolean[] many = {true, false, true, true, false, false, true, true, true, false};
        // Coil 100 is written singly and 101 to 110 in one multiple write. Reading 12 coils from
        // 100 yields true, then the ten values, then false for the unwritten 111 and 112 (the last
        // pair in the expected array).
        assertTrue(master.writeCoil(100, new boolean[]{true}));
        assertTrue(master.writeCoil(101, many));
        assertArrayEquals(new boolean[]{true, true, false, true, true, false, false, true, true, true, false, false},
                master.readCoil(100, 12));
    }

    @Test
    void registersWrittenSingleAndMultipleReadBack() throws Exception {
        // Registers travel as big-endian byte pairs: {3, -24} is 0x03E8 = 1000 at 200, and 202 and
        // 203 get 0x0007 and 0xFFFE. Register 201 is never written, so it reads back 0, 0.
        assertTrue(master.writeHoldingregister(200, new byte[]{3, -24}));
        assertTrue(master.writeHoldingregister(202, new byte[]{0, 7, -1, -2}));
        assertArrayEquals(new byte[]{3, -24, 0, 0, 0, 7, -1, -2}, master.readHoldingRegister(200, 4));
    }

    @Test
    void discreteInputsAndInputRegistersHoldStartingValues() throws Exception {
        // Addresses 6 to 10: only 7 and 9 are true, since 6 and 10 are outside the seeded range
        // and 8 was seeded 0.
        assertArrayEquals(new boolean[]{false, true, false, true, false}, master.readDiscreteInput(6, 5));
        // 1234 = 0x04D2 gives bytes 4, -46; 65535 gives -1, -1; register 11 is unseeded and reads
        // 0, 0.
        assertArrayEquals(new byte[]{4, -46, -1, -1, 0, 0}, master.readInputRegister(9, 3));
    }

    @Test
    void statusReadsReportItemsJustWritten() throws Exception {
        master.writeCoil(300, new boolean[]{false});
        master.writeHoldingregister(400, new byte[]{0, 0});
        // The middle item is the one just written and reports true although coil 300 was written
        // false, so these status reads do not return the stored value; the unwritten neighbours
        // report false.
        assertArrayEquals(new boolean[]{false, true, false}, master.readCoilStatus(299, 3, 60000));
        assertArrayEquals(new boolean[]{false, true, false}, master.readHoldingRegisterStatus(399, 3, 60000));
    }

    @Test
    void exceptionReplyGivesSlaveExceptionCode() throws Exception {
        // Two registers from 65535 run past the last address. The reply's function byte is 0x03
        // with the 0x80 bit set, and exception code 2 is the Modbus illegal-data-address code.
        ModbusException ex = assertThrows(ModbusException.class, () -> master.readHoldingRegister(65535, 2));
        assertEquals((byte) 0x83, ex.getErrorCode());
        assertEquals(2, ex.getExceptionCode());
        // Ten coils from 65530 would end at 65539, past the last address, so the write is refused
        // with the same exception code.
        ex = assertThrows(ModbusException.class, () -> master.writeCoil(65530, new boolean[10]));
        assertEquals(2, ex.getExceptionCode());
    }
}
