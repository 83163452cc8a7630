/*
 * Holds one element built by the XMPP stream reader and answers lookups on it. Children stay in
 * document order, and text holds only the element's own character data.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed XML element: local name, attributes (xmlns included), child elements and text.
 */
public class XmlNode {

    public String name;
    public Hashtable attrs = new Hashtable();
    public Vector children = new Vector();
    public String text = "";

    public XmlNode(String name) {
        this.name = name;
    }

    public String getAttr(String key) {
        return (String) attrs.get(key);
    }

    /**
     * Returns the first child whose name matches exactly, or null; later siblings with the same
     * name are reachable only through children.
     */
    public XmlNode getChild(String childName) {
        for (int i = 0; i < children.size(); ++i) {
            XmlNode child = (XmlNode) children.elementAt(i);
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public String getChildText(String childName) {
        XmlNode child = getChild(childName);
        // Gives null when there is no such child, and the empty string for a child without text.
        return child == null ? null : child.text;
    }
}
