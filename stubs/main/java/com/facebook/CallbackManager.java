// Stand-in for the Facebook SDK's CallbackManager (a sign-in service that is not rebuilt here): it
// hands an activity result to the login or share callback registered for that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Request codes the SDK's own screens answer on. */
    int LOGIN_REQUEST_CODE = 0xface;
    int SHARE_REQUEST_CODE = 0xface + 1;

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler h = handlers.get(requestCode);
            if (h == null) {
                return false;
            }
            h.onActivityResult(resultCode, data);
            return true;
        }
    }
}
