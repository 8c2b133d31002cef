/*
 * Controls Linux GPIO lines through a JNA binding to the native "Gpio" library; lines are
 * addressed by number and translated to pin names through a GPIOManagement. A single eagerly
 * created instance owns a daemon monitor thread. That thread parks until start(), then sits in the
 * blocking native start() until stop() calls the native stop(). Each method that changes the input
 * list or the GPI actions first stops a running loop, applies the change natively, and restarts
 * the loop only if it had been running. The Java sets activeGpis and activeGPIActions mirror what
 * was sent so that callers can list it.
 */
package com.welmevio.gpio;

import com.welmevio.os.OSManager;
import com.welmevio.os.io.GPIOManagement;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.log.Log;

public class LinuxGPIONativeLib {

    /**
     * Level passed to the native debug() when the instance is created; defaults to 0.
     */
    private static final int   DEBUG = ConfigurationHelper.getGlobal().getIntX("com.welmevio.nativegpio.Debug",
            "com.welmevio.nativegpio.Debug", 0);

    private NativeGPIO         gpio;

    private GPIOManagement     gpioManagement;
    private MonitorThread      monitorThread;
    /**
     * Every GPI number ever passed to addGPIs(), including numbers without a pin name; only the
     * named ones reach the native list.
     */
    private Collection<Integer> activeGpis      = new HashSet<Integer>();
    /**
     * GPI numbers with a pin name that have an action or mirror action registered;
     * deleteGPIActions() walks this set.
     */
    private Collection<Integer> activeGPIActions = new HashSet<Integer>();

    /**
     * Created while the class initializes, so the native library is loaded and the monitor thread
     * started on first use of the class.
     */
    private static LinuxGPIONativeLib single       = new LinuxGPIONativeLib();

    private LinuxGPIONativeLib() {
        init();
    }

    public static LinuxGPIONativeLib getInstance() {
        return single;
    }

    /**
     * The global GPIOManagement set here can be replaced through setGPIOManagement(); every
     * pin-name lookup reads the current field.
     */
    private void init() {

        gpioManagement = OSManager.getGlobal().getGPIOManagement();

        this.gpio = Native.loadLibrary(NativeGPIO.LIBRARY_NAME, NativeGPIO.class);

        this.gpio.debug(DEBUG);

        // A daemon, so it does not keep the JVM alive. It starts parked because its stop flag
        // starts true, and nothing is monitored until start().
        monitorThread = new MonitorThread(this);
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    /**
     * Sets the GPIO management used to resolve pin names.
     * 
     * @param gpioManagement
     */
    public void setGPIOManagement(GPIOManagement gpioManagement) {
        this.gpioManagement = gpioManagement;
    }

    public boolean getGPO(int gpo) {
        String gpoName = gpioManagement.getGPIOPinName(gpo, true);
        // The native state is a byte and only 1 counts as high; any other value reads as false.
        return gpio.getStateGPIO(gpoName) == 1;
    }

    public boolean getGPI(int gpi) {
        String gpiName = gpioManagement.getGPIOPinName(gpi, false);
        return gpio.getStateGPIO(gpiName) == 1;
    }

    public void setGPO(int gpo, boolean high) {
        String gpoName = gpioManagement.getGPIOPinName(gpo, true);
        gpio.setStateGPIO(gpoName, (byte) (high ? 1 : 0));
    }
    
    public void debug(int level){
        gpio.debug(level);
    }

    public void invertGPI(boolean invert) {
        gpio.invertGPI(invert ? 1 : 0);
    }

    public void invertGPO(boolean invert) {
        gpio.invertGPO(invert ? 1 : 0);
    }

    /**
     * Merges into activeGpis, where duplicates collapse, then sends every named active GPI with
     * append false, so the native list is replaced as a whole. Example: with {1, 2} active, adding
     * [2, 5] where 5 has no name gives {1, 2, 5} in the set but sends only the names of 1 and 2.
     */
    public void addGPIs(Collection<Integer> gpis) {
        boolean restart = stopIfRequired();
        activeGpis.addAll(gpis);
        Stream<String> stream = activeGpis.stream().filter(gpi -> {
            String name = gpioManagement.getGPIOPinName(gpi, false);
            if (Objects.isNull(name)) {
                System.out.println("GPI line " + gpi + " does not have a pin name defined");
                return false;
            } else {
                System.out.println("GPI[" + gpi + "] name: " + name);
                return true;
            }
        }).map(gpi -> gpioManagement.getGPIOPinName(gpi, false));
        String[] names = stream.toArray(String[]::new);
        System.out.println("INS: " + Arrays.toString(names));

        gpio.setGPIlist(names, names.length, false);

        if (restart)
            start();

    }

    /**
     * Both getters return read-only views of the current set. deleteGPIs() swaps in a new set, so
     * a view taken earlier keeps showing the old numbers.
     */
    public Collection<Integer> getGPIs() {
        return Collections.unmodifiableCollection(activeGpis);
    }

    public Collection<Integer> listGPIs() {
        return Collections.unmodifiableCollection(activeGpis);
    }

    /**
     * Clears only the input list; registered GPI actions and activeGPIActions stay as they are.
     */
    public void deleteGPIs() {

        boolean restart = stopIfRequired();
        gpio.clearGPIlist();
        activeGpis = new HashSet<Integer>();
        if (restart)
            start();
    }

    /**
     * A false stop flag means start() was called and the loop should run, so the caller must
     * restart it after its change. A nested call from a method that already stopped the loop sees
     * stop set to true and returns false.
     */
    private boolean stopIfRequired() {
        if (monitorThread != null && monitorThread.stop == false) {
            stop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * GPIs and GPOs without a pin name are dropped before anything is sent. The GPIs are then also
     * added to the input list; the addGPIs() call below does not restart the loop because the loop
     * is already stopped, so the restart happens only at the end of this method.
     */
    public void addGPIAction(Collection<Integer> gpis, Collection<Integer> gpos, List<Integer> gpoSequence) {

        boolean restart = stopIfRequired();

        String[] gpiNames = null;
        Stream<String> stream = gpis.stream().filter(gpi -> {
            String name = gpioManagement.getGPIOPinName(gpi, false);
            if (Objects.isNull(name)) {
                System.out.println("GPI line " + gpi + " does not have a pin name defined");
                return false;
            } else {
                System.out.println("GPI[" + gpi + "] name: " + name);
                return true;
            }
        }).map(gpi -> gpioManagement.getGPIOPinName(gpi, false));

        gpiNames = stream.toArray(String[]::new);

        String[] gpoNames = null;
        Stream<String> stream2 = gpos.stream().filter(gpo -> {
            String name = gpioManagement.getGPIOPinName(gpo, true);
            if (Objects.isNull(name)) {
                System.out.println("GPO line " + gpo + " does not have a pin name defined");
                return false;
            } else {
                System.out.println("GPO[" + gpo + "] name: " + name);
                return true;
            }
        }).map(gpo -> gpioManagement.getGPIOPinName(gpo, true));

        gpoNames = stream2.toArray(String[]::new);

        // Each sequence value is passed as a decimal string; an empty sequence sets no initial GPO
        // state below.
        String[] seqValues = new String[gpoSequence.size()];
        int index = 0;
        for (int seq : gpoSequence) {
            seqValues[index++] = seq + "";
        }
        System.out.println("GPIs " + Arrays.toString(gpiNames) + " GPOs: " + Arrays.toString(gpoNames) + " Seq: " + Arrays.toString(seqValues));

        gpio.setGPIAction(gpiNames, gpiNames.length, gpoNames, gpoNames.length, seqValues, seqValues.length);
        
        addGPIs(gpis);        
        gpis.stream().filter(gpi -> Objects.nonNull(gpioManagement.getGPIOPinName(gpi, false))).forEach(activeGPIActions::add);
        
        // Bit i of the first sequence value sets the i-th GPO counted from the end of the list
        List<String> list = Arrays.asList(gpoNames);
        // Arrays.asList is backed by gpoNames, so this reverses gpoNames in place; the native
        // action above already received the original order. Example with GPOs [A, B, C] and a
        // first value of "5" (binary 101): the reversed list is [C, B, A], so C goes high, B low
        // and A high.
        Collections.reverse(list);
        String[] names = list.toArray(new String[gpoNames.length]);
        for (int i = 0; i < names.length && seqValues.length > 0; i++) {
            boolean high = enableLine(i, seqValues[0]);
            gpio.setStateGPIO(names[i], (byte)(high ? 1 : 0));            
        }

        if (restart)
            start();

    }

    /**
     * Pairs the i-th named GPI with the i-th named GPO in the collections' iteration order, and
     * passes both arrays with one shared length.
     */
    public void addGPIMirrorAction(Collection<Integer> gpis, Collection<Integer> gpos) {
        boolean restart = stopIfRequired();

        String[] gpiNames = null;
        Stream<String> stream = gpis.stream().filter(gpi -> {
            String name = gpioManagement.getGPIOPinName(gpi, false);
            if (Objects.isNull(name)) {
                System.out.println("GPI line " + gpi + " does not have a pin name defined");
                return false;
            } else {
                System.out.println("GPI[" + gpi + "] name: " + name);
                return true;
            }
        }).map(gpi -> gpioManagement.getGPIOPinName(gpi, false));

        gpiNames = stream.toArray(String[]::new);

        String[] gpoNames = null;
        Stream<String> stream2 = gpos.stream().filter(gpo -> {
            String name = gpioManagement.getGPIOPinName(gpo, true);
            if (Objects.isNull(name)) {
                System.out.println("GPO line " + gpo + " does not have a pin name defined");
                return false;
            } else {
                System.out.println("GPO[" + gpo + "] name: " + name);
                return true;
            }
        }).map(gpo -> gpioManagement.getGPIOPinName(gpo, true));

        gpoNames = stream2.toArray(String[]::new);

        // The counts are compared after unnamed lines are dropped; this exception is thrown after
        // the loop was stopped and before the restart at the end.
        if (gpoNames.length != gpiNames.length) {
            throw new IllegalArgumentException("LENGTH_MISMATCH");
        }
        System.out.println("GPIs " + Arrays.toString(gpiNames) + " GPOs: " + Arrays.toString(gpoNames));

        gpio.setGPIMirrorAction(gpiNames, gpoNames, gpoNames.length);

        addGPIs(gpis);        
        gpis.stream().filter(gpi -> Objects.nonNull(gpioManagement.getGPIOPinName(gpi, false))).forEach(activeGPIActions::add);

        if (restart)
            start();

    }

    /**
     * Tests bit number line of value: enableLine(2, 5) gives 5 & 4 = 4, so true, while
     * enableLine(1, 5) gives 5 & 2 = 0, so false.
     */
    private static boolean enableLine(int line, int value) {
        return (value & (1 << line)) > 0;
    }

    private static boolean enableLine(int line, String sValue) {
        // The strings come from int values formatted in addGPIAction(), so they parse back as
        // decimal.
        int value = Integer.parseInt(sValue);
        return enableLine(line, value);
    }

    /**
     * Clears the stop flag and wakes the parked monitor thread; if the loop is already running,
     * this only rewrites the flags.
     */
    public synchronized void start() {
        start(false);
    }

    public synchronized void start(boolean debug) {
        monitorThread.debug = debug;
        monitorThread.stop = false;
        // notify() requires holding the thread object's monitor, which is the object the parked
        // thread waits on.
        synchronized (monitorThread) {
            monitorThread.notify();
        }
    }

    public synchronized void stop() {
        // Only acts while the native loop is running; the native stop() makes it return and the
        // caller waits up to 50 ms for the monitor thread.
        if (monitorThread.running == true) {

            monitorThread.stop = true;
            gpio.stop();
            synchronized (monitorThread) {
                try {
                    // The monitor thread's notifyAll() when it parks again ends this wait early;
                    // after 50 ms the caller goes on regardless.
                    monitorThread.wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public void destroy() {
        // stop() ends a running native loop; stop is then cleared so the thread leaves its wait
        // loop, sees destroy and exits; the interrupt covers a wait that was not notified.
        monitorThread.destroy = true;
        stop();
        monitorThread.stop = false;

        synchronized (monitorThread) {
            monitorThread.notify();
        }
        monitorThread.interrupt();
    }

    public Collection<Integer> listGPIActions() {
        return Collections.unmodifiableCollection(activeGPIActions);
    }

    /**
     * The name is checked before the loop is touched, so an unknown line throws without stopping
     * anything. The GPI stays in activeGpis, and only its action entry is removed. Passing stop as
     * false lets deleteGPIActions() stop and restart just once for all deletions.
     */
    private void deleteGPIAction(int gpi, boolean stop) {
        String gpiName = gpioManagement.getGPIOPinName(gpi, false);
        if (gpiName == null) {
            throw new RuntimeException("INVALID_GPI_LINE " + gpi);
        }
        boolean restart = false;
        if(stop)
            restart = stopIfRequired();
        gpio.deleteGPIconnectionList(gpiName);
        activeGPIActions.remove(Integer.valueOf(gpi));
        if (restart)
            start();
    }

    public void deleteGPIAction(int gpi) {
        deleteGPIAction(gpi, true);
    }

    public void deleteGPIActions() {
        boolean restart = stopIfRequired();
        // Iterates over a copy because each deletion removes the number from activeGPIActions, and
        // changing the set during iteration would throw ConcurrentModificationException.
        for (int gpi : new ArrayList<Integer>(activeGPIActions)) {
            deleteGPIAction(gpi, false);
        }
        if (restart)
            start();

    }

    /**
     * The callback is passed to the native library as a JNA function pointer; its arguments are
     * raw pointers, read with getIntArray and getStringArray as main2() shows.
     */
    public void registerGPIChange(GpiChangeInterruption callback) {
        gpio.registerCallbackGpiChangeInterruption(callback);
    }

    public void registerGPIAction(GpoStateInterruption callback) {
        gpio.registerCallbackGpoStateInterruption(callback);
    }

    public int getGPIONumber(String name, boolean isOut) {
        return gpioManagement.getGPIOPinNumber(name, isOut);
    }

    public String getGPIOString(int number, boolean isOut) {
        return gpioManagement.getGPIOPinName(number, isOut);
    }

    /**
     * Parks on its own monitor while stop is set, then runs the blocking native start() with
     * running set, and goes back to parking when that call returns. Setting destroy ends the outer
     * loop, and an interrupt while parked ends the thread at once.
     */
    private static class MonitorThread extends Thread {

        /**
         * Shared with other threads, so volatile.
         */
        public volatile boolean   debug   = false;
        public volatile boolean   stop    = true;
        public volatile boolean   running = false;
        public volatile boolean destroy;

        LinuxGPIONativeLib lib;

        public MonitorThread(LinuxGPIONativeLib lib) {
            super("Welmevio.NativeGPIO");
            this.lib = lib;
        }

        @Override
        public void run() {
            while (!destroy) {
                while (stop) {
                    synchronized (this) {
                        try {
                            // Wakes any caller waiting in stop() for the loop to end, before this
                            // thread parks again.
                            notifyAll();
                            if (stop)
                                wait();
                        } catch (InterruptedException e1) {
                            return;
                        }
                    }
                }
                // destroy() clears stop to release the park, and this check keeps a destroyed
                // thread from entering the native loop again.
                if (destroy)
                    return;
                Log.info("LinuxGPIONativeLib() Starting monitor thread.");
                this.running = true;
                lib.gpio.start();
                this.running = false;
                Log.info("LinuxGPIONativeLib() Monitor thread stopped.");
            }
        }
    }

    /**
     * The GPO values and names arrive as pointers to arrays of array_length entries, and the GPIs
     * and their values as pointers to arrays of gpis_length entries.
     */
    @FunctionalInterface
    public static interface GpoStateInterruption extends Callback {
        void callback(String action_string, Pointer gpos_value, Pointer gpos_name, int array_length, Pointer gpis, Pointer gpis_values, int gpis_length);
    }

    /**
     * Reports GPI changes as a pointer to length names and a pointer to length int values, aligned
     * by index.
     */
    @FunctionalInterface
    public static interface GpiChangeInterruption extends Callback {
        void callback(Pointer gpi_names, Pointer gpi_values, int length);
    }

    /**
     * JNA maps each method to the native function of the same name in the library loaded under
     * LIBRARY_NAME, so names and parameter types must match that library's exports.
     */
    public static interface NativeGPIO extends Library {
        public final static String LIBRARY_NAME = "Gpio";

        public void debug(int level);

        public void invertGPI(int invert);

        public void invertGPO(int invert);

        public void initGPIOs(String[] availableGPIs, int length);

        public byte getStateGPIO(String gpi_name);

        public int setStateGPIO(String gpo_name, byte state);

        public void setGPIlist(String[] gpi_name, int len_name, boolean append);

        public void addGPI(String gpi_name);

        public String getGPIList();

        public void deleteGPIlistElment(String gpi);

        public void clearGPIlist();

        public void setGPIAction(String[] gpi_name, int len_name_gpi, String[] gpo_name, int len_name_gpo, String[] gpo_value, int len_values);

        public void setGPIMirrorAction(String[] gpi_name, String[] gpo_name, int len);

        public void resetGPIGPOmap();

        public void addGPOtoGPIconnectionList(String gpi, String gpo);

        public String getGPIconnectionList(String gpi);

        public void deleteGPIconnectionList(String gpi);

        public void deleteGPOofGPIconnectionList(String gpi, String gpo);

        public void interruptionsByGPIlistOfGPOs();

        public void stop();

        public void start();

        public void registerCallbackGpiChangeInterruption(GpiChangeInterruption callback);

        public void registerCallbackGpoStateInterruption(GpoStateInterruption callback);
    }

    @FunctionalInterface
    static interface InterruptCallBack extends Callback {
        public void callback(String[] gpi_name, String gpi_value);
    }

    @FunctionalInterface
    static interface MyCallBack extends Callback {
        void callback(String str1, String str2);
    }

    public static void main(String[] args) {

        String[] names = new String[] { "3", "2", "1" };
        String[] seqValues = new String[] { "0", "1", "2", "3", "4", "5", "6", "7" };

        List<String> list = Arrays.asList(names);
        Collections.reverse(list);
        String[] gpoNames = list.toArray(new String[names.length]);
        System.out.println("GPOs " + Arrays.toString(names));

        System.out.println("Seq " + Arrays.toString(seqValues));

        for (int j = 0; j < seqValues.length; j++) {
            System.out.println("Seq " + seqValues[j]);
            for (int i = 0; i < gpoNames.length; i++) {
                int value = Integer.parseInt(seqValues[j]);
                boolean enable = ((value & (1 << i)) > 0);
                System.out.println("line " + gpoNames[i] + " " + enable);
            }
        }
    }

    /**
     * Manual test: the first argument selects a GPIOManagement by I/O type, and the second turns
     * on printing callbacks. The loop has not been started yet, so the configuration calls neither
     * stop nor restart it, and monitoring begins only with the start() call near the end.
     */
    public static void main2(String[] args) {

        if (args.length != 2) {
            System.out.println("Usage com.welmevio.gpio.LinuxGPIONativeLib IOType debug");
            System.out.println("Where IOType is: PRPB_ADRD_M_60_03_GPIO ADRD_M_150_03_GPIO");
            return;
        }

        LinuxGPIONativeLib gm = LinuxGPIONativeLib.getInstance();
        String ioType = args[0];
        boolean debug = Boolean.parseBoolean(args[1]);

        GPIOManagement gpioManagement = OSManager.getGlobal().getGPIOManagement(ioType);

        gm.setGPIOManagement(gpioManagement);

        if (debug) {
            gm.registerGPIChange((Pointer gpi_names, Pointer gpi_values, int length) -> {

                // Values and names are copied out of native memory as arrays of length entries.
                int[] values = gpi_values.getIntArray(0, length);
                String[] names = gpi_names.getStringArray(0, length);

                Date date = new Date();
                System.out.print("[" + new Timestamp(date.getTime()) + "] ");
                for (int i = 0; i < length; i++) {
                    System.out.print("[INTERRUPTION] [GPI change] - ");
                    System.out.println(names[i] + " to " + values[i]);
                }

            });
            gm.registerGPIAction((String action_string, Pointer gpos_value, Pointer gpos_name, int array_length, Pointer gpis, Pointer gpis_values, int gpis_length) -> {

                Date date = new Date();
                System.out.print("[" + new Timestamp(date.getTime()) + "] ");
                System.out.println("[INFO] " + "[control GPI: " + action_string + "]:");
                int[] agpos_value = gpos_value.getIntArray(0, array_length);
                String[] agpos_name = gpos_name.getStringArray(0, array_length);
                for (int i = 0; i < array_length; i++) {
                    System.out.println("\t GPO[" + agpos_name[i] + "] = " + agpos_value[i]);
                }

            });
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
            System.out.println(ie);
        }

        gm.addGPIs(Arrays.asList(1, 2, 3, 5, 6, 7, 8));
        // Both actions drive GPO 1 with the sequence [0, 1], and the first value 0 sets GPO 1 low
        // right away.
        gm.addGPIAction(Arrays.asList(1), Arrays.asList(1), Arrays.asList(0, 1));

        gm.addGPIAction(Arrays.asList(2), Arrays.asList(1), Arrays.asList(0, 1));

        gm.start();

        try {
            // Keeps the main thread alive, since the monitor thread is a daemon and would not hold
            // the JVM open on its own.
            Thread.sleep(100000000);
        } catch (InterruptedException ie) {
            System.out.println(ie);
        }


    }

}
