/*
 * Writes a task's completion fraction as a whole percentage inside a Task container for the
 * task:PercentComplete field.
 */
package com.selraria.ews.fields;

import com.selraria.exchange.Property;
import com.selraria.exchange.http.EwsXmlWriter;

public class PercentCompleteWriter extends FieldValueWriter {

    public PercentCompleteWriter() {
        super("Task", "task:PercentComplete", "PercentComplete");
    }

    /**
     * The value must be a Double fraction in which 1.0 means done; a null or any other type fails
     * at the cast or during unboxing.
     */
    @Override
    public void writeValue(EwsXmlWriter writer, String namespace, Property property, Object value) {
        // Rounded, so 0.29 gives 29 and not 28; -0.2 is clamped to 0 and 1.5 to 100.
        int pc = (int) Math.round(((Double) value) * 100);
        if (pc < 0)
            pc = 0;
        else if (pc > 100)
            pc = 100;
        // The container and value element names are fixed by the constructor as Task and
        // PercentComplete.
        writer.writeTag(namespace, containerElement, EwsXmlWriter.OPEN_TAG);
        writer.writeTextElement(namespace, valueElement, String.valueOf(pc));
        writer.writeTag(namespace, containerElement, EwsXmlWriter.CLOSE_TAG);
    }

}
