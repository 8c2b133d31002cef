/*
 * Drives an RFID reader module through an IndyTransport using two kinds of exchange: single
 * register reads and writes, each a request answered by one fixed-length register response, and
 * command sequences in which the module streams typed packets between COMMAND_BEGIN and
 * COMMAND_END. Calling threads do register and OEM-register exchanges directly. Long RF sequences
 * are handed to a background PacketDispatcher thread that decodes packets and fans them out to
 * registered listeners. The volatile doSequenceOp flag decides who may read from the transport:
 * while it is set, the caller-side read paths throw ERROR_PROTO_COMM_ACTIVE. activeRFLock carries
 * the sequence-ended notification back to cancelRF and waitActiveCommand.
 */
package com.welmevio.impinj.indy;

import com.welmevio.impinj.indy.pck.IndyFWRegPacket;
import com.welmevio.impinj.indy.pck.IndyFWRegReadRequestPacket;
import com.welmevio.impinj.indy.pck.IndyFWRegResponsePacket;
import com.welmevio.impinj.indy.pck.IndyFWRegWriteRequestPacket;
import com.welmevio.impinj.indy.pck.IndyPacket;
import com.welmevio.impinj.indy.pck.IndyPacketException;
import com.welmevio.impinj.indy.pck.IndyRFIDPacket;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_INVENTORY;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_TAG_ACCESS;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6_INVENTORY_ROUND_BEGIN;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6_INVENTORY_ROUND_END;
import com.welmevio.impinj.indy.pck.IndyRFID_ANTENNA_BEGIN;
import com.welmevio.impinj.indy.pck.IndyRFID_ANTENNA_CYCLE_BEGIN;
import com.welmevio.impinj.indy.pck.IndyRFID_ANTENNA_CYCLE_END;
import com.welmevio.impinj.indy.pck.IndyRFID_ANTENNA_END;
import com.welmevio.impinj.indy.pck.IndyRFID_CARRIER_INFO;
import com.welmevio.impinj.indy.pck.IndyRFID_COMMAND_ACTIVE;
import com.welmevio.impinj.indy.pck.IndyRFID_COMMAND_BEGIN;
import com.welmevio.impinj.indy.pck.IndyRFID_COMMAND_END;
import com.welmevio.impinj.indy.pck.IndyRFID_GPIO_READ;
import com.welmevio.impinj.indy.pck.IndyRFID_INVENTORY_CYCLE_BEGIN;
import com.welmevio.impinj.indy.pck.IndyRFID_INVENTORY_CYCLE_END;
import com.welmevio.spec.device.DeviceSpec;
import com.welmevio.util.ByteUtil;
import com.welmevio.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.ihg.util.ClassFactoryUtil;
import net.ihg.util.ConfigurationHelper;
import net.ihg.util.HexStringX;
import net.ihg.util.InitializableBase;
import net.ihg.util.StringUtil;
import net.ihg.util.log.ClassLog;
import net.ihg.util.log.ClassLogFactory;

public class IndyOEM extends InitializableBase implements IndyPlatform {

	/**
	 * One static logger is shared by every instance.
	 */
	protected static ClassLog log = ClassLogFactory.getLog("[ADRD_C]");

	private boolean debug;
	private boolean debugPerformance;

    private IndyTransport transport;

    /**
     * These request packets are built once and reused: each exchange clears the packet and refills
     * its address and value, so the constructor's 0x0 arguments are only initial contents.
     */
    private IndyFWRegReadRequestPacket registerRead = new IndyFWRegReadRequestPacket(0x0);
    private IndyFWRegReadRequestPacket errorRegisterRead = new IndyFWRegReadRequestPacket(0x0);
    private IndyFWRegWriteRequestPacket registerWrite = new IndyFWRegWriteRequestPacket(0x0, 0);

    private DeviceSpec.FirmwareVersion fw;
    private IndyPlatformInfo info;

    private PacketDispatcher dispatcher;

    /**
     * Monitor that the dispatcher notifies with notifyAll when a sequence loop ends, so threads
     * waiting in cancelRF or waitEnd are woken.
     */
    private Object activeRFLock = new Object();

    /**
     * Copy-on-write sets let the dispatcher thread iterate listeners while other threads add or
     * remove them, without locking.
     */
    private Set<IndyPacketListener> listeners = new CopyOnWriteArraySet<IndyPacketListener>();
    private Set<IndyTransportListener> transportlisteners = new CopyOnWriteArraySet<IndyTransportListener>();

    private int sequenceReadTimeout = 10000;
    private int readDataTimeout = 1000;
    private int readRegisterTimeout = 1000;
    private int readCommandResponseTimeout = 1000;

    /**
     * Volatile because the calling threads set it and the dispatcher thread clears it in its
     * finally block; each side reads the other's writes.
     */
    private volatile boolean doSequenceOp;

    private boolean inited;

    /**
     * Firmware major versions accepted by initialize, compared as strings against the major
     * reported by MAC_VER; the default list holds only "2".
     */
    private List<String> supportedFWMajors = new ArrayList<String>();

    {
    	supportedFWMajors.add("2");
    }

    /**
     * A mutable holder, so readCommandPacketReal can grow the byte buffer and readCommandPacket
     * still sees the accumulated bytes when it resynchronises after a parse error.
     */
    private static final class ByteHolder {
    	byte[] data;
    }

    public IndyOEM() {
    	super();
    }

    /**
     * Reads tuning values from configuration. A supportedFWMajors value is split on commas and
     * replaces the default list entirely, so "2,3" accepts both majors and "3" no longer accepts
     * 2.
     */
    public void onInit() {
    	ConfigurationHelper ch = getConfigurationHelper();
		this.debug = ch.getBoolean("debug", true);
		this.debugPerformance = ch.getBoolean("debugPerformance", false);

		readDataTimeout = ch.getInt("readDataTimeout", 1000);
		readRegisterTimeout = ch.getInt("readRegisterTimeout", 1000);
		readCommandResponseTimeout = ch.getInt("readCommandResponseTimeout", 1000);

		sequenceReadTimeout = ch.getInt("sequenceReadTimeout", 10000);
		// The configured sequence read timeout is passed through MathUtil.limit with bounds 6000
		// and 60000 ms; this value is the per-packet timeout the dispatcher uses during RF
		// sequences.
		sequenceReadTimeout = MathUtil.limit(sequenceReadTimeout, 6000, 60000);

		if (ch.existsKey("supportedFWMajors")) {
			supportedFWMajors = StringUtil.toList(ch.getString("supportedFWMajors", "2"), ",");
		}
    }

    /**
     * Runs only until inited becomes true, and a transport must already be set. Only a first
     * version read whose major is listed sets inited. A mismatch or a protocol error sends a
     * forced RF stop, cleans the transport and reads the version again, but inited stays false, so
     * a later call repeats the whole check.
     */
    public synchronized void initialize() throws IndyException {
    	if (!inited) {
    		if(transport == null) {
    			throw new IndyCommException(IndyConstants.ERROR_COMM_TRANSPORT_NOT_DEFINED);
    		}

    		try {
    			getFirmwareVersion();
    			// An unlisted major is treated as the reader still running a sequence, which would
    			// put inventory packets where a register response is expected.
    			if(!supportedFWMajors.contains(fw.getVersionMajor())) {
    				log.warn("Firmware version " + fw.getVersionMajor() + " does not match." +
    						" Perhaps the reader is in continous mode, stopping continuous mode...");
    				cancelRF(true);
    				transport.clean();
    				// fw is cached, so it is dropped before the version is read again.
    				fw = null;
    				getFirmwareVersion();
    			} else {
    				inited = true;
    			}
    		} catch(IndyProtocolException e) {
    			// IndyProtocolException is what verifyOperation throws when a register response
    			// carries a different address, for example when stray sequence packets were read
    			// as the reply.
    			log.warn("IndyProtocolException[" + e.getHexCode() + "] Version command failed." +
    					" Perhaps the reader is in continous mode, stopping continuous mode...");
    			cancelRF(true);
    			transport.clean();
    			getFirmwareVersion();
    		}
    	}
    }

    /**
     * Each call starts a new dispatcher thread. Any previous one gets its shutdown flag set and is
     * notified, so it exits at its next check of the flag; a thread blocked in a transport read
     * exits only after that read returns.
     */
    public void setTransport(IndyTransport transport) {
        this.transport = transport;
        if(dispatcher != null) {
        	dispatcher.shutdown = true;
        	synchronized(dispatcher) {
        		dispatcher.notify();
        	}
        }
        this.dispatcher = new PacketDispatcher();
        this.dispatcher.start();
    }

    public void registerListener(IndyPacketListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(IndyPacketListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    public void registerTransportListener(IndyTransportListener listener) {
        if(transportlisteners != null) {
        	transportlisteners.add(listener);
        }
    }

    public void removeTransportListener(IndyTransportListener listener) {
       if(transportlisteners != null) {
            transportlisteners.remove(listener);
        }
    }

    /////////////////////////
    // OEM
    /////////////////////////

    public int readOEMRegister(int address) throws IndyException {
    	//Address
    	writeFWRegister(IndyConstants.HST_OEM_ADDR, address);

    	//Read command triggered
    	writeFWRegisterReal(IndyConstants.HST_CMD, IndyConstants.CMD_RDOEM, false);

    	// Set only from the four bytes at offset 12 of the middle packet. The BEGIN and END
    	// packets are checked for type but carry no value.
    	int result = 0;
    	//Read command BEGIN
    	IndyRFIDPacket rfidPacket = dispatcher.readCommandResponsePacket();
    	// The firmware answers an OEM read with exactly three packets, BEGIN, data and END; each
    	// is read on this thread with readCommandResponseTimeout, so a sequence must not be
    	// active.
    	IndyUtil.verifyRFIDPacket(rfidPacket, IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_BEGIN);

    	//Read command DATA
    	rfidPacket = dispatcher.readCommandResponsePacket();
    	result = ByteUtil.getInt(rfidPacket.getBytes(12, 4), 0, true);

    	//Read command END
    	rfidPacket = dispatcher.readCommandResponsePacket();
    	IndyUtil.verifyRFIDPacket(rfidPacket, IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END);

    	return result;
    }

    /**
     * The address register and then the data register are written, each checked against MAC_ERROR,
     * before CMD_WROEM is triggered. The command write skips the error check so no register read
     * is sent ahead of the BEGIN and END packets that follow.
     */
    public void writeOEMRegister(int address, int value) throws IndyException {
    	//Address
    	writeFWRegister(IndyConstants.HST_OEM_ADDR, address);

    	//Value
    	writeFWRegister(IndyConstants.HST_OEM_DATA, value);

    	//Write command triggered
    	writeFWRegisterReal(IndyConstants.HST_CMD, IndyConstants.CMD_WROEM, false);

    	//Write command BEGIN
    	IndyRFIDPacket rfidPacket = dispatcher.readCommandResponsePacket();
    	IndyUtil.verifyRFIDPacket(rfidPacket, IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_BEGIN);

    	//Write command END
    	rfidPacket = dispatcher.readCommandResponsePacket();
    	IndyUtil.verifyRFIDPacket(rfidPacket, IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END);
    }

    /////////////////////
    // REGISTER
    /////////////////////

	public int readFWRegister(int address) throws IndyException {
		return readFWRegisterReal(address, registerRead);
	}

	/**
	 * Clears and refills the caller's request packet, sends it, and reads one fixed-length
	 * response. The response's address must match the request or IndyProtocolException is thrown.
	 * A missing transport gives IndyCommException 261.
	 */
	public int readFWRegisterReal(int address, IndyFWRegReadRequestPacket packet) throws IndyException {
		if(this.transport == null) {
			throw new IndyCommException(261, "TRANSPORT_NOT_DEFINED");
		}

		packet.clear();
		packet.setAddress(address);
		transport.sendBytes(IndyFWRegPacket.PACKET_LENGTH, packet.data, 0, 200);
		notifyTransport(packet.data, 0, IndyFWRegPacket.PACKET_LENGTH, true);

		// Throws ERROR_PROTO_COMM_ACTIVE while a sequence is active, since the dispatcher thread
		// is reading the transport then.
		IndyFWRegResponsePacket reg = dispatcher.readFWRegisterPacket();

		verifyOperation(packet, reg);
		return reg.getValue();
	}

	/**
	 * Every listener gets the raw bytes with tx true for sent data and false for received data.
	 */
	private void notifyTransport(byte[] data, int offset, int length, boolean tx) {
		for(IndyTransportListener l : transportlisteners) {
			l.notify(ByteUtil.copy(data, offset, length), tx);
		}
	}

	/**
	 * Uses its own request packet, so this read does not refill registerRead.
	 */
	private int readErrorRegister() throws IndyException {
		return readFWRegisterReal(IndyConstants.MAC_ERROR, errorRegisterRead);
    }

	public void writeFWRegister(int address, int value) throws IndyException {
		writeFWRegisterReal(address, value, true);
	}

	/**
	 * When checkError is true, every write is followed by a read of MAC_ERROR. A non-zero value is
	 * logged, a CMD_CLRERR command is run and ERROR_FW_ERROR is thrown. The CMD_CLRERR path writes
	 * HST_CMD with checkError false, so this error handling does not call itself again.
	 */
	private void writeFWRegisterReal(int address, int value, boolean checkError) throws IndyException {
		if(this.transport == null) {
			throw new IndyCommException(261, "TRANSPORT_NOT_DEFINED");
		}
		registerWrite.clear();
		registerWrite.setAddress(address);
		registerWrite.setValue(value);
		transport.sendBytes(IndyFWRegPacket.PACKET_LENGTH, registerWrite.data, 0, 200);
		notifyTransport(registerWrite.data, 0, registerWrite.data.length, true);
		if(checkError) {
			int err = readErrorRegister();
	        if(err != 0) {
	            log.error("Write register have raised a FW error: " + IndyUtil.printErrorInHex(err));
	            // A failure while clearing is only logged, so the caller still receives
	            // ERROR_FW_ERROR rather than the clearing exception.
	            try {executeCommandSynch(IndyConstants.CMD_CLRERR);} catch (Exception e) {log.error("Error clearing FW error condition.", e);};
	            throw new IndyException(IndyConstants.ERROR_FW_ERROR);
	        }
		}
	}

	@Override
	public synchronized void startRF() throws IndyException {
		// Does nothing while a sequence is already active. Otherwise stale bytes are cleaned out,
		// the inventory command is triggered, and the call waits up to 2000 ms for the dispatcher
		// to see COMMAND_BEGIN. It returns without error if BEGIN does not come within that time.
		if(!doSequenceOp) {
			transport.clean();
			executeCommand(IndyConstants.CMD_18K6CINV);
			dispatcher.readSequencePackets(true);
		}
	}

	@Override
	public synchronized void cancelRF(boolean force) throws IndyException {
		// Without force, the stop frame is sent only while a sequence is active; with force it is
		// always sent.
		if(!force && !doSequenceOp) {
			log.info("No RF operation is on.");
		} else {
			// An 8-byte stop frame in which only the first two bytes are set; abortRF sends the
			// same frame with a different second byte.
			byte[] message = new byte[8];
			message[0] = (byte) 0x40;
			message[1] = (byte) 0x01;
			transport.sendBytes(message.length, message, 0, 200);
			notifyTransport(message, 0, message.length, true);
			// Forced stop with no known sequence: the dispatcher is started so it drains whatever
			// packets the reader is still sending until COMMAND_END. Setting doSequenceOp here
			// also makes the check after the wait meaningful.
			if(force && !doSequenceOp) {
				dispatcher.readSequencePackets(false);
				synchronized(activeRFLock) {
					try {
						// Up to 4000 ms for the dispatcher's notifyAll. If doSequenceOp is still
						// set afterwards, no END, timeout or error has ended the loop yet, and
						// ERROR_RF_CANNOT_STOP_OPERATION is thrown.
						activeRFLock.wait(4000);
						if (doSequenceOp) {
							throw new IndyException(IndyConstants.ERROR_RF_CANNOT_STOP_OPERATION);
						}
					} catch (InterruptedException e) {
						log.warn("InterruptedException caught. Aborting RF operation and exiting...");
		           		// An interrupted wait sends the abort frame instead of throwing; the
		           		// interrupt is not rethrown.
		           		abortRF();
					}
				}
			} else if(doSequenceOp) {
				// A sequence is already running, so the dispatcher is reading; this thread only
				// waits for the END it will process.
				synchronized(activeRFLock) {
					try {
						activeRFLock.wait(4000);
						if (doSequenceOp) {
							throw new IndyException(IndyConstants.ERROR_RF_CANNOT_STOP_OPERATION);
						}
					} catch (InterruptedException e) {
						log.warn("InterruptedException caught. Aborting RF operation and exiting...");
		           		abortRF();
					}
				}
			}
		}
	}

	@Override
	public void waitActiveCommand(long timeout) throws IndyException {
		// Returns at once when no sequence is active; otherwise it waits up to timeout ms and does
		// not report whether the sequence actually ended.
		if(doSequenceOp) {
			dispatcher.waitEnd(timeout);
		}
	}

	/**
	 * Set by the dispatcher thread from each COMMAND_BEGIN packet it reads.
	 */
	public int currentRFOp;

    /////////////////////
    // INTERNAL
    /////////////////////

    private class PacketDispatcher extends Thread {
        private volatile boolean shutdown;
        /**
         * Checked only between packets: once set, the current sequence loop ends after its pending
         * read, and while it stays true any newly started sequence ends at once through the
         * finally block.
         */
        private volatile boolean paused = false;
        /**
         * Holds the last packet read by the sequence loop; written only by the dispatcher thread.
         */
        private IndyRFIDPacket commandPck;

        private Object lock = new Object();

        private int dataLength;

		@Override
		public void run() {
			// Outer loop: wait for work, run one sequence, then go back to waiting, until
			// shutdown.
			while(!shutdown) {
				synchronized(this) {
    				// The condition is rechecked after each wake-up, so a notify with neither flag
    				// changed puts the thread straight back to waiting.
    				while(!shutdown && !doSequenceOp) {
    					try {
    						this.wait();
						} catch (InterruptedException e) {
							log.warn("InterruptedException caught. Exiting packet dispatcher.");
							return;
						}
					}
				}
				// Shutdown wins over a pending sequence: the thread exits without reading.
				if(shutdown) {
					return;
				}
				if(doSequenceOp) {
	        		try {
                        // Each packet read may wait sequenceReadTimeout ms. Every decoded packet,
                        // including BEGIN and END, is passed to the listeners before its type is
                        // examined.
                        while(!shutdown && !paused){
                            try {
                                commandPck = readCommandPacket(sequenceReadTimeout);
                                notifyListeners(commandPck);
                                // BEGIN records the command code and wakes a startRF caller
                                // waiting in readSequencePackets(true).
                                if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_BEGIN.equals(commandPck.getType())) {
                                	IndyRFID_COMMAND_BEGIN begin = (IndyRFID_COMMAND_BEGIN) commandPck;
                                	currentRFOp = begin.getCommand();
                                	synchronized(lock) {
                                		lock.notify();
                                	}
                                } else if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END.equals(commandPck.getType())) {
                                	log.info("PacketDispatcher() End message received");
            						IndyRFID_COMMAND_END end = (IndyRFID_COMMAND_END) commandPck;
            						// A non-zero END status is sent to listeners as an
            						// IndyOperationException in addition to the END packet itself;
            						// the loop ends either way.
            						if (end.getStatus() != 0) {
										notifyListeners(new IndyOperationException(
												IndyConstants.ERROR_RF_OP_ERROR, end.getStatus()));
									}
									if (currentRFOp == IndyConstants.CMD_18K6CINV) {
									}
                                    break;
                                }
                            } catch(IndyException e) {
                                // A transport timeout ends the sequence quietly. Any other
                                // IndyException is logged and passed to notifyError before the
                                // loop ends.
                                if(e instanceof IndyCommException && e.getCode() == IndyConstants.ERROR_COMM_TIMEOUT) {
                                    break;
                                }
                                log.error("doReadRegister() IndyException[" + e.getClass().getSimpleName()
                                        + "::" + e.getHexCode() + "]");
                                if(log.isDebugEnabled()) {
                                    log.error("", e);
                                }
                                notifyListeners(e);
                                break;
                            }
                        }
	        		} finally {
		        		// Runs on every exit from the sequence loop, whether END, timeout, error
		        		// or pause, so cancelRF and waitEnd are always released and the
		        		// caller-side read paths reopen.
		        		doSequenceOp = false;
		        		long ts = System.currentTimeMillis();
		        		synchronized(activeRFLock) {
		        			System.out.println("TOTAL " + (System.currentTimeMillis() - ts));
		        			activeRFLock.notifyAll();
		        		}
	        		}
				}
    		}
		}

		/**
		 * Waits on activeRFLock without rechecking doSequenceOp afterwards, so a notifyAll that
		 * happens before the wait starts is not seen and the full timeout elapses.
		 */
		void waitEnd(long timeout) throws IndyException {
			if(!doSequenceOp) {
				return;
			}
			synchronized(activeRFLock) {
				try {
					activeRFLock.wait(timeout);
				} catch (InterruptedException e) {
					log.warn("InterruptedException caught. Aborting read operation.");
					throw new IndyException(IndyConstants.ERROR_SYS_INT);
				}
			}
		}

		/**
		 * After a 100 ms sleep the pause flag is set and the thread's monitor is notified; the
		 * sequence loop acts on it only after its current read returns.
		 */
		void pauseRF() throws IndyException {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                log.warn("InterruptedException caught. Aborting read operation.");
                throw new IndyException(IndyConstants.ERROR_SYS_INT);
            }
            paused = true;

            synchronized(this) {
                this.notify();
            }
        }

        /**
         * Clearing paused does not restart a sequence that already ended; a new
         * readSequencePackets call is needed.
         */
        void resumeRF() {
            paused = false;

            synchronized(this) {
                this.notify();
            }
        }

        /**
         * Also clears paused so the thread is not left inside a sequence; after this the run loop
         * returns at its next flag check.
         */
        void shutdown() {
            paused = false;
            shutdown = true;

            synchronized(this) {
                this.notify();
            }
        }

		/**
		 * Returns at once if a sequence is already active. Otherwise the flag is set before the
		 * notify, because the waiting run loop rechecks doSequenceOp when it wakes.
		 */
		void readSequencePackets(boolean waitForStart) throws IndyException {
			if(doSequenceOp) {
				return;
			} else {
				doSequenceOp = true;
				synchronized(this) {
					this.notify();
				}
				// Waits up to 2000 ms for the BEGIN notification on lock; a timeout is not
				// reported.
				if(waitForStart) {
					synchronized(lock) {
						try {
							lock.wait(2000);
						} catch (InterruptedException e) {
							log.warn("InterruptedException caught. Aborting read operation.");
							throw new IndyException(IndyConstants.ERROR_SYS_INT);
						}
					}
				}
			}
		}

		/**
		 * The caller-side read paths refuse to read while the dispatcher owns the transport, so
		 * two threads never consume the same bytes.
		 */
		byte[] readData(int length) throws IndyException {
			if(doSequenceOp) {
				throw new IndyException(IndyConstants.ERROR_PROTO_COMM_ACTIVE);
			}
			return read(length, readDataTimeout);
		}

		IndyFWRegResponsePacket readFWRegisterPacket() throws IndyException {
			if(doSequenceOp) {
				throw new IndyException(IndyConstants.ERROR_PROTO_COMM_ACTIVE);
			}
			byte[] bb = readRegister(readRegisterTimeout);
			return new IndyFWRegResponsePacket(bb);
		}

		IndyRFIDPacket readCommandResponsePacket() throws IndyException {
			if(doSequenceOp) {
				throw new IndyException(IndyConstants.ERROR_PROTO_COMM_ACTIVE);
			}
			return readCommandPacket(readCommandResponseTimeout);
		}

		byte[] readRegister(int timeout) throws IndyException {
			return read(IndyFWRegPacket.PACKET_LENGTH, timeout);
		}

		/**
		 * Reads exactly length bytes within timeout ms. A timeout surfaces as IndyCommException
		 * with ERROR_COMM_TIMEOUT, which the callers treat as end of sequence or rethrow.
		 */
		byte[] read(int length, int timeout) throws IndyException {
			byte[] response = new byte[length];
            transport.receiveBytes(response.length, response, 0, timeout);
            notifyTransport(response, 0, response.length, false);
			return response;
		}

		/**
		 * Resynchronising reader. Timeouts are rethrown; any other IndyCommException retries with
		 * the same buffer. On a packet parse error it looks for the RFID packet version byte in
		 * what was read. Example: 8 buffered bytes with that byte at index 2 keep the last 6, and
		 * the next attempt reads 2 more to complete the 8-byte header.
		 */
		IndyRFIDPacket readCommandPacket(int timeout) throws IndyException {
			ByteHolder holder = new ByteHolder();
			holder.data = new byte[0];
			while(true) {
				try {
					return readCommandPacketReal(holder, timeout);
				} catch(IndyCommException e) {
					if(e.getCode() == IndyConstants.ERROR_COMM_TIMEOUT) {
						throw e;
					}
					//Fall through
				} catch(IndyPacketException e) {
					log.warn("IndyPacketException[" + e.getHexCode() + "]");
					int index = ByteUtil.getIndexOf(holder.data, (byte) IndyRFIDPacket.VERSION);
					if(index == -1) {
						// No version byte at all: the buffered bytes are dropped and a fresh read
						// starts through a nested call.
						return readCommandPacket(timeout);
					} else if(index > 0) {
						holder.data = ByteUtil.copy(holder.data, index, holder.data.length - index);
					} else {
						// The version byte already sits at index 0 and still failed to parse, so
						// the whole buffer is discarded rather than retried unchanged.
						holder.data = new byte[0];
					}
				}
			}
		}

		/**
		 * First tops the buffer up to the 8-byte header, from which the type and total length are
		 * taken. Variable-length types are capped at MAX_VARIABLE_PACKET_LENGHT, while fixed types
		 * must match their expected length exactly. Then the remaining bytes are read; for
		 * example, a 24-byte packet with the 8 header bytes held needs 16 more.
		 */
		IndyRFIDPacket readCommandPacketReal(ByteHolder holder, int timeout) throws IndyException {
			byte[] tmpBuffer;
			if(holder.data.length < 8) {
				tmpBuffer = read(8 - holder.data.length, timeout);
				holder.data = ByteUtil.aggregate(holder.data, 0, holder.data.length, tmpBuffer, 0, tmpBuffer.length);
			}
			// An unknown type throws IndyPacketException carrying the hex of the header bytes,
			// which sends readCommandPacket into its resync path.
			IndyPacket.Type type = IndyUtil.getPacketType(holder.data);
			if(type == null) {
				throw new IndyPacketException(IndyConstants.ERROR_PCK_TYPE_NOT_FOUND, HexStringX.printHex(holder.data));
			}
			int length = IndyUtil.getPacketLength(holder.data);
			if(type.getVariableLength()) {
				if(length > IndyRFIDPacket.MAX_VARIABLE_PACKET_LENGHT) {
					throw new IndyPacketException(IndyConstants.ERROR_PCK_TOO_LONG);
				}
			} else {
				if(type.getExpectedLength() != length) {
					throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
				}
			}
			if(holder.data.length < length) {
				tmpBuffer = read(length - holder.data.length, timeout);
				holder.data = ByteUtil.aggregate(holder.data, 0, holder.data.length, tmpBuffer, 0, tmpBuffer.length);
			}

			// Known types get their typed subclass, so the casts in the sequence loop and
			// executeCommandSynch hold. Any other known type becomes a plain IndyRFIDPacket.
			IndyRFIDPacket packet = null;
			if(IndyPacket.Type.RFID_PACKET_TYPE_18K6C_INVENTORY.equals(type)) {
				packet = new IndyRFID_18K6C_INVENTORY(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_18K6C_TAG_ACCESS.equals(type)) {
				packet = new IndyRFID_18K6C_TAG_ACCESS(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_CARRIER_INFO.equals(type)) {
				packet = new IndyRFID_CARRIER_INFO(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_BEGIN.equals(type)) {
				packet = new IndyRFID_COMMAND_BEGIN(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END.equals(type)) {
				packet = new IndyRFID_COMMAND_END(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_ANTENNA_BEGIN.equals(type)) {
				packet = new IndyRFID_ANTENNA_BEGIN(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_ANTENNA_END.equals(type)) {
				packet = new IndyRFID_ANTENNA_END(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN.equals(type)) {
				packet = new IndyRFID_ANTENNA_CYCLE_BEGIN(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_ANTENNA_CYCLE_END.equals(type)) {
				packet = new IndyRFID_ANTENNA_CYCLE_END(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN.equals(type)) {
				packet = new IndyRFID_18K6_INVENTORY_ROUND_BEGIN(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END.equals(type)) {
				packet = new IndyRFID_18K6_INVENTORY_ROUND_END(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN.equals(type)) {
				packet = new IndyRFID_INVENTORY_CYCLE_BEGIN(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_INVENTORY_CYCLE_END.equals(type)) {
				packet = new IndyRFID_INVENTORY_CYCLE_END(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_ACTIVE.equals(type)) {
				packet = new IndyRFID_COMMAND_ACTIVE(holder.data, type, length);
			} else if(IndyPacket.Type.RFID_PACKET_TYPE_GPIO_READ.equals(type)) {
				packet = new IndyRFID_GPIO_READ(holder.data, type, length);
			} else {
				packet = new IndyRFIDPacket(holder.data, type, length);
			}
			return packet;
		}

		/**
		 * Each listener is called in its own try block, so a failing listener is logged and does
		 * not stop delivery to the others or end the sequence loop.
		 */
		void notifyListeners(IndyRFIDPacket commandPck) {
			for(IndyPacketListener l : listeners) {
				try {
					l.notify(commandPck);
				} catch (Exception e) {
					log.error("IndyPacketListener error.", e);
				}
			}
		}

		void notifyListeners(IndyException ex) {
			for(IndyPacketListener l : listeners) {
				try {
					l.notifyError(ex);
				} catch (Exception e) {
					log.error("IndyPacketListener error.", e);
				}
			}
		}
    }

    /**
     * Triggers a command without the error-register check, leaving every packet the command
     * produces for whichever reader runs next.
     */
    public void executeCommand(int command) throws IndyException {
    	writeFWRegisterReal(IndyConstants.HST_CMD, command, false);
    }

    /**
     * Sets doSequenceOp itself, so the dispatcher thread is woken on no notify here; packets are
     * read on the calling thread with a 200 ms timeout each. Returns the END status, or 0x0302 if
     * no END comes within 11 packets.
     */
    public int executeCommandSynch(int command, List<IndyPacket> response) throws IndyException {
    	writeFWRegisterReal(IndyConstants.HST_CMD, command, false);
    	IndyRFIDPacket pck = null;
    	// The loop runs with counter at 10 down to 0, giving 11 reads before
    	// ERROR_PROTO_TOO_MANY_PACKETS is returned.
    	int counter = 10;
    	doSequenceOp = true;
    	try {
			while(counter-- >= 0) {
				// Calls readCommandPacket directly, bypassing the doSequenceOp guard that
				// readCommandResponsePacket applies; any read timeout propagates as an exception.
				pck = dispatcher.readCommandPacket(200);
				if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_BEGIN.equals(pck.getType())) {
				} else if(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END.equals(pck.getType())) {
					IndyRFID_COMMAND_END end = (IndyRFID_COMMAND_END)pck;
					return end.getStatus();
				} else {
					// BEGIN packets are skipped; every other packet before END is collected when a
					// response list is given.
					if(response != null) {
						response.add(pck);
					}
				}
			}
			return IndyConstants.ERROR_PROTO_TOO_MANY_PACKETS;
    	} finally {
    		// Cleared in finally so the caller-side read paths reopen even when a read throws.
    		doSequenceOp = false;
    	}
    }

    public int executeCommandSynch(int command) throws IndyException {
    	return executeCommandSynch(command, null);
    }

	/**
	 * Cached after the first read; initialize sets fw to null to force a fresh MAC_VER read.
	 */
	public DeviceSpec.FirmwareVersion getFirmwareVersion() throws IndyException {
		if(fw == null) {
			int val = readFWRegister(IndyConstants.MAC_VER);
			fw = new IndyPlatformInfo.IndyFirmwareVersion(val);
		}
		return fw;
	}

	/**
	 * Cached after the first call. It needs two register reads, MAC_INFO and then MAC_BL_VER, and
	 * nothing here clears the cache.
	 */
	public IndyPlatformInfo getInfo() throws IndyException {
		if(info == null) {
			int val = readFWRegister(IndyConstants.MAC_INFO);
			int bootloader = readFWRegister(IndyConstants.MAC_BL_VER);
			info = new IndyPlatformInfo(val, bootloader);
		}
		return info;
	}

	/**
	 * Sends a raw 8-byte request outside the register framing and returns the next 36 bytes
	 * unparsed, read with readDataTimeout; this throws while a sequence is active.
	 */
	public byte[] getSerial() throws IndyException {
		byte[] request = new byte[8];
		request[0] = -64;
		request[1] = 6;
        transport.sendBytes(request.length, request, 0, 200);
        notifyTransport(request, 0, request.length, true);
        return dispatcher.readData(36);
	}

	/**
	 * Signals the dispatcher to exit and shuts the transport down. Both fields are set to null, so
	 * later calls that need the dispatcher or transport fail.
	 */
	@Override
	public void destroy() throws IndyException {
		if(dispatcher != null) {
			dispatcher.shutdown = true;
			synchronized (dispatcher) {
				dispatcher.notify();
			}
		}
		dispatcher = null;

		transport.shutdown();
		transport = null;
	}

	/**
	 * Only the address is compared; the response value is not checked here.
	 */
	private void verifyOperation(IndyFWRegReadRequestPacket request, IndyFWRegResponsePacket response) throws IndyException {
        if(request.getAddress() !=  response.getAddress()) {
            log.warn("Cannot verify response address");
            log.warn("Request: " + HexStringX.printHex(request.data));
            log.warn("Response: " + HexStringX.printHex(response.data));
            throw new IndyProtocolException(IndyConstants.ERROR_PROTO_ADDRESS_MISMATCH,
                    "Expecting address: " + request.getAddress() + " but got: " + response.getAddress());
        }
    }

	/**
	 * Same framing as the stop frame in cancelRF with a different second byte; it is sent without
	 * waiting for any reply.
	 */
	private void abortRF() throws IndyCommException {
		byte[] message = new byte[8];
		message[0] = (byte) 0x40;
		message[1] = (byte) 0x03;
		transport.sendBytes(message.length, message, 0, 200);
		notifyTransport(message, 0, message.length, true);
    }

	/**
	 * Command-line walk-through that opens a serial transport, prints version, info and serial
	 * number, writes the OEM regulatory region and reads it back, then reads and writes antenna
	 * and inventory registers. It never calls initialize; setTransport alone starts the
	 * dispatcher.
	 */
	public static void main(String[] args) {
		try {
			IndyTransport transport = new IndySerialTransport("/dev/ttyUSB0", 921600);
	        transport.open();

			// The instance is created through ClassFactoryUtil by class name and used through the
			// IndyPlatform interface.
			IndyPlatform oem = (IndyPlatform) ClassFactoryUtil.getObject(IndyOEM.class.getName());
			oem.setTransport(transport);

			// getInfo is called three times below but reads its registers only once because the
			// result is cached.
			System.out.println("MAC_VER " + oem.getFirmwareVersion().getCompleteVersion());
			System.out.println("CHIP " + oem.getInfo().getChip());
			System.out.println("INTERFACE " + oem.getInfo().getInterface());
			System.out.println("BOOTLOADER " + oem.getInfo().getBootloaderVersion().getCompleteVersion());
			System.out.println("SERIAL " + HexStringX.printHex(oem.getSerial()));

			System.out.println("RFID BAND " + oem.readOEMRegister(IndyConstants.OEMCFGADDR_REGULATORY_REGION));
			oem.writeOEMRegister(IndyConstants.OEMCFGADDR_REGULATORY_REGION, IndyConstants.RF_REGION_ETSI);
			System.out.println("RFID BAND " + oem.readOEMRegister(IndyConstants.OEMCFGADDR_REGULATORY_REGION));

			//GET CYCLE COUNT
			System.out.println("HST_ANT_CYCLES " + oem.readFWRegister(IndyConstants.HST_ANT_CYCLES));
			//GET ANT DESC
			for(int i=0; i<=1; i++) {
				System.out.println("Antenna: " + i);
				oem.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, i);
				// Only bit 0 of the select and config registers is printed.
				System.out.println("HST_ANT_DESC_SEL " + (oem.readFWRegister(IndyConstants.HST_ANT_DESC_SEL) & 0x01));
				System.out.println("HST_ANT_DESC_CFG " + (oem.readFWRegister(IndyConstants.HST_ANT_DESC_CFG) & 0x01));
				System.out.println("HST_ANT_DESC_DWELL 0x" + HexStringX.printFullHex(oem.readFWRegister(IndyConstants.HST_ANT_DESC_DWELL)));
				System.out.println("HST_ANT_DESC_INV_CNT 0x" + HexStringX.printFullHex(oem.readFWRegister(IndyConstants.HST_ANT_DESC_INV_CNT)));
				System.out.println("HST_ANT_DESC_PORTDEF 0x" + HexStringX.printFullHex(oem.readFWRegister(IndyConstants.HST_ANT_DESC_PORTDEF)));

				System.out.println("HST_ANT_DESC_RFPOWER 0x" + HexStringX.printFullHex(oem.readFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER)));
			}
			System.out.println("Enabling antenna 1");
			oem.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, 0);
			oem.writeFWRegister(IndyConstants.HST_ANT_DESC_CFG, 1);
			System.out.println("Disabling antenna 2");
			oem.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, 1);
			oem.writeFWRegister(IndyConstants.HST_ANT_DESC_CFG, 0);
			// Written while descriptor 1 is still selected by the previous write.
			oem.writeFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER, 0x0030);

			//SET TARGET SOURCE TO INTERNAL
			oem.writeFWRegister(IndyConstants.HST_TAGMSK_DESC_SEL, 0);
			//SET TARGET A
			oem.writeFWRegister(IndyConstants.HST_TAGMSK_DESC_CFG, 0);
			//SET CYCLES
			oem.writeFWRegister(IndyConstants.HST_ANT_CYCLES, IndyConstants.HST_ANT_CYCLES_CYCLES_INFINITE);

			//SET SESSION/POWER
			oem.writeFWRegister(IndyConstants.HST_INV_CFG, 0x4001);

			//SET Select state
			oem.writeFWRegister(IndyConstants.HST_INV_EPC_MATCH_CFG, 0);

			// Also shuts down the serial transport, so the process holds no open port afterwards.
			oem.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
