/*
 * Plain holder for one chosen channel of a device: the channel number together with the device's
 * name, number, login and gid type. Values are set through the setters, and FragmentLive reads the
 * name and channel for its text; devuser, devpwd and gidtype have setters only.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

/**
 * 选中要播放的一个设备通道
 */
public class Child {
    private int channel;
    private String devname;
    private String devuser;
    private String devpwd;
    private String devno;
    private String gidtype;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public void setGidtype(String gidtype) {
        this.gidtype = gidtype;
    }
}
