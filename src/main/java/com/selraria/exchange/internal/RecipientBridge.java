/*
 * Keeps an ordered in-memory list of recipients that allows duplicates. Results come back as
 * arrays built by toArray, so callers who change them do not change the list. An empty result
 * reuses the shared zero-length template.
 */
package com.selraria.exchange.internal;

import com.selraria.exchange.IRecipientSupport;
import com.selraria.exchange.Recipient;

import java.util.ArrayList;
import java.util.List;

public class RecipientBridge implements IRecipientSupport
{
    /**
     * A zero-length array used as the element type for toArray. Being empty, it can be shared
     * safely.
     */
    private static final Recipient[] RECIPIENT_TEMPLATE = new Recipient[0];

    private List<Recipient> m_recips = null;

    RecipientBridge()
    {
        m_recips = new ArrayList<Recipient>();
    }

    public void addRecipient(Recipient recipient)
    {
        m_recips.add(recipient);
    }

    public Recipient[] getRecipients()
    {
        return m_recips.toArray(RECIPIENT_TEMPLATE);
    }

    /**
     * Matches on type equality and preserves insertion order. A type with no matches yields an
     * empty array.
     */
    public Recipient[] getRecipients(Recipient.Type type)
    {
        List<Recipient> filtered = new ArrayList<Recipient>();
        int size = m_recips.size();
        for (int i = 0 ; i < size ; i++)
        {
            Recipient recip = m_recips.get(i);
            if (recip.getType().equals(type))
            {
                filtered.add(recip);
            }
        }
        return filtered.toArray(RECIPIENT_TEMPLATE);
    }

    public void removeRecipient(Recipient recipient)
    {
        // Removes only the first entry equal to the argument, and does nothing if there is no
        // match.
        m_recips.remove(recipient);
    }

    public void putAll(List<Recipient> recipients)
    {
        m_recips.addAll(recipients);
    }
}
