/*
 * Drives a reader over an EthernetToSerialTransport, reusing the TMSerialReader message layer and
 * adding retries, sync bursts and send-only commands. The constructors build or accept the
 * transport, link it back to this reader and hand it a converter configuration, creating a default
 * one when none is given. sendTimeout wraps each request and response in messageSemaphore and,
 * after a socket timeout, writes a run of 0xFF bytes before one more attempt. The asynchronous
 * path frames the message itself, with a 0xFF header, a length byte and a CRC from calcCrc, and
 * only writes it. It can take the same semaphore so the write cannot interleave with a synchronous
 * exchange.
 */
package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;
import com.welmevio.thingmagic.TMSerialReader;
import com.welmevio.util.ByteUtil;
import com.thingmagic.ReadExceptionListener;
import com.thingmagic.ReadPlan;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;
import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TransportListener;

import java.net.SocketTimeoutException;

import net.ihg.util.HexStringX;
import net.ihg.util.log.ClassLog;

/**
 *          This class has been developed to exchange WelmevioSerialReader
 *          connectivity through TCP/IP MatchPort AR device over LAN or WAN.
 */
public abstract class WelmevioEthernetReader extends TMSerialReader
{
    public final static String IO_EXCEPTION = "IO_EXCEPTION"; 

    private final static byte[] STOP_CONTINUOUS_READING = new byte[]{(byte)0xFF, (byte)0x03, (byte)0x2F, (byte)0x00, (byte)0x00, (byte)0x02, (byte)0x5E, (byte)0x86};
    private final static byte[] ENABLE_FILTERING = new byte[]{(byte)0xFF, (byte)0x03, (byte)0x9A, (byte)0x01, (byte)0x0C, (byte)0x01, (byte)0xA3, (byte)0x5C};

    /**
     * The same transport object given to super, held with its concrete type.
     */
    private EthernetToSerialTransport localSt;
    
    protected int asynchCommandDelay = 0;
    protected boolean asynchCommandSendSynchFrame = true;
	
    private static long asynchReconnectWaitTime = 5 * 1000;
    
    protected final static ClassLog log = ClassLog.getClassLog("[ADRD]");
    
    public final static short MSG_OPCODE_GET_SENSOR = (short)0xE0;
    public final static short MSG_OPCODE_BUZZ = (short)0xE1;
    public final static short MSG_OPCODE_SPEAK = (short)0xE2;
    public final static short MSG_OPCODE_RESET_M6E = (short)0xE3;
    public final static short MSG_OPCODE_BUZZ_ASYNC = (short)0xE6;
    public final static short MSG_OPCODE_SPEAK_ASYNCH = (short)0xE7;
    public final static short MSG_OPCODE_SET_USER_GPIO_OUTPUTS_ASYNCH= (short)0xE5;
    public final static short MSG_OPCODE_MSP_INFO = (short)0xE4;
    public final static short MSG_OPCODE_GPO_MSP430 = (short)0xE8;
    public final static short MSG_OPCODE_FASTMUX_ON = (short)0xEA;
    public final static short MSG_OPCODE_FASTMUX_OFF = (short)0xEB;
    public final static short MSG_OPCODE_RESET_MSP = (short)0xEC;
    public final static short MSG_OPCODE_MSP_BAUDRATE = (short)0xED;
    public final static short MSG_OPCODE_GPI_MSP430 = (short)0xE9;
    public final static short MSG_OPCODE_GPO_MULT_MSP430 = (short)0xEE;
    public final static short MSG_OPCODE_GPO_MULT_MSP430_ASYNCH = (short)0xEF;
    public final static short MSG_OPCODE_MSP_CHANGE_MODE = (short)0xF1;
    public final static short MSG_OPCODE_GPO_OPERATION  = (short) 0xF2;
    public final static short MSG_OPCODE_GPO_KEEPALIVE  = (short) 0xF3;
    public final static short MSG_OPCODE_GPO_OPERATION_ASYNCH  = (short) 0xF4;
    /**
     * Values for cmdSetMSPMode, sent as the single payload byte after MSG_OPCODE_MSP_CHANGE_MODE.
     */
    public final static byte MSP_MODE_NORMAL = 0x01;
    public final static byte MSP_MODE_TRANSPARENT = 0x02;

    private String ip;
    
    private ADRD_LantronixConfig config;
    
    public WelmevioEthernetReader(String ip, ADRD_LantronixConfig config) throws ReaderException
    {
        // Both convenience constructors build the transport and delegate to the constructor taking
        // a transport.
        this(new EthernetToSerialTransport(ip), config);
    }

    public WelmevioEthernetReader(String ip, int port, ADRD_LantronixConfig config) throws ReaderException
    {
        this(new EthernetToSerialTransport(ip, port), config);
    }

    public WelmevioEthernetReader(EthernetToSerialTransport st, ADRD_LantronixConfig config) throws ReaderException
    {
        // The transport's IP serves as the port name passed to super, and setReader links the
        // transport back to this reader before the configuration is attached.
        super(st.getIP(), st);
        st.setReader(this);
        localSt = st;
        ip = st.getIP();
        
        // A null config is replaced by a default instance built here, so setLantronix below always
        // receives a non-null value.
        if(config == null)
            config = new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, true, 12000L);
                
        this.config = config;
        
        st.setLantronix(config);
    }
    
    /**
     * Notify listeners when comm errors occur.
     */
    protected void notifyCommError(ReaderException e)
    {
        // Holds the listener list's monitor for the whole pass; each listener runs on the calling
        // thread.
        synchronized(readExceptionListeners)
        {
            for (ReadExceptionListener rel : readExceptionListeners)
            {
                rel.tagReadException(this, e);
            }
        }        
    }

    /**
     * Up to two attempts, each on a copy of m, holding messageSemaphore. On success the response
     * is copied back into m and m is returned. If both attempts are interrupted, m comes back
     * unchanged.
     */
    protected synchronized Message sendTimeout(int timeout, Message m) throws ReaderException
    {
        // The body runs at most twice: tries++ leaves tries at 1 on the first pass and 2 on the
        // second. A socket timeout on the first pass (1 < 2) leads to a retry, while one on the
        // second pass is rethrown.
        int retries = 2;
        int tries = 0;
        while (tries++ < retries)
        {
            boolean taken = false;
            try
            {
                // Each attempt uses a fresh copy, so a failed exchange leaves no partial response
                // in m.
                Message working = m.copy();

                if(DEBUG)
                    System.out.println("[SERIAL_READER] serial line being acquired by: "+HexStringX.printHex(m.data, 0, 32));
                
                // taken is set only after acquire returns, so finally releases a permit only when
                // one was obtained.
                messageSemaphore.acquire();
                
                if(DEBUG)
                    System.out.println("[SERIAL_READER] serial line acquired!");
                    
                taken = true;

                // Send and receive share one permit, so no other semaphore user can put a frame on
                // the line between a request and its response.
                sendMessage(timeout, working);
                receiveMessage(timeout, working);
                // copy the response back into the caller's message
                m.data = ByteUtil.copy(working.data);
                m.readIndex = working.readIndex;
                m.writeIndex = working.writeIndex;
                return m;
            }
            catch(ReaderCommException e)
            {
           		// A comm failure caused by a socket timeout sends a burst of 0xFF sync bytes (not in
           		// compatibility mode) and loops for another attempt while attempts remain. Any other
           		// ReaderCommException goes to the caller.
           		if ((tries < retries)
           		&& e.getCause() != null && e.getCause() instanceof SocketTimeoutException)
                {
                    // cmdSendSynch throws in compatibility mode, so the burst is skipped there and
                    // the retry goes out without it.
                    if(!isCompatibilityMode())
                        cmdSendSynch();
                }
                else
                	throw e;
            }
            catch(RuntimeException e)
            {
                // Unchecked exceptions get the same treatment when their cause is a
                // SocketTimeoutException; any other is rethrown.
                if ((tries < retries)
                && (e.getCause() != null) && (e.getCause() instanceof SocketTimeoutException))
                {
                    if(!isCompatibilityMode())
                        cmdSendSynch();
                }
                else
                    throw e;
            }
            catch(InterruptedException e)
            {
                // An interrupt while waiting for the permit is printed and uses up an attempt.
                e.printStackTrace();
            }
            finally
            {//如果拿到锁,就等着放锁，否则啥也不用做。
                if(taken)
                {
                    messageSemaphore.release();
                    if(DEBUG)
                        System.out.println("[SERIAL_READER] serial line released");
                }
            }
        }
        return m;
    }

    /**
     * Sixteen entries indexed by the top four bits of the running CRC, so calcCrc handles one
     * nibble per step.
     */
    private static int[] crcTable = new int[] 
        {
            0x0000, 0x1021, 0x2042, 0x3063,
            0x4084, 0x50a5, 0x60c6, 0x70e7,
            0x8108, 0x9129, 0xa14a, 0xb16b,
            0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,
        };    
    
    private static short calcCrc(byte[] message, int offset, int length)
    {
        // Starts at 0xFFFF and feeds each byte high nibble first, then low nibble. Each step
        // shifts the register left four bits taking in the nibble, XORs the table entry for the
        // register's old top nibble and masks back to 16 bits. The & 0x0F strips sign extension,
        // so byte 0xF3 feeds nibbles F then 3.
        int crc = 0xFFFF;
        
        for (int i = offset; i < (offset + length); i++)
        {
            crc = ((crc << 4) | ((message[i] >> 4) & 0x0F)) ^ crcTable[crc >> 12];
            crc &= 0xFFFF;
            crc = ((crc << 4) | ((message[i] >> 0) & 0x0F)) ^ crcTable[crc >> 12];
            crc &= 0xFFFF;
        }
        
        // The 16-bit value is returned as a short for setu16.
        return (short)crc;
    }     
    
    protected void sendAsynch(Message m, int delay, boolean useSemaphore) throws ReaderException
    {
        // Compatibility mode rejects asynchronous sends outright.
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");
        
        // The timeout is fixed at 1500 ms for every asynchronous send.
        sendTimeoutAsynch(1500, m, useSemaphore);
        
        if(asynchCommandSendSynchFrame)
        {
        }
    }

    private void sendTimeoutAsynch(int timeout, Message m, boolean useSemaphore) throws ReaderException
    {
        boolean taken = false;

        try
        {
            // With useSemaphore false no permit is taken, so the write can interleave with a
            // synchronous exchange unless the caller already controls the line.
            if(useSemaphore)
            {
                if(DEBUG)
                    System.out.println("[SERIAL_READER] serial line being acquired by: "+HexStringX.printHex(m.data, 0, 32));

                messageSemaphore.acquire();

                if(DEBUG)
                    System.out.println("[SERIAL_READER] serial line acquired!");
            }
            // taken is set even without the semaphore, but release below also requires
            // useSemaphore, so a permit is returned only when one was acquired.
            taken = true;
            
            sendMessageAsynch(timeout, m);
        }
        catch(InterruptedException e)
        {
            // An interrupt during acquire skips the send, and the caller gets no exception.
            e.printStackTrace();
        }
        finally
        {//如果拿到锁,就等着放锁，否则啥也不用做。
            if(useSemaphore)
            {
                if(taken)
                {
                    messageSemaphore.release();
                    if(DEBUG)
                        System.out.println("[SERIAL_READER] serial line released.");
                }
            }
        }
    }	    

    public  void initForStopContinuousReading() throws ReaderException
    {

        // Sets model, versionInfo and a read plan directly on the reader's state, with no exchange
        // with the device.
        model = "M6e";
        VersionInfo vi = new VersionInfo();
        vi.hardware = new VersionNumber(0x18, 0x00, 0x0, 0x0);

        versionInfo = vi;

        SimpleReadPlan plan = new SimpleReadPlan();
        // Set an arbitrary antenna port. Since this plan will never be used
        // it does not matter whether this antenna port is supported.
        plan.antennas = new int[]{1};
        // The parameter is registered, with an empty SimpleReadPlan as its default, before
        // paramSet writes the one-antenna plan into it.
        addParam("/reader/read/plan", ReadPlan.class, new SimpleReadPlan(), true, /*validatorId*/null);
        paramSet("/reader/read/plan", plan);        
        

    }
    
    /**
     * Set current MSP430 mode
     * @param mode one of MSP_MODE_*
     * @throws ReaderException ReaderCode.NOT_IMPLEMENTED in case of COMPATIBILITY MODE
     */
    public void cmdSetMSPMode(byte mode) throws ReaderException
    {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

            
        // Payload is the change-mode opcode followed by the mode byte, passed to send().
        Message m = new Message();
        m.setu8(MSG_OPCODE_MSP_CHANGE_MODE);
        m.setu8(mode);
        send(m);
    }
    
    public void cmdSendSynch() throws ReaderException
    {
    	if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");
        // The default burst is 36 bytes.
        cmdSendSynch(36);
    }

    public void cmdSendSynch(int length) throws ReaderException
    {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");
        // Writes length bytes of 0xFF directly to the transport with a 1000 ms timeout, bypassing
        // Message framing and the semaphore. A length of 0 writes nothing, and a negative length
        // fails when the array is created.
        byte[] bb = new byte[length];
        for(int i = 0; i < length; i++)
            bb[i] = (byte)0xFF;
        st.sendBytes(length, bb, 0, 1000);
    }
    
    protected void sendMessageAsynch(int timeout, Message cmd) throws ReaderException
    {
        // The preamble goes out only when the power mode is INVALID or SLEEP and the reader
        // supports a preamble.
        if ((powerMode == PowerMode.INVALID)
                || (powerMode == PowerMode.SLEEP))
        {
            if (supportsPreamble)
            {
                // PREAMBLE: send 0xFF bytes to bring the reader to virtual zero.
                byte[] flushBytes = new byte[]
                                             {
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
                                             };
                // One 0xFF byte per 50 units of baudRate, sent in 64-byte chunks and rounded up to
                // whole chunks. At 921600 this is 18432 bytes, 288 chunks; at 9600 it is 192
                // bytes, 3 chunks.
                int preambleBytes = baudRate / 50;

                int bytesSent = 0;
                while (bytesSent < preambleBytes)
                {
                    st.sendBytes(flushBytes.length, flushBytes, 0, transportTimeout);
                    // Each listener call gets a fresh copy of the chunk, so listeners cannot alter
                    // flushBytes.
                    if (hasSerialListeners)
                    {
                        byte[] message = new byte[flushBytes.length];
                        System.arraycopy(flushBytes, 0, message, 0, flushBytes.length);
                        for (TransportListener l : serialListeners)
                        {
                            l.message(true, message, transportTimeout);
                        }
                    }
                    bytesSent += flushBytes.length;
                }
            }
        }

        // Bytes 0 and 1 are overwritten, so the message must reserve them. Byte 1 becomes
        // writeIndex minus 3, which gives 1 when writeIndex is 4. The CRC covers data[1] through
        // data[writeIndex-1] and is appended by setu16 before len is read, so the write includes
        // it.
        cmd.data[0] = (byte)0xFF;
        cmd.data[1] = (byte)(cmd.writeIndex - 3);
        cmd.setu16(calcCrc(cmd.data, 1, cmd.writeIndex - 1));

        int len = cmd.writeIndex;
        if (hasSerialListeners)
        {
            byte[] message = new byte[len];
            System.arraycopy(cmd.data, 0, message, 0, len);
            for (TransportListener l : serialListeners)
            {
                l.message(true, message, timeout + transportTimeout);
            }
        }
        // The same combined timeout goes to the listeners and the write; no response is read on
        // this path.
        st.sendBytes(len, cmd.data, 0, timeout + transportTimeout);
    }

}
