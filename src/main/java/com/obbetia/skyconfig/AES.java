/*
 * Encrypts and decrypts byte arrays with AES in ECB mode under one fixed key held in the class.
 * There is no padding scheme, so encrypt zero-fills the input to whole 16-byte blocks and decrypt
 * returns those fill bytes unchanged. Each call builds its own Cipher, so no cipher state is
 * shared between calls.
 */
package com.obbetia.skyconfig;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES arithmetic of encryption and decryption.
 * 
 */
public class AES {

	private static final String CIPHER_TYPE = "AES/ECB/NoPadding";
	private static final String password = "YOUR_16_BYTE_KEY";

	public static byte[] encrypt(byte[] datas) throws Exception {
		int len = datas.length;
		// When mod > 0 the length is rounded up: the 17-byte sample in main gives n16 = 1 + 1 = 2,
		// so a 32-byte array whose last 15 bytes stay zero.
		int n16, mod = len % 16;
		byte[] fineData;
		if (mod > 0) {
			// zero-fill up to the next multiple of the block size
			n16 = len / 16 + (mod > 0 ? 1 : 0);
			fineData = new byte[n16 * 16];
			for (int i = 0; i < datas.length; i++) {
				fineData[i] = datas[i];
			}
		}else {
			// Input that is already block-aligned, including an empty array, goes to the cipher as
			// is.
			fineData = datas;
		}
		Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
		SecretKeySpec secretKey = new SecretKeySpec(password.getBytes(), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(fineData);
	}

	/**
	 * No padding is stripped, so encrypt's zero fill stays at the end of the result. Input that is
	 * not a multiple of 16 bytes makes doFinal throw; that is caught here and the method returns
	 * null.
	 */
	public static byte[] decrypt(byte[] datas) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
		SecretKeySpec secretKey = new SecretKeySpec(password.getBytes(), "AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		byte[] decryptBytes = null;
		try {
			decryptBytes = cipher.doFinal(datas);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return decryptBytes;

	}

	public static String Bytes2String(byte[] data) {
		StringBuffer buffer = new StringBuffer("[");
		for (byte b : data) {
			buffer.append(String.format("0x%02x,", b));
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append(']');
		return buffer.toString();
	}
	
	public static void main(String[] args) throws Exception {
		String data = "sampletextsamples";
		byte[] encrypt = encrypt(data.getBytes());
		System.out.println("data: " + data);
		System.out.println("data bytes: " + Bytes2String(data.getBytes()));
		System.out.println("Encrypted:" + Bytes2String(encrypt));
		System.out.println("Decrypted:" + Bytes2String(decrypt(encrypt)));
		System.out.println("Decrypted string:" + new String(decrypt(encrypt)));
		System.out.println("key: " + Bytes2String(password.getBytes()));
		System.out.println("half Decrypted:"
				+ Bytes2String(decrypt(new byte[] { 0x74, 0x4e, 0x0e, (byte) 0xb9, (byte) 0x99, 0x74, (byte) 0x9a,
						0x5d, 0x26, 0x2c, (byte) 0x8c, (byte) 0x9b, 0x0d, (byte) 0xe5, (byte) 0xb0, (byte) 0xab })));
	}

}
