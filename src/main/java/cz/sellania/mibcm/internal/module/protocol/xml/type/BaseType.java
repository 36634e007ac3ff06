package cz.sellania.mibcm.internal.module.protocol.xml.type;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps name and val in a map; subclasses fix only the value type, and the class name sets the XML
 * tag.
 */
public abstract class BaseType {
    protected Map<String, Object > attributes = new HashMap<>();

    public BaseType(String name, Object value) {
        attributes.put(TypeAttributes.name.toString(), name);
        attributes.put(TypeAttributes.val.toString(), value);
    }

    /**
     * Return attribute value for this type
     * @return object
     */
    public Object getAttributeValue() {
        return attributes.get(TypeAttributes.val.toString());
    }
    public String getTag(){
        // TxtType gives "Txt"; every "Type" in the simple name is removed, not only the suffix.
        return this.getClass().getSimpleName().replace("Type", "");
    }
    /**
     * Append the type tag with its name and val attributes.
     * If there is no value, nothing is written and the name is returned instead.
     */
    public String appendYourSelf(XmlSerializer serializer) throws IOException {
        Object value = attributes.get(TypeAttributes.val.toString());
        if (value != null) {
            serializer.startTag(null, getTag());
            // The name must be non-null, since toString is called on it.
            serializer.attribute(null, TypeAttributes.name.toString(), attributes.get(TypeAttributes.name.toString()).toString());
            serializer.attribute(null, TypeAttributes.val.toString(), value.toString());
            serializer.endTag(null, getTag());
            return null;
        }
        // A null return means the tag was written; a non-null return is the name of the entry that
        // was skipped.
        return attributes.get(TypeAttributes.name.toString()).toString();
    }
}
