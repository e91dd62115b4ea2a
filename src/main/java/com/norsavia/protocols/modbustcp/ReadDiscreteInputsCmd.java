/*
 * Builds the five-byte request for function 0x02 from a start address and count. It parses the
 * reply by copying the byte-count-prefixed payload into the command's result and then marking the
 * command successful.
 */
package com.norsavia.protocols.modbustcp;

public class ReadDiscreteInputsCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x02;

	int address;
	int count;


	public ReadDiscreteInputsCmd(int address, int count)
	{
		this.address = address;
		this.count = count;
	}

	@Override
	public byte[] createRequestPDU()
	{
		// The layout is the function byte, a two-byte address at offset 1 and a two-byte count at
		// offset 3.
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

		// The count is read unsigned, so it ranges 0-255; with a count of 3 the loop copies
		// data[2] through data[4], and a shorter reply throws ArrayIndexOutOfBoundsException.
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
