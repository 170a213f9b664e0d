/*
 * Names the root folders with fixed indexes 0 to 12, returned by getIndex; the indexes are passed
 * explicitly, so reordering the constants leaves them unchanged.
 */
package com.selraria.mapi;

public enum RootFolder {
    ROOT(0),
    DAF(1),
    SPOOLER(2),
    IPM_SUBTREE(3),
    INBOX(4),
    OUTBOX(5),
    SENT(6),
    TRASH(7),
    COMMON_VIEWS(8),
    SCHEDULE(9),
    FINDER(10),
    VIEWS(11),
    FAVORITES(12);
    
    private int m_iIndex;
    
    private RootFolder(int aIndex) {
        m_iIndex = aIndex;
    }
    
    public int getIndex() {
        return m_iIndex;
    }
}
