/*
 * Static helpers that put plain text on the system clipboard and read the first item of its
 * primary clip back as a string.
 */
package com.Solralor.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardTools {

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" only describes the clip; whoever reads the clip gets the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Reads through UnityPlayer.currentActivity, which a UnityPlayer sets when it is built, so
     * this works only after the activity has created one.
     */
    public static String getTextFromClipboard() {
        // Throws when there is no clip; the activity then hands the game "null".
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
