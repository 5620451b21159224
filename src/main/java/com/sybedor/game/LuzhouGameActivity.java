/*
 * Cloud-game play activity that listens on the thirdMsgReceived DataBus channel through a
 * LuzhouMessageReceiver for its lifetime and ends the whole process when destroyed.
 */
package com.sybedor.game;

import android.os.Bundle;

import com.renranex.xsupport.databus.DataBus;

import kp.cloud.game.activity.PlayActivity;

public class LuzhouGameActivity extends PlayActivity {

    LuzhouMessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new LuzhouMessageReceiver(this);
        // observeForever is not tied to the lifecycle, so onDestroy removes this same receiver
        // instance.
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(receiver);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(receiver);
        // 退出时结束进程
        System.exit(0);
        System.gc();
    }

    
}
