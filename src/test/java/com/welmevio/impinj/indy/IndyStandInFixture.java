package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmevio.standin.IndyModuleStandIn;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.ihg.util.ClassFactoryUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test fixture: an IndyOEM made as a caller makes it, over an IndySerialTransport on the
 * pseudo-terminal of an IndyModuleStandIn holding two tags.
 */
abstract class IndyStandInFixture {

	/**
	 * 24 hex digits is a 12-byte EPC.
	 */
	static final String EPC1 = "E2000000000000000000A001";
	static final String EPC2 = "300833B2DDD9014000000002";

	IndyModuleStandIn module;
	IndySerialTransport transport;
	IndyOEM oem;

	@BeforeEach
	void open() throws Exception {
		module = new IndyModuleStandIn(List.of(new IndyModuleStandIn.Tag(0, EPC1, -550), new IndyModuleStandIn.Tag(2, EPC2, -612)));
		transport = new IndySerialTransport(module.openPty(null), 921600);
		// Created as callers create it, through ClassFactoryUtil, and not with a constructor.
		oem = (IndyOEM) ClassFactoryUtil.getObject(IndyOEM.class.getName());
		oem.setTransport(transport);
		// executeCommandSynch sets the flag the packet dispatcher also watches: a dispatcher thread
		// that has not parked yet would read the command's packets too
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("IndyOEM$PacketDispatcher"))
				.allMatch(t -> t.getState() == Thread.State.WAITING));
	}

	@AfterEach
	void close() throws Exception {
		oem.destroy();
		module.close();
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// Polls up to 300 times at 10 ms, about 3 s, then asserts, so a condition that never holds
		// fails the test instead of hanging it.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}
}
