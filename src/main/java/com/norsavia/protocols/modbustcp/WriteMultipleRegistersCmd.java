/*
 * Writes consecutive holding registers from a raw byte array, using two bytes per register. The
 * constructor rejects odd lengths, and createRequestPDU derives the register count from that
 * length. A reply that echoes function 0x10 marks the command successful.
 */
package com.norsavia.protocols.modbustcp;

public class WriteMultipleRegistersCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x10;

	int address;
	byte[] values;

	public WriteMultipleRegistersCmd(int address, byte[] values) throws Exception
	{
		this.address = address;
		this.values = values;
		// An odd length cannot split into two-byte registers, so construction fails here instead
		// of when the request is built.
		if ((this.values.length % 2) != 0)
			throw new Exception("WriteMultipleRegistersCmd: Byte count should be even");
	}

	@Override
	public byte[] createRequestPDU()
	{
		// Four value bytes give two registers, a byte count of 4 and a request of 10 bytes.
		int numRegisters = values.length / 2;
		int numBytes = values.length;

		byte[] retval = new byte[6+numBytes];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(numRegisters, retval, 3);
		// The byte count field holds only one byte, so lengths above 255 keep just their low 8
		// bits.
		retval[5] = (byte)(numBytes & 0xFF);
		System.arraycopy(values, 0, retval, 6, values.length);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException
	{
		// check for error
		if (data[0] != FUNCTION_CODE)
			throw new ModbusException(data[0], data[1]);
		setSuccess(true);
	}
	

}
