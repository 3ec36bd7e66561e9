/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding and returns the Base64 text of
 * the ciphertext. The source is encoded as UTF-8; key and IV are constants, so equal inputs always
 * give equal outputs.
 */
package com.dranero.escore.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加密工具
 * 
 */
public class TripleDesUtil {

	/**
	 * 加密方法
	 * 
	 * @param source
	 *            加密的对象
	 * @return 加密以后的字符
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static String encryptDes3(String source)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {

		String key = "PLACEHOLDER_3DES_KEY_24B";
		// DESedeKeySpec needs at least 24 key bytes, taken here in the platform default charset;
		// fewer bytes make it throw InvalidKeyException.
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes());
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		SecretKey deskey = keyfactory.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// CBC requires an 8-byte IV, matching the DES block size; this string supplies exactly 8
		// bytes.
		IvParameterSpec ips = new IvParameterSpec("12345678".getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		// Padding rounds the output up to a multiple of 8 bytes: 5 input bytes encrypt to 8, and
		// exactly 8 bytes encrypt to 16.
		byte[] encryptData = cipher.doFinal(source.getBytes("utf-8"));

		return Base64Encoder.encode(encryptData);
	}

}
