/*
 * Static helpers that move 16-bit Modbus register words and coil bits between Java ints or
 * booleans and PDU byte arrays, without keeping any state.
 */
package com.norsavia.protocols.modbustcp;

/**
 * Conversions between Java values and the big-endian words and packed bits of Modbus PDUs
 */
public class ModbusDataUtils
{

	/**
	 * Write the low 16 bits of value, high byte first, at dest[offset] and dest[offset+1]
	 */
	public static void unsignedShortToBytes(int value, byte[] dest, int offset)
	{
		// Bits above 15 are dropped, so 0x12345 writes 0x23 and then 0x45.
		dest[offset] = (byte) ((value >> 8) & 0xFF);
		dest[offset + 1] = (byte) (value & 0xFF);
	}

	/**
	 * Read a big-endian 16-bit word as 0..65535
	 */
	public static int bytesToUnsignedShort(byte[] src, int offset)
	{
		// Masking with 0xFF stops sign extension, so the bytes 0xFF 0xFE give 65534 rather than a
		// negative number.
		return ((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF);
	}

	/**
	 * Unpack a byte into 8 bits, least significant bit first (Modbus coil order)
	 */
	public static boolean[] byteToBits(byte val)
	{
		boolean[] retval = new boolean[8];
		for (int i = 0; i < 8; i++)
			retval[i] = ((val >> i) & 1) != 0;
		return retval;
	}

	/**
	 * Pack bits into ceil(n/8) bytes, the first bit in the least significant bit of the first byte
	 */
	public static byte[] bitsToBytes(boolean[] bits)
	{
		// Ten bits need two bytes, and bit 9 lands as 0x02 in byte 1.
		byte[] retval = new byte[(bits.length + 7) / 8];
		for (int i = 0; i < bits.length; i++)
		{
			if (bits[i])
				retval[i / 8] |= (byte) (1 << (i % 8));
		}
		return retval;
	}
}
