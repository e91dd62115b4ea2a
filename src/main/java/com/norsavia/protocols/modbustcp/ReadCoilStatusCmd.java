/*
 * Coil status command with function code 0x21. It parses responses like ReadCoilCmd but sends a
 * seven-byte request that adds maxAge after the address and count.
 */
package com.norsavia.protocols.modbustcp;

public class ReadCoilStatusCmd extends AbstractModbusCmd {

	public static final byte FUNCTION_CODE = (byte) 0x21;
	int address;
	int count;
	int maxAge;

	public ReadCoilStatusCmd(int address, int count, int maxAge) {
		this.address = address;
		this.count = count;
		this.maxAge = maxAge;
	}

	@Override
	public byte[] createRequestPDU() {
		byte[] retval = new byte[7];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(count, retval, 3);
		// maxAge fills the last two request bytes, at offsets 5 and 6.
		ModbusDataUtils.unsignedShortToBytes(maxAge, retval, 5);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException {
		if(data[0] != FUNCTION_CODE) {
			// A non-matching first byte, which includes an exception reply, raises ModbusException
			// with the first two bytes as its codes.
			throw new ModbusException(data[0], data[1]);
		}

		int byteCount = data[1] & 0xFF;
		// A byte count beyond the PDU's data bytes fails with IllegalArgumentException rather than
		// ModbusException.
		if(byteCount > data.length - 2) {
			throw new IllegalArgumentException("Response byte count exceeds PDU length");
		}
		byte[] resData = new byte[byteCount];
		for(int i = 0; i < byteCount; i++) {
			resData[i] = data[2+i];
		}
		setResult(resData);
		setSuccess(true);
	}
}
