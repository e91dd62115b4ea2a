/*
 * Modbus TCP client that talks to one slave over a single Socket. Each public read or write builds
 * a command object; execute frames its request with a seven-byte header, sends it, reads the reply
 * header and body, and hands the body to the command, whose result the caller then unpacks.
 * connect must succeed first. After disconnect, requests fail until connect is called again.
 */
package com.norsavia.protocols.modbustcp;

import com.norsavia.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class ModbusTcpMaster implements IModbusLink {

	String slaveHost;
	int slavePort;
	byte slaveId;
	Socket clientSocket;
	boolean isSlaveLocal;
	/**
	 * Milliseconds that each blocking response read may wait; Socket treats 0 as no limit.
	 */
	private int readTimeout;

	public ModbusTcpMaster(String slaveHost, int port, byte slaveId, int readTimeout) {
		this.slaveHost = slaveHost;
		this.slavePort = port;
		this.slaveId = slaveId;
		this.readTimeout = readTimeout;
		isSlaveLocal = false;
	}
	
	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	@Override
	public void connect() throws UnknownHostException, IOException {
		clientSocket = new Socket(slaveHost, slavePort);
		SocketAddress remote = clientSocket.getRemoteSocketAddress();
		// isSlaveLocalhost reports this value, which is evaluated once per connect.
		isSlaveLocal = NetworkUtils.isThisLocalIpAddress(((InetSocketAddress) remote).getAddress());
	}

	@Override
	public void disconnect() {
		try {
			if(clientSocket != null) {
				clientSocket.close();
			}
			clientSocket = null;
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Counts from 1 to 1000 and then wraps to 1; the first request after construction uses 1.
	 */
	private int transactionId = 0;
	/**
	 * Synchronized so that only one request and its reply use the socket at a time, which keeps
	 * replies matched to their commands.
	 */
	private synchronized void execute(ModbusCmd cmd) throws Exception {
		if(clientSocket != null && clientSocket.isConnected()) {
			byte[] requestPDU = cmd.createRequestPDU();
			// increment the transaction ID
			transactionId++;
			// roll the transaction ID back to 1
			if(transactionId > 1000) {
				transactionId = 1;
			}
			byte[] requestADU = prependTcpHeader(requestPDU);
			writeBytes(requestADU);
			
			// The reply header holds the transaction id, the protocol id, the length at offset 4
			// and the unit id. The length covers the unit id plus the PDU, so a length of 5 leaves
			// 4 PDU bytes to read.
			byte[] header = readBytes(7, readTimeout);
			int numBytes = ModbusDataUtils.bytesToUnsignedShort(header, 4);
			// the length includes the slave ID already read with the header;
			// every response PDU holds at least a function code and one more byte
			if(numBytes < 3) {
				throw new IOException("Invalid Modbus response length: " + numBytes);
			}
			byte[] responsePDU = readBytes(numBytes - 1, readTimeout);
			
			// The command checks the function code and may throw ModbusException.
			cmd.consumeResponsePDU(responsePDU);
		} else {
			throw new Exception("No connection to slave.");
		}
	}

	private byte[] prependTcpHeader(byte[] request) {
		byte[] adu = new byte[7+request.length];
		
		int idx = 0;
		// Only the low eight bits of the counter go into the header, so 300 is sent as 44.
		ModbusDataUtils.unsignedShortToBytes(transactionId & 0xFF, adu, idx);
		idx += 2;
		adu[idx++] = 0;
		adu[idx++] = 0;
		// The length field counts the unit id plus the PDU, so a five-byte read request gives 6.
		ModbusDataUtils.unsignedShortToBytes(request.length+1, adu, idx);
		idx += 2;
		adu[idx++] = slaveId;
		
		for (int i = 0; i < request.length; i++) {
			adu[idx++] = request[i];
		}

		return adu;
	}

	private void writeBytes(byte[] data) throws IOException {
		clientSocket.getOutputStream().write(data, 0, data.length);
		clientSocket.getOutputStream().flush();
	}

	/**
	 * Keeps reading until the array is full, because one read may return fewer bytes. Each read
	 * waits at most timeout ms, after which Socket throws SocketTimeoutException; the finally
	 * block restores no timeout for later use.
	 */
	private byte[] readBytes(int numBytes, int timeout) throws IOException {
		byte[] retval = new byte[numBytes];
		int numRead = 0;
		clientSocket.setSoTimeout(timeout);
		try {
			do {
				int nb = clientSocket.getInputStream().read(retval, numRead, retval.length-numRead);
				if(nb < 0) {
					throw new IOException("Socket closed");
				}
				numRead += nb;
			} while(numRead < retval.length);
		} finally {
			clientSocket.setSoTimeout(0);
		}
		return retval;
	}
	
	@Override
	public boolean[] readCoil(int address, int count) throws Exception {
		ReadCoilCmd cmd = new ReadCoilCmd(address, count);
		execute(cmd);
		byte[] vals = cmd.getResult();
		boolean[] retval = new boolean[count];
		int retValIdx = 0;
		for(byte val : vals) {
			boolean[] valBits = ModbusDataUtils.byteToBits(val);
			for (int i = 0; i < valBits.length && retValIdx < retval.length; i++) {
				retval[retValIdx++] = valBits[i];
			}
			if (retValIdx >= retval.length)
				break;
		}
		return retval;
	}

	@Override
	public boolean[] readCoilStatus(int address, int count, int maxAge) throws Exception {
		ReadCoilStatusCmd cmd = new ReadCoilStatusCmd(address, count, maxAge);
		execute(cmd);
		byte[] vals = cmd.getResult();
		boolean[] retval = new boolean[count];
		int retValIdx = 0;
		for(byte val : vals) {
			boolean[] valBits = ModbusDataUtils.byteToBits(val);
			for (int i = 0; i < valBits.length && retValIdx < retval.length; i++) {
				retval[retValIdx++] = valBits[i];
			}
			if (retValIdx >= retval.length)
				break;
		}
		return retval;
	}

	@Override
	public boolean[] readDiscreteInput(int address, int count) throws Exception {
		ReadDiscreteInputsCmd cmd = new ReadDiscreteInputsCmd(address, count);
		execute(cmd);
		byte[] vals = cmd.getResult();
		boolean[] retval = new boolean[count];
		int retValIdx = 0;
		for(byte val : vals) {
			boolean[] valBits = ModbusDataUtils.byteToBits(val);
			for (int i = 0; i < valBits.length && retValIdx < retval.length; i++) {
				retval[retValIdx++] = valBits[i];
			}
			if (retValIdx >= retval.length)
				break;
		}
		return retval;
	}

	@Override
	public byte[] readInputRegister(int address, int count) throws Exception {
		ReadInputRegistersCmd cmd = new ReadInputRegistersCmd(address, count);
		execute(cmd);
		return cmd.result;
	}

	@Override
	public byte[] readHoldingRegister(int address, int count) throws Exception {
		ReadHoldingRegistersCmd cmd = new ReadHoldingRegistersCmd(address, count);
		execute(cmd);
		return cmd.getResult();
	}

	@Override
	public boolean[] readHoldingRegisterStatus(int address, int count, int maxAge) throws Exception {
		ReadHoldingRegistersStatusCmd cmd = new ReadHoldingRegistersStatusCmd(address, count, maxAge);
		execute(cmd);
		byte[] vals = cmd.getResult();
		boolean[] retval = new boolean[count];
		int retValIdx = 0;
		for(byte val : vals) {
			boolean[] valBits = ModbusDataUtils.byteToBits(val);
			for (int i = 0; i < valBits.length && retValIdx < retval.length; i++) {
				retval[retValIdx++] = valBits[i];
			}
			if (retValIdx >= retval.length)
				break;
		}
		return retval;
	}

	@Override
	public boolean writeCoil(int address, boolean[] data) throws Exception {
		// A single value uses the single-coil command; any other length, zero included, uses the
		// multiple-coil command.
		if(data.length == 1) {
			WriteCoilCmd cmd = new WriteCoilCmd(address, data[0]);
			execute(cmd);
			return cmd.isSuccess();
		} else {
			WriteMultipleCoilCmd cmd = new WriteMultipleCoilCmd(address, data);
			execute(cmd);
			return cmd.isSuccess();
		}
	}

	@Override
	public boolean writeHoldingregister(int address, byte[] data) throws Exception {
		// Exactly two bytes, which is one register, use the single-register command; other lengths
		// go to the multiple-register command.
		if(data.length == 2) {
			WriteRegisterCmd cmd = new WriteRegisterCmd(address, data);
			execute(cmd);
			return cmd.isSuccess();
		} else {
			WriteMultipleRegistersCmd cmd = new WriteMultipleRegistersCmd(address, data);
			execute(cmd);
			return cmd.isSuccess();
		}
	}

	@Override
	public boolean isSlaveLocalhost() {
		return isSlaveLocal;
	}

}
