package com.Solralor.SolralorSDK;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine draws the game into this view.
        setContentView(new UnityPlayer(this));
    }
}
