/*
 * Stand-in for JNLua's JavaFunction: a Java function that Lua calls (see LuaState).
 */
package com.naef.jnlua;

public interface JavaFunction {

    /** Reads its arguments from L (index 1 on), pushes its results and returns how many. */
    int invoke(LuaState L);
}
