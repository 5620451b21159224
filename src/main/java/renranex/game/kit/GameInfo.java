/*
 * Describes one game launch: identity, a password and device id, three durations, two flags and a
 * string map of extension parameters. It is passed between components as a Parcelable, which means
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 * toJsonString and toString give text forms with the map nested under extInfo.
 */
package renranex.game.kit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * Description ：游戏信息 .
 */
public class GameInfo implements Parcelable {

    /** 透传数据的扩展参数键. **/
    public static final String EXT_PARAMS_KEY_TRANS_DATA = "extTransData";
    /** VMS 模拟信息的扩展参数键. **/
    public static final String EXT_PARAMS_KEY_VMS_MOCK_INFO = "vmsMockInfo";

    /** 游戏密码. **/
    public String pass;
    /** 游戏设备编号. **/
    public String deviceId;
    /** 游戏名称. **/
    public String name;
    /** 游戏包名. **/
    public String pkgName;
    /** 图标URL. **/
    public String icon;
    /** 游戏ID. **/
    public String id;
    /** 游戏可用时长. **/
    public long availableTime;
    /** 游戏前台超时时长. **/
    public long foregroundTimeout;
    /** 游戏后台超时时长. **/
    public long backgroundTimeout;
    /** 是否恢复云存档. **/
    public boolean recoverCloudData;
    /** 是否更新云设备. **/
    public boolean updateCloudDevice;

    /**
     * Filled through addExtParams, which refuses null keys and values. getExtParams returns this
     * same map, so changes made through it change this object.
     */
    private HashMap<String, String> extParams = new HashMap<>();

    public GameInfo() {

    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    public void addExtParams(String key, String val) {
        if (key != null && val != null) {
            this.extParams.put(key, val);
        }
    }

    public HashMap<String, String> getExtParams() {
        return extParams;
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray yields an array filled with
     * nulls.
     */
    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    /**
     * Null string fields are left out, since JSONObject.put with a null value removes the key.
     * Longs and booleans are always present.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("pkgName", pkgName);
            json.put("name", name);
            json.put("icon", icon);
            json.put("availableTime", availableTime);
            json.put("foregroundTimeout", foregroundTimeout);
            json.put("backgroundTimeout", backgroundTimeout);
            json.put("recoverCloudData", recoverCloudData);
            json.put("updateCloudDevice", updateCloudDevice);
            json.put("pass", pass);
            json.put("deviceId", deviceId);
            if (extParams != null) {
                try {
                    // A failure here drops only extInfo; the rest of the JSON is still returned.
                    JSONObject extinfo = new JSONObject(this.extParams);
                    json.put("extInfo", extinfo);
                } catch (Exception e) {
                    Logger.Error(e.getMessage());
                }
            }
            return json.toString();
        } catch (Exception e) {
            Log.e("GameInfo", e.getMessage());
        }
        // Returned when building the outer object fails.
        return "";
    }

    /**
     * Reads in the same order writeToParcel writes: six strings, three longs, two flag bytes, then
     * the map. Any change to one side must be mirrored on the other.
     */
    public GameInfo(Parcel in) {
        this.pass = in.readString();
        this.deviceId = in.readString();
        this.name = in.readString();
        this.pkgName = in.readString();
        this.icon = in.readString();
        this.id = in.readString();
        this.availableTime = in.readLong();
        this.foregroundTimeout = in.readLong();
        this.backgroundTimeout = in.readLong();
        // A flag is true for any nonzero byte; writeToParcel writes only 1 or 0.
        this.recoverCloudData = in.readByte() != 0;
        this.updateCloudDevice = in.readByte() != 0;
        // readHashMap returns an untyped map assigned to the string map; writeToParcel puts only
        // the entries of that map into the parcel.
        this.extParams = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pass);
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeString(pkgName);
        dest.writeString(icon);
        dest.writeString(id);
        dest.writeLong(availableTime);
        dest.writeLong(foregroundTimeout);
        dest.writeLong(backgroundTimeout);
        dest.writeByte((byte) (recoverCloudData ? 1 : 0));
        dest.writeByte((byte) (updateCloudDevice ? 1 : 0));
        dest.writeMap(extParams);
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "pass='" + pass + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", availableTime=" + availableTime +
                ", foregroundTimeout=" + foregroundTimeout +
                ", backgroundTimeout=" + backgroundTimeout +
                ", recoverCloudData=" + recoverCloudData +
                ", updateCloudDevice=" + updateCloudDevice +
                ", extInfo=" + extParams +
                '}';
    }
}
