/*
 * Sends function 0x23 with three two-byte fields: address, count and maxAge. A matching reply's
 * byte-count-prefixed payload is stored unchanged as the result and the command is marked
 * successful; any other function byte becomes a ModbusException.
 */
package com.norsavia.protocols.modbustcp;

public class ReadHoldingRegistersStatusCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x23;

	int address;
	int count;
	int maxAge;


	public ReadHoldingRegistersStatusCmd(int address, int count, int maxAge)
	{
		this.address = address;
		this.count = count;
		this.maxAge = maxAge;
	}

	@Override
	public byte[] createRequestPDU()
	{
		// The request is seven bytes, two more than the plain read commands, because the maxAge
		// field sits at offset 5.
		byte[] retval = new byte[7];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(count, retval, 3);
		ModbusDataUtils.unsignedShortToBytes(maxAge, retval, 5);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException
	{
		// check for error
		if (data[0] != FUNCTION_CODE)
			throw new ModbusException(data[0], data[1]);

		// The masked count keeps values of 128 and above positive, so 0x80 copies 128 bytes rather
		// than producing a negative array size.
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
