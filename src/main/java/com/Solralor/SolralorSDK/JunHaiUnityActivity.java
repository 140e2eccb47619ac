/*
 * Bridges a Unity game to a channel SDK through ChannelInterface, and adds helper calls for the
 * clipboard, keyboard height, APK install, app restart and voice recording. The activity forwards
 * each lifecycle event to ChannelInterface and starts SDK init in onCreate. Unity calls the public
 * methods, usually with a JSON string argument, and results go back through sendCallback as
 * messages to the JunhaiSDK object. Login is two stages: a channel login, then an HTTP check
 * against ServerSignUrl. These stages share the isInit, ServerSignUrl and userData fields, so init
 * must succeed before login does anything.
 */
package com.Solralor.SolralorSDK;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.Solralor.Utils.ClipboardTools;
import com.Solralor.Utils.MediaRecorderUtil;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.unity3d.player.UnityPlayer;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class JunHaiUnityActivity extends UnityPlayerActivity {

    /**
     * Each value is a method name on the Unity GameObject that sendCallback targets. Renaming one
     * here without renaming it on the Unity side means the message finds no receiver.
     */
    private static final String CALLBACK_GAMEOBJECT_NAME = "JunhaiSDK",
            CALLBACK_INITSUS = "InitSus",
            CALLBACK_INITFail = "InitFail",
            CALLBACK_LoginFail = "LoginFail",
            CALLBACK_LoginSus = "LoginSus",
            CALLBACK_FirstLoginSus = "FirstLoginSus",
            CALLBACK_LOGOUT = "LogOut",
            CALLBACK_LOGOUTFAIL = "LogOutFail",
            CALLBACK_PAYBACK = "PayBack",
            CALLBACK_SHOWEXITUI = "ShowExitUI";

    private static final String UnityTAG = "JunHaiUnityActivity";
    /**
     * Overwritten by each login call and then used as the URL of the server verification GET
     * request, so the game must pass it every time it logs in.
     */
    public static String ServerSignUrl = "";
    /**
     * Set to true only by a successful init callback. Because init is only called from onCreate, a
     * failed init keeps login disabled for the life of this activity.
     */
    private boolean isInit = false;
    /**
     * Filled by SaveUserData from the channel login result. The server's user_id is added once
     * verification succeeds, and the object is then sent to the game with LoginSus.
     */
    private JSONObject userData = null;
    /**
     * Screen metrics used by getKeyboardHeight. They are filled on its first call and reused on
     * later calls.
     */
    private DisplayMetrics mDisplayMetrics = null;
    /**
     * Created in onCreate and released in onDestroy. The recording methods below delegate to it.
     */
    private MediaRecorderUtil mRecorder;

    /**
     * Only the callback name is logged. The parameter goes unchanged to
     * UnityPlayer.UnitySendMessage, which calls the named method on the JunhaiSDK object with that
     * string.
     */
    public void sendCallback(String callbackFun, String callbackPara)
    {
        // 参数可能含有会话信息，不写入日志
        Log.i(UnityTAG, callbackFun);
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, callbackFun, callbackPara);
    }

    /**
     * For callbacks with no payload. The Unity side receives an empty string.
     */
    public void sendCallback(String callbackFun)
    {
        sendCallback(callbackFun, "");
    }

    /**
     * Channel onCreate runs after the Unity player is set up and before init, so the channel SDK
     * has its activity hook before init is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelInterface.onCreate(this);
        init();

        mRecorder = new MediaRecorderUtil();
    }

    @Override
    protected void onResume(){
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    /**
     * The channel is notified before the recorder is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelInterface.onDestroy(this);

        mRecorder.Destroy();
    }

    @Override
    protected void onStart(){
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this,intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
    }

    /**
     * The back key goes to the channel's exit flow instead of the default finish, so the channel
     * can show its own exit dialog or tell the game to show one.
     */
    @Override
    public void onBackPressed() {
        this.exit("");
    }

    //===================================SDK===================================
    private void init() {
        Log.i(UnityTAG, "SDK start init");
        // A result code of 0 is the only success. Any other code sends InitFail and leaves isInit
        // false.
        ChannelInterface.init(JunHaiUnityActivity.this, true,new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (code == 0 ) {
                    isInit = true;
                    Log.i(UnityTAG, "SDK init success");
                    sendCallback(CALLBACK_INITSUS);
                }  else {
                    Log.i(UnityTAG, "SDK init fail");
                    sendCallback(CALLBACK_INITFail);
                }
            }
        });
    }

    public void login(String strData) {
        // The URL is stored even when init has not succeeded. In that case the call only logs, and
        // the game gets no callback.
        ServerSignUrl = strData;
        if (isInit){
            Log.i(UnityTAG, "SDK start login");
            ChannelInterface.login(this, new IDispatcherCb() {
                @Override
                public void onFinished(int code, JSONObject jsonObject) {
                    if (code == 0 ) {
                        try {
                            Log.i(UnityTAG, "SDK login success");

                            RequestParams req = new RequestParams();
                            // Any missing key in the channel result makes getString throw. The
                            // catch below then sends channelLoginJsonError, and FirstLoginSus and
                            // the HTTP request are skipped.
                            req.put("uid", jsonObject.getString("uid"));//用户id
                            req.put("user_name", jsonObject.getString("user_name"));//用户名
                            req.put("session_id", jsonObject.getString("session_id"));//session id
                            req.put("channel_id", ChannelInterface.getChannelID());//渠道号
                            req.put("game_channel_id", ChannelInterface.getGameChannelId());//子渠道号
                            req.put("game_id", SdkInfo.getInstance().getGameId());//游戏id
                            req.put("others", jsonObject.getString("others"));//扩展字段

                            // SaveUserData must run before the request is sent, because onSuccess
                            // adds the uid to userData. If saving fails, userData is set to null, so
                            // no earlier login's data is sent. A null userData makes onSuccess
                            // throw, and the game receives LoginFail with serverLoginJsonError.
                            SaveUserData(jsonObject);
                            //渠道登录成功，服务器验证前先通知
                            sendCallback(CALLBACK_FirstLoginSus, req.toString());

                            // A new client is made for each login. The handler methods below run
                            // when the GET to ServerSignUrl completes, with req sent as query
                            // parameters.
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.get(ServerSignUrl, req, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // 响应含有access_token，不写入日志
                                    Log.i(UnityTAG,"response received");
                                    try {
                                        // A response without a content object, user_id or
                                        // access_token throws here, before onLoginRsp. In that
                                        // case the channel is not told and the game gets
                                        // serverLoginJsonError.
                                        JSONObject resContent = response.getJSONObject("content");
                                        JSONObject httpRes  =new JSONObject();
                                        // Only ret equal to "1" maps to code 0. Any other value
                                        // maps to 1. The channel is still told through onLoginRsp,
                                        // and the game then receives LoginFail.
                                        httpRes.put("code", (response.getString("ret").equals("1")?0:1));
                                        JSONObject loginInfo = new JSONObject();
                                        httpRes.put("loginInfo", loginInfo);
                                        loginInfo.put("uid", resContent.get("user_id"));
                                        loginInfo.put("token", resContent.get("access_token"));
                                        // The channel receives the verification result before the
                                        // game is told, whichever code it holds.
                                        ChannelInterface.onLoginRsp(httpRes.toString());
                                        if (httpRes.getInt("code") == 0) {
                                            // The server's user_id is stored under uid, next to
                                            // the channel fields SaveUserData already saved.
                                            userData.put("uid", resContent.get("user_id"));
                                            sendCallback(CALLBACK_LoginSus, userData.toString());
                                        } else {
                                            sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginFail\"}");
                                        }
                                    }catch (Exception e)
                                    {
                                        Log.i(UnityTAG, e.toString());
                                        sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginJsonError\"}");
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // JSONObject.quote escapes the raw body, so quotes or newlines
                                    // in it keep the callback payload valid JSON.
                                    sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginFail\", \"response\" : " + JSONObject.quote(responseString) + "}");
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // No answer at all, or a JSON body with an error status.
                                    onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
                                }
                            });
                        }catch (Exception e)
                        {
                            Log.i(UnityTAG, "SDK login fail : ");
                            sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"channelLoginJsonError\"}");
                        }
                    }  else {
                        Log.i(UnityTAG, "SDK login fail");
                        sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"channelLoginFail\"}");
                    }
                }
            }, new AccountActionListener() {
                // Runs when the account logs out from the channel side. It sends the same LogOut
                // callback as a successful logout call.
                @Override
                public void onAccountLogout() {
                    Log.i(UnityTAG, "SDK logout success");
                    sendCallback(CALLBACK_LOGOUT);
                }
            });
        }
        else {
            Log.i(UnityTAG, "please call init method first");
        }
    }

    /**
     * Maps the game's role fields to the key names the channel expects and uploads them. Parse or
     * type errors are only logged, so the game gets no callback.
     */
    public void uploadUserData(String strData){
         try {
             JSONObject jsonData = new JSONObject(strData);
             HashMap<String, Object> params = new HashMap<String, Object>();
             int intUpdateType = jsonData.getInt("intUpdateType");
             // For an intUpdateType other than 1, 2 or 3, no action key is added, but the other
             // fields are still uploaded.
             switch (intUpdateType){
                 case 1:
                     params.put("action", 1);//角色登录游戏角色选择
                     break;
                 case 2:
                     params.put("action", 2);//角色创建
                     break;
                 case 3:
                     params.put("action", 3);//角色升级
                     break;
             }

             // The ids are read with getString, so a numeric id in the game's JSON is passed to
             // the channel as text.
             params.put("serverID", jsonData.getString("intServerId"));
             params.put("serverName", jsonData.getString("strServerName"));
             params.put("roleID", jsonData.getString("intRoleId"));
             params.put("roleName", jsonData.getString("strRoleName"));
             params.put("roleLevel", jsonData.getInt("intRoleLv"));
             params.put("vipLevel", jsonData.getInt("intVip"));
             params.put("balance", jsonData.getInt("intGold"));
             params.put("partyName", jsonData.getString("strGuildName"));
             params.put("role_create_time", jsonData.getLong("intCreatRoleTime") );//角色创建时间
             params.put("role_update_time", jsonData.getLong("intUpLvTime") );//角色等级变化时间
             ChannelInterface.uploadUserData(JunHaiUnityActivity.this, params);

         }catch (Exception ex){
             Log.i(UnityTAG, "uploadUserData:" + ex.toString());
         }
    }

    public void logout(String str) {
        Log.i(UnityTAG, "SDK start logout");
        // Only result code 22 counts as a successful logout. Every other code sends LogOutFail.
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (22 == code)
                {
                    Log.i(UnityTAG, "SDK logout success");
                    sendCallback(CALLBACK_LOGOUT);
                }else{
                    Log.i(UnityTAG, "SDK logout fail");
                    sendCallback(CALLBACK_LOGOUTFAIL);
                }
            }
        });
    }

    public void exit(String str) {
        Log.i(UnityTAG, "SDK start exit");
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // Codes other than 26 and 25 are ignored, so the game gets no callback and the
                // activity stays open.
                switch (retCode) {
                    case 26:

                        Log.i(UnityTAG, "channel has not exit ui");
                        sendCallback(CALLBACK_SHOWEXITUI);
                        break;
                    case 25:
                        Log.i(UnityTAG, "channel has exit ui");
                        // A missing or non-integer content value falls back to 33, which keeps the
                        // game running. For example, data {"content": 34} reaches finish(), while
                        // {} does not.
                        int result = data.optInt("content", 33);
                        if (result == 33)
                        {
                            Log.i(UnityTAG, "continue game");
                        }else
                        {
                            Log.i(UnityTAG, "quit game");
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void buy(String strData) {
        try {
            JSONObject jsonData = new JSONObject(strData);
            Log.i(UnityTAG, "SDK start buy");

            // Any missing or mistyped field throws before the channel is called. In that case the
            // game receives PayBack with intResult 0.
            final String orderId = jsonData.getString("intOrderId"); // 订单id
            final String roleId = jsonData.getString("intRoleId");    // 游戏角色id
            final String roleName = jsonData.getString("strRoleName");    // 游戏角色name
            final String zoneId = jsonData.getString("intServerId");  // 游戏分区id
            final String productName = jsonData.getString("strShopName");    // 道具名称
            final String productID = jsonData.getString("strShopId");    // 道具id
            final String payInfo = jsonData.getString("strShopDes");    // 道具描述
            final int productCount = jsonData.getInt("intCount");    // 道具数量
            final int realPayMoney = jsonData.getInt("intMoney");    // 实际支付金额
            final String notifyUrl = jsonData.getString("strUrl");    //支付回调地址
            // The channel result is reduced to intResult. Code 0 gives 1, and any other code gives
            // 0.
            ChannelInterface.buy(this, orderId, roleId, roleName, zoneId,
                    productName, productID, payInfo, productCount, realPayMoney, notifyUrl,
                    new IDispatcherCb() {
                        @Override
                        public void onFinished(int code, JSONObject jsonObject) {
                            if (code == 0) {
                                Log.i(UnityTAG, "SDK buy success");
                                sendCallback(CALLBACK_PAYBACK, "{\"intResult\" : 1}");
                            } else {
                                Log.i(UnityTAG, "SDK buy fail");
                                sendCallback(CALLBACK_PAYBACK, "{\"intResult\" : 0}");
                            }
                        }
                    });
        }
        catch (Exception e1)
        {
            Log.i(UnityTAG, e1.toString());
            sendCallback(CALLBACK_PAYBACK, "{\"intResult\" : 0}");
        }
    }

    /**
     * Reports an in-game purchase through the same uploadUserData channel call as role data,
     * tagged with action 4. It sends no callback, and errors are only logged.
     */
    public void buyItem(String strData) {
        try
        {
            JSONObject jsonData = new JSONObject(strData);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", 4);

            //游戏上报购买点
            params.put("CONSUME_COIN", jsonData.getInt("intCostGold"));
            params.put("CONSUME_BIND_COIN", jsonData.getInt("intBindGold"));
            params.put("REMAIN_COIN", jsonData.getInt("intRemainGold"));
            params.put("REMAIN_BIND_COIN", jsonData.getInt("intRemainBindGold"));

            params.put("ITEM_COUNT", jsonData.getInt("intCount"));
            params.put("ITEM_NAME", jsonData.getString("strGoodsName"));
            params.put("ITEM_DESC", jsonData.getString("strGoodsDes"));

            ChannelInterface.uploadUserData(JunHaiUnityActivity.this, params);
            Log.i(UnityTAG, "SDK buyItem sus");
        }
        catch (Exception e)
        {
            Log.i(UnityTAG, e.toString());
        }
    }

    /**
     * Errors from the clipboard helper are swallowed, so the game gets no sign that a copy failed.
     */
    public void copyTextToClipboard(String textCopied)
    {
        try {
            ClipboardTools.copyTextToClipboard(this, textCopied);
        }
        catch (Exception e)
        {}
    }

    public String getTextFromClipboard(String hint)
    {
        // If the clipboard read throws, the method returns the four-letter text "null", not a Java
        // null. This keeps the value Unity receives a string.
        String text = "null";
        try {
            text = ClipboardTools.getTextFromClipboard();
        }
        catch (Exception e)
        {}
        return text;
    }

    /**
     * Returns the share of the screen height that is outside the visible window frame, as JSON.
     * When the soft keyboard is open, that share includes the keyboard.
     */
    public String getKeyboardHeight(String strData)
    {
        String result = "";
        try
        {
            // The metrics are read once and then cached. Later calls compare against the same
            // heightPixels value.
            if (mDisplayMetrics == null)
            {
                mDisplayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            }

            Rect r = new Rect();
            //获取屏幕的可视区域
            View contentView = UnityPlayer.currentActivity.getWindow().getDecorView();
            contentView.getWindowVisibleDisplayFrame(r);

            float visibleHeight = r.height();
            float screenHeight = mDisplayMetrics.heightPixels;
            // Example: a screen height of 2000 px and a visible height of 1200 px give (2000 -
            // 1200) / 2000 = 0.4. With no keyboard and a full-height frame, the result is 0.
            float height = (screenHeight - visibleHeight) / screenHeight;

            JSONObject obj = new JSONObject();
            obj.put("height", height);
            result = obj.toString();
        }
        catch (Exception ex)
        {
            Log.e(UnityTAG,"getKeyboardHeight:" + ex.toString());
            // On any error the game still gets parseable JSON, with the height set to 0.
            result = "{\"height\" : 0}";
        }

        return result;
    }

    /**
     * Returns the channel id, sub-channel id and game id as a JSON string, or an empty string if
     * building it throws.
     */
    public String getSdkInfo(String parms)
    {
        String result = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("channel_id", ChannelInterface.getChannelID());
            jsonObj.put("game_channel_id", ChannelInterface.getGameChannelId());
            jsonObj.put("game_id", SdkInfo.getInstance().getGameId());
            result = jsonObj.toString();
        }catch (Exception ex)
        {
            Log.e(UnityTAG,"getSdkInfo error:" + ex.toString());
            result = "";
        }
        return result;
    }

    /**
     * Hands the APK to the system installer. The argument goes to Uri.parse as it is, so it must
     * already be URI text. The new-task flag starts the installer as its own task.
     */
    public void overInStallApk(String dirPath)
    {
        //通过系统安装器安装apk
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(dirPath), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void doRestart(String parms) {
        try {
            JSONObject jsonObj = new JSONObject(parms);
            int timeMs = jsonObj.getInt("intTimeMs");
            // Delays under 200 ms are raised to 200. For example, an intTimeMs of 50 schedules the
            // relaunch 200 ms from now.
            if (timeMs < 200)
            {
                timeMs = 200;
            }
            Log.d("Unity","========restart "+timeMs);

            Intent restartIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Android 12 and later require a mutability flag on a PendingIntent. Request code 0
            // identifies this relaunch intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC counts wall-clock time and does not wake the device, so the relaunch fires at
            // the set time or when the device next wakes.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + timeMs, pendingIntent);

            // The process is killed right after finishing so that the whole app restarts fresh
            // from the alarm. Any exception before this point, such as bad JSON, is swallowed, and
            // the app then keeps running.
            this.finish();

            android.os.Process.killProcess(android.os.Process.myPid());
        }catch (Exception e)
        {
        }
    }

    /**
     * Copies the channel login fields into a new object and adds the channel, sub-channel and game
     * ids. It leaves out uid, which the login flow adds after server verification.
     */
    protected void SaveUserData(JSONObject jsonObject)
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            // A missing or non-string value throws here. userData is then cleared.
            jsonObj.put("user_name",(String)jsonObject.get("user_name"));
            jsonObj.put("session_id", (String)jsonObject.get("session_id"));
            jsonObj.put("channel_id", ChannelInterface.getChannelID());//渠道号
            jsonObj.put("game_channel_id", ChannelInterface.getGameChannelId());//子渠道号
            jsonObj.put("game_id", SdkInfo.getInstance().getGameId());//游戏id
            jsonObj.put("others", (String)jsonObject.get("others"));

            // The field is assigned only after every put has succeeded, so a half-built object is
            // never stored.
            userData  =jsonObj;
        }
        catch (Exception e1)
        {
            userData = null;

        }
    }

    /**
     * Reads the save location, file name and length limit from JSON and starts recording through
     * the recorder. Bad JSON is swallowed without any callback.
     */
    public void StartRecording(String strData)
    {
        try {
            JSONObject jsonData = new JSONObject(strData);
            String rootPath = jsonData.getString("rootPath");
            String fileName = jsonData.getString("fileName");
            int maxRecordLength = jsonData.getInt("maxRecordLength");

            mRecorder.StartRecording(rootPath, fileName, maxRecordLength);
        }
        catch (Exception e1)
        {

        }
    }

    /**
     * Each of these plain calls goes straight to the recorder created in onCreate.
     */
    public void StopRecording()
    {
        mRecorder.StopRecording();
    }

    public void CancelRecording()
    {
        mRecorder.CancelRecording();
    }

    /**
     * Plays the file named by rootPath and fileName. As with recording, bad JSON is ignored
     * silently.
     */
    public void PlayRecord(String strData)
    {
        try {
            JSONObject jsonData = new JSONObject(strData);
            String rootPath = jsonData.getString("rootPath");
            String fileName = jsonData.getString("fileName");

            mRecorder.PlayRecord(rootPath, fileName);
        }
        catch (Exception e1)
        {

        }
    }

    public void StopPlayRecord()
    {
        mRecorder.StopPlayRecord();
    }

    /**
     * The recorder's float amplitude is returned as text, because the methods Unity calls here
     * exchange strings.
     */
    public String GetCurAmplitude()
    {
        float amp = mRecorder.GetCurAmplitude();
        return String.valueOf(amp);
    }
}
