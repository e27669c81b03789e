/*
 * Stand-in for JNLua's LuaState over LuaJ: a real Lua stack of LuaJ values on LuaJ globals. The
 * state a runtime makes has an empty stack; each call of a JavaFunction from Lua gets a view of
 * its own whose stack holds the call's arguments, sharing the globals and the registry.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {

    private final Globals globals;
    private final LuaTable registry;
    private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

    /** A new Lua state with the standard libraries; print writes to standard output. */
    public LuaState() {
        globals = JsePlatform.standardGlobals();
        registry = new LuaTable();
    }

    private LuaState(LuaState state, Varargs args) {
        globals = state.globals;
        registry = state.registry;
        for (int i = 1; i <= args.narg(); i++) {
            stack.add(args.arg(i));
        }
    }

    public Globals getGlobals() {
        return globals;
    }

    /** Where CoronaLua keeps its references. */
    public LuaTable getRegistry() {
        return registry;
    }

    // Stack

    /** The value at index (1 the bottom, -1 the top); nil outside the stack. */
    public LuaValue get(int index) {
        int i = index < 0 ? stack.size() + index : index - 1;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    /** Pushes f as a Lua function: each call runs f on a view holding the arguments and returns the top values f counts. */
    public void pushJavaFunction(final JavaFunction f) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaState L = new LuaState(LuaState.this, args);
                int count = f.invoke(L);
                LuaValue[] results = new LuaValue[count];
                for (int i = 0; i < count; i++) {
                    results[i] = L.get(i - count);
                }
                return LuaValue.varargsOf(results);
            }
        });
    }

    /** Pops the top value into field key of the table at index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        LuaValue value = get(-1);
        pop(1);
        table.set(key, value);
    }

    // Reading values

    /** The string at index (numbers converted), or null. */
    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    /** The string (or number) at index; any other value raises a Lua error. */
    public String checkString(int index) {
        LuaValue value = get(index);
        if (!value.isstring()) {
            throw argError(index, "string", value);
        }
        return value.tojstring();
    }

    /** As checkString(index), with defaultValue for nil or none. */
    public String checkString(int index, String defaultValue) {
        return get(index).isnil() ? defaultValue : checkString(index);
    }

    /** The boolean at index, defaultValue for nil or none; any other value raises a Lua error. */
    public boolean checkBoolean(int index, boolean defaultValue) {
        LuaValue value = get(index);
        if (value.isnil()) {
            return defaultValue;
        }
        if (!value.isboolean()) {
            throw argError(index, "boolean", value);
        }
        return value.toboolean();
    }

    private static LuaError argError(int index, String expected, LuaValue value) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + value.typename() + ")");
    }

    // Libraries

    /**
     * Puts the functions, each under its getName(), into the global table moduleName (a dotted
     * name makes nested tables), made when missing, and leaves that table on the stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue table = globals;
        for (String part : moduleName.split("\\.")) {
            LuaValue inner = table.get(part);
            if (!inner.istable()) {
                inner = new LuaTable();
                table.set(part, inner);
            }
            table = inner;
        }
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            table.set(function.getName(), get(-1));
            pop(1);
        }
        push(table);
    }
}
