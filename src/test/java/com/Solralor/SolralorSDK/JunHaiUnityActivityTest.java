/*
 * Robolectric tests that drive JunHaiUnityActivity the way the game's scripts would and check two
 * outputs. The messages sent to the game are read from the "UnityPlayer" log, and the calls handed
 * to the channel are read from the "ChannelInterface" log. ChannelInterface.answerNext sets the
 * channel's answer to the next call of one name, so each test scripts success or failure before it
 * acts. Login tests run local HTTP servers, which the @After method stops, and idle the main
 * looper until the server's answer arrives. Recording tests reach the activity's recorder through
 * reflection and check Robolectric's shadow states.
 */
package com.Solralor.SolralorSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.Display;

import com.sun.net.httpserver.HttpServer;

import gameserver.LoginServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class JunHaiUnityActivityTest {

    /**
     * A purchase as the game sends it; its ten values are expected to reach ChannelInterface.buy
     * in this same order.
     */
    private static final String ORDER = "{\"intOrderId\":\"o1\",\"intRoleId\":\"r1\",\"strRoleName\":\"hero\",\"intServerId\":\"s1\","
            + "\"strShopName\":\"gems\",\"strShopId\":\"p1\",\"strShopDes\":\"100 gems\",\"intCount\":2,\"intMoney\":6,\"strUrl\":\"http://pay\"}";
    /**
     * Role fields without the opening brace and intUpdateType, so each test prepends its own
     * "{\"intUpdateType\":N," to make a whole object.
     */
    private static final String ROLE = "\"intServerId\":1,\"strServerName\":\"S1\",\"intRoleId\":7,\"strRoleName\":\"hero\",\"intRoleLv\":3,"
            + "\"intVip\":1,\"intGold\":50,\"strGuildName\":\"g\",\"intCreatRoleTime\":1700000000,\"intUpLvTime\":1700000100}";

    /**
     * Every server a test starts is kept here, so stopServers frees its port even when the test
     * fails.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            // A delay of 0 closes the listener at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    private static JunHaiUnityActivity launch() {
        return Robolectric.buildActivity(JunHaiUnityActivity.class).setup().get();
    }

    /** The last message the game was sent, as "<callback> <text>". */
    private static String lastSent() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
        // Drops the "JunhaiSDK." game-object prefix, so "JunhaiSDK.InitSus " reads as "InitSus ";
        // the result is "" when nothing was sent yet.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).msg.substring("JunhaiSDK.".length());
    }

    private static List<String> channelLog() {
        List<String> lines = new ArrayList<>();
        // Lines stay in the order ChannelInterface logged them, so tests can assert the order of
        // lifecycle calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChannelInterface")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What the channel was handed by the last uploadUserData. */
    private static JSONObject lastUpload() throws Exception {
        List<String> log = channelLog();
        String line = log.get(log.size() - 1);
        // Fails with the line itself as the message when the last channel call was not an upload.
        assertTrue(line, line.startsWith("uploadUserData "));
        return new JSONObject(line.substring("uploadUserData ".length()));
    }

    private static void assertSameJson(String expected, JSONObject actual) throws Exception {
        JSONObject wanted = new JSONObject(expected);
        // Equal key counts plus a match for every expected key means no key is missing or extra.
        // Values are compared with equals, so "7" and 7 differ, which pins ids that must be sent
        // as strings.
        assertEquals(wanted.length(), actual.length());
        for (Iterator<String> keys = wanted.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, wanted.get(key), actual.get(key));
        }
    }

    /** Lets the main looper run until the login server's answer has reached the game (10 s at most). */
    private static void awaitLoginAnswer() throws InterruptedException {
        // Idling runs what the server's thread posted to the main looper, and the sleep gives the
        // HTTP request time. The loop ends as soon as a new message replaces FirstLoginSus.
        for (int i = 0; i < 100 && lastSent().startsWith("FirstLoginSus "); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length passed is the body's char count, which equals its byte count only for
            // ASCII bodies like the ones these tests use.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void startInitsTheChannelAndHandsItTheLifecycle() {
        // setup() drives create, start and resume, so init has already answered and the channel
        // has seen those lifecycle calls.
        ActivityController<JunHaiUnityActivity> controller = Robolectric.buildActivity(JunHaiUnityActivity.class).setup();
        // A message with no text still ends in a space: the callback, a space, then the empty
        // text.
        assertEquals("InitSus ", lastSent());
        controller.pause().stop().destroy();
        assertEquals(List.of("onCreate", "init answers 0", "onStart", "onResume", "onPause", "onStop", "onDestroy"), channelLog());
    }

    @Test
    public void failedInitSendsInitFailAndLoginReachesNoChannel() {
        // Init answers code 1 instead of the default 0.
        ChannelInterface.answerNext("init", 1, new JSONObject());
        JunHaiUnityActivity activity = launch();
        assertEquals("InitFail ", lastSent());
        // Port 1 has no server; the assertions only check that the channel never answered a login.
        activity.login("http://127.0.0.1:1/");
        assertFalse(channelLog().contains("login answers 0"));
        // No new message was sent; the last one is still InitFail.
        assertEquals("InitFail ", lastSent());
    }

    @Test
    public void loginIsVerifiedByTheServer() throws Exception {
        // LoginServer answers ret "1" with the same uid when both uid and session_id are given.
        HttpServer server = LoginServer.start(0);
        servers.add(server);
        JunHaiUnityActivity activity = launch();
        activity.login("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // FirstLoginSus is sent as soon as the channel answers, before the server is asked, and
        // carries the account as name=value params.
        String params = lastSent();
        for (String param : new String[] {"FirstLoginSus ", "uid=10001", "user_name=stub_user", "session_id=", "channel_id=stub_channel",
                "game_channel_id=stub_game_channel", "game_id=stub_game", "others="}) {
            assertTrue(params, params.contains(param));
        }
        awaitLoginAnswer();
        String sent = lastSent();
        assertTrue(sent, sent.startsWith("LoginSus "));
        JSONObject user = new JSONObject(sent.substring("LoginSus ".length()));
        assertEquals("10001", user.getString("uid"));
        assertEquals("stub_user", user.getString("user_name"));
        List<String> log = channelLog();
        // The server's verdict goes back to the channel through onLoginRsp, the last channel call,
        // with code 0 and the verified uid under loginInfo.
        JSONObject rsp = new JSONObject(log.get(log.size() - 1).substring("onLoginRsp ".length()));
        assertEquals(0, rsp.getInt("code"));
        assertEquals("10001", rsp.getJSONObject("loginInfo").getString("uid"));
    }

    @Test
    public void failedLoginsSendLoginFail() throws Exception {
        JunHaiUnityActivity activity = launch();
        // Failures on the channel's side answer at once, so no awaitLoginAnswer is needed.
        ChannelInterface.answerNext("login", 3, new JSONObject());
        activity.login("http://127.0.0.1:1/");
        assertEquals("LoginFail {\"errMsg\" : \"channelLoginFail\"}", lastSent());

        // Code 0 with empty data, where the account fields are missing, gives
        // channelLoginJsonError.
        ChannelInterface.answerNext("login", 0, new JSONObject());
        activity.login("http://127.0.0.1:1/");
        assertEquals("LoginFail {\"errMsg\" : \"channelLoginJsonError\"}", lastSent());

        // A non-200 reply is reported with its body passed on as "response".
        activity.login(serve(500, "down"));
        awaitLoginAnswer();
        assertEquals("LoginFail {\"errMsg\" : \"serverLoginFail\", \"response\" : \"down\"}", lastSent());

        // When nothing answers on port 1, the reported response is empty.
        activity.login("http://127.0.0.1:1/");
        awaitLoginAnswer();
        assertEquals("LoginFail {\"errMsg\" : \"serverLoginFail\", \"response\" : \"\"}", lastSent());

        // ret "1" marks success, as LoginServer uses it, but without content the answer cannot be
        // read.
        activity.login(serve(200, "{\"ret\":\"1\"}"));
        awaitLoginAnswer();
        assertEquals("LoginFail {\"errMsg\" : \"serverLoginJsonError\"}", lastSent());

        // ret "0" is a refusal even when content is present, and it carries no response field.
        activity.login(serve(200, "{\"ret\":\"0\",\"content\":{\"user_id\":\"10001\",\"access_token\":\"t\"}}"));
        awaitLoginAnswer();
        assertEquals("LoginFail {\"errMsg\" : \"serverLoginFail\"}", lastSent());
    }

    @Test
    public void logoutAnswersLogOutOnCode22AndFromTheAccountUi() {
        JunHaiUnityActivity activity = launch();
        // The default logout answer 22 gives LogOut; 23 on the next call gives LogOutFail.
        activity.logout("");
        assertEquals("LogOut ", lastSent());
        ChannelInterface.answerNext("logout", 23, new JSONObject());
        activity.logout("");
        assertEquals("LogOutFail ", lastSent());

        // Even a failed login hands ChannelInterface the listener, so the channel's account UI can
        // still report a logout.
        ChannelInterface.answerNext("login", 3, new JSONObject());
        activity.login("http://127.0.0.1:1/");
        ChannelInterface.accountActionListener.onAccountLogout();
        assertEquals("LogOut ", lastSent());
    }

    @Test
    public void exitAndTheBackKeyShowTheGamesExitUi() {
        JunHaiUnityActivity activity = launch();
        activity.exit("");
        assertEquals("ShowExitUI ", lastSent());
        // Clearing the log makes the next assertion prove that the back key sent its own message.
        ShadowLog.reset();
        activity.onBackPressed();
        assertEquals("ShowExitUI ", lastSent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void channelExitUiFinishesUnlessTheGameGoesOn() throws Exception {
        JunHaiUnityActivity activity = launch();
        // Exit code 25 with content 33 or with no content leaves the activity open; of the three
        // answers, only content 34 finishes it.
        ChannelInterface.answerNext("exit", 25, new JSONObject("{\"content\":33}"));
        activity.exit("");
        ChannelInterface.answerNext("exit", 25, new JSONObject());
        activity.exit("");
        assertFalse(activity.isFinishing());
        ChannelInterface.answerNext("exit", 25, new JSONObject("{\"content\":34}"));
        activity.exit("");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyHandsTheOrderToTheChannelAndAnswersUnpaid() {
        JunHaiUnityActivity activity = launch();
        activity.buy(ORDER);
        assertTrue(channelLog().contains("buy [o1, r1, hero, s1, gems, p1, 100 gems, 2, 6, http://pay]"));
        // The default buy answer 1 counts as unpaid and gives intResult 0.
        assertEquals("PayBack {\"intResult\" : 0}", lastSent());
    }

    @Test
    public void paidBuyAnswersOneAndAnIncompleteOrderZero() {
        JunHaiUnityActivity activity = launch();
        // Code 0 means paid and gives intResult 1.
        ChannelInterface.answerNext("buy", 0, new JSONObject());
        activity.buy(ORDER);
        assertEquals("PayBack {\"intResult\" : 1}", lastSent());
        // Clearing the log makes the check below see a message that this buy sent.
        ShadowLog.reset();
        // Without intMoney the order is incomplete and answers intResult 0.
        activity.buy(ORDER.replace("\"intMoney\":6,", ""));
        assertEquals("PayBack {\"intResult\" : 0}", lastSent());
    }

    @Test
    public void roleReportReachesTheChannel() throws Exception {
        JunHaiUnityActivity activity = launch();
        activity.uploadUserData("{\"intUpdateType\":2," + ROLE);
        // intUpdateType becomes action and the role fields are renamed. The server and role ids
        // become strings, while levels, gold and times stay numbers.
        assertSameJson("{\"action\":2,\"serverID\":\"1\",\"serverName\":\"S1\",\"roleID\":\"7\",\"roleName\":\"hero\",\"roleLevel\":3,"
                + "\"vipLevel\":1,\"balance\":50,\"partyName\":\"g\",\"role_create_time\":1700000000,\"role_update_time\":1700000100}", lastUpload());
    }

    @Test
    public void roleReportOfAnotherTypeIsUploadedWithoutAction() throws Exception {
        JunHaiUnityActivity activity = launch();
        // Type 7 maps to no action, so the upload lacks an action key but still carries the role.
        activity.uploadUserData("{\"intUpdateType\":7," + ROLE);
        JSONObject upload = lastUpload();
        assertFalse(upload.has("action"));
        assertEquals("hero", upload.getString("roleName"));
    }

    @Test
    public void purchasePointReportReachesTheChannel() throws Exception {
        JunHaiUnityActivity activity = launch();
        activity.buyItem("{\"intCostGold\":10,\"intBindGold\":2,\"intRemainGold\":40,\"intRemainBindGold\":5,\"intCount\":1,"
                + "\"strGoodsName\":\"sword\",\"strGoodsDes\":\"a sword\"}");
        // Purchase points are uploaded as action 4, with each field under its upper-case channel
        // key.
        assertSameJson("{\"action\":4,\"CONSUME_COIN\":10,\"CONSUME_BIND_COIN\":2,\"REMAIN_COIN\":40,\"REMAIN_BIND_COIN\":5,"
                + "\"ITEM_COUNT\":1,\"ITEM_NAME\":\"sword\",\"ITEM_DESC\":\"a sword\"}", lastUpload());
    }

    @Test
    public void clipboardGivesBackWhatWasCopied() {
        JunHaiUnityActivity activity = launch();
        // With nothing copied, the game is handed the string "null".
        assertEquals("null", activity.getTextFromClipboard(""));
        activity.copyTextToClipboard("hello");
        assertEquals("hello", activity.getTextFromClipboard(""));
        // Non-ASCII text must come back unchanged.
        activity.copyTextToClipboard("你好");
        assertEquals("你好", activity.getTextFromClipboard(""));
    }

    @Test
    public void keyboardHeightIsTheShareOfTheScreenNotVisible() throws Exception {
        JunHaiUnityActivity activity = launch();
        // At full display height nothing is hidden, so the share is 0.
        assertEquals(0, new JSONObject(activity.getKeyboardHeight("")).getDouble("height"), 0.001);
        // The keyboard comes up over the lower quarter of the screen.
        Display display = ShadowDisplay.getDefaultDisplay();
        // Shrinking the visible height to three quarters, for example from 800 to 600 pixels,
        // leaves 200/800 = 0.25 of the screen hidden.
        shadowOf(display).setHeight(display.getHeight() * 3 / 4);
        assertEquals(0.25, new JSONObject(activity.getKeyboardHeight("")).getDouble("height"), 0.01);
    }

    @Test
    public void sdkInfoComesFromTheChannel() throws Exception {
        // Each field is the value that ChannelInterface or SdkInfo returns.
        JSONObject info = new JSONObject(launch().getSdkInfo(""));
        assertEquals("stub_channel", info.getString("channel_id"));
        assertEquals("stub_game_channel", info.getString("game_channel_id"));
        assertEquals("stub_game", info.getString("game_id"));
    }

    @Test
    public void installOpensThePackageArchiveInANewTask() {
        JunHaiUnityActivity activity = launch();
        activity.overInStallApk("file:///sdcard/a.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file:///sdcard/a.apk"), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The flags equal NEW_TASK exactly, so no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void restartSetsAnAlarmOf200MsAtLeastFinishesAndKillsTheProcess() {
        JunHaiUnityActivity activity = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The trigger time is bounded by the clock read before and after the call, since the
        // activity reads the clock in between.
        long before = System.currentTimeMillis();
        activity.doRestart("{\"intTimeMs\":1000}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        // The alarm's pending intent relaunches this same activity.
        Intent launchIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(JunHaiUnityActivity.class.getName(), launchIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Robolectric only records the kill, so the same activity can still be called below.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        before = System.currentTimeMillis();
        activity.doRestart("{\"intTimeMs\":50}");
        // A 50 ms delay is raised to 200 ms, the least the activity waits.
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() >= before + 200);
    }

    @Test
    public void recordingKeepsTheFileOnStopAndDeletesItOnCancel() throws Exception {
        ActivityController<JunHaiUnityActivity> controller = Robolectric.buildActivity(JunHaiUnityActivity.class).setup();
        JunHaiUnityActivity activity = controller.get();
        // The "new" directory does not exist yet, so StartRecording must create it.
        File dir = new File(Files.createTempDirectory("voice").toFile(), "new");
        File file = new File(dir, "a.amr");
        String start = "{\"rootPath\":\"" + dir + "\",\"fileName\":\"a.amr\",\"maxRecordLength\":60000}";

        activity.StartRecording(start);
        // The shadow is taken now, because releasing the recorder sets the field to null.
        ShadowMediaRecorder recorder = shadowOf(recorder(activity));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(60000, recorder.getMaxDuration());
        assertEquals(file.getAbsolutePath(), recorder.getOutputPath());
        Files.write(file.toPath(), new byte[] {1}); // what the microphone recorded
        activity.StopRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(file.exists());

        activity.StartRecording(start);
        // Cancel deletes the file left by the previous step, since the same path is recorded to
        // again.
        activity.CancelRecording();
        assertFalse(file.exists());

        activity.StartRecording(start);
        recorder = shadowOf(recorder(activity));
        // Destroying the activity releases a recorder that is still running.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void recordingStartsNothingWithoutItsLength() throws Exception {
        JunHaiUnityActivity activity = launch();
        File dir = new File(Files.createTempDirectory("voice").toFile(), "new");
        // Without maxRecordLength no recorder starts and the directory is not even made, so the
        // request is checked before any recording is set up.
        activity.StartRecording("{\"rootPath\":\"" + dir + "\",\"fileName\":\"a.amr\"}");
        assertNull(recorder(activity));
        assertFalse(dir.exists());
    }

    @Test
    public void playbackPlaysTheRecordUntilStopped() throws Exception {
        JunHaiUnityActivity activity = launch();
        File dir = Files.createTempDirectory("voice").toFile();
        // The file is never written: media info of 1000 ms with no preparation delay, registered
        // for its path, lets prepare and start succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "a.amr").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.PlayRecord("{\"rootPath\":\"" + dir + "\",\"fileName\":\"a.amr\"}");
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(utils(activity), "mMediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        activity.StopPlayRecord();
        // StopPlayRecord releases the player, which Robolectric reports as END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    private static Object utils(JunHaiUnityActivity activity) {
        // The activity's recorder helper, read from a private field; the tests read its
        // mMediaRecorder and mMediaPlayer fields.
        return ReflectionHelpers.getField(activity, "mRecorder");
    }

    private static MediaRecorder recorder(JunHaiUnityActivity activity) {
        // This is null when no recording is live, since releaseRecorder clears the field.
        return ReflectionHelpers.getField(utils(activity), "mMediaRecorder");
    }
}
