package com.ixbevan.asmackInt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbevan.asmack.Constants;
import com.ixbevan.asmack.SmackUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat jobs, through AsmackInt's static methods, against the XMPP stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Counts users made in this JVM, so two names made in the same millisecond still differ.
     */
    private static int users;
    private File files;

    @Before
    public void launch() throws Exception {
        AppHost.startServer();
        AppHost.launch();
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** Registers and initialises a new user, whose password is "secret". */
    private static String newUser() {
        // The millisecond clock modulo 100000000 keeps its last eight digits. For example,
        // 1700000123456 gives 123456, and the first user becomes "u123456x0", a name unlikely to
        // exist already on a server that kept earlier runs' accounts.
        String name = "u" + System.currentTimeMillis() % 100000000 + "x" + users++;
        // register answers 0 for a created account. initAddInfo then stores the default profile
        // that later tests read back.
        assertEquals(0, AsmackInt.register(name, name + "@mail.example", "secret", AppHost.SERVER));
        assertTrue(AsmackInt.initAddInfo(name, "secret"));
        return name;
    }

    private static String loggedIn() {
        String name = newUser();
        assertTrue(AsmackInt.login(name, "secret", AppHost.SERVER));
        return name;
    }

    private static String room(String name) {
        return name + "@rooms.chathost.example";
    }

    /** Another client of the server, logged in as the user with resource "peer". */
    private static XMPPConnection peer(String user) throws Exception {
        XMPPConnection connection = SmackUtility.getConnection(AppHost.SERVER, 5222);
        connection.login(user, "secret", "peer");
        return connection;
    }

    private String portrait(String user) {
        // The profile's avatar path, e.g. <files>/portraitu123456x0.png for user u123456x0.
        return new File(files, "portrait" + user + ".png").getPath();
    }

    @Test
    public void registerAnswersCreatedTakenOrError() {
        // 0 is created. The same name again is 1 because the server refuses any name it already
        // holds, whatever the password. An empty name is refused as unacceptable and gives 2.
        String name = "r" + System.currentTimeMillis();
        assertEquals(0, AsmackInt.register(name, "r@mail.example", "secret", AppHost.SERVER));
        assertEquals(1, AsmackInt.register(name, "r@mail.example", "other", AppHost.SERVER));
        assertEquals(2, AsmackInt.register("", "r@mail.example", "secret", AppHost.SERVER));
    }

    @Test
    public void initialisedProfileReadsBackWithDefaultAvatar() throws Exception {
        String name = loggedIn();
        // A fresh profile reads back as name, "男", "0", "暂无个人简介" and the portrait path. Its avatar
        // bytes equal default.png, which AppHost.launch copied from the app's assets.
        assertEquals(Arrays.asList(name, "男", "0", "暂无个人简介", portrait(name)), AsmackInt.getAddInfo());
        assertArrayEquals(Files.readAllBytes(new File(files, "default.png").toPath()),
                Files.readAllBytes(new File(portrait(name)).toPath()));
    }

    @Test
    public void loginNeedsRightPasswordAndServerAndLogoutCloses() {
        String name = newUser();
        assertFalse(AsmackInt.login(name, "wrong", AppHost.SERVER));
        assertFalse(AsmackInt.login(name, "secret", "127.0.0.2"));
        assertTrue(AsmackInt.login(name, "secret", AppHost.SERVER));
        // Constants.conn is the connection login keeps. After logout it must be closed, not merely
        // logged out.
        assertTrue(Constants.conn.isAuthenticated());
        assertTrue(AsmackInt.logout());
        assertFalse(Constants.conn.isConnected());
    }

    @Test
    public void updatedProfileReadsBack() throws Exception {
        String name = loggedIn();
        File image = new File(files, "mine.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // upAddInfo takes nickname, sex, age, introduction and an image path. The image is stored
        // under the user's portrait path, so those three bytes must come back from there.
        assertTrue(AsmackInt.upAddInfo("Nick", "女", "30", "hi there", image.getPath()));
        assertEquals(Arrays.asList("Nick", "女", "30", "hi there", portrait(name)), AsmackInt.getAddInfo());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(portrait(name)).toPath()));
    }

    @Test
    public void createdRoomIsListed() {
        String name = loggedIn();
        assertTrue(AsmackInt.createRoom(name));
        assertTrue(AsmackInt.getRoomList().contains(room(name)));
    }

    @Test
    public void roomMessagesReachNativeSide() throws Exception {
        String name = loggedIn();
        AsmackInt.createRoom(name);
        assertTrue(AsmackInt.joinMultiCRoom(name, room(name)));
        assertTrue(AsmackInt.sendRoomMsg(room(name), "hello all"));
        // The sender also gets its own room message. It arrives with no delay marker, so it is
        // "new", and it carries the sender's profile fields and portrait after the nickname.
        assertTrue(AppHost.printed("jMsgRecCall(" + room(name) + "/" + name + ", hello all, " + name + ", new, 男, 0, 暂无个人简介, "
                + portrait(name) + ")"));
        // A body wrapped in ^~~~^ markers is treated as an image message. The one URL shows up as
        // both thumbnail and image link, with empty comments.
        assertTrue(AsmackInt.sendRoomMsg(room(name), "^~~~^http://img.example/cat.png^~~~^"));
        assertTrue(AppHost.printed("jImgRecCall(" + room(name) + "/" + name
                + ", http://img.example/cat.png, http://img.example/cat.png, , " + name + ", new, 男"));
    }

    @Test
    public void historyArrivesMarkedOld() throws Exception {
        String owner = loggedIn();
        AsmackInt.createRoom(owner);
        AsmackInt.joinMultiCRoom(owner, room(owner));
        // The server keeps this message in the room's history, and the room stays after its owner
        // logs out.
        AsmackInt.sendRoomMsg(room(owner), "said before");
        AsmackInt.logout();
        String late = loggedIn();
        assertTrue(AsmackInt.joinMultiCRoom(late, room(owner)));
        // History comes back with a delay marker, which makes it "old" rather than "new".
        assertTrue(AppHost.printed("jMsgRecCall(" + room(owner) + "/" + owner + ", said before, " + owner + ", old"));
    }

    @Test
    public void membersListEachOccupantWithAvatar() throws Exception {
        // The guest is only registered here. It joins through a separate peer connection, so
        // AsmackInt's own login stays the owner's.
        String guest = newUser();
        String owner = loggedIn();
        AsmackInt.createRoom(owner);
        XMPPConnection connection = peer(guest);
        new MultiUserChat(connection, room(owner)).join(guest);
        List<Map<String, String>> members = AsmackInt.getMucUser(room(owner));
        // The room has two occupants: the owner, who created it, and the guest. Each nickname is
        // the user name, and each avatar is the default one set by initAddInfo.
        assertEquals(2, members.size());
        for (Map<String, String> member : members) {
            String user = member.get("nickname");
            assertEquals(portrait(user), member.get("portraitpath"));
            assertArrayEquals(Files.readAllBytes(new File(files, "default.png").toPath()),
                    Files.readAllBytes(new File(portrait(user)).toPath()));
        }
        // The order of the two occupants is not relied on, so the guest may be at either index.
        assertTrue(members.get(0).get("nickname").equals(guest) || members.get(1).get("nickname").equals(guest));
        connection.disconnect();
    }

    @Test
    public void leftRoomHasNoOccupants() {
        String name = loggedIn();
        AsmackInt.createRoom(name);
        AsmackInt.joinMultiCRoom(name, room(name));
        assertTrue(AsmackInt.leaveMultiCRoom(name, room(name)));
        // The owner was the only occupant, so leaving empties the occupant list while the room
        // itself remains.
        assertTrue(AsmackInt.getMucUser(room(name)).isEmpty());
    }

    @Test
    public void destroyedRoomIsGoneAndOthersStay() {
        String name = loggedIn();
        AsmackInt.createRoom(name);
        AsmackInt.joinMultiCRoom(name, room(name));
        // A second room lets the test show that destroyRoom removes only the one it names;
        // destroyRoom takes the room's short name, not its JID.
        AsmackInt.createRoom(name + "b");
        assertTrue(AsmackInt.destroyRoom(name + "b"));
        assertFalse(AsmackInt.getRoomList().contains(room(name + "b")));
        assertTrue(AsmackInt.getRoomList().contains(room(name)));
        AsmackInt.logout();
        // With no logged-in user, destroyRoom must answer false, and the room is left in place.
        assertFalse(AsmackInt.destroyRoom(name));
    }

    @Test
    public void grantedUserEntersAsMember() throws Exception {
        String member = newUser();
        String owner = loggedIn();
        AsmackInt.createRoom(owner);
        assertTrue(AsmackInt.grantMember(member, owner));
        // grantMember does not change the logged-in session; the profile is still the owner's.
        assertEquals(owner, AsmackInt.getAddInfo().get(0));
        // Logging in as the member replaces Constants.conn, so the MultiUserChat below acts as the
        // member.
        assertTrue(AsmackInt.login(member, "secret", AppHost.SERVER));
        MultiUserChat muc = new MultiUserChat(Constants.conn, room(owner));
        muc.join(member);
        // The occupant appears only after the room's presence has arrived on Smack's threads,
        // hence the polling.
        assertTrue(AppHost.await(() -> muc.getOccupant(room(owner) + "/" + member) != null));
        Occupant occupant = muc.getOccupant(room(owner) + "/" + member);
        assertEquals("member", occupant.getAffiliation());
    }

    @Test
    public void fileReachesPeerWhole() throws Exception {
        String peer = newUser();
        loggedIn();
        XMPPConnection connection = peer(peer);
        File received = new File(files, "received.png");
        // The peer accepts every offered file into received.png.
        new FileTransferManager(connection).addFileTransferListener(request -> {
            try {
                request.accept().recieveFile(received);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // 100000 bytes, all 7, so any lost or reordered chunk changes the length or the content.
        byte[] sent = new byte[100000];
        Arrays.fill(sent, (byte) 7);
        File file = new File(files, "photo.png");
        Files.write(file.toPath(), sent);
        assertTrue(AsmackInt.sendFile(peer + "@chathost.example/peer", file.getPath()));
        // The transfer finishes on other threads after sendFile returns, so the received length is
        // polled before the bytes are compared.
        assertTrue(AppHost.await(() -> received.length() == sent.length));
        assertArrayEquals(sent, Files.readAllBytes(received.toPath()));
        connection.disconnect();
    }
}
