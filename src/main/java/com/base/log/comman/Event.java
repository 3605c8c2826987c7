/*
 * Holds one analytics event as a JSON object plus retry bookkeeping, and carries it across Parcels
 * as the try count and the JSON text. Events are built either from stored JSON text or from an
 * event name, which stamps ev, a random log_id, the client time in seconds, the process-wide
 * session id and, once a time sync has succeeded, an estimated server time. Both add methods only
 * fill keys that are absent, so values already present win. getUuid reads log_id, which isValidate
 * requires, and increaseTryTime and touchMaxTryTime count attempts against MAX_TRY_TIME.
 */
package com.base.log.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.base.IPublic;
import com.base.util.StringUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, IPublic {
    static final int MAX_TRY_TIME = 10;
    /**
     * Generated once when the class loads, so every event created in the same process shares this
     * session id.
     */
    static final String SESSION_ID = UUID.randomUUID().toString();
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
};
    int tryTimes;
    long lastTryTime;
    JSONObject data;

    /**
     * Not written to the Parcel, so an event restored from one starts with this false.
     */
    boolean onCheck;

    /**
     * Reads must follow the order writeToParcel writes: the int first, then the JSON text.
     * lastTryTime is not parceled and comes back as 0, and unparseable text leaves data as an
     * empty object.
     */
    protected Event(Parcel in) {
        tryTimes = 0;
        lastTryTime = 0;
        data = new JSONObject();

        onCheck = false;

        tryTimes = in.readInt();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Invalid JSON leaves data empty, so there is no log_id and getUuid returns an empty string.
     */
    public Event(String content) {
        tryTimes = 0;
        lastTryTime = 0;
        data = new JSONObject();

        onCheck = false;

        try {
            data = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Global params are not added here but when the event is enqueued, after the caller's own
     * properties. Because add() never overwrites, ev, log_id, time, the other fields set here and
     * the caller's properties win over global params with the same name.
     */
    public Event(String event_name, Context context) {
        tryTimes = 0;
        lastTryTime = 0;
        data = new JSONObject();

        onCheck = false;


        try {
            data.putOpt("ev", event_name);


            data.putOpt("log_id", UUID.randomUUID().toString());

            // Seconds rather than milliseconds, the same unit as the synced server timestamp.
            long now_time = System.currentTimeMillis() / 1000;

            data.putOpt("time", String.valueOf(now_time));
            //添加事件所属会话ID
            data.putOpt("analyze_session_id", SESSION_ID);
            //生成服务器时间戳
            if (EventUploader.getInstance().serverTimestamp != 0) {
                // Adds the seconds elapsed since the sync to the server's time: server 1000 synced
                // at local 900, with now 960, gives 1000 + 960 - 900 = 1060.
                long serverTimestampCompute = EventUploader.getInstance().serverTimestamp + now_time - EventUploader.getInstance().serverTimeSyncedAt;
                data.putOpt("server_time", String.valueOf(serverTimestampCompute));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isOnCheck() {
        return onCheck;
    }

    public void setOnCheck(boolean onCheck) {
        this.onCheck = onCheck;
    }

    public boolean isValidate() {
        return !StringUtil.isBlank(getUuid());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the try count and the JSON text are written; the Parcel constructor reads them back
        // in this order.
        dest.writeInt(tryTimes);
        dest.writeString(data.toString());
    }


    /**
     * Returns false for a blank key or a JSON error; a key that already exists keeps its value and
     * still returns true.
     */
    public boolean add(String key, Object value) {
        if (StringUtil.isBlank(key)) {
            return false;
        } else {
            try {
                if (!data.has(key)) {
                    // putOpt skips a null value, so the key stays absent and a later add can still
                    // fill it.
                    data.putOpt(key, value);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Keeps the first value per key as the single-key form does; an error partway leaves the
     * earlier entries added and returns false.
     */
    public boolean add(Map<String, Object> map) {
        if (map==null) {
            return false;
        } else {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (!data.has(entry.getKey())) {
                        data.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns an empty string when log_id is missing, which makes isValidate false.
     */
    public String getUuid() {
        try{
            return data.getString("log_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public JSONObject getData() {
        return data;
    }

    public void increaseTryTime(long time) {
        tryTimes++;
        lastTryTime = time;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * True once the tenth attempt has been counted.
     */
    public boolean touchMaxTryTime() {
        return tryTimes >= MAX_TRY_TIME;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }
}
