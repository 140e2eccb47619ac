package com.Solralor.SolralorSDK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host example, not a test: it plays the game's scripts. It launches the activity under
 * Robolectric, reads lines "method [argument]" from standard input, calls the activity's public
 * method of that name as Unity's AndroidJavaObject.Call does, and prints what it returns and every
 * log line. Start it with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        ShadowLog.stream = out;
        // The device's part: its speaker plays whatever file it is handed, for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<JunHaiUnityActivity> controller = Robolectric.buildActivity(JunHaiUnityActivity.class).setup();
        JunHaiUnityActivity activity = controller.get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            Method method = null;
            for (Method m : JunHaiUnityActivity.class.getMethods()) {
                if (m.getName().equals(words[0]) && (method == null || m.getParameterCount() == words.length - 1)) {
                    method = m;
                }
            }
            if (method == null) {
                out.println("no such method: " + words[0]);
                continue;
            }
            Object[] args = method.getParameterCount() == 0 ? new Object[0] : new Object[] {words.length > 1 ? words[1] : ""};
            try {
                Object result = method.invoke(activity, args);
                if (method.getReturnType() != void.class) {
                    out.println(words[0] + " returned " + result);
                }
            } catch (InvocationTargetException e) {
                out.println(words[0] + " threw " + e.getCause());
            }
            // The login server answers on its own thread, and the answer is handed on through the
            // main looper: run it until the game has heard after FirstLoginSus (10 s at most).
            for (int i = 0; i < 100 && lastMessage().contains(".FirstLoginSus "); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing()) {
                out.println("the activity finished");
                return;
            }
        }
        controller.pause().stop().destroy();
    }

    private static String lastMessage() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnityPlayer");
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).msg;
    }
}
