package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class ListenLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "listen";
    }

    /**
     * Arg 1 is the Lua function that receives every event sent with CoronaUtils.sendEvent. The
     * reference is taken here, on the Lua call, since the stack is only valid during it. A later
     * call replaces the listener.
     */
    @Override
    public int invoke(LuaState luaState) {
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

        app.setLuaFunctionReferenceKeys(CoronaLua.newRef(luaState, 1));
        app.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(luaState));

        return 0;
    }
}
