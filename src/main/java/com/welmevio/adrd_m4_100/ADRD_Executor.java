package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;
import com.welmevio.util.net.NetworkUtil;
import com.thingmagic.ReaderCommException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.ExceptionUtil;
import net.ihg.util.log.ClassLog;

/**
 * Utility class to be extended by classes implementing methods required to take control of reader if required.
 * This utility also contains utility methods for launching start and reset using Lantronix configuration if required.
 */
public abstract class ADRD_Executor {

	private final static long LANTRONIX_REBOOT_TIME = 15000;
	
	private final static String LANTRONIX_MODEL = "MATCHPORT_AR";
	
	private static final int DEFAULT_LANTRONIX_PORT = ConfigurationHelper.getGlobal().getInt("com.welmevio.lantronix.tcp.Port", 10001);
	
	private final static ClassLog log = ClassLog.getClassLog("ADRD_M4_100_Executor");
	

	private final static byte[] CMD_RESET_MSP = new byte[] {(byte)0xFF, (byte)0x00, (byte)0xEC, (byte)0x1D, (byte)0xE3};
	
	private final static byte[] STOP_CONTINUOUS_READING = new byte[] {
		(byte)0xFF, (byte)0x03, (byte)0x2F, (byte)0x00, (byte)0x00, (byte)0x02, (byte)0x5E, (byte)0x86
	};
	
	private final static byte[] ENABLE_FILTERING = new byte[] {
		(byte)0xFF, (byte)0x03, (byte)0x9A, (byte)0x01, (byte)0x0C, (byte)0x01, (byte)0xA3, (byte)0x5C
	};
	
	//instance variables
	private WelmevioEthernetReader reader;
	
	private EthernetToSerialTransport transport;
	
	private ADRD_LantronixConfig config = new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, true, 6000, 1000, 2);
	
	/**
	 * Constructor of the executor class.
	 * 
	 * @param reader The {@link WelmevioEthernetReader} instance to be controlled.
	 * @param transport The {@link EthernetToSerialTransport} transport instance being used to communicate with the Lantronix module.
	 * @param config The lantronix configuration object containing properties required to control behavior. If null, a default configuration is used.
	 * 
	 */
	public ADRD_Executor(WelmevioEthernetReader reader, EthernetToSerialTransport transport, ADRD_LantronixConfig config){
		this.reader = reader;
		this.transport = transport;
		if(config != null){
			this.config = config;
		}
	}
	

	/**
	 * Abstract method to be implemented and containing the logic to control the AdvanReader device.
	 * 
	 * @throws Exception
	 */
	public abstract void run() throws Exception;
	
	/**
	 * Method used to start the run operation. If the first attempt fails, this method 
	 * tries to turn off the autonomous reading mode and retries the operation. 
	 * Finally, if the Lantronix module seems to be not configured to handle the communication
	 * with the reader, it tries to configure the Lantronix module. If all fails, an exception is thrown.
	 * 
	 * @throws Exception Thrown if the communication with the reader device couldn't be established properly
	 * with any required configuration. The thrown exception may be a NoRouteToHostException or
	 * ConnectException if there is no Ethernet connectivity.
	 */
	public boolean start() throws Exception {
		
		boolean started = false;

		try{
			try{
				// Only NoRouteToHostException and ConnectException escape from here. Every other
				// failure comes back as false and leads into the recovery path.
				started = startWithoutReset();
			}
			catch(NoRouteToHostException e){
				throw e;
			}
			catch(ConnectException e){
				throw e;
			}
			
			if(!started){
				try {
					
					// A failed ping is reported as a plain IOException before any mode reset is
					// tried, so an unreachable device never gets reset commands.
					if(!NetworkUtil.ping(transport.getIP(), 2000)){
						throw new IOException("AdvanReader at IP: " + transport.getIP() + " cannot be reached.");
					}
					
					// The config == null branch cannot be taken here, because the constructor
					// keeps its non-null default whenever null is passed.
					int tries = (config==null)?2:config.getAutonomousModeResetRetries();
					// Each pass stops autonomous reading and then retries run(); a success breaks
					// the loop.
					while(tries-- > 0){
						log.info("perhaps the reader was left in continuous reading mode. Trying to reset mode...");
						resetAutonomousMode();
						started = startWithoutReset();
						if(started){
							break;
						}
					}

					// Only when no retry succeeded does startWithReset make the last attempt.
					return started || startWithReset(true);
				}
				catch (ReaderCommException rce) {
					throw rce;
				}
				catch(Exception ee){
					throw ee;
				}
			}
			return true;
		}
		catch(Exception e){
			throw e;
		}
	}
	
	
	private void executeResetMSP() throws Exception{
		transport.sendBytes(CMD_RESET_MSP.length, CMD_RESET_MSP, 0, 5000);
		transport.clearInputBuffer();
		transport.shutdown();
		Thread.sleep(config.getAutonomousModeResetWaitTime());
	}
	
	/**
	 * Method used to reset the autonomous reading mode.
	 * @throws Exception
	 */
	private void resetAutonomousMode() throws Exception{
		
        // The steps run in this order: prepare the stop, send the synch command (skipped in
        // compatibility mode), pause, then stop reading and wait for the configured reset time.
        reader.initForStopContinuousReading();
		
		if (!reader.isCompatibilityMode())		{
			reader.cmdSendSynch();
		}

		Thread.sleep(100);
		Thread.sleep(20);
		
		reader.stopReading();
		
		Thread.sleep(config.getAutonomousModeResetWaitTime());
		
	}
	
	
	/**
	 * Method used to start with Lantronix reboot verification. If reboot errors are found,
	 * then Lantronix module is re-programmed if configured to handle the reboot.
	 * 
	 * @param retry paramenter to be used in the lantronix configuration if required once
	 * configured. 
	 * 
	 * @return boolean flag indicating if process executed without errors.
	 * 
	 * @throws Exception if there are connectivity issues, lantronix errors or reader errors.
	 */
	public boolean startWithReset(boolean retry) throws Exception{
		
		try{
			run();
			return true;
		}
		catch(Exception ie){
			
			log.error("IOException(" + ie.getMessage() + ") during init process at direction " + transport.getIP());

			if(log.isDebugEnabled()){
				log.debug("", ie);
			}
			
			// Reconfiguration happens at most once: the recursive call passes retry=false, so a
			// second failure goes straight to throwException.
			if(retry && handleError(ie)){
				
				log.warn("Lantronix module " + config.getModel() + " might require configuration. Applying configuration...");
				
				// The transport is shut down before the Lantronix settings are changed, and the
				// module then reboots before run() is tried again.
				transport.shutdown();
				
				if(LantronixUtil.enableSerialFlush(config.getModel(), transport.getIP())){
					
					Thread.sleep(config.getRebootWaitTime());
					
					log.info("Lantronix " + config.getModel() + " module has rebooted with new configuration applied...");
					
					return startWithReset(false);
				}
				else{
					log.error("Lantronix module couldn't be configured. Please activate the debug mode in the lantronix utilities and reboot (power down and power up) the reader.");
					log.error("Exception(" + ie.getMessage() + ") doing poll at direction " + transport.getIP(), ie);
					throwException(ie);
				}				
			}
			
			// throwException always throws, so the return false below is never reached.
			throwException(ie);
			
			return false;
		}
		
	}
	
	/**
	 * Method used to start the run method and handle if there are connectivity issues. In
	 * order to avoid further verifications by upper layers, a NoRouteToHostException or
	 * ConnectException is thrown if there is no Ethernet connectivity. Other exceptions
	 * are logged and this method returns false.
	 * 
	 * @return boolean false if exception was thrown or true if it finished with no exceptions.
	 * 
	 * @throws NoRouteToHostException if there is no connectivity at Ethernet level
	 * @throws ConnectException if there is no connectivity at Ethernet level
	 */
	public boolean startWithoutReset() throws NoRouteToHostException, ConnectException{
		try{
			run();
			return true;
		}
		catch(Exception ie){
			// Connectivity is detected by comparing the exact exception message, so a different
			// wording or locale in the message gets logged and returns false instead.
			if("No route to host".equals(ie.getMessage())){
				throw new NoRouteToHostException();
			}
			else if("Network is unreachable".equals(ie.getMessage())){
				throw new ConnectException("Network is unreachable");
			}
			else{
				log.error("IOException(" + ie.getMessage() + ") during init process at direction " + transport.getIP());
			
				if(log.isDebugEnabled()){
					log.debug("", ie);
				}
				
				return false;
			}
		}
	}

	/**
	 * Method used to translate all communication and configuration exceptions thrown by the run() method
	 * into an exception to be managed by the scan executor and user. 
	 * 
	 * @param e. The exception thrown during process.
	 * @throws Exception containing the description of the error thrown by e in originating at teh polling process.
	 */
	private void throwException(Throwable e) throws Exception{
		// The order of these checks matters. A direct IOException is rethrown unchanged, and
		// "Connection refused" is tested before the more general IOException-cause check so it
		// keeps its own message.
		if(e instanceof IOException){
			throw (IOException)e;
		}
		else if(e instanceof ReaderCommException){
			throw new IOException(e);
		}
		else if(ExceptionUtil.containsCause(e, IOException.class) && ExceptionUtil.containsMessage(e, "Connection refused")){
			throw new IOException("Connection refused at " + transport.getIP() + ". Is there another open session with the device?", e);
		}
		else if(ExceptionUtil.containsCause(e, NoRouteToHostException.class)){
			throw new IOException("No route to host for address " + transport.getIP(), e);
		}
		else if(ExceptionUtil.containsCause(e, IOException.class) || (e.getMessage() != null && e.getMessage().indexOf(WelmevioEthernetReader.IO_EXCEPTION) != -1)){
			throw new IOException("Error connecting at " + transport.getIP(), e);
		}
		else{
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Method to verify if an exception might be related to a Lantronix 
	 * module reset scenario that requires reconfiguration of the module.
	 * 
	 * @param e The exception to be evaluated.
	 * @return boolean True if the exception might be related to an unconfigured Lantronix Module and the device answers to ping.
	 */
	private boolean handleError(Throwable e){
		
		// When reboot handling is off, no exception triggers reconfiguration and no ping is sent.
		if(!config.isHandleReboot()) return false;
		
		boolean handleError = false;
		
		if(e instanceof IOException){
			handleError = true;
		}
		else if(e instanceof ReaderCommException){
			final ReaderCommException rce = (ReaderCommException)e;
			if(rce.getMessage() != null && (rce.getMessage().contains("did not match command") || rce.getMessage().toUpperCase().contains("No response from reader at any baud rate".toUpperCase())) ){
				if(rce.getMessage().contains("did not match command")){
					log.warn("Lantronix module has reset externally and operations do not match.");
				}
				else if(rce.getMessage().contains("No response from reader at any baud rate")){
					log.warn("Reader module has refused connection.");
				}
				handleError = true;
			}
		}
		else if(ExceptionUtil.containsCause(e, SocketTimeoutException.class) && e.getMessage() != null && (ExceptionUtil.containsMessage(e, "did not match command") || ExceptionUtil.containsMessage(e,"Connection refused")) ){
			handleError = true;
		}
		else if(ExceptionUtil.containsCause(e, SocketTimeoutException.class) && e.getMessage() != null && ExceptionUtil.containsMessage(e, "Read timed out")){
			handleError = true;
		}
		
		// A matching exception only counts once the device answers a 3000 ms ping, which keeps an
		// offline device from being reprogrammed.
		if(handleError){
			return (NetworkUtil.ping(transport.getIP(), 3000));
		}
			
		return false;
	}
	
	/**
	 * This sends a single command on a fresh socket with a 1000 ms read timeout. When asynch is
	 * false it reads at most 256 response bytes. Any error is printed and the socket is always
	 * closed.
	 */
	private void test(byte[] command, boolean asynch) throws IOException{
		
		// This overwrites the last two bytes of command, so the caller's array must already
		// reserve room for the CRC.
		crc(command);
		Socket socket = new Socket();
		
		try{
			socket.setSoTimeout(1000);
			socket.connect(new InetSocketAddress(transport.getIP(), transport.getPort()));

			final OutputStream os = socket.getOutputStream();
			final InputStream is = new BufferedInputStream(socket.getInputStream());
			
			System.out.println("isConnected: " + socket.isConnected());
			
			int counter = 1;
			while(counter-- > 0){
				System.out.println("sending request...");
				os.write(command);
				os.flush();
				
				Thread.sleep(50);
				if(!asynch){
					byte[] response = new byte[256];
					System.out.println("reading response...");
					Thread.sleep(50);
					is.read(response);
					Thread.sleep(20);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(socket != null){
				try{
					socket.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}			
		}
	}
	
	
	int[] crcTable = {
		0x0000,		
		0x1021,		
		0x2042,		
		0x3063,		
		0x4084,		
		0x50a5,		
		0x60c6,		
		0x70e7,		
		0x8108,		
		0x9129,		
		0xa14a,		
		0xb16b,		
		0xc18c,		
		0xd1ad,		
		0xe1ce,		
	0xf1ef						
	 };
	
	
	/**
	 * Computes the CRC over the command bytes, skipping the header byte, and writes it into the last two bytes.
	 */
	private void crc(byte[] command){
		
		// The CRC register starts at 0xFFFF and is processed four bits at a time, high nibble
		// first, using the 16-entry table.
		int crc = 0xFFFF;

		
		byte i = 0;
		
		// Index 0 is the header byte and the last two bytes hold the CRC, so only indices 1
		// through length-3 are hashed. For an 8-byte command that is bytes 1 to 5.
		for(i = 1; i < command.length -2; i++){
		
			crc = ((crc << 4) | ((command[i] >> 4) & 0xf)) ^ crcTable[crc >> 12]; // Step one, extract the most significant 4 bits of the CRC register  
		
			// The shift left moves bits above 16, so masking keeps crc within 0..0xFFFF and crc >>
			// 12 stays a valid table index in 0..15.
			crc = crc & 0xffff;
			
		    crc = ((crc << 4) | ((command[i] >> 0) & 0xf)) ^ crcTable[crc >> 12]; // Step two, extract the most significant 4 bits of the CRC register 
		    
		    crc = crc & 0xffff;
		}
		
		// The CRC is written big-endian: the high byte goes into length-2 and the low byte into
		// length-1.
		command[command.length - 2] = (byte)((crc >> 8) & 0xFF);
		command[command.length - 1] = (byte)(crc & 0xFF);
	}
}
