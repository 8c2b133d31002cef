/*
 * Runs IndyUtil's device helpers through an IndyOEM from the inherited fixture, checking their
 * effects on the module object's per-port registers, plain registers, GPIO levels and command log.
 * Antenna setup writes enable, power, dwell and count per port, and GPIO setup splits four lines
 * into outputs and inputs. Reverse-power reading must leave the frequency configuration as it
 * found it, even when a command fails. Calibration only logs a failing command, and consolidating
 * a read into tag data stops at the tag's layer limit with a logged warning.
 */
package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.impinj.indy.pck.IndyPacket;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_INVENTORY;
import com.welmevio.spec.model.SimpleTagData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.ihg.util.log.ClassLog;
import net.ihg.util.log.ClassLogFactory;

import org.junit.jupiter.api.Test;

/**
 * IndyUtil's device operations through IndyOEM over the Indy module stand-in.
 */
class IndyUtilDeviceTest extends IndyStandInFixture {

	/**
	 * The last test captures warnings with a handler on this logger, relying on messages logged
	 * through log, which has the same name, reaching it.
	 */
	static final Logger LOGGER = Logger.getLogger("IndyUtilDeviceTest");
	final ClassLog log = ClassLogFactory.getLog("IndyUtilDeviceTest");

	@Test
	void antennasAndPortPower() throws Exception {
		// A power of 27.55 is written as 275, in tenths with the rest dropped. Dwell 250 goes to
		// 0x705 and count 8 to 0x707.
		IndyUtil.configureAntennas(oem, new int[] { 0, 2 }, new BigDecimal("27.55"), 250, 8);
		for (int port = 0; port < 4; port++) {
			// Only the listed ports 0 and 2 are enabled in 0x702, and every other port is switched
			// off.
			assertEquals(port % 2 == 0 ? 1 : 0, module.portRegister(port, 0x702));
		}
		assertEquals(275, module.portRegister(2, 0x706));
		assertEquals(250, module.portRegister(2, 0x705));
		assertEquals(8, module.portRegister(2, 0x707));
		assertEquals(2, module.portRegister(2, 0x704));
		// Ports 1 and 3 were not configured and keep 300, reported as 30. The configured ports
		// report 27.
		assertArrayEquals(new int[][] { { 27 }, { 30 }, { 27 }, { 30 } }, IndyUtil.getPortPowerList(oem));

		// without a power the ports keep theirs
		IndyUtil.configureAntennas(oem, new int[] { 1 }, null, 250, 8);
		assertEquals(1, module.portRegister(1, 0x702));
		assertEquals(0, module.portRegister(0, 0x702));
		// Port 1 is now enabled but its power is untouched.
		assertEquals(300, module.portRegister(1, 0x706));
	}

	@Test
	void configureAntennaWritesDwellAndCount() throws Exception {
		// The last two arguments land in port 1's dwell (0x705) and count (0x707) registers.
		IndyUtil.configureAntenna(oem, false, 1, 1, true, 300, 500, 4);
		assertEquals(500, module.portRegister(1, 0x705));
		assertEquals(4, module.portRegister(1, 0x707));
	}

	@Test
	void configureGPIOsAndPortCounts() throws Exception {
		for (int n = 0; n <= 4; n++) {
			IndyUtil.configureGPIOs(oem, n);
			// For n lines the output mask is (1 << n) - 1. For example, n = 3 gives 0b0111 in
			// 0x603 and the remaining 0b1000 in 0x600.
			int outputs = (1 << n) - 1;
			assertEquals(outputs, module.register(0x603));
			assertEquals(~outputs & 0x0F, module.register(0x600));
			// With n = 0 there are no outputs whose levels can be checked.
			if (n > 0) {
				assertEquals(outputs, module.outputs);
			}
			assertEquals(n, IndyUtil.getGPOPorts(oem));
			assertEquals(4 - n, IndyUtil.getGPIPorts(oem));
		}
		// Each configureGPIOs call issues command 14 exactly once, five calls in all.
		assertEquals(5, Collections.frequency(module.commands, 14));
		assertEquals(IndyConstants.ERROR_GPIO_WRONG_NUMBER, assertThrows(IndyException.class, () -> IndyUtil.configureGPIOs(oem, 5)).getCode());
		module.setStatus(13, 0x21);
		// A failing status on command 13 surfaces as IndyProtocolException carrying the raw status
		// as its code.
		assertEquals(0x21, assertThrows(IndyProtocolException.class, () -> IndyUtil.configureGPIOs(oem, 2)).getCode());
	}

	@Test
	void gpiAndGpo() throws Exception {
		module.inputs = 0b1010;
		// Bit i of the input levels becomes element i, so 0b1010 reads false, true, false, true.
		assertArrayEquals(new boolean[] { false, true, false, true }, IndyUtil.getGPI(oem));

		IndyUtil.setGPO(oem, new boolean[] { true, false, true });
		// Array element i drives bit i, so the three elements give 0b101.
		assertEquals(0b101, module.outputs);
		// one line at a time: the other lines keep their level
		IndyUtil.setGPO(oem, 1, true);
		assertEquals(0b111, module.outputs);
		IndyUtil.setGPO(oem, 0, false);
		assertEquals(0b110, module.outputs);
		assertEquals(IndyConstants.ERROR_GPIO_WRONG_NUMBER, assertThrows(IndyException.class, () -> IndyUtil.setGPO(oem, new boolean[5])).getCode());
		assertEquals(IndyConstants.ERROR_GPIO_WRONG_NUMBER, assertThrows(IndyException.class, () -> IndyUtil.setGPO(oem, 4, true)).getCode());

		module.setStatus(12, 0x22);
		IndyOperationException e = assertThrows(IndyOperationException.class, () -> IndyUtil.getGPI(oem));
		assertEquals(IndyConstants.ERROR_GPIO_OP_FAILED, e.getCode());
		// The library code and the module's raw status are both kept.
		assertEquals(0x22, e.getIndyCode());
	}

	@Test
	void readReversePowerRestoresTheFrequencyConfiguration() throws Exception {
		assertArrayEquals(new int[] { 250, 40 }, IndyUtil.readReversePower(oem, 867800, log));
		// The module sees exactly these three commands. The frequency passed in ends up in 0x10A,
		// and 0x108 holds 3 afterwards.
		assertEquals(List.of(0x27, 0x17, 0x18), module.commands);
		assertEquals(867800, module.register(0x10A));
		assertEquals(0x0003, module.register(0x108));

		module.setStatus(0x17, 0x0B);
		// The failing command's raw status becomes the exception code, and 0x108 is still 3 after
		// the failure.
		assertEquals(0x0B, assertThrows(IndyException.class, () -> IndyUtil.readReversePower(oem, 867800, log)).getCode());
		assertEquals(0x0003, module.register(0x108));
	}

	@Test
	void calibrateReadsTheGainTablesAndRunsTheCommand() throws Exception {
		// a failing calibration is only logged
		module.setStatus(0x1B, 0x0F);
		// Returns normally even though the calibration command ends with status 0x0F.
		IndyUtil.calibrate(oem, log);
		// The calibration command 0x1B is the last command issued, after 33 command-3 calls.
		assertEquals(33, Collections.frequency(module.commands, 3));
		assertEquals(0x1B, module.commands.get(module.commands.size() - 1));
		assertEquals(31, module.register(0xB1D));
	}

	@Test
	void consolidateReadEventAddsALayerUntilTheTagIsFull() throws Exception {
		List<IndyRFID_18K6C_INVENTORY> seen = Collections.synchronizedList(new ArrayList<IndyRFID_18K6C_INVENTORY>());
		oem.registerListener(new IndyPlatform.IndyPacketListener() {
			public void notify(IndyPacket packet) {
				if (packet instanceof IndyRFID_18K6C_INVENTORY) {
					seen.add((IndyRFID_18K6C_INVENTORY) packet);
				}
			}

			public void notifyError(IndyException error) {
			}
		});
		oem.startRF();
		// One inventory packet is enough to feed the consolidation below.
		waitFor(() -> !seen.isEmpty());
		oem.cancelRF(false);

		List<String> warnings = Collections.synchronizedList(new ArrayList<String>());
		LOGGER.addHandler(new Handler() {
			public void publish(LogRecord r) {
				warnings.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// A tag with room for one layer, so the second call must find it full.
		SimpleTagData tag = new SimpleTagData(1);
		IndyUtil.consolidateReadEvent("reader", tag, seen.get(0), 1, 0, System.currentTimeMillis(), log);
		assertEquals(1, tag.getLength());
		assertEquals(List.of(), warnings);
		// The second identical read adds nothing. It only logs the warning checked next.
		IndyUtil.consolidateReadEvent("reader", tag, seen.get(0), 1, 0, System.currentTimeMillis(), log);
		assertEquals(1, tag.getLength());
		assertEquals(List.of("TagData: max layers reached."), warnings);
	}
}
