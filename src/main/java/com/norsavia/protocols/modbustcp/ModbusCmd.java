/*
 * One exchange: build the request PDU, then parse the response.
 */
package com.norsavia.protocols.modbustcp;

public interface ModbusCmd {
	byte[] createRequestPDU() throws Exception;
	void consumeResponsePDU(byte[] data) throws ModbusException;
	byte[] getResult();
	boolean isSuccess();
}
