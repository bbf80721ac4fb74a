/*
 * Holds the plain request and response beans of the server protocol and, as an instance, the lists
 * kept after login: devices, favourites, global items and received alarms. MonitorApp creates one
 * instance at start and the screens share it. The device list is edited in place by addDevice,
 * editDevice and delDevice, and PushService adds alarms to the front of alarList.
 */
package com.jaldezo.monitor.interactive;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 与服务器交互的数据, 以及登录后保存的列表
 */
public class BeanCollections {

    /**
     * Read by AlarmSettingActivity, which sends it whole with the alarm setting request; its order
     * is the order of the checkboxes.
     */
    public ArrayList<DeviceBean> dlist = new ArrayList<DeviceBean>();
    public ArrayList<FavoriteDeviceBean> clist = new ArrayList<FavoriteDeviceBean>();
    public ArrayList<GlobalShowBean> globalShowList = new ArrayList<GlobalShowBean>();
    /**
     * Newest alarm first, because PushService adds with addFirst.
     */
    public LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();

    /**
     * Appends without any duplicate check, so adding the same did twice keeps two entries.
     */
    public void addDevice(DeviceBean deviceBean) {
        dlist.add(deviceBean);
    }

    /**
     * 按did替换设备, 保留服务器给的comid
     */
    public void editDevice(DeviceBean deviceBean) {
        // Matches by did, replaces only the first match and first copies the old comid into the
        // new bean, so the caller's object is changed too; with no match the list is left as it
        // is.
        for (int i = 0; i < dlist.size(); i++) {
            if (dlist.get(i).did.equals(deviceBean.did)) {
                deviceBean.comid = dlist.get(i).comid;
                dlist.set(i, deviceBean);
                return;
            }
        }
    }

    public void delDevice(String devno) {
        // Removes only the first entry whose devno equals the argument; unlike editDevice this
        // looks up by devno, not did.
        for (int i = 0; i < dlist.size(); i++) {
            if (dlist.get(i).devno.equals(devno)) {
                dlist.remove(i);
                return;
            }
        }
    }

    /**
     * Login request and session data; AlarmSettingActivity and PushService send ua and token with
     * their requests, and stoken identifies the session.
     */
    public static class LoginBean {
        public String plang;
        public String ua;
        public String up;
        public String token;
        public String ptype;
        public String stoken;
        public String ugps;
        public String flag;
    }

    public static class RegisterBean {
        public String plang;
        public String ua;
        public String up;
        public String token;
        public String ptype;
        public String securityQu;
        public String securityAn;
    }

    /**
     * Every value is a string as received from the server, including counts such as chanums.
     */
    public static class DeviceBean {
        public String did;
        public String comid;
        public String devname;
        public String devno;
        public String devuser;
        public String devpwd;
        public String chanums;
        public String chaname;
        public String gidtype;
        /** 报警推送: "1"开, "0"关 */
        public String pushflag;
    }

    public static class AddDeviceBean {
        public String ua;
        public String dname;
        public String dev;
        public String duser;
        public String dpwd;
        public String dchanums;
        public String gidtype;
        public String pushflag;
    }

    /**
     * Same fields as AddDeviceBean plus did, which names the device to change, and chaname.
     */
    public static class EditDeviceBean {
        public String ua;
        public String did;
        public String dname;
        public String dev;
        public String duser;
        public String dpwd;
        public String dchanums;
        public String chaname;
        public String gidtype;
        public String pushflag;
    }

    public static class FavoriteDeviceBean {
        public String rid;
        public String devno;
        public String dtype;
        public String cname;
        public String chaname;
        public String description;
    }

    public static class GlobalShowBean {
        public String devname;
        public String devno;
        public String imgurl;
    }
}
