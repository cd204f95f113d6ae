/*
 * Wraps a Smack XMPP client for an Android app as a lazily created singleton: it logs in or
 * registers accounts, reads and writes profile data kept in vCards, and manages multi-user chat
 * rooms. The live connection sits in the shared Constants.conn, which login and createUser replace
 * and most other methods use, so a login must come first. setContext must also be called early,
 * since it fixes Constants.localpath, where avatar images are written, and supplies the context
 * used to broadcast incoming room messages. Joining a room stores it in the muc field, which
 * sendMsg and leaveMultiCRoom then act on, and attaches a ChatPacketListener that turns each
 * message with a body into a broadcast Intent. Most methods report failure as false, an empty
 * collection or an error code rather than throwing.
 */
package com.ixbevan.asmack;

import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

public class SmackUtility {
	private static final String TAG = "SmackUtility";
	/**
	 * Server host used for new connections; login, createUser and configServerDoamin overwrite it,
	 * and initAddInfo and grantMember reuse whatever value was last set.
	 */
	private String SERVERDOMAIN = "203.0.113.10";

	/**
	 * Created on the first getInstance call and shared by every later caller, so userid, muc and
	 * roomList are shared state too.
	 */
	private static SmackUtility uniqueInstance = null;
	private ContextWrapper mContextWrapper;

	/**
	 * Set by login and combined with the fixed chat domain to form the JID whose vCard is loaded
	 * and saved.
	 */
	private String userid = "";
	/**
	 * Room joined by joinMultiCRoom; sendMsg and leaveMultiCRoom act on this room only, while
	 * createRoom uses its own local instance and leaves this field unchanged.
	 */
	private MultiUserChat muc;
	private ArrayList<String> roomList = new ArrayList<String>();

	private ArrayList<String> affiliates = new ArrayList<String>();

	public static SmackUtility getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new SmackUtility();
		}
		return uniqueInstance;
	}

	// 设置初始化参数传入的context值
	public void setContext(ContextWrapper contexWrapper) {
		mContextWrapper = contexWrapper;
		// Every avatar path below is built from this directory, so this must run before any
		// profile or room-member lookup.
		Constants.localpath = contexWrapper.getFilesDir().getPath();
	}

	// 设置服务器地址
	public void configServerDoamin(String server) {
		SERVERDOMAIN = server;
	}

	// 头像文件必须直接位于本地目录下
	private static File portraitFile(String portraitpath) throws IOException {
		// Canonicalising the path of a file inside the local directory yields the canonical local
		// directory itself as the parent to compare against.
		File base = new File(Constants.localpath + "/portrait.png")
				.getCanonicalFile().getParentFile();
		File file = new File(portraitpath);
		File parent = file.getCanonicalFile().getParentFile();
		// Only files whose canonical parent is exactly that directory pass: with localpath
		// "/data/files", "/data/files/portraitbob.png" is accepted, but a name that resolves
		// through ".." to another directory throws.
		if (base == null || !base.equals(parent)) {
			throw new IOException("Invalid portrait path: " + portraitpath);
		}
		return file;
	}

	public static XMPPConnection getConnection(String domain, int port)
			throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(domain,
				port);
		// Registers the PLAIN SASL mechanism at priority 0 before building the connection, and the
		// security mode disables TLS for it.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPTCPConnection(config);
		try {
			// Connect failures are only printed and the unconnected object is still returned, so
			// the failure surfaces only through later calls on it.
			connection.connect();
		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return connection;
	}

	/**
	 * login
	 */
	public boolean login(String username, String password, String serverIp) {
		boolean success = false;
		try {
			// The domain and user id are recorded before connecting, so they change even when the
			// login below fails.
			SERVERDOMAIN = serverIp;
			userid = username;
			Constants.conn = getConnection(SERVERDOMAIN, 5222);
			Constants.conn.login(username, password);
			// Reached only when login did not throw; any exception leaves the result false.
			success = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return success;
	}

	// 更新昵称性别图像等信息
	public boolean updateAddInfo(String usrname, String usrsex, String usrage,
			String usrinfo, String userimage) {

		boolean success = false;
		try {
			VCard vCard = new VCard();
			vCard.load(Constants.conn, userid + "@chathost.example");

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The image is read in 1 KB chunks into memory because the vCard avatar takes the
			// whole byte array; a missing file ends in the generic catch and returns false.
			FileInputStream fis = new FileInputStream(new File(userimage));

			byte[] buf = new byte[1024];
			int n;
			while (-1 != (n = fis.read(buf))) {
				baos.write(buf, 0, n);

			}
			fis.close();

			vCard.setAvatar(baos.toByteArray());
			vCard.setNickName(usrname);
			vCard.setField("usrsex", usrsex);
			vCard.setField("usrage", usrage);
			vCard.setField("usrinfo", usrinfo);

			vCard.save(Constants.conn);

			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			success = false;
		} catch (Exception e) {
		}
		return success;
	}

	// 初始化信息
	public boolean initAddInfo(String usrname, String passwd) {
		boolean success = false;
		try {
			// The boolean from login is ignored; if it failed, the vCard load below throws and the
			// method returns false.
			login(usrname, passwd, SERVERDOMAIN);
			VCard vCard = new VCard();
			vCard.load(Constants.conn, userid + "@chathost.example");

			String imagepath = Constants.localpath + "/default.png";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			FileInputStream fis = new FileInputStream(new File(imagepath));

			byte[] buf = new byte[1024];
			int n;
			while (-1 != (n = fis.read(buf))) {
				baos.write(buf, 0, n);

			}
			fis.close();

			vCard.setAvatar(baos.toByteArray());
			vCard.setNickName(usrname);
			// Defaults written for a new account: a fixed sex value, age "0" and a placeholder
			// self-introduction.
			vCard.setField("usrsex", "男");
			vCard.setField("usrage", "0");
			vCard.setField("usrinfo", "暂无个人简介");

			vCard.save(Constants.conn);

			// The session opened here is closed only on this success path.
			logout();
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return success;

	}

	// 获取相关信息
	public Map<String, String> getAddInfo() {
		Map<String, String> addInfo = new HashMap<String, String>();
		try {
			VCard vCard = new VCard();
			vCard.load(Constants.conn, userid + "@chathost.example");

			String nickname = vCard.getNickName();
			String usrsex = vCard.getField("usrsex");
			String usrage = vCard.getField("usrage");
			String usrinfo = vCard.getField("usrinfo");

			String portraitpath = Constants.localpath + "/portrait" + userid
					+ ".png";
			File file = new File(portraitpath);
			// The old portrait is deleted first so the file holds only the avatar now stored in
			// the vCard.
			if (file.exists()) {
				file.delete();
			}

			byte[] avatarBytes = vCard.getAvatar();

			try (OutputStream out = new FileOutputStream(portraitpath)) {
				// If the vCard has no avatar this write throws, and the catch below empties the
				// map, so callers get either all five entries or none.
				out.write(avatarBytes);
			}

			addInfo.put("nickname", nickname);
			addInfo.put("usrsex", usrsex);
			addInfo.put("usrage", usrage);
			addInfo.put("usrinfo", usrinfo);
			addInfo.put("portraitpath", portraitpath);

		} catch (XMPPException e) {
			e.printStackTrace();
			addInfo.clear();
		} catch (Exception e) {
			addInfo.clear();
		}
		return addInfo;
	}

	/**
	 * Logout
	 */
	public boolean logout() {
		boolean success = false;
		try {
			// Any exception here, including a connection that was never created, yields false.
			Constants.conn.disconnect();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public int createUser(String username, String email, String password,
			String serverIp) {
		// 0 == 注册成功
		// 1 == 用户名 已存在
		// 2 == error
		int result = 1;

		try {
			SERVERDOMAIN = serverIp;

			Constants.conn = getConnection(SERVERDOMAIN, 5222);
			// Registration is sent from a session opened with a fixed account, not the one being
			// created.
			Constants.conn.login("registrar", "<registration-password>");

			Registration registration = new Registration();
			// Type is SET
			registration.setType(IQ.Type.SET);
			registration.setTo(Constants.conn.getServiceName());
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", username);
			attributes.put("password", password);
			attributes.put("email", email);
			attributes.put("android", "geolo_createUser_android");
			registration.setAttributes(attributes);
			// Matching on both the packet id and the IQ type makes the collector take only the
			// reply to this request; it is created before sending so a fast reply cannot be
			// missed.
			PacketFilter filter = new AndFilter(new PacketIDFilter(
					registration.getPacketID()), new PacketTypeFilter(
					IQ.class));
			PacketCollector collector = Constants.conn
					.createPacketCollector(filter);
			Constants.conn.sendPacket(registration);
			// Waits up to the default reply timeout and returns null if nothing arrived, which
			// maps to result 2 below.
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getDefaultPacketReplyTimeout());
			collector.cancel();
			// The connection is closed before the reply is interpreted, so every outcome below
			// leaves no session open.
			Constants.conn.disconnect();
			if (response == null) {
				System.out.println("Server timed out");
				result = 2;// error
			} else if (response.getType() == IQ.Type.ERROR) {
				// The error is told apart by its string form: a text equal to "conflict", ignoring
				// case, means the name is taken (1); any other error gives 2.
				if (response.getError().toString()
						.equalsIgnoreCase("conflict")) {
					Log.v(TAG, "this account already exist");
					result = 1;
				} else {
					System.out.println("Error registering user"
							+ response.getError());
					result = 2;
				}
			} else {
				result = 0;
			}
		} catch (IOException | SmackException | XMPPException e) {
			// Connection or protocol failures close the session and report 2; other exception
			// types are not caught here.
			logout();
			result = 2;
		}
		return result;
	}

	/**
	 * 创建聊天室
	 */
	public boolean createRoom(String newroom) {
		boolean success = true;
		try {
			MultiUserChat muc = new MultiUserChat(Constants.conn, newroom);

			VCard vCard = new VCard();
			vCard.load(Constants.conn, userid + "@chathost.example");
			String nickname = vCard.getNickName();

			// The room is created or joined under the nickname from the caller's own vCard.
			muc.createOrJoin(nickname);

			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();

			for (Iterator<FormField> fields = form.getFields().iterator(); fields
					.hasNext();) {
				FormField field = fields.next();
				// Every visible field with a variable first gets its server default as the answer,
				// so the form is complete before the settings below override specific ones.
				if (!"hidden".equals(field.getType())
						&& field.getVariable() != null) {
					// Sets the default value as the answer
					submitForm.setDefaultAnswer(field.getVariable());
				}
			}

			// Overrides: persistent, open to non-members, invites and logging allowed, and no
			// reserved or changeable nicknames or registration.
			submitForm.setAnswer("muc#roomconfig_persistentroom", true);
			submitForm.setAnswer("muc#roomconfig_membersonly", false);
			submitForm.setAnswer("muc#roomconfig_allowinvites", true);
			submitForm.setAnswer("muc#roomconfig_enablelogging", true);
			submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
			submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
			submitForm.setAnswer("x-muc#roomconfig_registration", false);

			// Send the completed form to the server to configure the room
			muc.sendConfigurationForm(submitForm);

		} catch (XMPPException | SmackException e) {
			e.printStackTrace();
			success = false;
		}
		return success;

	}

	/**
	 * 发送群聊信息
	 */
	public boolean sendMsg(String RoomJid, String msg) {
		boolean success = true;
		try {
			// Sends to the room last joined through joinMultiCRoom, whatever room id is passed.
			muc.sendMessage(msg);

		} catch (SmackException.NotConnectedException | XMPPException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 发送文件
	 */
	public boolean sendFile(String to, String filepath) {
		FileTransferManager fileTransferManager = new FileTransferManager(
				Constants.conn);

		OutgoingFileTransfer outgoingFileTransfer = fileTransferManager
				.createOutgoingFileTransfer(to);

		boolean success = true;
		try {
			// The result reflects only whether sendFile threw while starting the transfer, with a
			// fixed description attached.
			outgoingFileTransfer.sendFile(new File(filepath),
					"You won't believe this!");
		} catch (SmackException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	// 加入聊天室并监听消息
	public boolean joinMultiCRoom(String username, String RoomJid) {
		try {
			// Replaces the current room, so later sendMsg and leaveMultiCRoom calls act on this
			// one.
			muc = new MultiUserChat(Constants.conn, RoomJid);
			muc.join(username);
		} catch (SmackException.NoResponseException
				| XMPPException.XMPPErrorException
				| SmackException.NotConnectedException e1) {
			e1.printStackTrace();
			// On a failed join no listener is added, so nothing is broadcast for that room.
			return false;
		}

		// create the listener
		ChatPacketListener chatListener = new ChatPacketListener(muc);
		// add listener for this room
		muc.addMessageListener(chatListener);
		return true;
	}

	/**
	 * 获取聊天室列表
	 */
	public ArrayList<String> getMutiRooms() {
		// The same list object is cleared and refilled on each call, so a list returned earlier
		// changes too; any failure leaves it empty or partly filled.
		roomList.clear();
		try {
			Collection<HostedRoom> rooms = MultiUserChat.getHostedRooms(
					Constants.conn, "rooms.chathost.example");
			for (HostedRoom room : rooms) {
				roomList.add(room.getJid());
			}
		} catch (Exception e) {
		}

		return roomList;
	}

	public boolean leaveMultiCRoom(String username, String RoomJid) {
		boolean success = true;
		try {
			muc.leave();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 销毁群聊
	 */
	public boolean destoryRoom(String roomjid, String reason) {
		boolean success = true;
		try {
			// A null alternate room means no replacement room is named for the occupants.
			new MultiUserChat(Constants.conn, roomjid).destroy(reason, null);
		} catch (XMPPException e) {
			e.printStackTrace();
			success = false;
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
			success = false;
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 授予成员
	 */
	public boolean grantMember(String UserJid, String RoomJid) {
		try {
			// Uses a separate connection logged in with a fixed operator account, so the granting
			// is done with that account's rights rather than the current user's.
			XMPPConnection conn = getConnection(SERVERDOMAIN, 5222);
			try {
				conn.login("operator", "<operator-password>");
			} catch (SmackException | IOException e) {
				e.printStackTrace();
			}
			MultiUserChat muc = new MultiUserChat(conn, RoomJid);
			// Membership is granted only after joining, and the room is left and the extra
			// connection closed afterwards.
			muc.join("operator@chathost.example");

			muc.grantMembership(UserJid);
			muc.leave();
			conn.disconnect();
			return true;
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取群成员列表
	public ArrayList<Map<String, String>> findMulitUser(String RoomJid) {

		ArrayList<Map<String, String>> listUser = new ArrayList<Map<String, String>>();
		ServiceDiscoveryManager discoManager = ServiceDiscoveryManager
				.getInstanceFor(Constants.conn);
		try {
			DiscoverItems items = discoManager.discoverItems(RoomJid);
			List<DiscoverItems.Item> it = items.getItems();

			String entity;
			for (int i = 0; i < it.size(); i++) {
				Map<String, String> addInfo = new HashMap<String, String>();
				entity = it.get(i).getEntityID();

				String parsedEnt = entity.substring(entity.indexOf("/") + 1,
						entity.length());
				VCard vCard = new VCard();
				vCard.load(Constants.conn, parsedEnt + "@chathost.example");
				String nickname = vCard.getNickName();

				String portraitpath = Constants.localpath + "/portrait"
						+ parsedEnt + ".png";
				// Throws if the occupant name would place the file outside the local directory,
				// which ends the loop.
				File file = portraitFile(portraitpath);
				if (file.exists()) {
					file.delete();
				}

				byte[] avatarBytes = vCard.getAvatar();

				try (OutputStream out = new FileOutputStream(portraitpath)) {
					out.write(avatarBytes);
				}

				addInfo.put("nickname", nickname);
				addInfo.put("portraitpath", portraitpath);
				listUser.add(addInfo);
			}
			// On any exception the loop stops and the users collected so far are returned.
			return listUser;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listUser;
	}

	class ChatPacketListener implements PacketListener {

		private MultiUserChat _muc;
		private String _roomName;
		private String _number = "0";
		private Date _lastDate = new Date(0);

		public ChatPacketListener(MultiUserChat muc) {
			_muc = muc;
			// Keeps the room address of the chat this listener was attached to.
			_roomName = muc.getRoom();
		}

		@Override
		public void processPacket(Packet packet) {

			// The cast holds because the listener is registered as a message listener.
			Message message = (Message) packet;
			String from = message.getFrom();
			String msgBody = message.getBody();
			Intent intent = new Intent();
			// Messages without a body produce no broadcast.
			if (message.getBody() != null) {

				// Check to see if its history
				DelayInformation inf = message.getExtension(
						"x", "jabber:x:delay");
				if (inf == null) {
					intent.putExtra("his", "new");
				} else {
					intent.putExtra("his", "old");
				}

				try {
					VCard vCard = new VCard();
					// The sender's nickname after "/" is treated as the user id whose vCard is
					// loaded; if this lookup fails the error is printed and the broadcast still
					// goes out without profile extras.
					String id = from.substring(from.indexOf("/") + 1,
							from.length());
					vCard.load(Constants.conn, id + "@chathost.example");
					String nickname = vCard.getNickName();

					String usrsex = vCard.getField("usrsex");
					String usrage = vCard.getField("usrage");
					String usrinfo = vCard.getField("usrinfo");

					String portraitpath = Constants.localpath + "/portrait"
							+ id + ".png";
					File file = portraitFile(portraitpath);
					if (file.exists()) {
						file.delete();
					}

					byte[] avatarBytes = vCard.getAvatar();

					try (OutputStream out = new FileOutputStream(portraitpath)) {
						out.write(avatarBytes);
					}

					intent.putExtra("from", from);
					intent.putExtra("nickname", nickname);
					intent.putExtra("usrsex", usrsex);
					intent.putExtra("usrage", usrage);
					intent.putExtra("usrinfo", usrinfo);
					intent.putExtra("portraitpath", portraitpath);
				} catch (XMPPException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String imgTag = "^~~~^";
				// Ten characters is the shortest body that can hold both five-character tags
				// without overlap, so anything shorter is plain text.
				if (msgBody.length() < 10) {
					intent.setAction(Constants.ACTION_RECEIVE_MSG);
					intent.putExtra("msgbody", msgBody);
				} else {
					// A tagged body such as "^~~~^ab^~~~^" (12 characters) is an image message
					// whose inner text "ab" is sent as both the thumbnail and the image link.
					if (msgBody.substring(0, 5).equals(imgTag)
							&& msgBody.substring(msgBody.length() - 5,
									msgBody.length()).equals(imgTag)) {
						intent.setAction(Constants.ACTION_RECEIVE_IMAGE_MSG);
						intent.putExtra("thumbnailWebLink",
								msgBody.substring(5, msgBody.length() - 5));
						intent.putExtra("imageWebLink",
								msgBody.substring(5, msgBody.length() - 5));
						intent.putExtra("comments", "");
					} else {
						intent.setAction(Constants.ACTION_RECEIVE_MSG);
						intent.putExtra("msgbody", msgBody);
					}
				}
				// Needs setContext to have been called, since the broadcast goes through the
				// stored context.
				mContextWrapper.sendBroadcast(intent);

			}
		}
	}

}
