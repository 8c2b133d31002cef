package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.standin.Pty;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.Test;

/**
 * IndySerialTransport on a pseudo-terminal, with the test on the device side.
 */
class IndySerialTransportTest {

	@Test
	void sendReceiveTimeoutAndClean() throws Exception {
		try (Pty pty = new Pty()) {
			// RXTX opens only ports listed in this property, and a pseudo-terminal name is not
			// among those it finds by itself.
			System.setProperty("gnu.io.rxtx.SerialPorts", pty.getSlaveName());
			IndySerialTransport transport = new IndySerialTransport(pty.getSlaveName(), 921600);
			try {
				InputStream device = pty.getInputStream();
				OutputStream reply = pty.getOutputStream();

				// Sends 4 bytes from offset 1, so the two 9s around them are never written.
				transport.sendBytes(4, new byte[] { 9, 1, 2, 3, 4, 9 }, 1, 200);
				byte[] sent = new byte[4];
				// A read on the terminal may return fewer bytes than asked, so it is repeated
				// until all 4 arrive.
				for (int n = 0; n < 4;) {
					n += device.read(sent, n, 4 - n);
				}
				assertArrayEquals(new byte[] { 1, 2, 3, 4 }, sent);

				// a reply arriving in two parts fills the buffer from the offset
				reply.write(new byte[] { 5, 6, 7 });
				new Thread(() -> {
					try {
						Thread.sleep(100);
						reply.write(new byte[] { 8, 9 });
					} catch (Exception e) {
						// the receive below then times out
					}
				}).start();
				byte[] space = new byte[7];
				// The caller's array is filled from offset 2 and returned as is; bytes 0 and 1
				// stay 0.
				assertSame(space, transport.receiveBytes(5, space, 2, 1000));
				assertArrayEquals(new byte[] { 0, 0, 5, 6, 7, 8, 9 }, space);

				long t0 = System.currentTimeMillis();
				// A null buffer is accepted. The call must still wait out its 300 ms before timing
				// out.
				assertEquals(IndyConstants.ERROR_COMM_TIMEOUT, assertThrows(IndyCommException.class, () -> transport.receiveBytes(8, null, 0, 300)).getCode());
				assertTrue(System.currentTimeMillis() - t0 >= 250);

				// clean drains more than one 1024-byte chunk
				reply.write(new byte[1100]);
				// Gives the 1100 bytes time to reach the port before clean drains them.
				Thread.sleep(100);
				transport.clean();
				assertEquals(IndyConstants.ERROR_COMM_TIMEOUT, assertThrows(IndyCommException.class, () -> transport.receiveBytes(1, null, 0, 200)).getCode());
			} finally {
				transport.shutdown();
			}
		}
	}
}
