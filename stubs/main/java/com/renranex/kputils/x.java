// Stand-in for the company's repackaged download library (com.renranex.kputils, an xUtils3 fork),
// which no registry serves: its entry point, with the members the app calls.
package com.renranex.kputils;

import android.app.Application;

public final class x {

    private x() {
    }

    public static final class Ext {
        private static volatile Application app;
        private static volatile boolean debug;

        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
