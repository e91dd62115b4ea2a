/*
 * Carries two integer codes from a failed reply; the shown commands pass the response's first and
 * second bytes.
 */
package com.norsavia.protocols.modbustcp;

public class ModbusException extends Exception {

	private int errorCode;
	private int exceptionCode;

	public ModbusException(int errorCode, int exceptionCode) {
		super();
		this.errorCode = errorCode;
		this.exceptionCode = exceptionCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
	
}
