/*
 * Holds the Context and corp key given to its constructor. getApplicationContext returns that same
 * stored Context, and loginMethod is synchronized on the instance.
 */
package com.sybedor.game.shanyan;

import android.content.Context;

public class ShanYan {
    private  Context context;
    private String mCorpKey;
    private boolean isLoading;

    public ShanYan(Context context, String corpKey){
        this.context = context;
        this.mCorpKey = corpKey;

    }


    private Context getApplicationContext() {
        return this.context;
    }

    private void prePhoneInfo(){

    }

    public synchronized void loginMethod() {

    }

    public void openAuthActivity() {

    }

}
