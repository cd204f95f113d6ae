/*
 * Each accepted socket gets a Client thread. It parses stanzas one by one, and handle routes each,
 * under a lock on the server object, to server queries, the room service, a room, vcards or
 * another online client. Accounts, vcards and rooms live only in these maps, so they last as long
 * as the process, not across restarts as with Openfire.
 */
package chathost;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.mxp1.MXParser;

/**
 * Stand-in for the chat server at chathost.example (Openfire), which can't run here: a small XMPP
 * server, in memory, with what SmackUtility uses. A plain stream on 127.0.0.1, SASL PLAIN without
 * TLS, resource binding, roster and session; in-band registration; vcard-temp; rooms at
 * rooms.chathost.example (join, history, leave, configuration form, destroy, member affiliation,
 * disco of the rooms and of a room's occupants). Stanzas to another online full JID are passed on.
 * It answers as chathost.example whatever address the client connected to.
 */
public class XmppServer {
    static final String DOMAIN = "chathost.example";
    static final String ROOMS = "rooms." + DOMAIN;
    static final String OPERATOR = "operator@" + DOMAIN;
    static final String MUC_USER = "http://jabber.org/protocol/muc#user";

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, El> vcards = new HashMap<String, El>();
    private final Map<String, Client> online = new HashMap<String, Client>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();

    public XmppServer() {
        passwords.put("registrar", "<registration-password>");
        passwords.put("operator", "<operator-password>");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
        new XmppServer().serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    public void serve(ServerSocket server) throws IOException {
        System.out.println("XMPP stand-in for " + DOMAIN + " on port " + server.getLocalPort());
        while (true) {
            new Thread(new Client(server.accept())).start();
        }
    }

    static class Room {
        final String owner;
        final Map<String, String> occupants = new LinkedHashMap<String, String>(); // nick -> full JID
        final Set<String> members = new HashSet<String>();
        final List<El> history = new ArrayList<El>();

        Room(String owner) {
            this.owner = owner;
        }

        String affiliation(String jid) {
            String bare = bare(jid);
            return bare.equals(owner) ? "owner" : members.contains(bare) ? "member" : "none";
        }
    }

    /** One client connection: its streams, its login and the stanzas it sends. */
    class Client implements Runnable {
        private final Socket socket;
        private Writer out;
        private String user;
        private String jid;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                // A stream per pass: SASL success restarts it, and the client sends nothing more
                // until it has the success, so a new parser starts at the new stream's header.
                boolean restart;
                do {
                    XmlPullParser parser = new MXParser();
                    parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    while (parser.next() != XmlPullParser.START_TAG) {
                    }
                    send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
                            + DOMAIN + "' id='" + Integer.toHexString(hashCode()) + "' version='1.0'><stream:features>"
                            + (user == null
                                    ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
                            + "</stream:features>");
                    restart = false;
                    while (!restart && parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        El stanza = El.parse(parser);
                        if (stanza.name.equals("auth")) {
                            restart = authenticate(stanza.text);
                        } else if (jid != null || stanza.name.equals("iq")) {
                            handle(stanza);
                        }
                    }
                } while (restart);
            } catch (Exception e) {
                // the client closed its socket
            } finally {
                disconnected();
            }
        }

        private boolean authenticate(String initialResponse) {
            String[] plain = new String(Base64.getDecoder().decode(initialResponse.trim()), StandardCharsets.UTF_8)
                    .split("\0", -1);
            String name = plain.length == 3 ? plain[1].split("@")[0] : "";
            synchronized (XmppServer.this) {
                if (!name.isEmpty() && plain[2].equals(passwords.get(name))) {
                    user = name;
                }
            }
            send(user != null ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
                    : "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            return user != null;
        }

        private void handle(El stanza) {
            String to = stanza.attrs.get("to");
            if (jid != null) {
                stanza.attrs.put("from", jid);
            }
            synchronized (XmppServer.this) {
                if (to == null || to.equals(DOMAIN)) {
                    if (stanza.name.equals("iq")) {
                        serverIq(stanza);
                    }
                } else if (to.equals(ROOMS)) {
                    roomService(stanza);
                } else if (bare(to).endsWith("@" + ROOMS)) {
                    room(stanza, bare(to), to.indexOf('/') < 0 ? null : to.substring(to.indexOf('/') + 1));
                } else if (stanza.name.equals("iq") && stanza.child("vCard") != null) {
                    vcard(stanza, bare(to));
                } else if (online.containsKey(to)) {
                    online.get(to).send(stanza.toXml());
                } else {
                    // A message for a user who is not online gets service-unavailable here.
                    // Openfire would store it and deliver it at the user's next login.
                    error(stanza, "service-unavailable");
                }
            }
        }

        private void serverIq(El iq) {
            El query = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = query == null ? "" : query.attrs.get("xmlns");
            if (query != null && query.name.equals("bind") && jid == null) {
                El resource = query.child("resource");
                jid = user + "@" + DOMAIN + "/" + (resource != null && !resource.text.isEmpty() ? resource.text : "Smack");
                online.put(jid, this);
                reply(iq, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind>");
            } else if (jid == null) {
                error(iq, "not-authorized");
            } else if (query != null && query.name.equals("vCard")) {
                vcard(iq, bare(jid));
            } else if (ns.equals("jabber:iq:register")) {
                register(iq, query);
            } else if (ns.equals("jabber:iq:roster") || ns.startsWith("http://jabber.org/protocol/disco#")) {
                // The roster and every disco query to the server are answered empty. Openfire
                // returns the user's stored roster and the server's features and items.
                reply(iq, "<query xmlns='" + ns + "'/>");
            } else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping")) {
                reply(iq, "");
            } else {
                error(iq, "service-unavailable");
            }
        }

        private void register(El iq, El query) {
            String name = query.child("username") == null ? "" : query.child("username").text.trim();
            String password = query.child("password") == null ? "" : query.child("password").text;
            if (name.isEmpty() || password.isEmpty()) {
                error(iq, "not-acceptable");
            } else if (passwords.containsKey(name.toLowerCase())) {
                error(iq, "conflict");
            } else {
                passwords.put(name.toLowerCase(), password);
                reply(iq, "");
            }
        }

        private void vcard(El iq, String owner) {
            if (iq.attrs.get("type").equals("set")) {
                if (!owner.equals(bare(jid))) {
                    error(iq, "forbidden");
                    return;
                }
                vcards.put(owner, iq.child("vCard"));
                reply(iq, "");
            } else {
                El card = vcards.get(owner);
                reply(iq, card != null ? card.toXml() : "<vCard xmlns='vcard-temp'/>");
            }
        }

        private void roomService(El iq) {
            if (iq.name.equals("iq") && iq.child("query") != null
                    && "http://jabber.org/protocol/disco#items".equals(iq.child("query").attrs.get("xmlns"))) {
                StringBuilder items = new StringBuilder();
                for (String room : rooms.keySet()) {
                    items.append("<item jid='").append(esc(room)).append("' name='")
                            .append(esc(room.substring(0, room.indexOf('@')))).append("'/>");
                }
                reply(iq, "<query xmlns='http://jabber.org/protocol/disco#items'>" + items + "</query>");
            } else {
                error(iq, "service-unavailable");
            }
        }

        private void room(El stanza, String roomJid, String nick) {
            Room room = rooms.get(roomJid);
            if (stanza.name.equals("presence") && nick != null) {
                if ("unavailable".equals(stanza.attrs.get("type"))) {
                    leave(roomJid, room, nick);
                } else {
                    join(roomJid, room, nick);
                }
            } else if (room == null) {
                error(stanza, "item-not-found");
            } else if (stanza.name.equals("message")) {
                String sender = nickOf(room, jid);
                if (sender == null) {
                    error(stanza, "not-acceptable");
                    return;
                }
                stanza.attrs.put("from", roomJid + "/" + sender);
                room.history.add(stanza);
                for (String occupant : room.occupants.values()) {
                    stanza.attrs.put("to", occupant);
                    online.get(occupant).send(stanza.toXml());
                }
            } else if (stanza.name.equals("iq")) {
                roomIq(stanza, roomJid, room);
            }
        }

        private void roomIq(El iq, String roomJid, Room room) {
            El query = iq.child("query");
            String ns = query == null ? "" : query.attrs.get("xmlns");
            boolean owner = bare(jid).equals(room.owner);
            boolean set = iq.attrs.get("type").equals("set");
            if (ns.equals("http://jabber.org/protocol/disco#items")) {
                StringBuilder items = new StringBuilder();
                for (String nick : room.occupants.keySet()) {
                    items.append("<item jid='").append(esc(roomJid + "/" + nick)).append("'/>");
                }
                reply(iq, "<query xmlns='" + ns + "'>" + items + "</query>");
            } else if (ns.equals("http://jabber.org/protocol/muc#owner") && owner && query.child("destroy") != null) {
                rooms.remove(roomJid);
                for (Map.Entry<String, String> occupant : room.occupants.entrySet()) {
                    online.get(occupant.getValue()).send(presence(roomJid, occupant.getKey(), occupant.getValue(),
                            "unavailable", "none", query.child("destroy").toXml()));
                }
                reply(iq, "");
            } else if (ns.equals("http://jabber.org/protocol/muc#owner") && owner) {
                // A submitted configuration is acknowledged and ignored, and the form offers only
                // these booleans, all set to 0. Openfire applies the submitted settings, such as
                // members-only and persistence.
                reply(iq, set ? "" : "<query xmlns='" + ns + "'><x xmlns='jabber:x:data' type='form'>"
                        + "<field var='FORM_TYPE' type='hidden'><value>http://jabber.org/protocol/muc#roomconfig</value></field>"
                        + field("muc#roomconfig_persistentroom") + field("muc#roomconfig_membersonly")
                        + field("muc#roomconfig_allowinvites") + field("muc#roomconfig_enablelogging")
                        + field("x-muc#roomconfig_reservednick") + field("x-muc#roomconfig_canchangenick")
                        + field("x-muc#roomconfig_registration") + "</x></query>");
            } else if (ns.equals("http://jabber.org/protocol/muc#admin") && set && (owner || bare(jid).equals(OPERATOR))
                    && query.child("item") != null && "member".equals(query.child("item").attrs.get("affiliation"))) {
                // Only the grant of member affiliation is done. Other affiliation or role changes
                // fall through to forbidden, where Openfire carries them out for owners and
                // admins.
                room.members.add(bare(query.child("item").attrs.get("jid")));
                reply(iq, "");
            } else if (ns.startsWith("http://jabber.org/protocol/muc#")) {
                error(iq, "forbidden");
            } else {
                error(iq, "service-unavailable");
            }
        }

        private String field(String var) {
            return "<field var='" + var + "' type='boolean'><value>0</value></field>";
        }

        private void join(String roomJid, Room room, String nick) {
            // A new room is open to anyone at once, and members-only is never checked. Openfire
            // keeps a newly created room locked until its owner accepts or submits the
            // configuration.
            boolean created = room == null;
            if (created) {
                room = new Room(bare(jid));
                rooms.put(roomJid, room);
            }
            String holder = room.occupants.get(nick);
            if (holder != null && !holder.equals(jid)) {
                send("<presence type='error' from='" + esc(roomJid + "/" + nick) + "' to='" + esc(jid)
                        + "'><error type='cancel'><conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></presence>");
                return;
            }
            String previous = nickOf(room, jid);
            if (previous != null && !previous.equals(nick)) {
                leave(roomJid, room, previous); // a change of nickname
            }
            room.occupants.put(nick, jid);
            for (Map.Entry<String, String> occupant : room.occupants.entrySet()) {
                if (!occupant.getKey().equals(nick)) {
                    send(presence(roomJid, occupant.getKey(), jid, null, room.affiliation(occupant.getValue()), ""));
                    online.get(occupant.getValue()).send(presence(roomJid, nick, occupant.getValue(), null,
                            room.affiliation(jid), ""));
                }
            }
            send(presence(roomJid, nick, jid, null, room.affiliation(jid),
                    "<status code='110'/>" + (created ? "<status code='201'/>" : "")));
            if (!room.history.isEmpty()) {
                // SmackUtility adds its message listener only once join has returned
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
                stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
                for (El message : room.history) {
                    message.attrs.put("to", jid);
                    send(message.toXml().replaceFirst("</message>$", "<x xmlns='jabber:x:delay' from='"
                            + esc(roomJid) + "' stamp='" + stamp.format(new Date()) + "'/></message>"));
                }
            }
        }

        private void leave(String roomJid, Room room, String nick) {
            if (room == null || !jid.equals(room.occupants.get(nick))) {
                return;
            }
            room.occupants.remove(nick);
            send(presence(roomJid, nick, jid, "unavailable", room.affiliation(jid), "<status code='110'/>"));
            for (String occupant : room.occupants.values()) {
                online.get(occupant).send(presence(roomJid, nick, occupant, "unavailable", room.affiliation(jid), ""));
            }
        }

        private void disconnected() {
            synchronized (XmppServer.this) {
                if (jid != null && online.get(jid) == this) {
                    // A room is kept after its last occupant leaves. Openfire destroys a room that
                    // is not persistent once it is empty.
                    for (Map.Entry<String, Room> room : rooms.entrySet()) {
                        String nick = nickOf(room.getValue(), jid);
                        if (nick != null) {
                            leave(room.getKey(), room.getValue(), nick);
                        }
                    }
                    online.remove(jid);
                }
            }
            close();
        }

        private void reply(El iq, String payload) {
            send("<iq type='result' id='" + esc(iq.attrs.get("id")) + "'" + addresses(iq) + ">" + payload + "</iq>");
        }

        /** The from and to of an answer: from what the stanza was sent to, none where it named none. */
        private String addresses(El stanza) {
            return (stanza.attrs.containsKey("to") ? " from='" + esc(stanza.attrs.get("to")) + "'" : "")
                    + (jid != null ? " to='" + esc(jid) + "'" : "");
        }

        private void error(El stanza, String condition) {
            String type = stanza.attrs.get("type");
            if ("error".equals(type) || "result".equals(type)) {
                return;
            }
            send("<" + stanza.name + " type='error' id='" + esc(stanza.attrs.get("id")) + "'" + addresses(stanza)
                    + "><error type='cancel'><" + condition
                    + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></" + stanza.name + ">");
        }
    }

    static String presence(String roomJid, String nick, String to, String type, String affiliation, String extra) {
        boolean gone = "unavailable".equals(type);
        return "<presence from='" + esc(roomJid + "/" + nick) + "' to='" + esc(to) + "'"
                + (gone ? " type='unavailable'" : "") + "><x xmlns='" + MUC_USER + "'><item affiliation='" + affiliation
                + "' role='" + (gone ? "none" : affiliation.equals("owner") ? "moderator" : "participant") + "'/>"
                + extra + "</x></presence>";
    }

    static String nickOf(Room room, String jid) {
        for (Map.Entry<String, String> occupant : room.occupants.entrySet()) {
            if (occupant.getValue().equals(jid)) {
                return occupant.getKey();
            }
        }
        return null;
    }

    static String bare(String jid) {
        return jid == null ? "" : jid.split("/", 2)[0];
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** An XML element as the stream's parser read it, namespaces left as attributes. */
    static class El {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<El> children = new ArrayList<El>();
        String text = "";

        El(String name) {
            this.name = name;
        }

        static El parse(XmlPullParser parser) throws Exception {
            El el = new El(parser.getName());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                el.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    el.children.add(parse(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            el.text = text.toString();
            return el;
        }

        El child(String name) {
            for (El child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }

        String toXml() {
            StringBuilder xml = new StringBuilder("<").append(name);
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                xml.append(' ').append(attr.getKey()).append("='").append(esc(attr.getValue())).append('\'');
            }
            xml.append('>').append(esc(text));
            for (El child : children) {
                xml.append(child.toXml());
            }
            return xml.append("</").append(name).append('>').toString();
        }
    }
}
