/*
 * Read-coils command with function code 1: it builds a five-byte request of code, start address
 * and count, and copies the response's data bytes into the result.
 */
package com.norsavia.protocols.modbustcp;

public class ReadCoilCmd extends AbstractModbusCmd {

	public static final byte FUNCTION_CODE = (byte) 1;
	int address;
	int count;

	public ReadCoilCmd(int address, int count) {
		this.address = address;
		this.count = count;
	}

	@Override
	public byte[] createRequestPDU() {
		byte[] retval = new byte[5];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(count, retval, 3);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException {
		// A differing first byte, as in a Modbus exception reply, becomes a ModbusException; bytes
		// are signed, so 0x81 arrives as -127.
		if(data[0] != FUNCTION_CODE) {
			throw new ModbusException(data[0], data[1]);
		}

		// execute only passes PDUs of at least two bytes, so data[1] exists.
		int byteCount = data[1] & 0xFF;
		// A 4-byte PDU allows a byte count of at most 2; extra trailing bytes are ignored.
		if(byteCount > data.length - 2) {
			throw new IllegalArgumentException("Response byte count exceeds PDU length");
		}
		byte[] resData = new byte[byteCount];
		for(int i = 0; i < byteCount; i++) {
			resData[i] = data[2 + i];
		}
		setResult(resData);

		setSuccess(true);
	}

}
