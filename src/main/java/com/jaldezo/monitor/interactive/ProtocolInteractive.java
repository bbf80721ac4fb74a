/*
 * Wraps each server endpoint in a blocking method that builds a JSON request, either from a
 * Gson-serialized bean or from a hand-built JsonObject. The method passes that request through
 * ProtocolUtil.encoderJson, posts it to a URL built from SERVER_BASE, runs the reply through
 * ProtocolUtil.decoderJson and returns the integer field re. Any exception in that chain becomes
 * -1, including a network error, a non-object reply or a missing field, so callers must treat -1
 * apart from every server code. Some methods copy a successful reply into the shared
 * MonitorApp.mBeanCollections lists or into a StringBuilder the caller passes in. Most requests
 * use postOkHttp, the recovery and security-question lookups use post, and getValidateCode uses
 * postInThread.
 */
package com.jaldezo.monitor.interactive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 与服务器交互的类
 */
public class ProtocolInteractive {
    /** 服务器地址, 可由系统属性monitor.server另指 */
    public static final String SERVER_BASE = System.getProperty("monitor.server", "http://server.example");
    /**
     * Each endpoint is a static final string fixed when the class is initialised, and SERVER_BASE
     * is read from the monitor.server property at that same moment, so setting the property later
     * changes none of these URLs.
     */
    private static final String REGISTER_URL = SERVER_BASE + "/reg.php";
    private static final String LOGIN_URL = SERVER_BASE + "/sign.php";
    private static final String ALARM_SETTING_URL = SERVER_BASE + "/setpush.php";
    private static final String GET_VALIDATE_CODE_URL = SERVER_BASE + "/getcode.php";
    private static final String GET_PWD_FROM_EMAIL_URL = SERVER_BASE + "/getpwd_e.php";
    private static final String GET_PWD_FROM_PHONE_URL = SERVER_BASE + "/getpwd_m.php";
    private static final String GET_SECURITY_QUESTION = SERVER_BASE + "/getSecurityQu.php";
    private static final String EDIT_SECURITY_QUESTION = SERVER_BASE + "/editSecurity.php";
    private static final String GET_PWD_FROM_SECURITY_ANSWER_URL = SERVER_BASE + "/getpwd_security.php";
    private static final String ADD_FAVORITE_URL = SERVER_BASE + "/collection.php";
    private static final String DEL_FAVORITE_URL = SERVER_BASE + "/colldel.php";
    private static final String ADD_DEV_URL = SERVER_BASE + "/devadd.php";
    private static final String GLOBAL_SHOW_URL = SERVER_BASE + "/vlist.php";
    private static final String EDIT_DEV_URL = SERVER_BASE + "/devedit.php";
    private static final String DEL_DEV_URL = SERVER_BASE + "/devdel.php";
    private static final String EDIT_USER_URL = SERVER_BASE + "/uinfoedit.php";
    private static final String EXIT_URL = SERVER_BASE + "/quit.php";

    private static final String CANCEL_AFTER_FIRST_LOGIN_URL = SERVER_BASE + "/cancel.php";
    private static final String CHECK_USER_ONLINE_URL = SERVER_BASE + "/useronline.php";

    /**
     * Copied into the token field of the beans built by login(String) and register() at the moment
     * they are built, so a new value assigned here only reaches beans built afterwards.
     */
    public static String PUSH_TOKEN = "PUSH_TOKEN_PLACEHOLDER";
    /**
     * The only field an instance could hold is this static reference; results live in
     * MonitorApp.mBeanCollections or in caller-supplied builders, so every method behaves the same
     * whichever instance runs it.
     */
    private static ProtocolInteractive instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProtocolInteractive getInstance() {
        if (instance == null) {
            instance = new ProtocolInteractive();
        }
        return instance;
    }

    /**
     * Fills a LoginBean with fixed language, account, password, push-type, location and flag
     * values, then delegates to login(LoginBean), so its return codes and its effect on the shared
     * lists are those of that method.
     */
    public int login(String ugpsGid) {
        BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();
        loginBean.plang = "1";
        loginBean.ua = "10000000001";
        loginBean.up = "PASSWORD_PLACEHOLDER";
        loginBean.token = PUSH_TOKEN;
        loginBean.ptype = "3";
        // Plain concatenation with no separator: ugpsGid "X1" yields the fixed digit prefix
        // immediately followed by X1, and a null ugpsGid appends the text null.
        loginBean.stoken = "10000000002" + ugpsGid;
        loginBean.ugps = "39.123001,116.000312";
        loginBean.flag = "1";
        return login(loginBean);
    }

    /**
     * Builds a RegisterBean with fixed language, account, password and push-type values plus the
     * current PUSH_TOKEN, and returns whatever register(RegisterBean) returns.
     */
    public int register() {
        BeanCollections.RegisterBean registerBean = new BeanCollections.RegisterBean();
        registerBean.plang = "1";
        registerBean.ua = "10000000002";
        registerBean.up = "PASSWORD_PLACEHOLDER";
        registerBean.token = PUSH_TOKEN;
        registerBean.ptype = "3";
        return register(registerBean);
    }


    /***********************
     * public API
     *********************/
    /**
     * 帐号注册接口
     */
    public int register(BeanCollections.RegisterBean registerBean) {
        // Unlike most calls here, a failure prints the stack trace and falls through to the final
        // return -1 rather than assigning a result variable.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(registerBean);

            // The body posted is the encoded form of the JSON, not the JSON text, and the reply
            // has to go through decoderJson before it can be parsed; every call in this class
            // keeps that pairing.
            String baseResult = ProtocolUtil.encoderJson(json);

            String result = ProtocolUtil.postOkHttp(REGISTER_URL, baseResult);
            String decodeResult = ProtocolUtil.decoderJson(result);
            LogUtil.d(MonitorApp.tag, "decoder result = " + decodeResult);

            JsonParser parser = new JsonParser();
            // The decoded reply must be a JSON object with a numeric re; Gson's get returns null
            // for an absent member, so getAsInt then throws and the catch returns -1.
            return parser.parse(decodeResult).getAsJsonObject().get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 登录
     *
     * @return 1或5时保存设备列表和收藏列表，出错时返回-1
     */
    public int login(BeanCollections.LoginBean loginBean) {
        // -1 is what the caller sees if anything throws before re is read.
        int result = -1;
        Gson gson = new Gson();
        // Both lists are filled locally and published to the shared collections only after re is
        // known, so a rejected or failed login leaves the previous lists in place.
        ArrayList<BeanCollections.FavoriteDeviceBean> favoriteList = new ArrayList<BeanCollections.FavoriteDeviceBean>();
        ArrayList<BeanCollections.DeviceBean> deviceList = new ArrayList<BeanCollections.DeviceBean>();
        try {
            // 将javabean 转为jsonstring
            String json = gson.toJson(loginBean);
            // encoder json to string
            String baseResult = ProtocolUtil.encoderJson(json);
            // 向登陆地址post baseresult
            String response = ProtocolUtil.postOkHttp(LOGIN_URL, baseResult);
            // decoder string to answer json
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, "login response = " + answerJsonStr);
            // json应答字符串转换为对象
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();

            // Both clist and dlist must be present: an absent member makes get return null and
            // isJsonArray throw, which ends in -1 even when re would have been 1. A present
            // non-array value such as JSON null just skips that list.
            if (jsonObj.get("clist").isJsonArray()) {
                JsonArray array = jsonObj.get("clist").getAsJsonArray();
                if (array != null) {
                    Iterator<JsonElement> iterator = array.iterator();
                    while (iterator.hasNext()) {
                        JsonElement e = iterator.next();
                        // Gson maps each element onto FavoriteDeviceBean by field name; reply keys
                        // with no matching field are ignored and fields with no matching key keep
                        // their defaults.
                        BeanCollections.FavoriteDeviceBean bean = gson.fromJson(e, BeanCollections.FavoriteDeviceBean.class);
                        favoriteList.add(bean);
                        System.out.println("favor desc = " + bean.description);
                    }
                }
            }
            if (jsonObj.get("dlist").isJsonArray()) {
                JsonArray array = jsonObj.get("dlist").getAsJsonArray();
                if (array != null) {
                    Iterator<JsonElement> iterator = array.iterator();
                    while (iterator.hasNext()) {
                        JsonElement e = iterator.next();
                        // Same mapping for device entries, onto DeviceBean.
                        BeanCollections.DeviceBean bean = gson.fromJson(e, BeanCollections.DeviceBean.class);
                        deviceList.add(bean);
                        System.out.println("dev name = " + bean.devname);
                    }
                }
            }
            // re is read only after both lists are parsed, so an error in either list produces -1
            // whatever code the server sent.
            result = jsonObj.get("re").getAsInt();
            // Codes 1 and 5 both replace the shared lists outright rather than merging. For
            // example, a reply with re 5, two dlist entries and an empty clist leaves two devices
            // and no favorites. Any other code is returned as-is and the old lists stay.
            if (result == 1 || result == 5) {
                MonitorApp.mBeanCollections.dlist = deviceList;
                MonitorApp.mBeanCollections.clist = favoriteList;
            }
        } catch (Exception e) {
            // Network, decode and parse errors are swallowed without logging and reported as -1.
            result = -1;
        }
        return result;
    }

    /**
     * Reads the whole file at a fixed path with a single read into a buffer sized from the channel
     * length, then decodes it with the platform default charset; if opening or reading throws, it
     * returns an empty string.
     */
    String readFromFile() {
        StringBuilder sb = new StringBuilder();
        FileInputStream fileReader;
        try {
            fileReader = new FileInputStream("/sdcard/loginres.json");
            int length = (int) fileReader.getChannel().size();
            byte[] buffer = new byte[length];
            fileReader.read(buffer,0,length);
            String result = new String(buffer);
            fileReader.close();
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 添加设备
     */
    public int addDevice(BeanCollections.AddDeviceBean addDeviceBean) {
        int result = -1;
        try {
            // The bean is created up front but is filled and stored only when re is 1.
            BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
            Gson gson = new Gson();
            String json = gson.toJson(addDeviceBean);
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(ADD_DEV_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();

            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                // devid and comid are taken from the reply. If a reply with re 1 lacks either one,
                // this line throws, the method returns -1 and nothing is added locally.
                deviceBean.did = jsonObj.get("devid").getAsString();
                deviceBean.comid = jsonObj.get("comid").getAsString();
                // The other fields come from the request bean, renamed from its d-prefixed names
                // (dchanums, dname, dev, duser, dpwd) to DeviceBean's names.
                deviceBean.chanums = addDeviceBean.dchanums;
                deviceBean.devname = addDeviceBean.dname;
                deviceBean.devno = addDeviceBean.dev;
                deviceBean.devuser = addDeviceBean.duser;
                deviceBean.devpwd = addDeviceBean.dpwd;
                deviceBean.gidtype = addDeviceBean.gidtype;
                deviceBean.pushflag = addDeviceBean.pushflag;
                // The shared collection is updated only after the server accepted the device, so a
                // rejected request leaves local state unchanged.
                MonitorApp.mBeanCollections.addDevice(deviceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 编辑设备
     */
    public int editDevice(BeanCollections.EditDeviceBean editDeviceBean) {
        // The server's re is returned as-is. Only code 1 builds a fresh DeviceBean from the
        // request and passes it to the shared editDevice.
        int result = -1;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(editDeviceBean);
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(EDIT_DEV_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + answerJsonStr);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                // Fields not copied below, comid among them, keep their defaults in the bean
                // handed to editDevice.
                BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
                deviceBean.chaname = editDeviceBean.chaname;
                deviceBean.chanums = editDeviceBean.dchanums;
                deviceBean.devname = editDeviceBean.dname;
                deviceBean.devno = editDeviceBean.dev;
                deviceBean.devuser = editDeviceBean.duser;
                deviceBean.devpwd = editDeviceBean.dpwd;
                // did comes from the request bean, not from the reply.
                deviceBean.did = editDeviceBean.did;
                deviceBean.gidtype = editDeviceBean.gidtype;
                deviceBean.pushflag = editDeviceBean.pushflag;
                MonitorApp.mBeanCollections.editDevice(deviceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 删除设备
     */
    public int delDevice(String ua, String devno) {
        // Sends ua and devno in a hand-built object; on re 1 the local entry is removed by that
        // same devno.
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devno", devno);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(DEL_DEV_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                MonitorApp.mBeanCollections.delDevice(devno);
            }
        } catch (Exception e) {
            // Failures here are not logged, only turned into -1.
            result = -1;
        }
        return result;
    }

    /**
     * 全局显示列表查询
     */
    public int getGlobalShow() {
        int result = -1;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            // The request carries only a fixed tid and no account field.
            jsonObject.addProperty("tid", "9999");
            String json = jsonObject.toString();
            System.out.println("input json = " + json);
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(GLOBAL_SHOW_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, answerJsonStr);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                // vlist is required only when re is 1. A missing or non-array vlist then throws,
                // and the method returns -1 without touching globalShowList.
                JsonElement vlistEle = jsonObj.get("vlist");
                JsonArray vlistArray = vlistEle.getAsJsonArray();
                Iterator<JsonElement> iterator = vlistArray.iterator();
                ArrayList<BeanCollections.GlobalShowBean> globalShowList = new ArrayList<BeanCollections.GlobalShowBean>();
                while (iterator.hasNext()) {
                    JsonElement e = iterator.next();
                    BeanCollections.GlobalShowBean bean = gson.fromJson(e, BeanCollections.GlobalShowBean.class);
                    globalShowList.add(bean);
                    LogUtil.v(MonitorApp.tag, "bean.devname=" + bean.devname + " gid=" + bean.devno + " imageurl = " + bean.imgurl + " ");
                }
                // The shared list is replaced in one assignment after every element has converted,
                // so an error partway through leaves the previous list intact.
                MonitorApp.mBeanCollections.globalShowList = globalShowList;
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * 修改用户信息(安全问题)
     */
    public int editSecurityQuestion(String ua, String up, String securityQu, String securityAn) {
        // Sends the current password up along with the new question and answer; only the server's
        // re comes back, and no local state changes.
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("up", up);
            jsonObject.addProperty("securityQu", securityQu);
            jsonObject.addProperty("securityAn", securityAn);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(EDIT_SECURITY_QUESTION, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 修改用户信息
     */
    public int editAccount(String ua, String userpwdOld, String userPwdNew) {
        // The old password goes under userpwd0 and the new one under userpwd; nothing in the
        // shared collections is updated.
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("userpwd0", userpwdOld);
            jsonObject.addProperty("userpwd", userPwdNew);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(EDIT_USER_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Sends only ua, and uses ProtocolUtil.post instead of postOkHttp, like the other recovery
     * lookups; only re is returned.
     */
    public int fetchPwdByEmail(String userid) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.post(GET_PWD_FROM_EMAIL_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * The password comes back through the caller's StringBuilder. On re 1 the up field is
     * appended, so a builder that already holds text ends up with both. On any other code or
     * failure the builder is left as it was.
     */
    public int fetchPwdByPhone(String userid, StringBuilder pwd) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.post(GET_PWD_FROM_PHONE_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                // If re is 1 but up is missing, this throws and the method returns -1, and the
                // builder has not yet been touched.
                String up = jsonObj.get("up").getAsString();
                pwd.append(up);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Same out-parameter pattern as fetchPwdByPhone, here filling securityQu with the stored
     * question.
     */
    public int fetchSecurityQuestion(String userid, StringBuilder securityQu) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.post(GET_SECURITY_QUESTION, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + answerJsonStr);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            LogUtil.v(MonitorApp.tag, "re" + result);
            if (result == 1) {
                // The question sits one level down, inside the info object. When re is 1, both
                // info and its securityQu must exist, otherwise the call ends in -1 with the
                // builder unchanged.
                String question = jsonObj.get("info").getAsJsonObject().get("securityQu").getAsString();
                LogUtil.v(MonitorApp.tag, "question" + question);
                securityQu.append(question);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Sends ua with the typed answer under securityAn; on re 1 the returned up is appended to pwd,
     * and on any other code pwd is left unchanged.
     */
    public int fetchPwdByAnswer(String userid, String inputAnswer, StringBuilder pwd) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", userid);
            jsonObject.addProperty("securityAn", inputAnswer);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.post(GET_PWD_FROM_SECURITY_ANSWER_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
            if (result == 1) {
                String up = jsonObj.get("up").getAsString();
                pwd.append(up);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 全局收藏
     */
    public int favoriteDevice(String ua, BeanCollections.FavoriteDeviceBean favoriteBean) {
        int result = -1;
        try {
            // One favorite entry: the bean's rid is sent as devid and its devno as dev, alongside
            // dtype, cname and chaname.
            JsonObject cListJsonObj = new JsonObject();
            cListJsonObj.addProperty("devid", favoriteBean.rid);
            cListJsonObj.addProperty("dev", favoriteBean.devno);
            cListJsonObj.addProperty("dtype", favoriteBean.dtype);
            cListJsonObj.addProperty("cname", favoriteBean.cname);
            cListJsonObj.addProperty("chaname", favoriteBean.chaname);

            String clistObjStr = cListJsonObj.toString();

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            // The entry is wrapped in brackets and added as a string property, so clist goes out
            // as a quoted string holding an escaped one-element array, not as a nested array. For
            // example, an entry {"devid":"7"} becomes "clist":"[{\"devid\":\"7\"}]".
            jsonObject.addProperty("clist", "[" + clistObjStr + "]");
            String json = jsonObject.toString();
            LogUtil.v(MonitorApp.tag, "favoriteString=" + json);
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(ADD_FAVORITE_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + answerJsonStr);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            // Errors log only the exception message and return -1; the shared favorites list is
            // never changed by this method.
            LogUtil.v(MonitorApp.tag, "err=" + e.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * 删除该收藏设备
     */
    public int cancelFavorite(String ua, BeanCollections.FavoriteDeviceBean favoriteBean) {
        // Sends the same identifying fields as favoriteDevice, flat at the top level and without
        // cname or chaname; local favorites are not changed here.
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("devid", favoriteBean.rid);
            jsonObject.addProperty("dev", favoriteBean.devno);
            jsonObject.addProperty("dtype", favoriteBean.dtype);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(DEL_FAVORITE_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Sends only ua and returns the server's re; no shared list is cleared here.
     */
    public int exit(String ua) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(EXIT_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Identifies the record by the push token alone, with no account field.
     */
    public int cancelOldInfo(String token) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", token);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(CANCEL_AFTER_FIRST_LOGIN_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * The token goes under the key stoken, the same key login(String) fills, not under token.
     */
    public int isUserOnline(String ua, String token) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("stoken", token);
            jsonObject.addProperty("ua", ua);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(CHECK_USER_ONLINE_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(answerJsonStr).getAsJsonObject();
            result = jsonObj.get("re").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 获取验证码
     */
    public int getValidateCode(String email, String plang, StringBuilder validCode) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", email);
            jsonObject.addProperty("plang", plang);
            String json = jsonObject.toString();
            String str = ProtocolUtil.encoderJson(json);
            // Posts through postInThread rather than postOkHttp.
            String response = ProtocolUtil.postInThread(GET_VALIDATE_CODE_URL, str);
            String answerJsonStr = ProtocolUtil.decoderJson(response);
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(answerJsonStr);
            // A reply that parses to something other than an object (an array, a primitive or JSON
            // null) yields -1 without throwing.
            if (element.isJsonObject()) {
                JsonObject jsonObj = element.getAsJsonObject();
                result = jsonObj.get("re").getAsInt();
                // code is read whatever re is, so every object reply must carry it. If it is
                // missing, this throws and the call returns -1 even though re was read, and
                // validCode is appended to only after both fields are read.
                String code = jsonObj.get("code").getAsString();
                validCode.append(code);
            } else {
                result = -1;
            }
        } catch (Exception e) {
            LogUtil.v(MonitorApp.tag, "getvalidcode err = " + e.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * 报警推送设置
     */
    public int alarmSetting(String ua, String pem, ArrayList<BeanCollections.DeviceBean> deviceBeans) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("pem", pem);
            JsonArray jsonArray = new JsonArray();
            // One entry per device in list order, with pushflag sent under the key flag. An empty
            // list sends an empty dlist array, and a null list throws and returns -1.
            for (int i = 0; i < deviceBeans.size(); i++) {
                JsonObject obj = new JsonObject();
                obj.addProperty("comid", deviceBeans.get(i).comid);
                obj.addProperty("devno", deviceBeans.get(i).devno);
                obj.addProperty("devname", deviceBeans.get(i).devname);
                obj.addProperty("flag", deviceBeans.get(i).pushflag);
                jsonArray.add(obj);
            }
            LogUtil.v(MonitorApp.tag, "str = " + jsonArray.toString());

            // 得到装载数组的jsonobject
            JsonParser parser = new JsonParser();
            // dlist is attached as a real nested JSON array, unlike the string-wrapped clist in
            // favoriteDevice.
            jsonObject.add("dlist", jsonArray);
            String jsonStr = jsonObject.toString();
            String baseResult = ProtocolUtil.encoderJson(jsonStr);
            String response = ProtocolUtil.postOkHttp(ALARM_SETTING_URL, baseResult);
            String decoderResult = ProtocolUtil.decoderJson(response);
            LogUtil.v(MonitorApp.tag, "decoderResult = " + decoderResult);
            // A reply that does not parse to an object returns -1 directly.
            JsonElement element = parser.parse(decoderResult);
            if (element.isJsonObject()) {
                JsonObject jsonObj = element.getAsJsonObject();
                int result = jsonObj.get("re").getAsInt();
                // An object reply must also carry repush; without it this line throws and the
                // method returns -1 even though re was already read.
                int repush = jsonObj.get("repush").getAsInt();
                return result;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, whose stack trace has already been printed.
        return -1;
    }
}
