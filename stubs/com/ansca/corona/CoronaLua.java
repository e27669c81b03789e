/*
 * Stand-in for the Corona engine's CoronaLua helpers: references to Lua values kept in the
 * LuaState's registry, and Lua event tables sent to a referenced listener.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class CoronaLua {

    /** The reference of nil: refers to nothing. */
    public static final int REFNIL = -1;

    /** Keeps the value at index and returns its reference (REFNIL for nil). */
    public static int newRef(LuaState L, int index) {
        LuaValue value = L.get(index);
        if (value.isnil()) {
            return REFNIL;
        }
        LuaTable registry = L.getRegistry();
        int ref = 1;
        while (!registry.get(ref).isnil()) {
            ref++;
        }
        registry.set(ref, value);
        return ref;
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref > 0) {
            L.getRegistry().set(ref, LuaValue.NIL);
        }
    }

    /** Pushes a new event table whose field name is eventName. */
    public static void newEvent(LuaState L, String eventName) {
        LuaTable event = new LuaTable();
        event.set("name", eventName);
        L.push(event);
    }

    /**
     * Pops the event on the top of the stack and calls the listener that ref refers to with it,
     * leaving nresults of its results on the stack. A deleted or nil reference calls nothing.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        LuaValue event = L.get(-1);
        L.pop(1);
        LuaValue listener = ref > 0 ? L.getRegistry().get(ref) : LuaValue.NIL;
        Varargs results = listener.isfunction() ? listener.invoke(event) : LuaValue.NONE;
        for (int i = 1; i <= nresults; i++) {
            L.push(results.arg(i));
        }
    }
}
