package com.sybedor.game;

import android.os.Bundle;

import com.renranex.xsupport.databus.DataBus;

import kp.cloud.game.activity.PlayActivity;

/**
 * The game screen EmptyStartGameActivity starts: the cloud-game play screen, with the game's
 * third-party messages ("thirdMsgReceived") handled by MessageReceiver while it lives.
 */
public class CloudGameActivity extends PlayActivity {

    MessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MessageReceiver(this);
        // observeForever ignores the lifecycle, so only the removal in onDestroy stops delivery to
        // this screen.
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(receiver);
    }
}
