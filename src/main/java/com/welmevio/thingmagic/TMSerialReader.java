/*
 * Runs the asynchronous read loop, the tag notifier and the exception notifier of the serial
 * reader on daemon threads built from the inner classes below. startReadingGivenRead creates a
 * worker only when its field is null and otherwise re-enables or resumes it. stopReadingGivenRead
 * disables the reader and pauses both notifiers without ending their threads. Reader loops put
 * TagReadData into tagReadQueue and ReaderExceptions into exceptionQueue, and the notifier threads
 * take from those queues and call the listeners. destroy ends and joins the reader thread, drains
 * and drops both notifiers, turns CRC sending back on and shuts the transport.
 */
package com.welmevio.thingmagic;

import com.thingmagic.Gen2;
import com.thingmagic.MultiReadPlan;
import com.thingmagic.ReadPlan;
import com.thingmagic.Reader;
import com.thingmagic.ReaderCodeException;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;
import com.thingmagic.SerialReader;
import com.thingmagic.SerialTransport;
import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TagReadData;

import java.util.concurrent.Semaphore;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.ObjectHelper;

/**
 * SerialReader whose reading, notifier and exception threads are the Welmevio inner classes below;
 * all threads are daemons.
 */
public class TMSerialReader extends SerialReader {

	/**
	 * Read once at class load from the global configuration; it only gates console tracing in the
	 * continuous reader.
	 */
	protected static final boolean DEBUG = ConfigurationHelper.getGlobal().getBoolean("com.thingmagic.SerialReader.Debug",false);
	/**
	 * The factory uses this rate for welmevio and generic serial URIs, and the lower ADRD100 rate
	 * for adrd50 and adrd100 serial ports.
	 */
	public static final int DEFAULT_BAUDRATE = 921600;
	public static final int DEFAULT_ADRD100_BAUDRATE = 115200;
	/**
	 * The device string given to the constructor; for TCP transports the factory passes the whole
	 * URI here.
	 */
	protected String path;
	/**
	 * Only stored here and read back through enableCompatibilityMode and isCompatibilityMode.
	 */
	protected boolean compatMode;
	protected Semaphore messageSemaphore = new Semaphore(1);

	public TMSerialReader(String serialDevice, SerialTransport st)
			throws ReaderException {
		super(serialDevice, st);

		path = serialDevice;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Synchronized so two callers cannot both see a null worker and start two threads for it. Both
	 * notifiers are running or resumed before the reader is switched on, so tags and errors it
	 * queues already have a consumer. readerThread is reassigned whenever a reader of either mode
	 * is first created, so it holds the most recently created reader thread.
	 */
	@Override
	protected synchronized void startReadingGivenRead(boolean isContinuous) {
		if (isContinuous) {
			if (continuousReader == null) {
				continuousReader = new WelmevioContinuousReader();
				readerThread = new Thread(continuousReader,
						"Welmevio.continuous reader");
				readerThread.setDaemon(true);
				readerThread.start();
			}
		} else {
			if (backgroundReader == null) {
				backgroundReader = new WelmevioBackgroundReader();
				readerThread = new Thread(backgroundReader,
						"Welmevio.background reader");
				readerThread.setDaemon(true);
				readerThread.start();
			}
		}

		if (backgroundNotifier == null) {
			backgroundNotifier = new WelmevioBackgroundNotifier();
			notifierThread = new Thread(backgroundNotifier,
					"Welmevio.background notifier");
			notifierThread.setDaemon(true);
			notifierThread.start();
		} else {
			((WelmevioBackgroundNotifier) backgroundNotifier).resume();
		}
		if (exceptionNotifier == null) {
			exceptionNotifier = new WelmevioExceptionNotifier();
			exceptionNotifierThread = new Thread(exceptionNotifier,
					"Welmevio.exception notifier");
			exceptionNotifierThread.setDaemon(true);
			exceptionNotifierThread.start();
		} else {
			((WelmevioExceptionNotifier) exceptionNotifier).resume();
		}

		if (isContinuous) {
			continuousReader.readOn();
		} else {
			backgroundReader.readOn();
		}
	}

	/**
	 * The casts turn a null field into a null local, and the null checks come before isEnabled is
	 * called on it. Only an enabled reader gets readOff, which for the background reader can block
	 * up to 2000 ms.
	 */
	@Override
	protected void stopReadingGivenRead() throws InterruptedException {
		WelmevioContinuousReader continuous = (WelmevioContinuousReader) continuousReader;
		WelmevioBackgroundReader background = (WelmevioBackgroundReader) backgroundReader;

		if (continuousReader != null && continuous.isEnabled()) {
			continuousReader.readOff();
		}

		if (backgroundReader != null && background.isEnabled()) {
			backgroundReader.readOff();
		}

		if (backgroundNotifier != null) {
			((WelmevioBackgroundNotifier) backgroundNotifier).pause();
		}
		if (exceptionNotifier != null) {
			((WelmevioExceptionNotifier) exceptionNotifier).pause();
		}
	}

	/**
	 * Once destroy has released the transport there is nothing left to stop, so true is returned
	 * without calling the base class.
	 */
	@Override
	public boolean stopReading() {
		if (st == null) {
			return true;
		}
		return super.stopReading();
	}

	/**
	 * The reader thread is joined before the port is shut, so no read runs on a closed port. Each
	 * notifier drains its queue before its field is nulled and its thread interrupted. Any
	 * exception in this phase is printed and the port is still closed.
	 */
	@Override
	public void destroy() {
		connected = false;
		if (readerThread != null)// reading has started
		{
			if (logger.isDebugEnabled()) {
				logger.debug("SerialReader.destroy() reader thread is NOT NULL");
			}
			try {
				if (continuousReader != null) {
					// only inform the thread, these objects will be destroyed
					WelmevioContinuousReader continuous = (WelmevioContinuousReader) continuousReader;
					if (logger.isDebugEnabled()) {
						logger.debug("SerialReader.destroy() stopping continuos reader...");
					}
					// shutdown makes run return after its wait, and notifyAll wakes it if it is
					// parked with enabled false.
					continuous.shutdown = true;
					continuousReader.readOff();
					try {
						synchronized (continuousReader) {
							continuousReader.notifyAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("SerialReader.destroy() continuosReader is NULL. Read thread can be destroyed.");
					}
				}
				if (backgroundReader != null) {
					backgroundReader.readOff();
				}
				// The reading thread ends before the port closes under it.
				readerThread.interrupt();
				readerThread.join();

				if (backgroundNotifier != null) {
					backgroundNotifier.drainQueue();
					backgroundNotifier = null;
					notifierThread.interrupt();
				}

				if (exceptionNotifier != null) {
					exceptionNotifier.drainQueue();
					exceptionNotifier = null;
					exceptionNotifierThread.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("SerialReader.destroy() reader thread is NULL");
			}
		}
		try {
			if (st != null) {
				// reset the reader to send CRC back, do that by setting
				// SEND_CRC to true
				try {
					// If CRC replies were turned off on the device, they are turned back on first;
					// the finally block shuts the transport even if that command throws.
					if (!isCRCEnabled) {
						cmdSetReaderConfiguration(Configuration.SEND_CRC, true);
					}
				} finally {
					st.shutdown();
				}
			}
		} catch (ReaderException e) {
			// do nothing, just close the port

		}
		// With the transport gone, later stopReading calls return true at once and cleanTransport
		// does nothing.
		st = null;
	}
	
	public void enableCompatibilityMode(boolean b) {
		this.compatMode = b;
	}
	
	public boolean isCompatibilityMode() {
		return compatMode;
	}

	public void cleanTransport() {
		if (st!=null) {
			st.clean();
		}
	}
	
	/**
	 * Continuous-mode loop: it parks while enabled is false, and on each pass it reads for
	 * asyncOnTime ms only when trueReading is set, then sleeps asyncOffTime ms if that is
	 * positive. trueReading is set by readOn, while parked, and on error code 1537, and it is
	 * cleared after each read.
	 */
	public class WelmevioContinuousReader extends ContinuousReader {

		/**
		 * Set by destroy; checked at the top of the loop and after each wakeup.
		 */
		boolean shutdown = false;

		WelmevioContinuousReader() {
			super();
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isShutdown(){
			return this.shutdown;
		}

		@Override
		public void run() {
			try {
				while (!shutdown) {
					synchronized (this) {
						running = false;
						while (!enabled) {
							trueReading = true;
							// Woken by readOn or by destroy's notifyAll; the shutdown check that
							// follows lets destroy end a parked thread.
							wait();
							if (DEBUG) {
								System.out.println("ContinuousReader.run() awaken...");
							}
							if (shutdown) {
								if (DEBUG) {
									System.out.println("ContinuousReader.run() returning...");
								}
								shutdown = true;
								return;
							}
						}
						running = true;
					}

					try {
						// Both times are fetched on every pass, so parameter changes apply from
						// the next read.
						int readTime = (Integer) TMSerialReader.this.paramGet("/reader/read/asyncOnTime");
						int sleepTime = (Integer) paramGet("/reader/read/asyncOffTime");

						if (trueReading) {
							TMSerialReader.this.read(readTime);
							trueReading = false;

							if (sleepTime > 0) {
								Thread.sleep(sleepTime);
							}
						}
					} catch (ReaderException re) {
						re.printStackTrace();
						// A ReaderCodeException with code 1537 re-arms trueReading. A comm error
						// with the message Timeout, Invalid argument or Connection reset is
						// reported and stops reading, and other comm errors are only reported. Any
						// other error whose message lacks No Antenna disables the loop and reports
						// a separate ending exception. In each case the original exception is also
						// queued for the exception notifier.
						if (re instanceof ReaderCodeException
								&& ((ReaderCodeException) re).getCode() == 1537) {
							trueReading = true;
						}

						else if (re instanceof ReaderCommException) {
							// these connection errors stop the read
							if (re.getMessage().equalsIgnoreCase("Timeout")
									|| re.getMessage().equalsIgnoreCase("Invalid argument")
									|| re.getMessage().equalsIgnoreCase("Connection reset")) {
								TMSerialReader.this.notifyExceptionListeners(re);
								stopReadingGivenRead();
							} else TMSerialReader.this.notifyExceptionListeners(re);
						}
						else {
							if (!re.getMessage().contains("No Antenna")) {
								running = false;
								enabled = false;
								TMSerialReader.this.notifyExceptionListeners(new ReaderException("ContinuousReader ending operations..."));//Let the process know we are dying
							}
						}

						TMSerialReader.this.exceptionQueue.put(re);
					}
				}
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				running = false;
				enabled = false;
			}
			shutdown = true;
		}

		@Override
		public synchronized void readOn() {
			trueReading = true;
			enabled = true;
			notifyAll();
		}

		@Override
		public synchronized void readOff() {
			// A read already in progress is not interrupted; the loop parks at the top of its next
			// pass.
			enabled = false;
		}
	}

	/**
	 * Background-mode loop: it splits the configured read plan into sub plans once per enable,
	 * reads each sub plan in turn, queues every tag, and can flip the Gen2 target after each sub
	 * plan or after each full round.
	 */
	public class WelmevioBackgroundReader extends BackgroundReader {
		boolean shutdown = false;
		boolean running = false;
		boolean enabled = false;
		/**
		 * Monitor that readOff waits on; the loop notifies it each time it passes through its idle
		 * point.
		 */
		Object stopRead = new Object();

		WelmevioBackgroundReader() {
			super();
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isShutdown(){
			return this.shutdown;
		}

		@Override
		public void run() {
			
			/**
			 * A MultiReadPlan is split into its sub plans, which are read one by one.
			 */
			ReadPlan[] plans = null;
			boolean switchTarget = false;
			boolean switchTargetPerAntenna = false;
			Gen2.Target[] lastTargets = new Gen2.Target[0];
			Gen2.Target lastTarget = Gen2.Target.A;
			
			try {
				while (!this.shutdown) {
					running = false;

					// While disabled, the cached plans and target state are dropped, so the next
					// start rebuilds them from the current parameters and properties.
					while (!enabled) {
						plans = null;
						switchTarget = false;
						switchTargetPerAntenna = false;
						lastTargets = new Gen2.Target[0];
						lastTarget = Gen2.Target.A;
						synchronized (stopRead) {
							stopRead.notify();
						}

						synchronized (this) {
							wait();
						}
					}
					running = true;
					// A MultiReadPlan with 3 sub plans and SwitchTargetPerAntenna true gives 3
					// plans and lastTargets of A, A, A. SwitchTarget is checked first, and the
					// per-antenna property is read only when it is false. A plan of another type,
					// or an exception here, leaves plans null.
					if (plans==null) {//do not regenerate
						try {
							ReadPlan rp = (ReadPlan)paramGet("/reader/read/plan");
							if(rp instanceof SimpleReadPlan){
								plans=new SimpleReadPlan[]{(SimpleReadPlan)rp};
							}else if (rp instanceof MultiReadPlan) {
								MultiReadPlan mrp = (MultiReadPlan)rp;
								plans = new ReadPlan[mrp.plans.length];
								int counter =0;
								for (ReadPlan p:mrp.plans) {
									plans[counter++]=p;
								}
								
								switchTarget = ObjectHelper.figureOutBoolean(System.getProperty("com.welmevio.reader.tm.SwitchTarget"), false);
								if (!switchTarget) {
									switchTargetPerAntenna = ObjectHelper.figureOutBoolean(System.getProperty("com.welmevio.reader.tm.SwitchTargetPerAntenna"), false);
										if (switchTargetPerAntenna) {
											lastTargets = new Gen2.Target[counter];
											for (int i=0;i<counter;i++) {
												lastTargets[i] = Gen2.Target.A;
											}
										}
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						int readTime = (Integer) paramGet("/reader/read/asyncOnTime");
						long sleepTime = (Integer) paramGet("/reader/read/asyncOffTime");

						int planIndex = 0;
						// Saved because each sub plan is set in turn as the reader's plan; it is
						// set back after the round.
						ReadPlan configured = (ReadPlan) paramGet("/reader/read/plan");
						for (ReadPlan rp:plans) {
							// Reads one sub plan at a time; the configured plan is put back below.
							paramSet("/reader/read/plan",rp);
							TagReadData[] tags = read(readTime);
							for (TagReadData t:tags) {
								tagReadQueue.put(t);
							}
							timeEnd=System.currentTimeMillis();
							// The sleep shrinks by the time since timeStart after each sub plan;
							// for example, an asyncOffTime of 1000 with 300 ms elapsed sleeps 700
							// ms, and at zero or below there is no sleep.
							sleepTime -= timeEnd-timeStart;

							if (sleepTime > 0) {
								Thread.sleep(sleepTime);
							}
							if (switchTargetPerAntenna) {
								long start = System.nanoTime();
								// Flips this sub plan's own slot between A and B and sets it as
								// the reader's Gen2 target, which the next read uses.
								lastTargets[planIndex]=lastTargets[planIndex]==Gen2.Target.A?Gen2.Target.B:Gen2.Target.A;
								paramSet("/reader/gen2/target", lastTargets[planIndex]);
								System.out.println("Target set to["+((System.nanoTime()-start)/1000)+" us]: "+lastTargets[planIndex]);
							}
							planIndex++;
						}
						paramSet("/reader/read/plan",configured);
						
						// Whole-round switching flips a single target once, after all sub plans
						// are read.
						if (switchTarget) {
							long start = System.nanoTime();
							lastTarget=lastTarget==Gen2.Target.A?Gen2.Target.B:Gen2.Target.A;
							paramSet("/reader/gen2/target", lastTarget);
							System.out.println("Target set to["+((System.nanoTime()-start)/1000)+" us]: "+lastTarget);
						}
					} catch (ReaderException re) {
						// The error goes to the exception notifier, and the loop is disabled, so
						// the next pass parks until readOn.
						TMSerialReader.this.exceptionQueue.put(re);
						enabled = false;
						running = false;
					}
				}
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				running = false;
				enabled = false;
			}
		}

		@Override
		public synchronized void readOn() {
			enabled = true;
			notifyAll();
		}

		@Override
		public synchronized void readOff() {
			if (enabled) {
				enabled = false;
				if (running) {
					synchronized (stopRead) {
						try {
							// 2 seconds wait timeout
							stopRead.wait(2000);
						} catch (InterruptedException ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * Takes tags off tagReadQueue one at a time and passes them to the read listeners. pause takes
	 * effect before the next take and not during a blocked take. Each time the notifier finds the
	 * queue empty, it notifies waiters on the queue, which is how drainQueue stops waiting.
	 */
	public class WelmevioBackgroundNotifier extends BackgroundNotifier
	{

		boolean shutdown = false;
		boolean enabled = true;

		public WelmevioBackgroundNotifier() {
			super();
		}

		@Override
		public void run() {
			try {
				while (!shutdown) {
					synchronized (this) {
						while (!enabled) {
							wait();
						}
					}

					synchronized (TMSerialReader.this.tagReadQueue) {
						if (TMSerialReader.this.tagReadQueue.isEmpty()) {
							TMSerialReader.this.tagReadQueue.notifyAll();
						}
					}
					// Blocks until a tag arrives; destroy's interrupt ends the loop through the
					// catch below.
					TagReadData t = TMSerialReader.this.tagReadQueue.take();
					TMSerialReader.this.notifyReadListeners(t);
				}
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Wakes the notifier loop.
		 */
		public synchronized void resume() {
			enabled = true;
			notifyAll();
		}

		public synchronized void pause() {
			enabled = false;
			notifyAll();
		}

		@Override
		public void drainQueue() throws InterruptedException {
			synchronized (TMSerialReader.this.tagReadQueue) {
				if (enabled) {
					while (enabled && !TMSerialReader.this.tagReadQueue.isEmpty()) {
						TMSerialReader.this.tagReadQueue.wait();
					}
				}
				TMSerialReader.this.tagReadQueue.clear();
			}

		}
	}

	/**
	 * Uses the same pause, resume and drain scheme as the tag notifier, applied to exceptionQueue
	 * and the exception listeners.
	 */
	public class WelmevioExceptionNotifier extends Reader.ExceptionNotifier
	{

		boolean shutdown = false;
		boolean enabled = true;

		public WelmevioExceptionNotifier() {
			super();
		}

		@Override
		public void run() {
			try {
				while (!shutdown) {
					synchronized (this) {
						while (!enabled) {
							wait();
						}
					}

					synchronized (TMSerialReader.this.exceptionQueue) {
						if (TMSerialReader.this.exceptionQueue.isEmpty()) {
							TMSerialReader.this.exceptionQueue.notifyAll();
						}
					}
					ReaderException re = TMSerialReader.this.exceptionQueue.take();
					TMSerialReader.this.notifyExceptionListeners(re);
				}
			} catch (InterruptedException e) {
			}
		}

		public synchronized void resume() {
			enabled = true;
			notifyAll();
		}

		public synchronized void pause() {
			enabled = false;
			notifyAll();
		}

		@Override
		public void drainQueue() throws InterruptedException {
			synchronized (TMSerialReader.this.exceptionQueue) {
				if (enabled) {
					while (enabled && !TMSerialReader.this.exceptionQueue.isEmpty()) {
						TMSerialReader.this.exceptionQueue.wait();
					}
				}
				TMSerialReader.this.exceptionQueue.clear();
			}
		}
	}
}
