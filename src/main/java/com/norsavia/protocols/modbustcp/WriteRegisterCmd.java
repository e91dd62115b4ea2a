/*
 * Writes a single holding register with function 0x06, copying two caller-supplied bytes after the
 * two-byte address. The command succeeds once a reply echoes the function byte.
 */
package com.norsavia.protocols.modbustcp;

public class WriteRegisterCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x06;

	int address;
	byte[] value;

	public WriteRegisterCmd(int address, byte[] value)
	{
		this.address = address;
		this.value = value;
	}

	@Override
	public byte[] createRequestPDU()
	{
		byte[] retval = new byte[5];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		// Only value[0] and value[1] are sent, unchanged; an array shorter than two bytes throws
		// ArrayIndexOutOfBoundsException.
		retval[3] = value[0];
		retval[4] = value[1];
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
