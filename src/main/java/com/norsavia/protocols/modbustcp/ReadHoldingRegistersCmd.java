/*
 * Encodes a function 0x03 request as the function byte, a two-byte start address and a two-byte
 * register count. It decodes the reply by storing its raw payload bytes as the result, and it
 * throws ModbusException when the reply carries another function byte.
 */
package com.norsavia.protocols.modbustcp;

public class ReadHoldingRegistersCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x03;

	int address;
	int count;


	public ReadHoldingRegistersCmd(int address, int count)
	{
		this.address = address;
		this.count = count;
	}

	@Override
	public byte[] createRequestPDU()
	{
		byte[] retval = new byte[5];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(count, retval, 3);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException
	{
		// check for error
		if (data[0] != FUNCTION_CODE)
			throw new ModbusException(data[0], data[1]);

		// The payload length comes from the reply's second byte, read as unsigned; for example
		// 0x0C yields 12 bytes, which is two bytes per register for six registers.
		int byteCount = data[1] & 0xFF;

		byte[] resData = new byte[byteCount];
		for (int i = 0; i < byteCount; i++)
		{
			resData[i] = data[2+i];
		}
		setResult(resData);
		setSuccess(true);
	}
}
