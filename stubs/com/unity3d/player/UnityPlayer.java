// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here. It is a plain view that
// the activity shows, and each message sent to the game's scripts is logged under the tag
// "UnityPlayer" as "<game object>.<method> <message>", so that a run shows it and a test reads it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + " " + message);
    }
}
