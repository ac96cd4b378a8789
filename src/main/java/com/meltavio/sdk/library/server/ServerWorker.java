/*
 * Queues Runnable server tasks and hands them to one background thread, and also holds the
 * blocking post-and-parse step those tasks share. Callers add tasks with interQueue and then call
 * exec. exec moves everything queued onto the executor in the order it was added.
 */
package com.meltavio.sdk.library.server;

import android.os.Bundle;

import com.meltavio.sdk.library.app.AppHttpClient;
import com.meltavio.sdk.library.app.SdkResultCallBack;
import com.meltavio.sdk.library.asynchttp.RequestParams;
import com.meltavio.sdk.library.config.AppConfig;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued server tasks one after another off the UI thread.
 */
public class ServerWorker {
    private static final ServerWorker INSTANCE = new ServerWorker();
    private final Queue<Runnable> queue = new ArrayDeque<Runnable>();
    /**
     * A single worker thread runs the tasks strictly one after another, in the order exec
     * submitted them, so one request never overlaps another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ServerWorker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the worker itself, so a caller can write interQueue(a).interQueue(b).exec().
     */
    public synchronized ServerWorker interQueue(Runnable task) {
        queue.add(task);
        return this;
    }

    /**
     * Drains the whole queue. Tasks added after this returns wait for the next exec call.
     */
    public synchronized void exec() {
        for (Runnable task; (task = queue.poll()) != null; ) {
            executor.execute(task);
        }
    }

    /**
     * Posts to the SDK server and answers on the calling thread: onSuccess with the answer's data
     * when its state is 1, else onFailture with the server's message (code -1 when unreachable).
     */
    static void call(String path, RequestParams params, SdkResultCallBack callBack) {
        JSONObject answer;
        try {
            answer = new JSONObject(AppHttpClient.post(AppConfig.BASE_URL + path, params));
        } catch (Exception e) {
            // Any failure in the post or the JSON parse ends up here, including a reply that is
            // not a JSON object, and gives code -1.
            callBack.onFailture(-1, "网络异常，请重试");
            return;
        }
        // A missing state reads as 0 through optInt, so it fails with code 0 and an empty message.
        if (answer.optInt("state") != 1) {
            callBack.onFailture(answer.optInt("state"), answer.optString("msg"));
            return;
        }
        // Every data value is flattened to a string beside msg, and a data key named msg replaces
        // the top-level one. For example, {"state":1,"msg":"ok","data":{"n":5}} gives msg="ok" and
        // n="5".
        Bundle bundle = new Bundle();
        bundle.putString("msg", answer.optString("msg"));
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, data.optString(key));
            }
        }
        callBack.onSuccess(bundle);
    }
}
