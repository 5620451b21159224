/*
 * Collects notification settings in a fluent builder whose setters only store a value and return
 * the same builder. build hands the stored fields to XNotificationBuilder, which copies them onto
 * an androidx NotificationCompat.Builder. The fields are package-private so that class can read
 * them directly. Setting a value twice keeps the last one, and nothing is checked until build
 * runs.
 */
package com.renranex.xsupport;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * 参考下列文件
   - {@link Notification.Builder} 和 {@link androidx.core.app.NotificationCompat.Builder}
 */
public class XNotificationCompat {
    public static class Builder {
        Context mContext;
        String mChannelId;
        /**
         * The default false is never copied, so only true changes the notification.
         */
        boolean mOngoing;
        PendingIntent mContentIntent;
        CharSequence mContentTitle;
        RemoteViews mContentView;
        /**
         * The default 0 means no icon is set, because only positive values are copied.
         */
        int mSmallIcon;
        Uri mSound;
        CharSequence mTicker;
        /**
         * Null, the default, leaves vibration unset; the array is stored as given, not copied.
         */
        long[] mVibrate;

        /**
         * Context and channel id are required up front and are passed unchanged to the
         * NotificationCompat.Builder constructor.
         */
        public Builder(Context context, String channelId) {
            mContext = context;
            mChannelId = channelId;
        }

        /**
         * @see NotificationCompat.Builder#setOngoing(boolean)
         */
        public Builder setOngoing(boolean ongoing) {
            mOngoing = ongoing;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setSmallIcon(int)
         */
        public Builder setSmallIcon(int icon) {
            mSmallIcon = icon;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setTicker(CharSequence)
         */
        public Builder setTicker(CharSequence tickerText) {
            mTicker = tickerText;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setVibrate(long[])
         */
        public Builder setVibrate(long[] pattern) {
            mVibrate = pattern;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setSound(Uri)
         */
        public Builder setSound(Uri sound) {
            mSound = sound;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setContent(RemoteViews)
         */
        public Builder setContent(RemoteViews views) {
            mContentView = views;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setContentTitle(CharSequence)
         */
        public Builder setContentTitle(CharSequence title) {
            mContentTitle = title;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#setContentIntent(PendingIntent)
         */
        public Builder setContentIntent(PendingIntent intent) {
            this.mContentIntent = intent;
            return this;
        }

        /**
         * @see NotificationCompat.Builder#build()
         */
        public Notification build() {
            // Each call makes a new Notification from the current fields, so the builder can be
            // changed and built again.
            return XNotificationBuilder.build(this);
        }
    }
}
