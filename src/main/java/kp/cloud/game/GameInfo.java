/*
 * Mutable record of one game, passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with the same types,
 * because the parcel carries no field names. A new field must go at the same position in both
 * methods. Android rebuilds instances through CREATOR, and toString prints a subset of the fields
 * for logging.
 */
package kp.cloud.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The game the play screen runs: what the launcher knows (gid, package, name, download URL) merged
 * with what the game-info server answers.
 */
public class GameInfo implements Parcelable {

    /** showAd: the server decides whether ads show. */
    public static final int GAME_AD_SHOW_AUTO = 0;

    /** Which cloud SDK runs the game; DEFAULT lets the server choose. */
    public enum SdkType {
        /**
         * The parcel carries each constant's ordinal, so reordering or removing constants changes
         * what existing parcels decode to.
         */
        DEFAULT
    }

    public long gid;
    public String pkgName;
    public String name;
    public String iconUrl;
    public String coverUrl;
    public String downloadUrl;
    public String downloadMd5;
    /** Size of the full APK in MB. */
    public long downloadApkSize;
    public int playCount;
    public long totalTime;
    public long usedTime;
    public String kpGameId;
    public int enableDownload;
    public long mockSleepTime;
    public int kpUnionGame;
    public boolean recoverCloudData;
    public String enterRemind;
    public String exitRemind;
    /**
     * These defaults of useSDK and showAd hold for a game made with the no-argument constructor;
     * reading a parcel overwrites them.
     */
    public SdkType useSDK = SdkType.DEFAULT;
    public int showAd = GAME_AD_SHOW_AUTO;
    public HashMap<String, String> ext;
    public int gameVideoScale;
    /** Resource id of the loading cover image. */
    public int gameLoadingCover;
    public String downloadType;

    public GameInfo() {
    }

    @SuppressWarnings("unchecked")
    protected GameInfo(Parcel in) {
        gid = in.readLong();
        pkgName = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        coverUrl = in.readString();
        downloadUrl = in.readString();
        downloadMd5 = in.readString();
        downloadApkSize = in.readLong();
        playCount = in.readInt();
        totalTime = in.readLong();
        usedTime = in.readLong();
        kpGameId = in.readString();
        enableDownload = in.readInt();
        mockSleepTime = in.readLong();
        kpUnionGame = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        recoverCloudData = in.readByte() != 0;
        enterRemind = in.readString();
        exitRemind = in.readString();
        // Rebuilds the enum from the ordinal that writeToParcel wrote; an ordinal outside the
        // constants throws ArrayIndexOutOfBoundsException.
        useSDK = SdkType.values()[in.readInt()];
        showAd = in.readInt();
        // The class loader is used to read the map's keys and values, which are strings here.
        ext = in.readHashMap(HashMap.class.getClassLoader());
        gameVideoScale = in.readInt();
        gameLoadingCover = in.readInt();
        downloadType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(gid);
        dest.writeString(pkgName);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(coverUrl);
        dest.writeString(downloadUrl);
        dest.writeString(downloadMd5);
        dest.writeLong(downloadApkSize);
        dest.writeInt(playCount);
        dest.writeLong(totalTime);
        dest.writeLong(usedTime);
        dest.writeString(kpGameId);
        dest.writeInt(enableDownload);
        dest.writeLong(mockSleepTime);
        dest.writeInt(kpUnionGame);
        dest.writeByte((byte) (recoverCloudData ? 1 : 0));
        dest.writeString(enterRemind);
        dest.writeString(exitRemind);
        // useSDK must not be null at this point, since ordinal() is called on it; it starts as
        // DEFAULT.
        dest.writeInt(useSDK.ordinal());
        dest.writeInt(showAd);
        dest.writeMap(ext);
        dest.writeInt(gameVideoScale);
        dest.writeInt(gameLoadingCover);
        dest.writeString(downloadType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel in) {
            return new GameInfo(in);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    @Override
    public String toString() {
        // ext is printed through HashMap.toString; the counters, times and remind texts are left
        // out.
        return "GameInfo{gid=" + gid + ", pkgName='" + pkgName + "', name='" + name + "', kpGameId='" + kpGameId
                + "', iconUrl='" + iconUrl + "', coverUrl='" + coverUrl + "', downloadUrl='" + downloadUrl
                + "', downloadMd5='" + downloadMd5 + "', downloadApkSize=" + downloadApkSize
                + ", enableDownload=" + enableDownload + ", useSDK=" + useSDK + ", showAd=" + showAd
                + ", ext=" + ext + '}';
    }
}
