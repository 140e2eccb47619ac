// Stand-in for the channel SDK, a sign-in and billing service that is not rebuilt here. It answers
// each call at once: init 0, login 0 with a stand-in account, logout 22, exit 26 and buy 1 (unpaid).
// It logs under the tag "ChannelInterface" what the lifecycle calls, buy, uploadUserData and
// onLoginRsp hand it, and keeps the listener that login hands it. Only a test's own call of
// answerNext gives another answer, to the next call of that name alone.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class ChannelInterface {

    private static final String TAG = "ChannelInterface";
    private static final Map<String, Object[]> nextAnswers = new HashMap<>();

    /** The listener of the last login; the channel's own account UI tells it of a logout. */
    public static AccountActionListener accountActionListener;

    /** For tests: the next call of that name (init, login, logout, exit, buy) answers code and data. */
    public static void answerNext(String call, int code, JSONObject data) {
        nextAnswers.put(call, new Object[] {code, data});
    }

    private static void answer(String call, int code, JSONObject data, IDispatcherCb cb) {
        Object[] next = nextAnswers.remove(call);
        if (next != null) {
            code = (Integer) next[0];
            data = (JSONObject) next[1];
        }
        log(call + " answers " + code);
        cb.onFinished(code, data);
    }

    private static void log(String text) {
        Log.i(TAG, text);
    }

    public static void onCreate(Activity activity) { log("onCreate"); }
    public static void onStart(Activity activity) { log("onStart"); }
    public static void onResume(Activity activity) { log("onResume"); }
    public static void onPause(Activity activity) { log("onPause"); }
    public static void onStop(Activity activity) { log("onStop"); }
    public static void onRestart(Activity activity) { log("onRestart"); }
    public static void onDestroy(Activity activity) { log("onDestroy"); }
    public static void onNewIntent(Activity activity, Intent intent) { log("onNewIntent " + intent); }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public static void init(Activity activity, boolean isLandscape, IDispatcherCb cb) {
        answer("init", 0, new JSONObject(), cb);
    }

    public static void login(Activity activity, IDispatcherCb cb, AccountActionListener listener) {
        accountActionListener = listener;
        Map<String, String> account = new HashMap<>();
        account.put("uid", "10001");
        account.put("user_name", "stub_user");
        account.put("session_id", UUID.randomUUID().toString());
        account.put("others", "");
        answer("login", 0, new JSONObject(account), cb);
    }

    public static void onLoginRsp(String loginRsp) {
        log("onLoginRsp " + loginRsp);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        answer("logout", 22, new JSONObject(), cb);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        answer("exit", 26, new JSONObject(), cb);
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String zoneId,
                           String productName, String productID, String payInfo, int productCount,
                           int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        log("buy " + Arrays.asList(orderId, roleId, roleName, zoneId, productName, productID, payInfo,
                productCount, realPayMoney, notifyUrl));
        answer("buy", 1, new JSONObject(), cb);
    }

    public static void uploadUserData(Activity activity, Map<String, Object> params) {
        log("uploadUserData " + new JSONObject(params));
    }

    public static String getChannelID() {
        return "stub_channel";
    }

    public static String getGameChannelId() {
        return "stub_game_channel";
    }
}
