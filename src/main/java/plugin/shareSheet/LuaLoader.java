/*
 * Corona plugin that exposes a Lua library with one function, share, which opens the Android share
 * chooser for a text string. The constructor subscribes the loader to runtime lifecycle events.
 * invoke registers the library under the name passed as its first argument. onExiting releases the
 * listener registry reference.
 */
package plugin.shareSheet;

import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	/**
	 * Registry reference for a Lua listener; it starts as REFNIL and is reset to REFNIL on exit.
	 */
	private int fListener;
	private static final String EVENT_NAME = "pluginlibraryevent";

    public LuaLoader() {
        // Initialize member variables.
        fListener = CoronaLua.REFNIL;

        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

	@Override
	public int invoke(LuaState L) {

		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new ShareWrapper()
		};

		// Argument 1 is the library name, so the functions are registered under whatever name
		// require() was given.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {

	}

	@Override
	public void onStarted(CoronaRuntime runtime) {

	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {

	}

	@Override
	public void onResumed(CoronaRuntime runtime) {

	}

	@Override
	public void onExiting(CoronaRuntime runtime) {

		// Remove the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
	}

	private class ShareWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			// Lua code calls the function under this name, e.g. lib.share(text).
			return "share";
		}
		@Override
		public int invoke(LuaState L) {
			return LuaLoader.this.share(L);
		}
	}

	public int share( LuaState L ) {

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// Without an activity nothing can be launched, so the call returns no values to Lua.
		if (activity == null) {
			return 0;
		}


		try {
			// checkString throws if argument 1 is not a string; the catch below only logs it, so
			// Lua sees no error.
			String text = L.checkString(1);

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			// createChooser wraps the send intent so the user picks the target app from a dialog
			// titled Share.
			activity.startActivity(Intent.createChooser(sharingIntent, "Share"));

		} catch (Exception e) {
			Log.e("plugin.shareSheet", "ERROR");
			e.printStackTrace();
		}

		// Zero values are returned to Lua in every case, success or failure.
		return 0;
	}
}
