// Stand-in for the channel SDK's game information: a fixed stand-in game id.
package com.ijunhai.sdk.common.util;

public class SdkInfo {

    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo getInstance() {
        return INSTANCE;
    }

    public String getGameId() {
        return "stub_game";
    }
}
