/*
 * Implements IndyTransport over an RXTX serial port at 8 data bits, one stop bit and no parity.
 * The constructor loads the native library, resolves the port name and opens the port, turning any
 * failure into a RuntimeException. Later calls use the streams kept from that open. Sends write
 * and flush at once. Receives loop over reads until the requested byte count arrives or a timeout
 * hits, and clean drains stale input in 1024-byte chunks.
 */
package com.welmevio.impinj.indy;

import com.welmevio.os.OSUtil;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.HexStringX;
import net.ihg.util.log.ClassLog;
import net.ihg.util.log.ClassLogFactory;

public class IndySerialTransport
	implements IndyTransport
{
	//Members
	private static final ClassLog log = ClassLogFactory.getLog("[INDY]");
	/**
	 * Read once at class load from the global configuration; when set, sent and received frames
	 * are logged in hex and reads are traced with timestamps.
	 */
	protected static boolean debug = ConfigurationHelper.getGlobal().getBoolean("com.welmevio.indy.Debug", false);
	protected static boolean verbose = ConfigurationHelper.getGlobal().getBoolean("com.welmevio.indy.Verbose", false);
	private static final int DEFAULT_BAUDRATE = 921600;
	/**
	 * Milliseconds to sleep before each receive, 0 meaning no wait.
	 */
	private static int delay = 0;
	//RxTx
	CommPortIdentifier portIdentifier;
	private boolean opened = false;
	private InputStream in;
	private OutputStream out;
	private SerialPort serialPort;
	/**
	 * Baud rate that open configures; setBaudRate changes the live port but not this field.
	 */
	private int defaultBaudrate; 
	int rate;
	
	/**
	 * Bytes read by the last receiveBytesReal call; clean reads it to decide whether another chunk
	 * may be pending.
	 */
	private int totalRead;


	static {
		// The default means s is never null here; a non-numeric value makes parseInt throw while
		// the class initializes.
		String s = System.getProperty("RXTX_WAIT", "0");
		if (s != null) {
			delay = Integer.parseInt(s);
		}
	}

	//Constructors
	public IndySerialTransport(String port) {
	    this(port, DEFAULT_BAUDRATE);
	}


	public IndySerialTransport(String port, int bitRate) {
        
	    try {
			// If OSUtil loads the library, gnu.io.native.load is set to 0 so RXTX skips its own
			// load; otherwise 1 leaves loading to the driver.
			OSUtil.loadNative("rxtxSerial","rxtxSerial");
			System.setProperty("gnu.io.native.load","0");
			System.out.println("RxTxSerialTransport: loaded native library: rxtxSerial");
		} catch (UnsatisfiedLinkError ex) {
			System.setProperty("gnu.io.native.load","1");
			System.out.println("RxTxSerialTransport: OSUtil cannot load native library[rxtxSerial], leaving task to RXTXDriver.");
		}
		try {
			portIdentifier = CommPortIdentifier.getPortIdentifier(sanitizeComPortName(port));
			// Checked here so a port already owned fails with a RuntimeException naming it; open
			// repeats the check.
			if ( portIdentifier.isCurrentlyOwned() ){
				System.out.println("RxTxSerialTransport: Port is currently in use");
				throw new RuntimeException("Error: Port " + sanitizeComPortName(port) + " is currently in use");
			} else {
				// Must be set before open, which reads it.
				this.defaultBaudrate = bitRate;
				this.open();
			}
		} catch (NoSuchPortException e) {
			throw new RuntimeException("Error: Port " + sanitizeComPortName(port) + " not found.");
		} catch (IndyCommException e) {
			throw new RuntimeException("Error openning port " + sanitizeComPortName(port) + ". Error msg: " + e.getMessage());
		} 
	}
	
	/**
	 * Adds the Windows device prefix \\.\ to COM names, e.g. "COM12" becomes "\\.\COM12" and
	 * "/COM3" becomes "\\.\COM3"; other names pass unchanged.
	 */
	private String sanitizeComPortName(String port) {
		if(port.toUpperCase().startsWith("COM")) {
			port ="\\\\.\\" + port;
		} else if(port.toUpperCase().startsWith("/COM")) {
			port = "\\\\.\\" + port.substring(1);
		}
		return port;
		
	}

	//Methods
	public void open() throws IndyCommException {
		// Repeated calls after a successful open return at once.
		if(this.opened) return;

		// A null identifier or a port owned elsewhere gives ERROR_COMM_INVALID_PORT.
		if ( portIdentifier != null && !portIdentifier.isCurrentlyOwned() ){
			try {

				// Waits up to 1000 ms for the port, with the class name as owner.
				CommPort commPort = portIdentifier.open(this.getClass().getName(),1000);

				// A port that is not serial is only reported; opened stays false and the streams
				// stay unset.
				if ( commPort instanceof SerialPort )
				{
					serialPort = (SerialPort) commPort;
					serialPort.setSerialPortParams(this.defaultBaudrate ,
							SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);
					// Threshold off and timeout 0 here; receiveBytesReal sets the real timeout on
					// every call.
					serialPort.disableReceiveThreshold();
					serialPort.enableReceiveTimeout(0);
					in = serialPort.getInputStream();
					out = serialPort.getOutputStream();
					this.opened = true;
				}
				else {
					System.out.println("Error: Only serial ports are handled by this example.");
				}
			}
			catch (PortInUseException e) {
				throw new IndyCommException(IndyConstants.ERROR_COMM_PORT_IN_USE,"Port " + portIdentifier + " is in use.");
			} catch (UnsupportedCommOperationException e) {
				e.printStackTrace();
				throw new IndyCommException(IndyConstants.ERROR_COMM_PORT_UNSUPPORTED_OP,"UnsupportedCommOperationException: " + e.getMessage());
			}
			catch ( IOException e ) {
				e.printStackTrace();
				throw new IndyCommException(IndyConstants.ERROR_COMM_IO_PROBLEM,"open IOException: " + e.getMessage());
			}
		}
		else {
			throw new IndyCommException(IndyConstants.ERROR_COMM_INVALID_PORT, "Port " + portIdentifier + " is not a valid port.");
		}
	}

	public void shutdown() {
		// Closes only a port that open succeeded on; opened is not reset, so a later open returns
		// without reopening.
		if (this.opened && serialPort != null ) {
			serialPort.close();
		}
	}

	public void flush() {
		// Does nothing before a successful open; IO errors are printed, not thrown.
		if (!this.opened) return;
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unsupported rates surface as a RuntimeException wrapping the RXTX error.
	 */
	public void setBaudRate(int rate) {
        try {
            serialPort.setSerialPortParams(rate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
           throw new RuntimeException(e.getMessage(), e);
        }
    }

	public int getBaudRate() {
		return serialPort.getBaudRate();
	}

	/**
	 * The timeout argument is not used; bytes are written and flushed immediately.
	 */
	public void sendBytes(int length, byte[] message, int offset, int timeout)  throws IndyCommException{
		try {
			if (debug) printMessage("sending  ",message, offset, length);
			out.write(message, offset, length);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IndyCommException(IndyConstants.ERROR_COMM_IO_PROBLEM, "sendBytes IOException: " + e.getMessage());
		}
	}

	public byte[] receiveBytes(int length, byte[] messageSpace, int offset, int timeout) throws IndyCommException {
	    return receiveBytesReal(length,messageSpace,offset,timeout,false);
	}

	
	/**
	 * Fills messageSpace from offset with length bytes and returns it, allocating length+offset
	 * bytes when null. Each read asks only for the bytes still missing.
	 */
	public byte[] receiveBytesReal(int length, byte[] messageSpace, int offset, int timeout, boolean printWhatWasRead) throws IndyCommException {
		if (debug) System.out.println(System.currentTimeMillis() + ".receiveBytes()");

		if  (messageSpace == null) {
			messageSpace = new byte[length+offset];
		}

		try {
			if (delay != 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			totalRead = 0;
			int offsetRead = offset;

			// The timeout applies to each read; a read returning 0 bytes aborts the whole call
			// with ERROR_COMM_TIMEOUT.
			serialPort.enableReceiveTimeout(timeout);
			
			long ts = System.currentTimeMillis();
			long ts2;
			// Loops until all bytes arrive or more than timeout ms pass since ts; e.g. length 10
			// with reads of 4 then 6 bytes ends with totalRead 10.
			do {
				int read = in.read(messageSpace, offsetRead, length - totalRead);
				if (( debug || printWhatWasRead ) && read>0) {
					System.out.println(System.currentTimeMillis() + ".receiveBytes["+offset+","+length+"] read " + read + " of " +(length - totalRead));
					System.out.println(System.currentTimeMillis() + ".receiveBytes["+offset+","+length+"] read: " + HexStringX.printHex(messageSpace, offsetRead, read, true));
				}
				
				// check if read timeout
				if (read==0) {
					throw new IndyCommException(IndyConstants.ERROR_COMM_TIMEOUT, "Timeout");
				}
				totalRead += read;
				offsetRead += read;
				
				ts2 = System.currentTimeMillis();
				// If the clock runs backwards or jumps more than 5000 ms between reads, ts
				// restarts at now so the jump does not end the loop early.
				if (ts2 < ts) {
					System.out.println(System.currentTimeMillis() + ".receiveBytes() Detected DateTime changed. Old time["+ts+"] versus current time["+ts2+"]");
					ts = ts2;
				} else if (ts2 - ts > 5000) {
					System.out.println(System.currentTimeMillis() + ".receiveBytes() Detected DateTime changed. Old time["+ts+"] versus current time["+ts2+"]");
					ts = ts2;
				}
				
			} while (totalRead < length && ts2 - ts <= timeout);
			// A short result is only logged; the buffer is still returned with its tail unfilled.
			if (totalRead != length) {
				System.out.println("Expecting " + length + " chars. Received only: " + totalRead);				
			}
			
			if (debug) printMessage("received ",messageSpace, offset, length);
		}
		catch (IOException e) {
			// Both failures are wrapped with the original exception kept as cause.
			throw new IndyCommException(IndyConstants.ERROR_COMM_IO_PROBLEM, "receiveBytes IOException: " + e.getMessage(), e);
		}
		catch (UnsupportedCommOperationException e) {
			throw new IndyCommException(IndyConstants.ERROR_COMM_PORT_UNSUPPORTED_OP, "receiveBytes UnsupportedCommOperationException: " + e.getMessage(), e);
		}
		
		return messageSpace;
	}

	/**
	 * Drains pending input: each pass reads up to 1024 bytes with a 200 ms timeout and tracing on,
	 * and another pass runs only when the chunk was filled. A timeout ends draining via the caught
	 * exception.
	 */
	public void clean() {
	    try {	        
		    if (this.opened) {
		        do {
		            receiveBytesReal(1024,new byte[1024],0,200,true);
		        } while(totalRead == 1024);
	        }
	    } catch (IndyCommException e) {
            if (debug) e.printStackTrace();
        }
	}




	//Helpers
	protected void printMessage(String prefix, byte[] msg,  int offset, int length) {
		log.info(prefix + " " + printHex(msg,offset,length));
	}

	/**
	 * Two lower-case hex digits and a space per byte, e.g. bytes 0x0A, 0xFF give "0a ff ".
	 */
	private String printHex(byte[] bytes, int offset, int length) {
		StringBuilder out = new StringBuilder(3*length);
		for (int j = 0; j < length; j++) {
			int v = bytes[offset + j] & 0xF0;
			v = v >> 4;
			out.append ((char)(v>9 ? 'a' + v - 10 : '0' + v));
			v = bytes[offset + j] & 0x0F;
			out.append ((char)(v>9 ? 'a' + v - 10 : '0' + v)).append(" ");
		}
		return out.toString();
	}


}
