/*
 * Holds the client's shared constants and mutable settings: imMsg codes, action name strings,
 * signalling command and request codes, tid codes with matching states and error codes,
 * message-command codes offset from a base, and connection settings. It also keeps one static
 * XMPPConnection that any class can read or replace, so all callers share that single connection
 * object. There are no methods; other classes read these fields directly. The package-private
 * final int and String fields are compile-time constants copied into the classes that use them, so
 * changing one means rebuilding those classes.
 */
package com.ixbevan.asmack;

import org.jivesoftware.smack.XMPPConnection;

public class Constants {
	// imMsg code
	final static int imMsg_MM_OPENFIRE_MSG	= 0;
	final static int imMsg_ADD_EVENT_INFO	= 1;
	final static int imMsg_DEL_EVENT_INFO	= 2;
	final static int imMsg_ADD_EVENT_VG_INFO	= 3;
	final static int imMsg_REMOVE_EVENT_VG_INFO	= 4;
	final static int imMsg_DEL_USER_INFO	= 5;
	final static int imMsg_CHANGE_PASSWORD_INFO	= 6;
	/**
	 * imMsg_UPLOAD_COMPLETE_INFO is 7, while the tid code UPLOAD_COMPLETE_INFO below is 0x04, so
	 * the two similarly named codes are not interchangeable.
	 */
	final static int imMsg_UPLOAD_COMPLETE_INFO	= 7;
	
	final static String imMsgflag	= "SIG";
	
	/**
	 * Starts null and is public, static and not final, so every class shares one connection slot;
	 * readers must handle null until a connection is stored, and the slot may be replaced at any
	 * time.
	 */
	public static XMPPConnection conn = null;
	
	/**
	 * These public action strings are static but not final, so they are not compile-time
	 * constants: any class may reassign one, and a comparison against it uses whatever value it
	 * holds at that moment.
	 */
	public static String ACTION_RECEIVE_IMAGE_MSG = "com.myapp.receive.image.msg";
	public static String ACTION_RECEIVE_MSG = "com.myapp.receive.msg";
	public static String ACTION_RECEIVE_PRIVATE_MSG = "com.myapp.receive.private.msg";
	public static String ACTION_UPDATE_MEMBER_LIST= "com.myapp.update.member.list";
	public static String ACTION_UPDATE_MEMBER_STATE= "com.myapp.update.member.state";
	
	public static String ACTION_LOGIN_SUCCESS = "com.myapp.login.success";
	public static String ACTION_LOGIN_FAIL = "com.myapp.login.fail";
	public static String ACTION_LOGOUT_SUCCESS = "com.myapp.logout.success";
	public static String ACTION_LOGOUT_FAIL = "com.myapp.logout.fail";
	public static String ACTION_INVITE_SUCCESS = "com.myapp.invite.success";
	public static String ACTION_INVITE_FAIL = "com.myapp.invite.fail";
	public static String ACTION_RECEIVE_INVITE = "com.myapp.receive.invite";
	public static String ACTION_KICK_SUCCESS = "com.myapp.kick.success";
	public static String ACTION_KICK_FAIL = "com.myapp.kick.fail";
	
	public static String ACTION_CREATE_TEMPORARY_ACCOUNT_SUCCESS = "com.myapp.create.temporary.account.success";
	public static String ACTION_CREATE_TEMPORARY_ACCOUNT_FAIL = "com.myapp.create.temporary.account.fail";	
	public static String ACTION_FILE_DOWNLOAD_COMPLETED = "com.myapp.file.download.completed";
	
	 // sig mode
    final static int CMD_REQ						= 0xfdc1eef1;
    /**
     * These hex literals exceed Integer.MAX_VALUE, so as Java ints they are negative; a value kept
     * in a long without sign extension will therefore not equal them, and comparisons must be done
     * on int.
     */
    final static int CMD_RSP						= 0xfdc1eef2;
    final static int CMD_NOTIFY						= 0xfdc1eef3;
    final static int CMD_EXIT						= 0xfdc1eef4;
    
    /**
     * Request codes skip 0x07: REQ_SEND_MSG is 0x06 and REQ_HEART_BEAT_TEST is 0x08.
     */
    final static int REQ_LOGIN						= 0x01;
    final static int REQ_EXIT						= 0x02;
    final static int REQ_REGISTER					= 0x03;
    final static int REQ_ONLINE_LIST				= 0x04;
    final static int REQ_DETAILED_INFO				= 0x05;
    final static int REQ_SEND_MSG					= 0x06;
    final static int REQ_HEART_BEAT_TEST			= 0x08;
    
    final static String ACTION_LOGIN_RSP			= "com.myapp.login.rsp";
    final static String ACTION_SEND_MSG_RSP			= "com.myapp.send.msg.rsp";
    final static String ACTION_MSG_DOWNLOAD_PICTURE	= "com.myapp.msg.download.picture";
    final static String ACTION_MSG_NOTIFY			= "com.myapp.msg.notify";
    final static String ACTION_REGISTER_RSP			= "com.myapp.register.rsp";
    final static String ACTION_GET_ONLINE_LIST_RSP	= "com.myapp.get.online.list.rsp";
    final static String ACTION_OTHER_USER_LOGIN_NOTIFY			= "com.myapp.other.user.login.notify";
    final static String ACTION_OTHER_USER_EXIT_NOTIFY	= "com.myapp.other.user.exit.notify";
    final static String ACTION_HEART_BEAT_TEST_FIAIL_NOTIFY	= "com.myapp.heart.beat.test.fail.notify";
    final static String ACTION_FORCE_USER_EXIT_NOTIFY	= "com.myapp.force.user.exit.notify";
    
    final static String ACTION_UPLOAD_TO_DATA_SERVER_COMPLETE	= "com.myapp.upload.to.dataserver.complete.notify";
    
    final static String ACTION_QUERY_PRIVILEGE_ACK	= "com.myapp.query.privilege.rsp";
    final static String ACTION_QUERY_TMP_USR_LIST_ACK	= "com.myapp.query.tmp.usr.list.rsp";
    final static String ACTION_UPLOAD_ACK	= "com.myapp.upload.rsp";
    final static String ACTION_VG_SHARE_ACK	= "com.myapp.vg.share.rsp";
    
    
    // tid code
    final static int REQ_TIMEOUT					= 5000;
    final static int REG_ACK						= 0x02;
    /**
     * From here on, each tid request shares its value with its acknowledgment; for example,
     * QUERY_PRIVILEGE_REQ and QUERY_PRIVILEGE_ACK are both 0x0a. The value alone cannot tell a
     * request from a reply, and Java rejects two such names as case labels in one switch.
     */
    final static int QUERY_PRIVILEGE_REQ 			= 0x0a;			
    final static int QUERY_PRIVILEGE_ACK			= 0x0a;			
    final static int UPLOAD_REQ 					= 0x03;			
    final static int UPLOAD_ACK						= 0x03;			

    final static int UPLOAD_START_REQ 				= 0x04;			
    /**
     * UPLOAD_COMPLETE_INFO has the same value as UPLOAD_START_REQ (0x04), while UPLOAD_START_ACK
     * is 0x07, so here the start request and its ack do not share a value.
     */
    final static int UPLOAD_COMPLETE_INFO 			= 0x04;			
    final static int UPLOAD_START_ACK				= 0x07;			

    final static int VG_SHARE_REQ 					= 0x09;			
    final static int VG_SHARE_ACK					= 0x09;			
    final static int VG_SHARE_START_REQ 			= 0x0b;			
    final static int VG_SHARE_START_ACK				= 0x0b;			
    final static int DISTRIBUTE_REQ 				= 0x05;			
    final static int DEREG_ACK						= 0x06;			
	static final int QUERY_TMP_USR_LIST_REQ = 0x0c;
	static final int QUERY_TMP_USR_LIST_ACK = 0x0c;
	static final int ADD_TMP_USR_REQ = 0x0d;
	static final int ADD_TMP_USR_ACK = 0x0d;
	static final int DEL_TMP_USR_REQ = 0x0e;
	static final int DEL_TMP_USR_ACK = 0x0e;
	
	final static int QUERY_TMP_USR_REQ = 0x0f;
	final static int QUERY_TMP_USR_ACK = 0x0f;
	
	final static int QUERY_PATCH_REQ = 0x10;
	final static int QUERY_PATCH_ACK = 0x10;
	final static int ADD_PATCH_REQ = 0x11;
	final static int ADD_PATCH_ACK = 0x11;
	final static int DEL_PATCH_REQ = 0x12;
	final static int DEL_PATCH_ACK = 0x12;
	final static int QUERY_PATCH_MEMBER_REQ = 0x13;
	final static int QUERY_PATCH_MEMBER_ACK = 0x13;
	final static int ADD_PATCH_MEMBER_REQ = 0x14;
	final static int ADD_PATCH_MEMBER_ACK = 0x14;
	final static int REMOVE_PATCH_MEMBER_REQ = 0x15;
	final static int REMOVE_PATCH_MEMBER_ACK = 0x15;
	
	final static int QUERY_EVENT_REQ = 0x16;
	final static int QUERY_EVENT_ACK = 0x16;
	final static int ADD_EVENT_REQ = 0x17;
	final static int ADD_EVENT_ACK = 0x17;
	final static int DEL_EVENT_REQ = 0x18;
	final static int DEL_EVENT_ACK = 0x18;
    
	final static int QUERY_EVENT_VG_REQ = 0x19;
	final static int QUERY_EVENT_VG_ACK = 0x19;
	final static int ADD_EVENT_VG_REQ = 0x1a;
	final static int ADD_EVENT_VG_ACK = 0x1a;
	final static int REMOVE_EVENT_VG_REQ = 0x1b;
	final static int REMOVE_EVENT_VG_ACK = 0x1b;
	
	
    //state code
    final static int STATE_INIT			 			= 0x00;
    /**
     * The state codes are unique among themselves, so one int can hold the current state without
     * ambiguity.
     */
    final static int STATE_IDLE			 			= 0x01;
    final static int STATE_LOGINNING	 			= 0x02;
    final static int STATE_GET_ONLINE_LIST	 		= 0x03;
    final static int STATE_SENDING_MSG				= 0x04;
    final static int STATE_REGISTER 				= 0x05;
    final static int STATE_UPLOADFILE	 			= 0x06;
    final static int STATE_UPLOAD_START	 			= 0x07;
    final static int STATE_UPLOAD_COMPLETE 			= 0x08;
    final static int STATE_DISTRIBUTE_RCV 			= 0x09;
    final static int STATE_VG_SHARE_REQ 	 		= 0x0a;
    final static int STATE_QUERY_PRIVILEGE_REQ 	 	= 0x0b;
    /**
     * STATE_VG_SHARE_START_REQ is 0x1c, one past STATE_REMOVE_EVENT_VG_REQ (0x1B), so it clashes
     * with no other state even though VG_SHARE_START_REQ itself is 0x0b.
     */
    final static int STATE_VG_SHARE_START_REQ  	 	= 0x1c;
    /**
     * From this state down to STATE_REMOVE_EVENT_VG_REQ, each state uses the same number as its
     * tid request; for example, STATE_ADD_EVENT_REQ and ADD_EVENT_REQ are both 0x17. The earlier
     * states do not line up this way: STATE_QUERY_PRIVILEGE_REQ is 0x0b, but QUERY_PRIVILEGE_REQ
     * is 0x0a.
     */
    final static int STATE_QUERY_TMP_USR_LIST_REQ 	= 0x0c;
    final static int STATE_ADD_TMP_USR_REQ = 0x0d;
	final static int STATE_DEL_TMP_USR_REQ = 0x0e;
    final static int STATE_QUERY_TMP_USR_REQ = 0x0f;
    final static int STATE_QUERY_PATCH_REQ = 0x10;
	final static int STATE_ADD_PATCH_REQ = 0x11;
	final static int STATE_DEL_PATCH_REQ = 0x12;
	final static int STATE_QUERY_PATCH_MEMBER_REQ = 0x13;
	final static int STATE_ADD_PATCH_MEMBER_REQ = 0x14;
	final static int STATE_REMOVE_PATCH_MEMBER_REQ = 0x15;
	
	final static int STATE_QUERY_EVENT_REQ = 0x16; 
	final static int STATE_ADD_EVENT_REQ  = 0x17; 
	final static int STATE_DEL_EVENT_REQ = 0x18; 
	
	final static int STATE_QUERY_EVENT_VG_REQ = 0x19; 
	final static int STATE_ADD_EVENT_VG_REQ = 0x1A; 
	final static int STATE_REMOVE_EVENT_VG_REQ = 0x1B;

    /**
     * Error codes run from 0x00 to 0x03, with 0x00 meaning success.
     */
    final static int ERROR_CODE_OK			 		= 0x00;
    final static int ERROR_CODE_NETWORK_FAIL 		= 0x01;
    final static int ERROR_CODE_INVALID_UID_OR_PASSWORD	 = 0x02;
    final static int ERROR_CODE_TIMEOUT	 			= 0x03;

    /**
     * At -1 this lies outside the 0x00 to 0x03 error-code range, so it cannot be mistaken for any
     * of those codes.
     */
    final static int ERROR			 				= -1;
    
    
    // sr code
    final static int SR_SYS_INFO 					= 0x00000001;

    /**
     * Message-command codes are offset from this base: MSG_CMD_LOGIN_OK is 100 + 1 = 101 and
     * MSG_CMD_UPLOAD_REQ is 100 + 14 = 114. All of them lie above the highest state code, 0x1c
     * (28), so the two ranges never overlap.
     */
    final static int SERVICES_STATE_BASE 			= 100;

    final static int MSG_CMD_LOGIN_OK 				= SERVICES_STATE_BASE+1;     
    final static int MSG_CMD_LOGIN_FAIL 			= SERVICES_STATE_BASE+2;     
    final static int MSG_CMD_JOIN_ROOM_OK 			= SERVICES_STATE_BASE+3;     
    final static int MSG_CMD_JOIN_ROOM_FAIL 		= SERVICES_STATE_BASE+4;     

    final static int MSG_CMD_VG_SHARE_REQ 			= SERVICES_STATE_BASE+5;     
    final static int MSG_CMD_UPLOAD_VG_SHARE_FILE 	= SERVICES_STATE_BASE+6;     
    final static int MSG_CMD_VG_SHARE_START_REQ 	= SERVICES_STATE_BASE+7;      
    final static int MSG_CMD_VG_SHARE_FILE_EXIST 	= SERVICES_STATE_BASE+8;      


    final static int MSG_CMD_DOWNLOAD_COMPLETED 	= SERVICES_STATE_BASE+9;      
    final static int MSG_CMD_DOWNLOAD_REQ 			= SERVICES_STATE_BASE+10;     
    final static int MSG_CMD_FILE_EXIST 			= SERVICES_STATE_BASE+11;    
    final static int MSG_CMD_UPLOAD_FILE 			= SERVICES_STATE_BASE+12;    
    final static int MSG_CMD_UPLOAD_START_REQ 		= SERVICES_STATE_BASE+13;                 
    final static int MSG_CMD_UPLOAD_REQ 			= SERVICES_STATE_BASE+14;     
   

    /**
     * These notify codes, 0x14 to 0x16, equal ADD_PATCH_MEMBER_REQ, REMOVE_PATCH_MEMBER_REQ and
     * QUERY_EVENT_REQ, so they cannot be told apart from those tid codes by value and cannot share
     * one switch with them.
     */
    final static int NOTIFY_BROADCAST_USER_LOGIN	= 0x14;
    final static int NOTIFY_BROADCAST_USER_EXIT 	= 0x15;
    final static int NOTIFY_FORCE_EXIT	 			= 0x16;
    
    
    /**
     * The connection settings are static but not final, so unlike the constants above they can be
     * changed at run time, and every class reading them afterwards sees the new value.
     */
    static String	server_addr  = "192.168.1.104";
	static int 		server_port  = 7777;
	static int 		client_port  = 7778;
	
	static String   ftp_server_addr   = "192.168.1.104";
	static String   localpath		  = "/data/data/com.mivavo.ptalk/files";
	static int      ftp_server_port	  = 21;
	static String   ftp_user	      = "ftpuser";
	static String   ftp_pwd	      	  = "<FTP_PASSWORD>";
	
	/**
	 * Starts at 0; being static and not final, it is a single value shared and writable by all
	 * classes.
	 */
	static int 		SrSmartRouteID = 0;
	
	static String   md5 			= "";
	static String   imei 			= "123456781012345";

}
