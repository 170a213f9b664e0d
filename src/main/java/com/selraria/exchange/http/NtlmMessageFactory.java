/*
 * Builds the client's NTLM negotiate (type 1) and authenticate (type 3) messages as Base64
 * strings. The type 1 message writes fixed flags and a 32-byte header, then the uppercased
 * workstation and domain. The type 3 message takes the server challenge from bytes 24–31 of the
 * decoded type 2 message and adds a random client challenge. It gets the response from NtlmCrypto,
 * then writes a 64-byte header whose offset slots are zero until each payload is appended.
 */
package com.selraria.exchange.http;

import com.selraria.util.Base64;
import com.selraria.util.ByteBuffer;

import java.util.Random;

import com.selraria.shared.NtlmCrypto;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class NtlmMessageFactory implements NTLMEngine {

	/**
	 * One generator for all instances and calls, seeded once from the clock, supplies every client
	 * challenge.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
		
		// A null workstation becomes empty, so its flag stays clear and its length fields are
		// zero.
		if (workstation == null)
			workstation = "";
		ByteBuffer buffer = new ByteBuffer(true);
		
		// NTLMSSP (null terminated)
		buffer.writeBytes("NTLMSSP".getBytes());
		buffer.writeByte((byte) 0);

		// Type 1 Ident
		buffer.writeInt(1);

		// Flags

		int flags = 0;
		flags |= 0x00080000;

		// Domain supplied
		flags |= (domain == null ? 0 : 0x00001000);

		// Workstation supplied
		flags |= (workstation.length() == 0 ? 0 : 0x00002000);

		flags |= 0x00000004;

		// NTLM Auth
		flags |= 0x00000200;

		// Always sign
		flags |= 0x00008000;

		flags |= 0x00000002;

		flags |= 0x00000001;

		buffer.writeInt(flags);

		// Payloads follow the 32-byte header with the workstation first, so the domain starts at
		// 32 plus the workstation length. For workstation "PC1", the domain offset is 35.
		if (domain != null) {
			// Length and max length
			buffer.writeShort((short) domain.length());
			buffer.writeShort((short) domain.length());
			buffer.writeInt(32 + workstation.length());
		} else {
			// The domain fields stand in the header even when empty
			buffer.writeInt(0);
			buffer.writeInt(32 + workstation.length());
		}

		// Length and max length
		buffer.writeShort((short) workstation.length());
		buffer.writeShort((short) workstation.length());
		buffer.writeInt(32);

		// Both strings are uppercased and encoded with the platform default charset, in the same
		// order the offsets assume.
		buffer.writeBytes(workstation.toUpperCase().getBytes());
		if (domain != null) {
			buffer.writeBytes(domain.toUpperCase().getBytes());
		}

		return new String(Base64.encode(buffer.pack()));
	}

	public String generateType3Msg(String username, String password,
			String domain, String workstation, String challenge) throws NTLMEngineException {
		
		if (domain == null)
			domain = "";
		if (workstation == null)
			workstation = "";
		// The challenge must decode to at least 32 bytes, or the copy throws
		// IndexOutOfBoundsException. A null challenge throws NullPointerException.
		byte[] challengeBA = Base64.decode(challenge.getBytes());

		byte[] serverChallenge = new byte[8];
		System.arraycopy(challengeBA, 24, serverChallenge, 0, 8);

		ByteBuffer buffer = new ByteBuffer(true);

		// Tracks the header size as fields are written and reaches 64 after the flags, where the
		// payloads begin.
		int offset = 0;
		
		// NTLMSSP (null terminated)
		buffer.writeBytes("NTLMSSP".getBytes());
		buffer.writeByte((byte) 0);
		
		offset += 8;

		// Type 3 Ident
		buffer.writeInt(3);
		offset += 4;

		byte[] clientChallenge = new byte[8];
		random.nextBytes(clientChallenge);

		// The LM field holds the client challenge followed by 16 zero bytes.
		byte[] lntresp = new byte[24];
		System.arraycopy(clientChallenge, 0, lntresp, 0, clientChallenge.length);

		byte[] ntlm2session;
		try {
			ntlm2session = NtlmCrypto.Responses.ntlm2SessionResponse(password, serverChallenge, clientChallenge);
		} catch (Exception e) {
			throw new NTLMEngineException("Error getting the NTLM2 Session Response. " + e.getMessage());
		}

		// LM Resp Len (twice)
		buffer.writeShort((short) 24);
		offset += 2;
		buffer.writeShort((short) 24);
		offset += 2;
		// LM Resp Off
		int lntrespOffset = offset;
		buffer.writeInt(0);
		offset += 4;

		// NTLM Resp Len (twice)
		buffer.writeShort((short) 24);
		offset += 2;
		buffer.writeShort((short) 24);
		offset += 2;
		// NTLM Resp Offset
		int bntrespOffset = offset;
		buffer.writeInt(0);
		offset += 4;

		// Domain Len (twice)
		buffer.writeShort((short) (2 * domain.length()));
		offset += 2;
		buffer.writeShort((short) (2 * domain.length()));
		offset += 2;
		// Domain Offset
		int domainOffset = offset;
		buffer.writeInt(0);
		offset += 4;

		// User Length (twice)
		buffer.writeShort((short) (2 * username.length()));
		offset += 2;
		buffer.writeShort((short) (2 * username.length()));
		offset += 2;
		// User Offset
		int userOffset = offset;
		buffer.writeInt(0);
		offset += 4;

		// workstation Length (twice)
		buffer.writeShort((short) (2 * workstation.length()));
		offset += 2;
		buffer.writeShort((short) (2 * workstation.length()));
		offset += 2;
		// Workstation offset
		int wsoffset = offset;
		buffer.writeInt(0);
		offset += 4;

		// Session key length (twice)
		buffer.writeInt(0);
		offset += 4;
		// Session Key offset
		buffer.writeInt(0);
		offset += 4;

		// Flags, with NTLM2 session security for the NTLM2 session response
		buffer.writeInt(0x00088205);
		offset += 4;

		// Domain
		buffer.setInt(offset, domainOffset);
		offset += writeString(buffer, domain.toUpperCase(), true);

		// Username
		buffer.setInt(offset, userOffset);
		offset += writeString(buffer, username, true);

		// Workstation
		buffer.setInt(offset, wsoffset);
		offset += writeString(buffer, workstation.toUpperCase(), true);

		// LM Resp
		buffer.setInt(offset, lntrespOffset);
		buffer.writeBytes(lntresp);
		offset += lntresp.length;

		// NT Resp
		buffer.setInt(offset, bntrespOffset);
		buffer.writeBytes(ntlm2session);
		offset += ntlm2session.length;

		return new String(Base64.encode(buffer.pack()));
	}
	
	/**
	 * Writes the string followed by a terminator, one zero byte or two in UTF-16, and returns the
	 * total byte count so the caller can advance its offset. If the named charset fails, it falls
	 * back to the platform default.
	 */
	private int writeString(ByteBuffer buffer, String val, boolean unicode)  {
		int len = 0;

		byte[] str = null;
		try {
			if (unicode)
				str = val.getBytes("UTF-16LE");
			else
				str = val.getBytes("US-ASCII");
		} catch (Exception localException) {
			str = val.getBytes();
		}

		buffer.writeBytes(str);
		len += str.length;
		buffer.writeByte((byte) 0);
		len++;

		if (unicode) {
			buffer.writeByte((byte) 0);
			len++;
		}

		return len;
	}
}
