/*
 * Lua function player.showMessage: logs the message and the cancel flag, then passes both to
 * PlayerUtils to show an alert dialog; the message defaults to empty and the flag to false.
 */
package com.jallevan.luafunctions;

import android.util.Log;

import com.jallevan.player.views.PlayerUtils;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class ShowMessageLuaFunction implements NamedJavaFunction {

    public String getName() {
        return "showMessage";
    }

    public int invoke(LuaState state) {
        final String msg = state.checkString(1, "");
        final boolean cancel = state.checkBoolean(2, false);

        Log.e("showMessage",  "showMessage    " +msg + "    " + String.valueOf(cancel));

        PlayerUtils.showAlertDialogWithMessage(msg, cancel);

        return 0;
    }
}
