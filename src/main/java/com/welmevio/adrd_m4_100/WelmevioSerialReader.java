/*
 * Serial-port reader that connects through RxTxSerialTransport at 921600. When the UseTagDataPool
 * setting is on, the default, it draws Gen2.TagData and TagReadData objects from two static pools
 * instead of allocating them. getTagData and getTagReadData borrow from the pools, and
 * disposeTagReadData returns both the read and its tag. connect() runs the inherited connect
 * inside a SerialReader_Executor.
 */
package com.welmevio.adrd_m4_100;

import com.welmevio.thingmagic.TMSerialReader;
import com.welmevio.util.pool.ObjectFactory;
import com.welmevio.util.pool.ObjectPoolException;
import com.welmevio.util.pool.QueueBasedObjectPool;
import com.thingmagic.Gen2;
import com.thingmagic.ReaderException;
import com.thingmagic.TagData;
import com.thingmagic.TagReadData;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.log.ClassLog;

public class WelmevioSerialReader extends TMSerialReader
{
	protected final static ClassLog log = ClassLog.getClassLog("[WELMEVIO_READER]");
	
	/**
	 * Read once at class load, so later changes to the setting have no effect in a running JVM.
	 */
	public final static boolean USE_TAG_DATA_POOL = ConfigurationHelper.getGlobal().getBooleanX("com.welmevio.adrd.UseTagDataPool", "com.welmevio.adrd.UseTagDataPool", true);
	
	public final static int DEFAULT_BAUDRATE = 921600;
	
	public static QueueBasedObjectPool<Gen2.TagData> tagDataPool;
	public static QueueBasedObjectPool<TagReadData> tagReadDataPool;

    static
    {
    	// Pools exist only when the setting is on, each starting with 10 instances; otherwise the
    	// fields stay null and every pool path below is skipped.
    	if(USE_TAG_DATA_POOL)
        {
        	tagDataPool = new QueueBasedObjectPool.Builder<Gen2.TagData>("Gen2.TagData", new ObjectFactory<Gen2.TagData>()
            {
                @Override
                public Gen2.TagData instantiate()
                {
                    return new Gen2.TagData();
                }
            }).setInitSize(10).build();
        	
        	tagReadDataPool = new QueueBasedObjectPool.Builder<TagReadData>("TagReadData", new ObjectFactory<TagReadData>()
            {
                @Override
                public TagReadData instantiate()
                {
                    return new TagReadData();
                }
            }).setInitSize(10).build();
        }
    }
    

    /**
     * Create a reader on the given serial port at {@link #DEFAULT_BAUDRATE}.
     * @param comPort The platform-specific name of the serial port.
     */
    public WelmevioSerialReader(String comPort) throws ReaderException
    {
        super(comPort, new RxTxSerialTransport(comPort, DEFAULT_BAUDRATE));
        baudRate = DEFAULT_BAUDRATE;
        // The probe list starts with the default rate, followed by the remaining candidates.
        paramSet("/reader/probeBaudRates", getProbeSerialBaudrate());
    }
    
    protected int[] getProbeSerialBaudrate()
    {
        return new int[] { DEFAULT_BAUDRATE, 115200, 9600, 19200, 38400, 57600, 230400, 460800 };
    }

    @Override 
	public void connect() throws ReaderException 
	{
		// Nothing happens when already connected.
		if(!connected)
		{
        	try
	        {
	            // A false result from start() becomes a RuntimeException. That and any other
	            // failure, including one from super.connect(), are logged at debug level and
	            // rethrown wrapped in RuntimeException.
	            boolean started = new SerialReader_Executor(this)
	            {				
					@Override
					public void run() throws Exception 
					{
						WelmevioSerialReader.super.connect();
					}
	            }.start();
	            if(!started)
	            	throw new RuntimeException();
	        }
	        catch(Exception e)
	        {
	            if(log.isDebugEnabled())
	            	log.debug("connect() error connecting: "+e.getMessage(), e);
	            throw new RuntimeException(e);
	        }
        }
	}

    @Override
    protected TagData getTagData(byte[] epc, byte[] crc, byte[] pc)
    {
    	if(USE_TAG_DATA_POOL)
        {
	        Gen2.TagData td;
	        try 
	        {
	        	td = tagDataPool.borrowObject().getPoolObject();
	        }
	        catch (ObjectPoolException e) 
	        {
	            throw new RuntimeException("CANNOT_CREATE_TAGDATA", e);
	        }
	        // setValues fills the borrowed instance with this read's pc, epc and crc.
	        td.setValues(pc, epc, crc);
	        return td;
        }

    	return super.getTagData(epc, crc, pc);

    }
    
    @Override
    protected TagReadData getTagReadData()
    {
        if(USE_TAG_DATA_POOL)
        {
            try
            {
                return tagReadDataPool.borrowObject().getPoolObject();
            }
            catch (ObjectPoolException e)
            {
                throw new RuntimeException("CANNOT_CREATE_TAGDATA", e);
            }
        }
        
        // With the pool off, the inherited allocation is used.
        return super.getTagReadData();
    }
    
    @Override
    protected void disposeTagReadData(TagReadData t)
    {
        if(USE_TAG_DATA_POOL)
        {
            // The tag is cast to Gen2.TagData, so every TagReadData disposed here must carry a
            // Gen2 tag; with the pool off the method does nothing.
            tagDataPool.returnObject((Gen2.TagData) t.getTag());
            tagReadDataPool.returnObject(t);
        }
    }
    
}
