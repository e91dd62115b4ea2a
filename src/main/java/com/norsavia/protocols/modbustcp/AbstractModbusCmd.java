/*
 * Shared state for Modbus commands: result stays null and success stays false until a subclass's
 * consumeResponsePDU sets them.
 */
package com.norsavia.protocols.modbustcp;

public abstract class AbstractModbusCmd implements ModbusCmd
{
	protected byte[] result;
	protected boolean success = false;

	@Override
	public byte[] getResult()
	{
		return result;
	}

	protected void setResult(byte[] val)
	{
		result = val;
	}

	@Override
	public boolean isSuccess()
	{
		return success;
	}

	protected void setSuccess(boolean val)
	{
		success = val;
	}
}
