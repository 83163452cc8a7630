/*
 * Connects a socket to the configured host, logs in with SASL PLAIN and binds a resource, then
 * sends stanzas as strings and returns received ones as XmlNode trees. login creates the parser,
 * so it must succeed before read is called. send may be called from any thread. close may run
 * while another thread is blocked in read, which then returns null instead of throwing. Each
 * stream restart gets a fresh pull parser over one shared UTF-8 reader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * An XMPP client connection over a plain socket: SASL PLAIN login, resource binding,
 * then stanza writing and reading.
 */
public class XmppStream {

    private static final String BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final String host;
    private final int port;
    private StreamConnection conn;
    private InputStream in;
    private OutputStream out;
    /**
     * Kept across stream restarts because an InputStreamReader may buffer bytes past the current
     * element, and a second reader over the same stream would miss them.
     */
    private Reader reader;
    private KXmlParser parser;
    /**
     * The full address the server assigns at binding; null until login completes and after a
     * failed login.
     */
    private String jid;
    /**
     * Volatile so that a read on another thread sees the flag set by close.
     */
    private volatile boolean closed;

    public XmppStream(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getJid() {
        return jid;
    }

    public void login(String jid, String password, String resource) throws Exception {
        // Any resource part is dropped. With no '@', the whole address is the user and the host
        // doubles as domain, so "alice/x" gives user alice on domain host.
        int slash = jid.indexOf('/');
        if (slash >= 0) {
            jid = jid.substring(0, slash);
        }
        int at = jid.indexOf('@');
        String user = at < 0 ? jid : jid.substring(0, at);
        String domain = at < 0 ? host : jid.substring(at + 1);
        this.jid = null;
        closed = false;
        try {
            conn = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            in = conn.openInputStream();
            out = conn.openOutputStream();
        } catch (IOException e) {
            close();
            throw new Exception("Cannot connect to " + host + ":" + port + ": " + e.getMessage());
        }
        try {
            openStream(domain);
            // Consumes the features element the server sends after its header, without inspecting
            // it.
            expect();
            // The SASL PLAIN payload is an empty authorization id, then the user and the password,
            // each preceded by a NUL byte. It is encoded in UTF-8, then in Base64.
            send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                    + base64(("\0" + user + "\0" + password).getBytes("UTF-8")) + "</auth>");
            XmlNode reply = expect();
            if (!"success".equals(reply.name)) {
                throw new Exception("Login failed: " + describe(reply));
            }
            // A successful SASL exchange requires a new stream, so the header is sent again and
            // openStream builds a new parser over the same reader.
            openStream(domain);
            expect();
            send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>"
                    + escape(resource) + "</resource></bind></iq>");
            reply = expectIq("bind");
            XmlNode bind = reply.getChild("bind");
            if (!"result".equals(reply.getAttr("type")) || bind == null) {
                throw new Exception("Resource binding failed: " + describe(reply));
            }
            this.jid = bind.getChildText("jid");
            send("<iq type='set' id='sess'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
            expectIq("sess");
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    /**
     * Synchronized so that stanzas written from different threads never interleave. Throws if
     * never connected or already closed.
     */
    public synchronized void send(String xml) throws IOException {
        if (out == null) {
            throw new IOException("Not connected");
        }
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Blocks for the next top-level stanza; null once the stream has ended or was closed.
     */
    public XmlNode read() throws Exception {
        try {
            // Text between stanzas is skipped. An end tag here can only be the server's stream
            // element closing, because parseElement consumes each stanza whole.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG) {
                    return parseElement();
                }
                if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
            }
        } catch (Exception e) {
            if (closed) {
                return null;
            }
            throw e;
        }
    }

    public void close() {
        // Set before the streams close, so a concurrent read that fails because of this close
        // returns null.
        closed = true;
        try {
            send("</stream:stream>");
        } catch (Exception e) {
            // already gone
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (IOException e) {
            // ignore
        }
        in = null;
        out = null;
        conn = null;
        // Dropping the reader makes the next openStream create a new one for the next connection.
        reader = null;
    }

    /**
     * Escapes the five XML special characters for text and quoted attribute values. For example,
     * "a<b" becomes "a&lt;b", and null becomes the empty string.
     */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Sends the stream header and positions a fresh parser on the server's stream element. */
    private void openStream(String domain) throws Exception {
        send("<?xml version='1.0'?><stream:stream to='" + escape(domain)
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        if (reader == null) {
            reader = new InputStreamReader(in, "UTF-8");
        }
        parser = new KXmlParser();
        // With namespace processing off, names such as stream:features keep their prefix, and
        // xmlns declarations arrive as ordinary attributes.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);
        int type;
        // Stops on the server's stream start tag, so that read then returns that element's
        // children one at a time.
        do {
            type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Server closed the connection");
            }
        } while (type != XmlPullParser.START_TAG);
    }

    private XmlNode expect() throws Exception {
        XmlNode node = read();
        if (node == null) {
            throw new IOException("Server closed the connection");
        }
        if ("error".equals(node.name)) {
            throw new Exception("Stream error: " + describe(node));
        }
        return node;
    }

    /**
     * Discards every other stanza until the matching iq arrives. If the stream ends first, the
     * exception comes from expect.
     */
    private XmlNode expectIq(String id) throws Exception {
        while (true) {
            XmlNode node = expect();
            if ("iq".equals(node.name) && id.equals(node.getAttr("id"))) {
                return node;
            }
        }
    }

    /** Names the error condition of a failure or error element, plus its text if any. */
    private static String describe(XmlNode node) {
        // An iq error carries its condition inside an error child, so that child is examined
        // instead. For failure and stream error elements, the node itself is examined.
        XmlNode error = node.getChild("error");
        if (error != null) {
            node = error;
        }
        // The first child not named text is the condition:
        // <failure><not-authorized/><text>bad</text></failure> gives "not-authorized (bad)". With
        // no such child, the node's own name is used.
        String result = node.name;
        for (int i = 0; i < node.children.size(); ++i) {
            XmlNode child = (XmlNode) node.children.elementAt(i);
            if (!"text".equals(child.name)) {
                result = child.name;
                break;
            }
        }
        String text = node.getChildText("text");
        return text == null || text.length() == 0 ? result : result + " (" + text + ")";
    }

    private XmlNode parseElement() throws Exception {
        // Entered with the parser on a start tag. It recurses for each child and returns with the
        // parser on the matching end tag, so text collects only this element's direct character
        // data.
        XmlNode node = new XmlNode(localName(parser.getName()));
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuffer text = new StringBuffer();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                node.children.addElement(parseElement());
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG) {
                break;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Server closed the connection");
            }
        }
        node.text = text.toString();
        return node;
    }

    private static String localName(String name) {
        // indexOf gives -1 when there is no colon, so the whole name is kept; "stream:features"
        // gives "features".
        return name.substring(name.indexOf(':') + 1);
    }

    private static String base64(byte[] data) {
        StringBuffer sb = new StringBuffer();
        // Packs up to three bytes into a 24-bit value and emits four 6-bit indices, padding with
        // '=' for missing bytes. One byte 0x4D gives n = 0x4D0000 and indices 19 and 16, so
        // "TQ=="; empty input gives "".
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) {
                n |= (data[i + 1] & 0xff) << 8;
            }
            if (i + 2 < data.length) {
                n |= data[i + 2] & 0xff;
            }
            sb.append(BASE64.charAt(n >> 18 & 63));
            sb.append(BASE64.charAt(n >> 12 & 63));
            sb.append(i + 1 < data.length ? BASE64.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
        }
        return sb.toString();
    }
}
