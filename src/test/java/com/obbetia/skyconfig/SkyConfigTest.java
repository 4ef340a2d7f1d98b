/*
 * Checks both halves of the SkyConfig send path. SkyConfigImp turns the Wi-Fi settings into one
 * AES-encrypted block and hands it to its sender. ConfigSenderImp then spreads bytes over
 * multicast datagrams whose addresses and lengths carry the data.
 */
package com.obbetia.skyconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obbetia.wificonnecter.WIFISecurity;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The SkyConfig frame and the multicast addresses and lengths that carry it. */
public class SkyConfigTest {

	@Test
	public void frameIsTheSettingsEncryptedWithTheSharedKey() throws Exception {
		final List<byte[]> sent = new ArrayList<byte[]>();
		SkyConfigImp skyConfig = new SkyConfigImp();
		skyConfig.sender = new ConfigSenderImp() {
			@Override
			public boolean configStart(byte[] datas) {
				sent.add(datas);
				return true;
			}
		};
		skyConfig.startConfig("Home", "pw", WIFISecurity.WPA2);

		assertEquals(16, sent.get(0).length);
		// ECB with NoPadding decrypts exactly the 16 bytes sent, so the frame must be one whole
		// block. The expected plaintext holds the SSID and password characters and ends in zero
		// bytes.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(), "AES"));
		assertArrayEquals(new byte[] { 0x78, 0, 4, 'H', 'o', 'm', 'e', 1, 2, 'p', 'w', 2, 3, 0, 0, 0 },
				cipher.doFinal(sent.get(0)));
	}

	@Test
	public void lengthThenPairsGoToMulticastAddressesOnPort1988() throws Exception {
		final List<String> sent = new ArrayList<String>();
		ConfigSenderImp sender = new ConfigSenderImp() {
			@Override
			protected void sendPack(DatagramPacket packet, String ip) {
				InetSocketAddress to = (InetSocketAddress) packet.getSocketAddress();
				synchronized (sent) {
					if (sent.size() < 5)
						sent.add(ip + " " + to.getAddress().getHostAddress() + ":" + to.getPort() + " " + packet.getLength());
				}
			}
		};
		sender.configStart(new byte[] { 1, 2, 3, 4, (byte) 200 });
		while (sender.isRunningConfig() && sent.size() < 5)
			Thread.sleep(20);
		sender.configStop();
		// Worked through the data 1,2,3,4,200: first a length packet of 5. Then one packet per
		// byte pair goes to 239.88.first.second, with lengths 13, 14 and 15; the odd last byte is
		// paired with 0 and 200 is read unsigned. Then the cycle restarts with the length packet.
		assertEquals(Arrays.asList("239.5.13.5 239.5.13.5:1988 5", "239.88.1.2 239.88.1.2:1988 13",
				"239.88.3.4 239.88.3.4:1988 14", "239.88.200.0 239.88.200.0:1988 15", "239.5.13.5 239.5.13.5:1988 5"), sent);
	}
}
