/*
 * One pushed alarm, filled by Gson from the server's json, whose keys match the field names. The
 * accessors expose these values under the names other code uses; for example gid returns devno and
 * recordName returns devname.
 */
package com.jaldezo.monitor.interactive;

/**
 * 服务器推送的一条报警, 字段名与推送的json相同
 */
public class AlarmMessage {
    private String devname;
    private String devno;
    private String chan;
    private String type;
    private String time;

    public String recordName() {
        return devname;
    }

    public String type() {
        return type;
    }

    public String alarmTime() {
        return time;
    }

    public String gid() {
        return devno;
    }

    public String channelId() {
        return chan;
    }
}
