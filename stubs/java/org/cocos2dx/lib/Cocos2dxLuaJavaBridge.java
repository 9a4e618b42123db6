/*
 * Stand-in for the Cocos2d-x Lua-Java bridge, the Lua side of the game (not rebuilt): it keeps
 * which Lua functions are retained and writes each call it receives to the log under the tag
 * "LuaBridge" as "function <id> <- <value>".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "LuaBridge";
    private static final Map<Integer, Integer> RETAINED = new ConcurrentHashMap<>();

    /** Answers the function's retain count. */
    public static int retainLuaFunction(int functionId) {
        return RETAINED.merge(functionId, 1, Integer::sum);
    }

    public static int releaseLuaFunction(int functionId) {
        Integer left = RETAINED.computeIfPresent(functionId, (id, count) -> count > 1 ? count - 1 : null);
        return left == null ? 0 : left;
    }

    /** A released or never retained function is gone on the Lua side: the call is refused (-1). */
    public static int callLuaFunctionWithString(int functionId, String value) {
        if (!RETAINED.containsKey(functionId)) {
            Log.w(TAG, "function " + functionId + " is not retained; dropped " + value);
            return -1;
        }
        Log.i(TAG, "function " + functionId + " <- " + value);
        return 0;
    }
}
