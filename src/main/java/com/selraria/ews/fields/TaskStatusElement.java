/*
 * Maps a task's status to and from the EWS Status element. Writing turns the TaskStatus value into
 * one of InProgress, Completed, WaitingOnOthers, Deferred or NotStarted. Reading passes the
 * element's text through the store protocol to get the TaskStatus back.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.ITask;
import com.selraria.exchange.Property;
import com.selraria.exchange.TaskStatus;
import com.selraria.exchange.ews.ContentProtocol;
import com.selraria.exchange.ews.StoreProtocol;
import com.selraria.exchange.http.EwsXmlWriter;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TaskStatusElement extends PropertyMapping {

    private static final Property[] statusProperties = { ITask.STATUS };

    public TaskStatusElement() {
        super("Status");
    }

    @Override
    public Property[] getRequiredProperties() {
        return statusProperties;
    }

    @Override
    public void writeXml(EwsXmlWriter writer, String namespace, Map<Property, Object> propertyValues) {
        TaskStatus status = (TaskStatus) propertyValues.get(ITask.STATUS);
        // Null becomes NOT_STARTED, which falls to the default branch, so a missing status is
        // written as NotStarted.
        if (status == null)
            status = TaskStatus.NOT_STARTED;
        switch (status) {
        case IN_PROGRESS:
            writer.writeTextElement(namespace, getElementName(), "InProgress");
            break;
        case COMPLETED:
            writer.writeTextElement(namespace, getElementName(), "Completed");
            break;
        // WAITING_ON_SOMEONE_ELSE is written with the shorter text WaitingOnOthers.
        case WAITING_ON_SOMEONE_ELSE:
            writer.writeTextElement(namespace, getElementName(), "WaitingOnOthers");
            break;
        case DEFERRED:
            writer.writeTextElement(namespace, getElementName(), "Deferred");
            break;
        // NOT_STARTED and any other constant not named above are written as NotStarted.
        default:
            writer.writeTextElement(namespace, getElementName(), "NotStarted");
            break;
        }
    }

    @Override
    public void readXml(XmlPullParser parser, Map<Property, Object> values, ContentProtocol protocol)
            throws XmlPullParserException, IOException {
        // A self-closing Status element has no text, so no status is stored.
        if (parser.isEmptyElementTag())
            return;
        // Moves onto the element's text, which is read once; the parser is left on that text, not
        // on the end tag.
        parser.next();
        String value = parser.getText();
        StoreProtocol storeProtocol = protocol.getStoreProtocol();
        // The store protocol's getApiValue for STATUS converts the text, and the result is cast to
        // TaskStatus and stored as given.
        TaskStatus status = (TaskStatus) storeProtocol.getApiValue(ITask.STATUS, value);
        values.put(ITask.STATUS, status);
    }
}
