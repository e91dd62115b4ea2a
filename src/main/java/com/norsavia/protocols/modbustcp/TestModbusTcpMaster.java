/*
 * Drives a ModbusTcpMaster against a device on the local host at port 502, exercising the write
 * operations first and then the reads. The reads print each returned value to standard output. A
 * single master is shared by all the tests, and runTest connects it before any request is sent.
 */
package com.norsavia.protocols.modbustcp;

public class TestModbusTcpMaster
{

	public static void main(String[] args)
	{
		TestModbusTcpMaster test = new TestModbusTcpMaster();
		try
		{
			test.runTest();
		}
		catch (Exception ex)
		{
			// Only a failure from connect reaches this catch, because each test method catches and
			// prints its own exceptions.
			ex.printStackTrace(System.err);
		}
	}

	ModbusTcpMaster master =
			new ModbusTcpMaster("localhost", 502, (byte)0x01, 5000);

	public void runTest() throws Exception
	{
		// The connection has to exist before any command is issued; the writes run before the
		// reads, so the reads query the same device after it has been modified.
		master.connect();
		testSingleCoilWrite();
		testMultipleCoilWrite();
		testWriteSingleRegister();
		testWriteMultipleRegisters();
		testReadInputDiscretes();
		testReadCoil();
		testReadInputRegister();
		testReadHoldingRegisters();
	}


	private void testReadCoil()
	{
		try
		{
			boolean[] values = master.readCoil(1, 5);
			System.out.println("Read Coil");
			for (int i = 0; i < values.length; i++)
			{
				System.out.println((i+1) + " : " + values[i]);
			}
			System.out.println("-----------------------------------------------");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	private void testReadInputDiscretes()
	{
		try
		{
			boolean[] values = master.readDiscreteInput(10001, 5);
			System.out.println("Read Input Discretes");
			for (int i = 0; i < values.length; i++)
			{
				System.out.println((i+1) + " : " + values[i]);
			}
			System.out.println("-----------------------------------------------");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	private void testReadInputRegister()
	{
		try
		{
			byte[] values = master.readInputRegister(30001, 6);
			System.out.println("Read Input Registers");
			for (int i = 0; i < values.length; i++)
			{
				// Each register arrives as two bytes, so six registers print as twelve lines of
				// unsigned byte values in the range 0-255.
				int intval = values[i] & 0xFF;
				System.out.println((i+1) + " : " + intval);
			}
			System.out.println("-----------------------------------------------");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	private void testReadHoldingRegisters()
	{
		try
		{
			byte[] values = master.readHoldingRegister(40001, 6);
			System.out.println("Read Holding Registers");
			for (int i = 0; i < values.length; i++)
			{
				int intval = values[i] & 0xFF;
				System.out.println((i+1) + " : " + intval);
			}
			System.out.println("-----------------------------------------------");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}


	private void testSingleCoilWrite()
	{
		// A one-element array is passed here, while the multiple-coil test passes ten elements to
		// the same writeCoil method.
		boolean[] data = new boolean[1];
		data[0] = true;
		try
		{
			master.writeCoil(1, data);
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace(System.err);
		}
	}

	private void testMultipleCoilWrite()
	{
		boolean[] data = new boolean[10];
		data[0] = true;
		data[1] = false;
		data[2] = true;
		data[3] = true;
		data[4] = false;
		data[5] = false;
		data[6] = true;
		data[7] = true;
		data[8] = true;
		data[9] = false;
		try
		{
			// The test calls connect again on the shared master before writing ten coils that
			// start at address 10.
			master.connect();
			master.writeCoil(10, data);
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace(System.err);
		}
	}

	private void testWriteSingleRegister()
	{
		byte[] data = new byte[2];
		// The value 1000 is packed into two bytes, and both bytes are printed as unsigned numbers
		// before the write.
		ModbusDataUtils.unsignedShortToBytes(1000, data, 0);

		int intval1 = data[0] & 0xFF;
		int intval2 = data[1] & 0xFF;
		System.out.println("Writing "+intval1+" "+intval2+" to register");

		try
		{
			master.writeHoldingregister(40001, data);
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace(System.err);
		}
	}

	private void testWriteMultipleRegisters()
	{
		byte[] data = new byte[4];
		// Two registers, each holding 1000, fill four bytes that are written starting at address
		// 40005.
		ModbusDataUtils.unsignedShortToBytes(1000, data, 0);
		ModbusDataUtils.unsignedShortToBytes(1000, data, 2);

		int intval1 = data[0] & 0xFF;
		int intval2 = data[1] & 0xFF;
		int intval3 = data[2] & 0xFF;
		int intval4 = data[3] & 0xFF;
		System.out.println("Writing "+intval1+" "+intval2+" "+intval3+" "+intval4+" to register");

		try
		{
			master.writeHoldingregister(40005, data);
		}
		catch (Exception ex)
		{
			System.err.println(ex.getMessage());
			ex.printStackTrace(System.err);
		}
	}


}
