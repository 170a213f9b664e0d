/*
 * Maps an item's sensitivity to and from the EWS Sensitivity element. Writing turns the
 * Sensitivity value into one of Personal, Private, Confidential or Normal. Reading passes the
 * element's text through the store protocol to get the value back.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.IContentItem;
import com.selraria.exchange.Property;
import com.selraria.exchange.Sensitivity;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.StoreProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SensitivityElement extends PropertyMapping {

    private static final Property[] sensitivityProperties = { IContentItem.SENSITIVITY };

    public SensitivityElement() {
        super("Sensitivity");
    }

    @Override
    public Property[] getRequiredProperties() {
        return sensitivityProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        Sensitivity sensitivity = (Sensitivity) propertyValues.get(IContentItem.SENSITIVITY);
        // Null becomes NONE, which has no case of its own, so it falls to the default branch and
        // is written as Normal.
        if (sensitivity == null)
            sensitivity = Sensitivity.NONE;
        switch (sensitivity) {
        case PERSONAL:
            writer.writeTextElement(namespace, getElementName(), "Personal");
            break;
        case PRIVATE:
            writer.writeTextElement(namespace, getElementName(), "Private");
            break;
        // COMPANY_CONFIDENTIAL is written with the shorter text Confidential.
        case COMPANY_CONFIDENTIAL:
            writer.writeTextElement(namespace, getElementName(), "Confidential");
            break;
        // NONE and any other constant not named above are written as Normal.
        default:
            writer.writeTextElement(namespace, getElementName(), "Normal");
            break;
        }
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property, Object> values, ContentProtocol protocol)
            throws XmlPullParserException, IOException {

        // A self-closing Sensitivity element stores nothing, so any value already in the map stays
        // unchanged.
        if (parser.isEmptyElementTag())
            return;
        // Moves onto the element's text; the parser is left on that text event.
        parser.next();
        String value = parser.getText();
        StoreProtocol storeProtocol = protocol.getStoreProtocol();
        // Converting the text back to a Sensitivity is left to the store protocol, and the cast
        // expects that type for this property.
        Sensitivity sensitivity = (Sensitivity) storeProtocol.getApiValue(
                IContentItem.SENSITIVITY, value);
        values.put(IContentItem.SENSITIVITY, sensitivity);
    }

}
