/*
 * Adapts an RXTX serial port to SerialTransportSupport so a reader can exchange raw frames over
 * it. The constructor loads the native library, or records through gnu.io.native.load that the
 * load failed. It then resolves the port identifier and calls open(), which configures the port
 * for 8 data bits, 1 stop bit and no parity at the default rate and takes its streams. Writes go
 * straight to the output stream. Reads loop in receiveBytesReal until the requested count arrives
 * or the elapsed time reaches the timeout. lastBaudrate and lastTimeout mirror what was last
 * pushed to the driver, so unchanged settings skip the driver call, and clean() reuses the read
 * loop to drain stale input.
 */
package com.welmevio.adrd_m4_100;

import com.welmevio.os.OSUtil;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ihg.util.HexStringX;

public class RxTxSerialTransport extends SerialTransportSupport 
{
	/**
	 * The identifier of this transport's port, used by open().
	 */
	private CommPortIdentifier portIdentifier;
	/**
	 * Set only after open() has obtained a SerialPort and both streams; open() returns early while
	 * it is true, and flush() and clean() do nothing while it is false.
	 */
	private boolean opened = false;
	private InputStream in;
	private OutputStream out;
	private SerialPort serialPort;
	/**
	 * Rate applied by open(); because open() reads this field rather than lastBaudrate, reopening
	 * after shutdown() restores this rate, not one chosen later through setBaudRate().
	 */
	private int defaultBaudrate;

    
    /**
     * Create a SerialTransport and open the serial port.
     * @param deviceName The platform-specific device name of the serial port.
     */
    public RxTxSerialTransport(String deviceName)
    {
    	// Delegates with the reader's default rate of 921600.
    	this(deviceName, WelmevioSerialReader.DEFAULT_BAUDRATE);
    }
    /**
     * Create a SerialTransport and open the serial port.
     * @param deviceName The platform-specific device name of the serial port.
     */
    public RxTxSerialTransport(String deviceName, int baudrate)
    {
    	try
        {
            // The property records the outcome before any CommPortIdentifier call below: 0 after a
            // successful load here, 1 when this load failed.
            OSUtil.loadNative("rxtxSerial", "rxtxSerial");
            System.setProperty("gnu.io.native.load", "0");   
            System.out.println("RxTxSerialTransport: loaded native library: rxtxSerial");
        }
        catch (UnsatisfiedLinkError ex)
        {
        	System.setProperty("gnu.io.native.load", "1");
            System.out.println("RxTxSerialTransport: OSUtil cannot load native library[rxtxSerial], leaving task to RXTXDriver.");
        }
        try
		{
			// Lookup uses the sanitized name, so COM3 is searched as \\.\COM3. An owned port, a
			// missing port and a failing open() all leave the constructor as RuntimeException, so
			// callers never receive ReaderException from construction.
			portIdentifier = CommPortIdentifier.getPortIdentifier(sanitizeComPortName(deviceName));
			if ( portIdentifier.isCurrentlyOwned() )
			{
				System.out.println("RxTxSerialTransport: Port is currently in use");
				throw new RuntimeException("Error: Port "+sanitizeComPortName(deviceName)+" is currently in use");
			}
			else
			{
				// Must be assigned before open(), which reads it when configuring the port.
				defaultBaudrate = baudrate;
				open();
			}
		}
		catch (NoSuchPortException e)
		{
			throw new RuntimeException("Error: Port "+sanitizeComPortName(deviceName)+" not found");
		}
		catch (ReaderException e) 
		{
			throw new RuntimeException("Error openning port "+sanitizeComPortName(deviceName)+". Error msg: "+e.getMessage());
		}
    }
    
    /**
     * Prefixes Windows COM port names with the device namespace prefix so RXTX can open them.
     * @param portName
     */
    private String sanitizeComPortName(String portName)
    {
    	// Matching ignores case but keeps it: com5 becomes \\.\com5, and /COM5 loses its slash to
    	// become \\.\COM5. Any other name, such as /dev/ttyUSB0, is returned unchanged.
    	if(portName.toUpperCase().startsWith("COM"))
    		portName = "\\\\.\\"+portName;//"\\\\.\\COMX" we are adding 4 slashes "\\" escaped, and then "\", the reader will see "\\.\COMX"
    	else if(portName.toUpperCase().startsWith("/COM"))
    	{
    		//get rid of the initial slash of the port name
    		portName = portName.substring(1);
    		portName = "\\\\.\\"+portName;
    	}
    	
    	return portName;
    }

	@Override
	public void open() throws ReaderException 
	{
		if(opened)
			return;
		
		try
		{
			// Looked up again, since RXTX may replace a port's identifier when other ports are
			// looked up.
			portIdentifier = CommPortIdentifier.getPortIdentifier(portIdentifier.getName());
		}
		catch (NoSuchPortException e)
		{
			throw new ReaderException("Port "+portIdentifier.getName()+" not found");
		}
		// An owned port reaches the else branch and raises ReaderException without touching the
		// stream fields.
		if ( portIdentifier != null && !portIdentifier.isCurrentlyOwned() )
		{
			try
			{
				// Waits up to 1000 ms for ownership, registering this class name as the owner.
				CommPort commPort = portIdentifier.open(this.getClass().getName(),1000);
				if ( commPort instanceof SerialPort )
				{
					serialPort = (SerialPort) commPort;
					serialPort.setSerialPortParams(defaultBaudrate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
					// Syncing lastBaudrate means a later setBaudRate with the same rate skips the
					// driver call.
					lastBaudrate = defaultBaudrate;
					serialPort.disableReceiveThreshold();
					serialPort.enableReceiveTimeout(0);
					// Recording 0 here means the first receiveBytes call with a nonzero timeout
					// pushes that timeout to the driver.
					lastTimeout = 0;
					in = serialPort.getInputStream();
					out = serialPort.getOutputStream();
					
					opened = true;
				}
				else
				{
					// A CommPort that is not a SerialPort leaves opened false and returns without
					// an exception, so a later open() tries again.
					System.out.println("Error: Only serial ports are handled by this example.");
				}
			}
			catch (PortInUseException e)
			{
				throw new ReaderException("Port "+portIdentifier+" is in use.");
			} catch (UnsupportedCommOperationException e) 
			{
				e.printStackTrace();
				throw new ReaderException("UnsupportedCommOperationException: "+e.getMessage());
			} catch (IOException e) 
			{
				e.printStackTrace();
				throw new ReaderException("open IOException: "+e.getMessage());
			}
		}
		else
		{
			throw new ReaderException("Port "+portIdentifier+" is not a valid port.");
		}
	}

	@Override
	public void shutdown() 
	{
		if(serialPort != null)
		{
			serialPort.close();
			// Clearing opened lets a following open() acquire the port again.
			opened = false;
		}
	}

	@Override
	public void flush() 
	{
		if(!opened)
			return;
		
		try 
		{
			// An IOException from the flush is printed and not passed on, so callers get no
			// indication of the failure.
			out.flush();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so the values open() writes during
	 * construction are not overwritten by these -1 defaults.
	 */
	private int lastTimeout = -1;
	private int lastBaudrate = -1;
	
	@Override
	public void setBaudRate(int rate) 
	{
		// The rate is only pushed to the port when it differs from the last one set.
		if(rate != lastBaudrate)
		{
			try {
				// Dereferences serialPort, so open() must have succeeded first. An unsupported
				// rate leaves lastBaudrate unchanged and surfaces as a RuntimeException.
				serialPort.setSerialPortParams(rate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
				lastBaudrate = rate;
			} catch (UnsupportedCommOperationException e) {
				throw new RuntimeException(e.getMessage(),e);
			}
		}
	}

	@Override
	public int getBaudRate() 
	{
		// Asks the port itself rather than returning lastBaudrate.
		return serialPort.getBaudRate();
	}

	@Override
	public void sendBytes(int length, byte[] message, int offset, int timeoutMs)throws ReaderException
	{
		try
		{
			if(debug)
			{
				printMessage("sending  ", message, 0, length);
			}
			
			// An IOException is printed and rethrown as ReaderException.
			out.write(message, offset, length);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new ReaderException("sendBytes IOException: "+e.getMessage());
		} 
	}

	@Override
	public final byte[] receiveBytes(int length, byte[] messageSpace,int offset, int timeoutMs) throws ReaderException 
	{
		// Public reads go through receiveBytesReal with raw-chunk printing off and the
		// length-mismatch warning enabled.
		return receiveBytesReal(length, messageSpace, offset, timeoutMs,false,false);
	}
	
	/**
	 * Instance field rather than local because clean() inspects it after each call to decide
	 * whether to run another drain pass.
	 */
	private int totalRead;
	private final byte[] receiveBytesReal(int length, byte[] messageSpace,int offset, int timeoutMs,boolean printReads, boolean isCleanOp) throws ReaderException 
	{
		if(debug)
			System.out.println(System.currentTimeMillis()+".receiveBytes()");
		try 
		{
			totalRead = 0;
			
			// The timeout goes to the driver only when it differs from the last one applied.
			if(lastTimeout != timeoutMs)
			{
				serialPort.enableReceiveTimeout(timeoutMs);
				lastTimeout = timeoutMs;
			}
			
			int read;
			long ts = System.nanoTime();
				while ( true )
				{
					// Each read asks only for the bytes still missing and writes them at offset,
					// which later advances by each chunk. Example: with length 10 and a first read
					// of 4, bytes land at offset..offset+3, offset moves up by 4 and the next read
					// requests 6.
					read = in.read(messageSpace, offset, length - totalRead);
					
					if((debug || printReads) && read > 0)
					{
						System.out.println(System.currentTimeMillis()+".receiveBytes["+offset+","+length+"] read "+read+" of "+(length - totalRead));
						System.out.println(System.currentTimeMillis()+".receiveBytes["+offset+","+length+"] read: "+HexStringX.printHex(messageSpace, offset, read, true));
					}

					totalRead += read;
					// Elapsed time is measured from before the first read, not per read.
					if(totalRead >= length)
					{
						break;      	        		
					}
					else
					{
						long ts2 = System.nanoTime();
						// Nanoseconds divided by 1,000,000 give whole milliseconds; with timeoutMs
						// 200, 200 ms or more since the first read raises ReaderCommException. It
						// reaches the caller because the catches below handle only IOException and
						// UnsupportedCommOperationException.
						if(((ts2 - ts)/1000000L) >= timeoutMs)
						{
							System.out.println(System.currentTimeMillis()+".[WARN] reads="+totalRead+", receiveBytes[offset:"+offset+",l:,"+length+",timout:"+timeoutMs+",clean:"+isCleanOp+"] start time "+ts+" current "+ts2+" ("+((ts2 - ts)/1000000L)+" ms). We have reached timeout");
							throw new ReaderCommException("Timeout");
						}

						// A zero-byte read is only logged; the loop retries immediately until the
						// count is met or the timeout check fires.
						if(read == 0)
						{
							System.out.println(System.currentTimeMillis()+".[WARN] partial read="+read+"("+totalRead+"), receiveBytes[offset:"+offset+",l:,"+length+",timout:"+timeoutMs+",clean:"+isCleanOp+"] start time "+ts+" current "+ts2+" ("+((ts2 - ts)/1000000L)+" ms). Continue trying until we reach timeout");
						}

						offset += read;
					}
				}

			// warn when the number of bytes read differs from the expected length
			if(!isCleanOp && totalRead != length)
			{
				System.out.println("Expecting "+length+" chars. Received["+totalRead+"] "+HexStringX.printHex(messageSpace,offset,totalRead));
				Thread.dumpStack();
			}
		} 
		catch (IOException e)
		{
			throw new ReaderException("receiveBytes IOException: "+e.getMessage(), e);
		} 
		catch (UnsupportedCommOperationException e) 
		{
			throw new ReaderException("receiveBytes UnsupportedCommOperationException: "+e.getMessage(), e);
		}
		
		
		if (debug) 
		{
			printMessage("received ", messageSpace, offset, length);
		}		
		
		// Returns the caller's buffer, filled in place.
		return messageSpace;
	}

	@Override
	public void clean()
	{
		try 
		{
			// Each pass reads up to 1024 bytes with a 200 ms timeout; isCleanOp turns on chunk
			// printing and suppresses the mismatch warning. A pass that gets fewer than 1024 bytes
			// ends through the timeout exception, caught below, so a quiet line costs at least 200
			// ms.
			if(opened)
			{
				// drain pending input until a read returns less than a full buffer
				do
				{
					this.receiveBytesReal(1024, new byte[1024], 0, 200,true,true);
				} while (totalRead == 1024);
			}
		} catch (ReaderException e) {
			// Exceptions here, including the timeout that normally ends the drain, are printed
			// only when debug is set.
			if(debug)
				e.printStackTrace();
		}
	}

}
