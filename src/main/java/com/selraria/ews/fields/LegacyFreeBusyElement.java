/*
 * Maps an appointment's busy status to and from the EWS LegacyFreeBusyStatus element. Writing
 * turns the BusyStatus value into the element's text. Reading hands the element's text to the
 * store protocol to get the BusyStatus back.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.BusyStatus;
import com.selraria.exchange.IAppointment;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.StoreProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LegacyFreeBusyElement extends PropertyMapping {

    private static final Property[] busyProperties = { IAppointment.BUSY_STATUS };

    public LegacyFreeBusyElement() {
        super("LegacyFreeBusyStatus");
    }

    @Override
    public Property[] getRequiredProperties() {
        return busyProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        BusyStatus status = (BusyStatus) propertyValues.get(IAppointment.BUSY_STATUS);
        // A missing status is written as Busy, not NoData.
        if (status == null)
            status = BusyStatus.BUSY;
        switch (status) {
        case FREE:
            writer.writeTextElement(namespace, getElementName(), "Free");
            break;
        case TENTATIVE:
            writer.writeTextElement(namespace, getElementName(), "Tentative");
            break;
        case BUSY:
            writer.writeTextElement(namespace, getElementName(), "Busy");
            break;
        case OUT_OF_OFFICE:
            writer.writeTextElement(namespace, getElementName(), "OOF");
            break;
        // Any BusyStatus constant not named above is written as NoData.
        default:
            writer.writeTextElement(namespace, getElementName(), "NoData");
            break;
        }
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property, Object> values, ContentProtocol protocol)
            throws XmlPullParserException, IOException {
        // A self-closing element has no text, so no status is stored.
        if (parser.isEmptyElementTag())
            return;
        // Moves onto the element's text; the parser is left on that text, not on the end tag.
        parser.next();
        String value = parser.getText();
        StoreProtocol storeProtocol = protocol.getStoreProtocol();
        // The text-to-enum conversion is done by the store protocol's getApiValue for BUSY_STATUS,
        // and its result is cast and stored as given.
        BusyStatus busyStatus = (BusyStatus) storeProtocol.getApiValue(
                IAppointment.BUSY_STATUS, value);
        values.put(IAppointment.BUSY_STATUS, busyStatus);
    }
}
