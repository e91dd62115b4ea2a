/*
 * Stand-in for a Modbus TCP slave device, written for this project so that ModbusTcpMaster and
 * TestModbusTcpMaster can run on machines without one.
 *
 *   java stubs/ModbusSlave.java [port] [values file]        (port 502 by default)
 *
 * It listens on the loopback address, serves each connection on its own thread and keeps coils,
 * discrete inputs, holding and input registers in tables of 65536 entries indexed by the raw
 * 16-bit PDU address. It answers functions 1-6, 15 and 16 as the Modbus specification says, and
 * 0x21 / 0x23 (coil / holding register status: address, count and maxAge in, one bit per item out,
 * least significant bit first, set when the item was written within the last maxAge ms). Any other
 * function gets exception 01, an address range past the tables 02, a bad quantity or value 03.
 *
 * The values file gives the starting discrete inputs and input registers, one line per run of
 * values starting at an address ('#' starts a comment line):
 *   discrete <address> <0|1> ...
 *   input <address> <0..65535> ...
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.IntPredicate;

public class ModbusSlave {

	static final int SIZE = 65536;
	static final boolean[] coils = new boolean[SIZE];
	static final boolean[] discreteInputs = new boolean[SIZE];
	static final int[] holdingRegisters = new int[SIZE];
	static final int[] inputRegisters = new int[SIZE];
	// time of the last write of each coil and holding register, 0 when never written
	static final long[] coilWritten = new long[SIZE];
	static final long[] registerWritten = new long[SIZE];

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 502;
		if(args.length > 1) {
			loadValues(Path.of(args[1]));
		}
		// The socket is bound to the loopback address only, so unlike a Modbus TCP device on a
		// network, this one is reachable only from the same machine.
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Modbus TCP slave stand-in listening on " + server.getLocalSocketAddress());
			while(true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	static void loadValues(Path file) throws IOException {
		for(String line : Files.readAllLines(file)) {
			String[] fields = line.trim().split("\\s+");
			if(fields[0].isEmpty() || fields[0].startsWith("#")) {
				continue;
			}
			int address = Integer.parseInt(fields[1]);
			for(int i = 2; i < fields.length; i++) {
				int value = Integer.parseInt(fields[i]);
				if(fields[0].equals("discrete")) {
					discreteInputs[address + i - 2] = value != 0;
				} else if(fields[0].equals("input")) {
					inputRegisters[address + i - 2] = value & 0xFFFF;
				} else {
					throw new IOException("Unknown table '" + fields[0] + "' in " + file);
				}
			}
		}
	}

	/**
	 * Answers requests until the master closes the connection. The MBAP header of each reply is
	 * the request's (transaction id, protocol id, unit id) with the length of the reply.
	 */
	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while(true) {
				byte[] header = new byte[7];
				try {
					in.readFully(header);
				} catch (EOFException ex) {
					return;
				}
				int length = word(header, 4);
				if(length < 2) {
					return;
				}
				byte[] request = new byte[length - 1];
				in.readFully(request);
				byte[] response = answer(request);
				byte[] adu = Arrays.copyOf(header, 7 + response.length);
				adu[4] = (byte) ((response.length + 1) >> 8);
				adu[5] = (byte) (response.length + 1);
				System.arraycopy(response, 0, adu, 7, response.length);
				out.write(adu);
				out.flush();
			}
		} catch (IOException ex) {
			// the connection broke off
		}
	}

	static synchronized byte[] answer(byte[] pdu) {
		int function = pdu[0] & 0xFF;
		try {
			switch(function) {
			case 1:
				return readBits(pdu, a -> coils[a]);
			case 2:
				return readBits(pdu, a -> discreteInputs[a]);
			case 0x21:
				return readBits(pdu, a -> isRecent(coilWritten[a], word(pdu, 5)));
			case 0x23:
				return readBits(pdu, a -> isRecent(registerWritten[a], word(pdu, 5)));
			case 3:
				return readWords(pdu, holdingRegisters);
			case 4:
				return readWords(pdu, inputRegisters);
			case 5:
				return writeCoil(pdu);
			case 6:
				holdingRegisters[word(pdu, 1)] = word(pdu, 3);
				registerWritten[word(pdu, 1)] = System.currentTimeMillis();
				return Arrays.copyOf(pdu, 5);
			case 15:
				return writeCoils(pdu);
			case 16:
				return writeRegisters(pdu);
			default:
				return exception(function, 1);
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// the request is too short for its function
			return exception(function, 3);
		}
	}

	static boolean isRecent(long written, int maxAge) {
		return written != 0 && System.currentTimeMillis() - written <= maxAge;
	}

	static byte[] readBits(byte[] pdu, IntPredicate bit) {
		int address = word(pdu, 1);
		int count = word(pdu, 3);
		if(count < 1 || count > 2000) {
			return exception(pdu[0], 3);
		}
		if(address + count > SIZE) {
			return exception(pdu[0], 2);
		}
		byte[] retval = new byte[2 + (count + 7) / 8];
		retval[0] = pdu[0];
		retval[1] = (byte) (retval.length - 2);
		for(int i = 0; i < count; i++) {
			if(bit.test(address + i)) {
				retval[2 + i / 8] |= (byte) (1 << (i % 8));
			}
		}
		return retval;
	}

	static byte[] readWords(byte[] pdu, int[] table) {
		int address = word(pdu, 1);
		int count = word(pdu, 3);
		if(count < 1 || count > 125) {
			return exception(pdu[0], 3);
		}
		if(address + count > SIZE) {
			return exception(pdu[0], 2);
		}
		byte[] retval = new byte[2 + 2 * count];
		retval[0] = pdu[0];
		retval[1] = (byte) (2 * count);
		for(int i = 0; i < count; i++) {
			retval[2 + 2 * i] = (byte) (table[address + i] >> 8);
			retval[3 + 2 * i] = (byte) table[address + i];
		}
		return retval;
	}

	static byte[] writeCoil(byte[] pdu) {
		int address = word(pdu, 1);
		int value = word(pdu, 3);
		if(value != 0xFF00 && value != 0x0000) {
			return exception(pdu[0], 3);
		}
		coils[address] = value == 0xFF00;
		coilWritten[address] = System.currentTimeMillis();
		return Arrays.copyOf(pdu, 5);
	}

	static byte[] writeCoils(byte[] pdu) {
		int address = word(pdu, 1);
		int count = word(pdu, 3);
		if(count < 1 || count > 0x7B0 || (pdu[5] & 0xFF) != (count + 7) / 8) {
			return exception(pdu[0], 3);
		}
		if(address + count > SIZE) {
			return exception(pdu[0], 2);
		}
		long now = System.currentTimeMillis();
		for(int i = 0; i < count; i++) {
			coils[address + i] = ((pdu[6 + i / 8] >> (i % 8)) & 1) != 0;
			coilWritten[address + i] = now;
		}
		return Arrays.copyOf(pdu, 5);
	}

	static byte[] writeRegisters(byte[] pdu) {
		int address = word(pdu, 1);
		int count = word(pdu, 3);
		if(count < 1 || count > 0x7B || (pdu[5] & 0xFF) != 2 * count) {
			return exception(pdu[0], 3);
		}
		if(address + count > SIZE) {
			return exception(pdu[0], 2);
		}
		long now = System.currentTimeMillis();
		for(int i = 0; i < count; i++) {
			holdingRegisters[address + i] = word(pdu, 6 + 2 * i);
			registerWritten[address + i] = now;
		}
		return Arrays.copyOf(pdu, 5);
	}

	static byte[] exception(int function, int code) {
		return new byte[] { (byte) (function | 0x80), (byte) code };
	}

	static int word(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}
}
