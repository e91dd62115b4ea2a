/*
 * Packs a boolean array into a function 0x0F request: the start address, the coil count, a byte
 * count and the packed bit bytes. Any reply that echoes the function byte marks the command
 * successful.
 */
package com.norsavia.protocols.modbustcp;

public class WriteMultipleCoilCmd extends AbstractModbusCmd
{

	public static final byte FUNCTION_CODE = 0x0F;

	int address;
	boolean[] bits;

	public WriteMultipleCoilCmd(int address, boolean[] bits)
	{
		this.address = address;
		this.bits = bits;
	}

	@Override
	public byte[] createRequestPDU()
	{
		// The bits are rounded up to whole bytes, so 10 coils need 2 bytes and the request is 6 +
		// 2 = 8 bytes long.
		int numBytes = (int)Math.ceil(bits.length/8.0);

		byte[] retval = new byte[6+numBytes];
		retval[0] = FUNCTION_CODE;
		ModbusDataUtils.unsignedShortToBytes(address, retval, 1);
		ModbusDataUtils.unsignedShortToBytes(bits.length, retval, 3);
		// The byte count must fit in one byte, so it is masked to its low 8 bits.
		retval[5] = (byte)(numBytes & 0xFF);
		byte[] bitVals = ModbusDataUtils.bitsToBytes(bits);
		// The copy assumes that bitsToBytes returns at most numBytes bytes, so that it fits after
		// the six-byte header.
		System.arraycopy(bitVals, 0, retval, 6, bitVals.length);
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
