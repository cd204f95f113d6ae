/*
 * Receives app broadcasts and branches on the intent action. The log-flag action updates the
 * static logFlag, which is shared by everything in the process. The text and image message actions
 * read string extras and pass them to native callbacks. Any other action, including the other
 * declared constants, falls through and is ignored.
 */
package com.alvonor.broadreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    //定义接收Intent的Action常量
    public static String ACTION_SET_LOG_FLAG = "com.myapp.set.logflag";
    /**
     * These strings must match exactly the actions that senders put on their intents.
     * ACTION_SET_LOG_FLAG uses the same value as MySender.ACTION_SET_LOG_FLAG.
     */
    public static String ACTION_RECEIVE_MSG = "com.myapp.receive.msg";
    public static String ACTION_UPDATE_MEMBER_LIST = "com.myapp.update.member.list";
    public static String ACTION_UPDATE_MEMBER_STATE = "com.myapp.update.member.state";
    public static String ACTION_RECEIVE_IMAGE_MSG = "com.myapp.receive.image.msg";
    public static String ACTION_FILE_DOWNLOAD_COMPLETED = "com.myapp.file.download.completed";
    public static String ACTION_QUERY_PRIVILEGE_ACK = "com.myapp.query.privilege.rsp";
    public static String ACTION_QUERY_USER_VG_ACK = "com.myapp.query.user.vg.rsp";
    public static String ACTION_UPLOAD_TO_DATA_SERVER_COMPLETE = "com.myapp.upload.to.dataserver.complete.notify";
    
    //是否允许打印log标志
    public static boolean logFlag = true;

    //保存粉组成员和状态信息的列表
    private ArrayList<String> memList = new ArrayList<String>();
    private ArrayList<String> stateList = new ArrayList<String>();
    private ArrayList<String> vgList = new ArrayList<String>();

    public MyReceiver() {
    }

    //声明函数，具体在native代码中实现，来响应消息接收
    private static native void jMsgRecCall(String from, String body, String nickname, String his, String usrsex, String usrage, String usrinfo, String portraitpath);
    /**
     * The native side receives the arguments by position, so their order here must stay in step
     * with the native implementation and with the call in onReceive.
     */
    private static native void jImgRecCall(String from, String thumbnailWebLink, String imageWebLink, String comments, String nickname, String his, String usrsex, String usrage, String usrinfo, String portraitpath);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant rather than on getAction() avoids a NullPointerException
        // when an intent carries no action.
        if (ACTION_SET_LOG_FLAG.equals(intent.getAction())) {
        	// The current value is the default, so an intent without a "flag" extra leaves logging
        	// unchanged. For example, MySender.setLogFlag(false) sets it to false.
        	logFlag = intent.getBooleanExtra("flag", logFlag);
        } else if (ACTION_RECEIVE_MSG.equals(intent.getAction())) {
        	// getStringExtra returns null for a missing key, and that null is passed straight
        	// through to the native callback.
        	String from = intent.getStringExtra("from");
        	String body = intent.getStringExtra("msgbody");
        	String nickname = intent.getStringExtra("nickname");
        	String his = intent.getStringExtra("his");
        	String usrsex = intent.getStringExtra("usrsex");
        	String usrage = intent.getStringExtra("usrage");
        	String usrinfo = intent.getStringExtra("usrinfo");
        	String portraitpath = intent.getStringExtra("portraitpath");
        	// The arguments are passed in the declared order of jMsgRecCall, not the order of the
        	// extras' keys.
        	jMsgRecCall(from, body, nickname, his, usrsex, usrage, usrinfo, portraitpath);
        } else if (ACTION_RECEIVE_IMAGE_MSG.equals(intent.getAction())) {
        	String from = intent.getStringExtra("from");
        	String thumbnailWebLink = intent.getStringExtra("thumbnailWebLink");
        	String imageWebLink = intent.getStringExtra("imageWebLink");
        	String comments = intent.getStringExtra("comments");
        	String nickname = intent.getStringExtra("nickname");
        	String his = intent.getStringExtra("his");
        	String usrsex = intent.getStringExtra("usrsex");
        	String usrage = intent.getStringExtra("usrage");
        	String usrinfo = intent.getStringExtra("usrinfo");
        	String portraitpath = intent.getStringExtra("portraitpath");
        	// The image callback takes the two link strings and the comments between the sender
        	// and the shared profile fields.
        	jImgRecCall(from, thumbnailWebLink, imageWebLink, comments, nickname, his, usrsex, usrage, usrinfo, portraitpath);
        }
    }
}
