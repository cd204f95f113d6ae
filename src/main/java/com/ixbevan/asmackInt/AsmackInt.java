/*
 * Hosts a Qt activity and exposes static methods that forward chat account, profile, room and file
 * operations to the SmackUtility singleton, returning its results either unchanged or reshaped
 * into lists. onCreate records the running activity in a static field and hands this activity as
 * context to each helper singleton. It then starts GAUtility reporting and launches BaiduActivity
 * for a splash ad. onResume and onPause relay lifecycle changes to UMeng. The room and member
 * helpers take bare names and add the host domain themselves.
 */
package com.ixbevan.asmackInt;

import android.content.Intent;
import android.os.Bundle;

import com.alvonor.broadreceiver.MySender;
import com.mivavo.libGA.GAUtility;
import com.mivavo.libUMeng.UMengUtility;
import com.ixbevan.asmack.SmackUtility;

import java.util.ArrayList;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

public class AsmackInt extends QtActivity
{

    /**
     * Set at the start of onCreate and never cleared here, so it holds the most recently created
     * activity.
     */
    public static AsmackInt s_asmackInt = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the field is already set while the Qt startup runs.
        s_asmackInt = this;

        super.onCreate(savedInstanceState);
        SmackUtility.getInstance().setContext(this);
        UMengUtility.getInstance().setContext(this);
        BaiduActivity.getInstance().setContext(this);
        GAUtility.getInstance().setContext(this);
        MySender.getInstance().setContext(this);
        // initGA and the two sends come after GAUtility has received this activity as its context
        // above.
        GAUtility.getInstance().initGA();
        GAUtility.getInstance().sendGAScreen();
        GAUtility.getInstance().sendEvent();

        // Opens the splash ad screen on top; BaiduActivity starts AsmackInt again when the ad is
        // dismissed or fails.
        Intent intent = new Intent(this, BaiduActivity.class);
        startActivity(intent);

    }



    @Override
    protected void onResume() {
        super.onResume();
        UMengUtility.getInstance().umengResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtility.getInstance().umengPause();
    }
    public static boolean login(String username, String password, String serverIp){
        return SmackUtility.getInstance().login(username,password,serverIp);
    }

    public static int register(String username, String email, String password, String serverIp){

        return SmackUtility.getInstance().createUser(username,email,password,serverIp);
    }

    public static boolean upAddInfo(String usrname, String usrsex, String usrage, String userinfo, String userimage){
        return SmackUtility.getInstance().updateAddInfo(usrname,usrsex,usrage,userinfo,userimage);
    }

    public static boolean initAddInfo(String username, String pwd){
        return SmackUtility.getInstance().initAddInfo(username,pwd);
    }

    public static ArrayList<String> getAddInfo(){

        Map<String,String> res = SmackUtility.getInstance().getAddInfo();
        ArrayList<String> addinfoList = new ArrayList<String >();

        // Entries are added in a fixed order (nickname, sex, age, info, portrait path), so callers
        // read them by position; a key absent from the map leaves a null entry at that position.
        addinfoList.add(res.get("nickname"));
        addinfoList.add(res.get("usrsex"));
        addinfoList.add(res.get("usrage"));
        addinfoList.add(res.get("usrinfo"));
        addinfoList.add(res.get("portraitpath"));

        return addinfoList;
    }


    public static boolean logout(){
        return  SmackUtility.getInstance().logout();
    }

    public static boolean joinMultiCRoom(String username, String roomJid){
        return SmackUtility.getInstance().joinMultiCRoom(username,roomJid);
    }

    public static ArrayList<Map<String, String>> getMucUser(String roomJid){
        return  SmackUtility.getInstance().findMulitUser(roomJid);
    }

    public static boolean leaveMultiCRoom(String username, String roomJid){
        return SmackUtility.getInstance().leaveMultiCRoom(username,roomJid);
    }

    public static boolean sendRoomMsg(String roomJid, String msg){
        return SmackUtility.getInstance().sendMsg(roomJid,msg);
    }

    public static ArrayList<String> getRoomList(){
        return SmackUtility.getInstance().getMutiRooms();
    }

    public static boolean sendfile(String to, String filepath){
        return SmackUtility.getInstance().sendFile(to,filepath);
    }


    public  static  boolean createRoom(String newroomjid){
        return SmackUtility.getInstance().createRoom(newroomjid + "@rooms.chathost.example");
    }

    public static boolean destroyRoom(String room){
        return SmackUtility.getInstance().destoryRoom(room + "@rooms.chathost.example","");
    }

    public static boolean grantMember(String user,String room){
        return  SmackUtility.getInstance().grantMember(user+"@chathost.example", room + "@rooms.chathost.example");
    }

    /**
     * Same forwarding as sendfile above; both names reach SmackUtility.sendFile with identical
     * arguments.
     */
    public static boolean sendFile(String to, String path){
        return  SmackUtility.getInstance().sendFile(to,path);
    }


}
