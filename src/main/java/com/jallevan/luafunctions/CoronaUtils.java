package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class CoronaUtils {

    /**
     * Sends the Lua event {name, type, every key of data, extra} to the function given to
     * player.listen. Nested objects and arrays of data arrive as their JSON text. Before
     * player.listen there is no dispatcher and nothing is sent.
     */
    public static void sendEvent(CoronaActivity activity, final String name, final String type, JSONObject data, final String extra) throws JSONException {
        CoronaApplication app = (CoronaApplication) activity.getApplication();
        CoronaRuntimeTaskDispatcher dispatcher = app.getCoronaRuntimeTaskDispatcher();

        if (dispatcher == null) {
            return;
        }

        final int listener = app.getLuaFunctionReferenceKeys();
        // The event runs later on the Lua thread, so it takes a copy of the data as it is now.
        final JSONObject fields = data != null ? new JSONObject(data.toString()) : new JSONObject();

        dispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState luaState = runtime.getLuaState();
                CoronaLua.newEvent(luaState, name);

                if (type != null) {
                    luaState.pushString(type);
                    luaState.setField(-2, "type");
                }

                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = fields.opt(key);
                    if (value instanceof Boolean) {
                        luaState.pushBoolean((Boolean) value);
                    } else if (value instanceof Number) {
                        luaState.pushNumber(((Number) value).doubleValue());
                    } else {
                        luaState.pushString(value.toString());
                    }
                    luaState.setField(-2, key);
                }

                if (extra != null) {
                    luaState.pushString(extra);
                    luaState.setField(-2, "extra");
                }

                CoronaLua.dispatchEvent(luaState, listener, 0);
            }
        });
    }
}
