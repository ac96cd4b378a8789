// Stand-in for the Unity engine's UnityPlayer: records the messages the Java side sends to the
// game's scripts instead of delivering them to a running engine.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * Every message sent so far, oldest first, each as {obj, method, msg}. Synchronized because
     * SDK callbacks may send from any thread; iterate it inside synchronized (messages).
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private UnityPlayer() {
    }

    /**
     * Prints one line for the message and keeps it in messages.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + ": " + msg);
        messages.add(new String[]{obj, method, msg});
    }
}
