package com.selraria.shared;

import com.selraria.util.StringUtility;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The NTLM hashes and responses (MS-NLMP).
 */
public class NtlmCrypto
{
	public static class Responses
	{
		/**
		 * @return the 24-byte NTLM2 session response: the NTLM hash of the password, DES over the
		 *         first 8 bytes of MD5(server challenge + client challenge)
		 */
		public static byte[] ntlm2SessionResponse(String password, byte[] serverChallenge, byte[] clientChallenge) throws Exception
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The server challenge goes in first, then the client challenge; swapping them changes
			// the digest.
			md5.update(serverChallenge);
			md5.update(clientChallenge);
			byte[] sessionHash = new byte[8];
			// Only the first 8 of MD5's 16 bytes are kept, one DES block.
			System.arraycopy(md5.digest(), 0, sessionHash, 0, 8);
			return lmResponse(ntlmHash(password), sessionHash);
		}

		/** @return MD4 of the password in UTF-16LE */
		static byte[] ntlmHash(String password)
		{
			// Two bytes per character and no terminator, so "ab" is hashed as 4 bytes.
			byte[] unicode = StringUtility.getUTFBytes(password);
			MD4Digest md4 = new MD4Digest();
			md4.update(unicode, 0, unicode.length);
			byte[] hash = new byte[16];
			md4.doFinal(hash, 0);
			return hash;
		}

		/** The hash, padded to 21 bytes, gives three DES keys; each encrypts the challenge. */
		static byte[] lmResponse(byte[] hash, byte[] challenge) throws Exception
		{
			byte[] keyBytes = new byte[21];
			// The 16-byte hash fills bytes 0 to 15, and bytes 16 to 20 stay zero as padding.
			System.arraycopy(hash, 0, keyBytes, 0, 16);
			byte[] response = new byte[24];
			for (int i = 0; i < 3; i++)
			{
				Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
				// Key i takes 7 bytes from offset 7 * i, that is 0, 7 and 14, covering all 21.
				des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(keyBytes, 7 * i), "DES"));
				// The challenge length must be a multiple of 8, as NoPadding requires. Only the
				// first 8 output bytes are kept.
				System.arraycopy(des.doFinal(challenge), 0, response, 8 * i, 8);
			}
			return response;
		}

		/** Spreads 7 key bytes over 8; DES does not read the low (parity) bit of each. */
		static byte[] desKey(byte[] bytes, int offset)
		{
			byte[] b = new byte[7];
			System.arraycopy(bytes, offset, b, 0, 7);
			byte[] key = new byte[8];
			key[0] = b[0];
			// Each key byte takes 7 bits in its top bits. For example, b[0] = 0xFF and b[1] = 0x00
			// give key[0] = 0xFF and key[1] = 0x80.
			key[1] = (byte) (b[0] << 7 | (b[1] & 0xff) >>> 1);
			key[2] = (byte) (b[1] << 6 | (b[2] & 0xff) >>> 2);
			key[3] = (byte) (b[2] << 5 | (b[3] & 0xff) >>> 3);
			key[4] = (byte) (b[3] << 4 | (b[4] & 0xff) >>> 4);
			key[5] = (byte) (b[4] << 3 | (b[5] & 0xff) >>> 5);
			key[6] = (byte) (b[5] << 2 | (b[6] & 0xff) >>> 6);
			key[7] = (byte) (b[6] << 1);
			return key;
		}
	}
}
