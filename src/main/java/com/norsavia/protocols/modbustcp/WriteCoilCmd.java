/*
 * Creates the function 0x05 request, which sets one coil on or off, and treats any reply that
 * echoes that function byte as success. Other replies raise a ModbusException built from their
 * first two bytes.
 */
package com.norsavia.protocols.modbustcp;

public class WriteCoilCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x05;

	int address;
	boolean on;

	public WriteCoilCmd(int address, boolean on)
	{
		this.address = address;
		this.on = on;
	}

	@Override
	public byte[] createRequestPDU()
	{
		byte[] retval = new byte[5];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		// The two-byte value field is 0xFF00 for on and 0x0000 for off, as Modbus requires for
		// this function.
		int val = 0x0000;
		if (on)
			val = 0xFF00;
		ModbusDataUtils.unsignedShortToBytes(val, retval, 3);
		return retval;
	}

	@Override
	public void consumeResponsePDU(byte[] data) throws ModbusException
	{
		// check for error
		if (data[0] != FUNCTION_CODE)
			throw new ModbusException(data[0], data[1]);

		// No payload is stored; only the success flag is set.
		setSuccess(true);
	}
	

}
