/*
 * Runs IndyOEM against the module object and serial transport set up by the inherited fixture,
 * where each test sets the module's registers, statuses and tags directly and then checks what
 * IndyOEM reads or returns. The tests cover the firmware-version check in initialize, register
 * access and the error register, version and platform info, and synchronous commands with their
 * packet limit. They also cover asynchronous RF start and cancel, whose packets and errors reach
 * listeners on a dispatcher thread, and recovery from stray bytes on the link. Each test gets a
 * fresh module and IndyOEM, opened before it and destroyed after it.
 */
package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.impinj.indy.pck.IndyPacket;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_INVENTORY;
import com.welmevio.impinj.indy.pck.IndyRFID_COMMAND_BEGIN;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.ihg.util.ClassFactoryUtil;
import net.ihg.util.HexStringX;

import org.junit.jupiter.api.Test;

/**
 * IndyOEM over the Indy module stand-in.
 */
class IndyOEMTest extends IndyStandInFixture {

	@Test
	void initializeChecksTheFirmwareMajorAndRecovers() throws Exception {
		// Made the way the fixture makes it but with no setTransport call, so initialize fails
		// with the transport-not-defined code before any I/O.
		IndyOEM bare = (IndyOEM) ClassFactoryUtil.getObject(IndyOEM.class.getName());
		assertEquals(IndyConstants.ERROR_COMM_TRANSPORT_NOT_DEFINED, assertThrows(IndyCommException.class, bare::initialize).getCode());

		// the module answers 1.x first: RF is cancelled, input flushed and the version read again
		module.reportMajorOnce(1);
		oem.initialize();
		// Only the first version read answers major 1, so the recovery path runs exactly once and
		// issues one cancel.
		assertEquals(1, module.cancels);
		assertEquals("2", oem.getFirmwareVersion().getVersionMajor());
		// A second initialize sees major 2 at once, so the cancel count stays at one.
		oem.initialize();
		assertEquals(1, module.cancels);
	}

	@Test
	void registersAndTheErrorRegister() throws Exception {
		// The value has its top bit set, so the register round-trips as a negative int.
		oem.writeFWRegister(0x801, 0x81223344);
		assertEquals(0x81223344, module.register(0x801));
		assertEquals(0x81223344, oem.readFWRegister(0x801));

		oem.writeOEMRegister(0x9d, 3);
		assertEquals(3, module.oemRegister(0x9d));
		assertEquals(3, oem.readOEMRegister(0x9d));

		// With this value in register 0x0005 the next register write fails, and the exception
		// class must be IndyException itself, not a subclass.
		module.setRegister(0x0005, 0x0C02);
		IndyException e = assertThrows(IndyException.class, () -> oem.writeFWRegister(0x801, 0));
		assertEquals(IndyException.class, e.getClass());
		assertEquals(IndyConstants.ERROR_FW_ERROR, e.getCode());
		// The register set to 0x0C02 reads back 0 afterwards, so the failed write leaves it
		// cleared.
		assertEquals(0, oem.readFWRegister(0x0005));
		// The module's command log holds exactly these three codes, in this order.
		assertEquals(List.of(2, 3, 0x15), module.commands);
	}

	@Test
	void versionInfoBootloaderAndSerial() throws Exception {
		assertEquals("2.1.3-0", oem.getFirmwareVersion().getCompleteVersion());
		assertEquals(IndyPlatformInfo.Chip.R2000, oem.getInfo().getChip());
		assertEquals(IndyPlatformInfo.Interface.UART, oem.getInfo().getInterface());
		assertEquals("1.0.5-0", oem.getInfo().getBootloaderVersion().getCompleteVersion());
		assertArrayEquals(module.serial, oem.getSerial());
	}

	@Test
	void executeCommandSynchReturnsTheEndStatus() throws Exception {
		// The END status comes back as the return value, not as an exception: 0 by default, and
		// 0x0F02 once the module is set to end this command with it.
		assertEquals(0, oem.executeCommandSynch(0x1B));
		module.setStatus(0x1B, 0x0F02);
		assertEquals(0x0F02, oem.executeCommandSynch(0x1B));

		// an inventory never ends by itself: ERROR_PROTO_TOO_MANY_PACKETS after eleven packets, the last ten collected
		List<IndyPacket> packets = new ArrayList<IndyPacket>();
		// The packet limit is also returned as a code rather than thrown. The preemptive timeout
		// fails the test instead of hanging if the limit never trips.
		assertEquals(IndyConstants.ERROR_PROTO_TOO_MANY_PACKETS, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> oem.executeCommandSynch(0x0F, packets)));
		assertEquals(10, packets.size());
		// Index 9 is the last one kept, and it is an inventory packet, not the BEGIN.
		assertInstanceOf(IndyRFID_18K6C_INVENTORY.class, packets.get(9));
		// a forced cancel reads on until the END, so the link is back in step
		oem.cancelRF(true);
		// This read returns the expected value only if the reply is matched to this request.
		assertEquals(0x02010300, oem.readFWRegister(0));
	}

	@Test
	void startRFDeliversInventoryUntilCancelled() throws Exception {
		// Listeners run on the dispatcher thread, so both lists are synchronized.
		List<IndyPacket> packets = Collections.synchronizedList(new ArrayList<IndyPacket>());
		List<IndyException> errors = Collections.synchronizedList(new ArrayList<IndyException>());
		oem.registerListener(new IndyPlatform.IndyPacketListener() {
			public void notify(IndyPacket packet) {
				packets.add(packet);
			}

			public void notifyError(IndyException error) {
				errors.add(error);
			}
		});
		// Makes the inventory's END carry 0x0A, which should reach the listener as an error at the
		// end of the test.
		module.setStatus(0x0F, 0x0A);
		// startRF returns at once, and packets arrive through the listener.
		oem.startRF();
		waitFor(() -> packets.size() >= 5);
		assertEquals(0x0F, ((IndyRFID_COMMAND_BEGIN) packets.get(0)).getCommand());

		// waitActiveCommand returns at its timeout while the inventory runs, and at its END
		long t0 = System.currentTimeMillis();
		oem.waitActiveCommand(300);
		// 250 rather than 300 leaves slack for timer granularity.
		assertTrue(System.currentTimeMillis() - t0 >= 250);
		Thread canceller = new Thread(() -> {
			try {
				Thread.sleep(200);
				oem.cancelRF(false);
			} catch (Exception e) {
				// Failures in the cancelling thread land in errors with code -1, so the
				// single-error check below catches them.
				errors.add(new IndyException(-1, e.toString()));
			}
		});
		canceller.start();
		t0 = System.currentTimeMillis();
		oem.waitActiveCommand(5000);
		// Ending well before the 5000 ms timeout shows the wait returned on the END that the
		// cancel produced.
		assertTrue(System.currentTimeMillis() - t0 < 3000);
		canceller.join();

		assertEquals(IndyPacket.Type.RFID_PACKET_TYPE_COMMAND_END, packets.get(packets.size() - 1).getType());
		Set<String> seen = new TreeSet<String>();
		// Skipping the first and last packets leaves only inventories, and any other type fails
		// the cast.
		for (IndyPacket p : packets.subList(1, packets.size() - 1)) {
			IndyRFID_18K6C_INVENTORY inv = (IndyRFID_18K6C_INVENTORY) p;
			seen.add(HexStringX.printHex(inv.getEPC()) + "@" + inv.getAntenna() + "/" + inv.getRssi());
		}
		// The tags sit on ports 0 and 2 in the fixture, and their packets report antennas 1 and 3.
		assertEquals(Set.of(EPC1 + "@1/-550", EPC2 + "@3/-612"), seen);
		// the END's non-zero status reaches the listeners as ERROR_RF_OP_ERROR
		assertEquals(1, errors.size());
		assertEquals(IndyConstants.ERROR_RF_OP_ERROR, errors.get(0).getCode());
		// The operation exception keeps the module's raw status alongside the library code.
		assertEquals(0x0A, ((IndyOperationException) errors.get(0)).getIndyCode());
		assertEquals(0x02010300, oem.readFWRegister(0));
	}

	@Test
	void theDispatcherOutlivesListenerChangesAndAStartBeforeItParks() throws Exception {
		List<IndyPacket> packets = Collections.synchronizedList(new ArrayList<IndyPacket>());
		oem.registerListener(new IndyPlatform.IndyPacketListener() {
			public void notify(IndyPacket packet) {
				// Every packet registers one more listener from inside notify, so the dispatcher
				// must cope with the listener list growing during delivery.
				packets.add(packet);
				// a listener registered while the dispatcher goes through the listeners
				oem.registerListener(new IndyPlatform.IndyPacketListener() {
					public void notify(IndyPacket p) {
					}

					public void notifyError(IndyException e) {
					}
				});
			}

			public void notifyError(IndyException error) {
			}
		});
		oem.startRF();
		waitFor(() -> packets.size() >= 20);

		// holding its monitor stops the dispatcher between its flag check and its wait, where the
		// next start sets the flag and notifies
		Field f = IndyOEM.class.getDeclaredField("dispatcher");
		f.setAccessible(true);
		Thread dispatcher = (Thread) f.get(oem);
		synchronized (dispatcher) {
			oem.cancelRF(false);
			// BLOCKED means the dispatcher has left the cancelled run and is waiting for the
			// monitor, before it can park.
			waitFor(() -> dispatcher.getState() == Thread.State.BLOCKED);
			packets.clear();
			// This start lands while the dispatcher cannot wait. Packets arriving after the
			// monitor is released show that the start was not lost.
			oem.startRF();
		}
		waitFor(() -> packets.size() >= 5);
		// Stops RF before teardown destroys the IndyOEM.
		oem.cancelRF(false);
	}

	@Test
	void readCommandPacketResynchronisesAfterGarbage() throws Exception {
		// A known value to read back through the garbage.
		module.setOemRegister(0x9d, 7);
		// eight bytes without 0x01 are dropped whole, the rest up to the packet's 0x01
		module.sendBeforeNextPacket(new byte[] { -86, -86, -86, -86, -86, -86, -86, -86, 0x55, -18, 0x77 });
		// The garbage bytes do not change the value read, and the next read at 178 stays in step.
		assertEquals(7, oem.readOEMRegister(0x9d));
		assertEquals(0x02010300, oem.readFWRegister(0));
	}
}
