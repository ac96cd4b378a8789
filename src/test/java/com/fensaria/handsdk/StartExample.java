/*
 * Acts as the game engine's caller for manual runs. It resets state, opens MainActivity so its
 * first resume starts SDK init, and waits for the init log line. Then it replays the -Dcalls
 * script, which is split on ";" with each entry split on whitespace. invoke matches a
 * handsdkPlugin method by name and argument count and converts the words to its parameter types.
 * After each call the loop pumps the main looper until UnityPlayer.messages grows, so each call's
 * messages appear before the next call runs.
 */
package com.fensaria.handsdk;

import com.meltavio.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The start: does Unity's part. Starts the SDK server stand-in, opens MainActivity (its first
 * resume initialises the SDK), then makes the handsdkPlugin calls named in -Dcalls, e.g.
 * -Dcalls="handsdk_login 13; handsdk_pay 1001 gem 6.0 gems tip acc 0 0", and prints every
 * UnitySendMessage and returned string. Run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        SdkServer server = TestSupport.fresh();
        System.out.println("SDK server stand-in at " + server.getBaseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits at most ten seconds; if no gameInit line appears, the run carries on and prints
        // null.
        TestSupport.idleUntil(() -> initAnswer() != null);
        System.out.println("SDK init answered: " + initAnswer());
        // An unset property yields one empty entry, and a trailing ";" yields an empty last entry;
        // both split to [""] and are skipped below.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            // The count is taken before the call so the wait ends only on a message this call
            // produced. A call that sends nothing costs the full ten seconds, and idleUntil's
            // false result is ignored.
            int before = UnityPlayer.messages.size();
            Object result = invoke(handsdkPlugin.getInst(), words);
            if (result != null) {
                System.out.println(words[0] + " returned " + result);
            }
            TestSupport.idleUntil(() -> UnityPlayer.messages.size() > before);
        }
    }

    /** MeltaVioSdk logs the SDK's init answer; null until it came. */
    private static String initAnswer() {
        // Logs are scanned in order and the first line starting with gameInit is returned, so
        // repeated init answers report only the earliest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MeltaVioSdk")) {
            if (item.msg.startsWith("gameInit")) {
                return item.msg;
            }
        }
        return null;
    }

    /** Calls the plug-in method of that name and argument count, the words turned into its parameter types. */
    private static Object invoke(handsdkPlugin plugin, String[] words) throws Exception {
        for (Method method : handsdkPlugin.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Overloads are told apart only by argument count. If two methods share a name and a
            // count, the first one getMethods yields wins, and that order is unspecified.
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                // Only int and double parameters are parsed, so "13" becomes 13 and "6.0" becomes
                // 6.0; every other type receives the raw word. A non-numeric word for an int
                // throws NumberFormatException.
                args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == double.class ? Double.valueOf(word) : word;
            }
            return method.invoke(plugin, args);
        }
        throw new IllegalArgumentException("no handsdkPlugin method " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}
