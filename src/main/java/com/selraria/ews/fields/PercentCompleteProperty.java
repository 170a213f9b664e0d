/*
 * Maps a task's completion fraction to the PercentComplete element, which holds a whole
 * percentage. writeXml multiplies the stored Double by 100 and rounds, while readXml parses an
 * integer and divides by 100, so 0.45 is written as 45 and 45 is read back as 0.45.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.ITask;
import com.selraria.exchange.Property;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PercentCompleteProperty extends PropertyMapping {
    private final static Property[] PERCENT_PROPERTIES = new Property[] { ITask.PERCENT_COMPLETE };

    public PercentCompleteProperty() {
        super("PercentComplete");
    }

    @Override
    public Property[] getRequiredProperties() {
        return PERCENT_PROPERTIES;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String prefix, Map<Property, Object> properties) {
        Double percentComplete = (Double) properties.get(ITask.PERCENT_COMPLETE);
        if (percentComplete == null) return;
        // Rounded, since a plain cast turns 0.29*100 = 28.999999999999996 into 28.
        int percent = (int)Math.round(percentComplete*100);
        writer.writeTextElement(prefix, getElementName(), ""+percent);
    }

    @Override
    public void readXml(XmlPullParser xmlParser, Map<Property, Object> propertyMap, ContentProtocol protocol) throws XmlPullParserException, IOException {
        // A self-closing element stores nothing.
        if (xmlParser.isEmptyElementTag()) return;
        xmlParser.next();
        String percentStr = xmlParser.getText();
        // A value such as "45.5", or any non-numeric text, fails parseInt and is stored as 0.0
        // rather than skipped.
        double percent = 0f;
        try {
            percent = Integer.parseInt(percentStr);
            percent = percent / 100.0;
        } catch (Exception ex) {
            // unparsable values count as zero
        }
        propertyMap.put(ITask.PERCENT_COMPLETE, percent);
    }
}
