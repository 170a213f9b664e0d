/*
 * Presents NtlmMessageFactory through the HttpClient NTLMEngine interface by forwarding both
 * message calls to one instance it owns.
 */
package com.selraria.exchange.http;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class NtlmEngineDelegate implements NTLMEngine {

	private NtlmMessageFactory delegate = new NtlmMessageFactory();
	
	/**
	 * Any failure, including an NTLMEngineException, is rethrown as a new NTLMEngineException that
	 * carries only the message and drops the cause.
	 */
	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
		try {
			return delegate.generateType1Msg(domain, workstation);
		} catch (Exception ex) {
			throw new NTLMEngineException(ex.getMessage());
		}
	}

	/**
	 * Same wrapping as for the first message.
	 */
	public String generateType3Msg(String username, String password,
			String domain, String workstation, String challenge) throws NTLMEngineException {
		try {
			return delegate.generateType3Msg(username, password, domain, workstation, challenge);
		} catch (Exception ex) {
			throw new NTLMEngineException(ex.getMessage());
		}
	}
}
