// Stand-in for the Facebook SDK's ShareContent (Facebook share, a service that is not rebuilt here).
package com.facebook.share.model;

public abstract class ShareContent {
    /** Photos can only be shared through the Facebook app; links also through the web dialog. */
    public abstract boolean needsApp();
}
