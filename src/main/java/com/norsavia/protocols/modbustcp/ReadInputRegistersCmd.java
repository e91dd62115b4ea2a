/*
 * Forms the function 0x04 request from an address and count. It accepts a reply only when its
 * first byte echoes that code, and then stores the bytes that follow the length byte as the raw
 * result.
 */
package com.norsavia.protocols.modbustcp;

public class ReadInputRegistersCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x04;

	int address;
	int count;


	public ReadInputRegistersCmd(int address, int count)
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

		// The result is left as raw bytes; combining byte pairs into register values is up to the
		// caller.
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
