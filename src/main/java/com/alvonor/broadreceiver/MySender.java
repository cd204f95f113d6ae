/*
 * Creates a single lazily built sender that broadcasts a log-flag change. setContext must be
 * called before setLogFlag, because the broadcast is sent through the stored context.
 */
package com.alvonor.broadreceiver;

import android.content.ContextWrapper;
import android.content.Intent;

public class MySender {
    //定义发送Intent的Action常量
    public static String ACTION_SET_LOG_FLAG = "com.myapp.set.logflag";
    private ContextWrapper mContextWrapper;

    private static MySender uniqueInstance = null;

    //获取object实例
    public static MySender getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new MySender();
        }
        return uniqueInstance;
    }

    //set context
    public void setContext(ContextWrapper contexWrapper) {
        this.mContextWrapper = contexWrapper;
    }

    //封装Intent所需要传递的数据
    public void setLogFlag(boolean flag) {
        //将数据封装intent，并发送广播
        Intent intent = new Intent();
        intent.setAction(ACTION_SET_LOG_FLAG);//设置Action标记
        // The key "flag" is the one MyReceiver reads, and MyReceiver keeps its current flag when
        // the key is absent.
        intent.putExtra("flag", flag);//封装数据到Intent
        // This throws a NullPointerException if setContext has not been called yet.
        mContextWrapper.sendBroadcast(intent);
    }
}
