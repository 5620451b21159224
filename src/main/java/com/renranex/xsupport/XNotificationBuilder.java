/*
 * Turns a filled XNotificationCompat.Builder into a Notification by copying each set field onto a
 * new androidx NotificationCompat.Builder and building it.
 */
package com.renranex.xsupport;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

public class XNotificationBuilder {
    public static Notification build(XNotificationCompat.Builder builder) {
        NotificationCompat.Builder cb = new NotificationCompat.Builder(builder.mContext, builder.mChannelId);
        // Only true is copied, which leaves the compat builder's default when the flag is false.
        if (builder.mOngoing)
            cb.setOngoing(builder.mOngoing);

        if (builder.mContentIntent != null)
            cb.setContentIntent(builder.mContentIntent);

        if (builder.mContentTitle != null)
            cb.setContentTitle(builder.mContentTitle);

        if (builder.mContentView != null)
            cb.setContent(builder.mContentView);

        // Zero counts as unset, since valid resource ids are positive; the other fields are
        // skipped when null.
        if (builder.mSmallIcon > 0)
            cb.setSmallIcon(builder.mSmallIcon);

        if (builder.mSound != null)
            cb.setSound(builder.mSound);

        if (builder.mTicker != null)
            cb.setTicker(builder.mTicker);

        if (builder.mVibrate != null)
            cb.setVibrate(builder.mVibrate);

        return cb.build();
    }
}
