/*
 * Declares the operations of a Modbus link: connect, coil and register reads and writes, status
 * reads with a maximum age, and disconnect. Coil results come as booleans and register data as raw
 * bytes.
 */
package com.norsavia.protocols.modbustcp;

public interface IModbusLink {

	void connect() throws Exception;
	boolean[] readCoil(int address, int count) throws Exception;
	boolean[] readCoilStatus(int address, int count, int maxAge) throws Exception;
	boolean[] readDiscreteInput(int address, int count) throws Exception;
	byte[] readInputRegister(int address, int count) throws Exception;
	byte[] readHoldingRegister(int address, int count) throws Exception;
	boolean[] readHoldingRegisterStatus(int address, int count, int maxAge) throws Exception;
	boolean isSlaveLocalhost();
	boolean writeCoil(int address, boolean[] data) throws Exception;
	boolean writeHoldingregister(int address, byte[] data) throws Exception;
	void disconnect();
}
