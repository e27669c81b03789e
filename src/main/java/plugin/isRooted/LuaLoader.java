package plugin.isRooted;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for the Corona plugin.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/** Lua registry reference to a Lua listener function. */
	private int fListener;
	
	/** This corresponds to the event name, e.g. [Lua] event.name */
	private static final String EVENT_NAME = "pluginlibraryevent";
	

	/**
	 * Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader()
	{
		// Initialize member variables.
		fListener = CoronaLua.REFNIL;
		
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke(LuaState L)
	{

		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new IsRootedWrapper(),
		};
		// Argument 1 is the library name passed to require().
		String libName = L.toString( 1 );
		// Builds the library table holding the functions listed above, and leaves it on the stack
		// to be returned.
		L.register(libName, luaFunctions);
		
		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	/**
	 * Called after the Corona runtime has been loaded.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
	}

	/**
	 * Called after the Corona runtime has been started.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime)
	{
	}

	/**
	 * Called after the Corona runtime has been suspended.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
	}

	/**
	 * Called after the Corona runtime has been resumed after a suspend.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
	}
	
	/**
	 * Called just before the Corona runtime terminates.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		// Remove the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		// Reset so the field no longer holds the deleted reference.
		fListener = CoronaLua.REFNIL;
	}

	private class IsRootedWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			// Lua calls this function as check() on the library table.
			return "check";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			return LuaLoader.this.check(L);
		}
	}

	/**
	 * Pushes whether the device is rooted, or nil if the check failed.
	 * @param L The Lua state.
	 * @return Returns the number of values to be returned by the library function call.
	 */
	public int check( LuaState L )
	{
		// With no activity, the function returns no values, so the Lua caller receives nil.
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		if (activity == null) {
			return 0;
		}

		try {
			Root rooting = new Root();
			// A Root failure is caught below and reported to Lua as nil rather than as a Lua
			// error.
			boolean result = rooting.isDeviceRooted();

			if ( result ) {
				Log.e("plugin.isRooted", "is device rooted: " + Boolean.toString(result) );
			} else {
				Log.e("plugin.isRooted", "is device rooted: " + Boolean.toString(result) );
			}

			// Either this boolean or the nil below is pushed, so exactly one value matches the
			// return of 1.
			L.pushBoolean(result);

		} catch (Exception e) {
			Log.e("plugin.isRooted", "root checking ERROR");
			e.printStackTrace();
			L.pushNil();
		}


		return 1;

	}
}
