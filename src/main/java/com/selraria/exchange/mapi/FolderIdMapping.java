package com.selraria.exchange.mapi;

/**
 * The parts of a special folder's entry id that the store turns into a long folder id, and that
 * id once it is known (0 until then).
 */
class FolderIdMapping {

	/**
	 * The arrays are kept and returned as passed in, so later changes to them show through.
	 */
	private byte[] m_replicaId = null;

	private byte[] m_eidPart = null;

	/**
	 * 0 means the long id is not known yet.
	 */
	private long m_longId = 0;

	FolderIdMapping(byte[] replicaId, byte[] eidPart) {
		m_replicaId = replicaId;
		m_eidPart = eidPart;
	}

	byte[] getReplicaId() {
		return m_replicaId;
	}

	byte[] getEidPart() {
		return m_eidPart;
	}

	long getLongId() {
		return m_longId;
	}

	void setLongId(long longId) {
		m_longId = longId;
	}
}
