/*
 * Application subclass that serves as the shared store between the Lua-facing functions and the
 * player views. It holds the active player view of each kind, the Corona task dispatcher, a Lua
 * reference key, the caption, audio and quality lists with their selected indices, and the
 * AppsFlyer developer key. On creation it adds two Corona runtime listeners. When a runtime loads,
 * one registers the "player" library with the player control functions and the other registers the
 * "appsFlyer" library with the tracking functions. The Lua functions reach this state by casting
 * the activity's Application to this class.
 */
package com.jallevan.luafunctions;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.jallevan.helpers.QualityModel;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public class CoronaApplication extends Application {
  
    /**
     * Player views set by createView; a non-null value makes a later createView call return
     * without adding another view.
     */
    private MSPlayerView msView;
    
    private ExoPlayer2View exoView;

    private int luaFunctionReferenceKeys;

    private CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher;

    /**
     * The lists start empty rather than null, so readers can iterate before any setter runs; the
     * setters replace the reference instead of copying.
     */
    private ArrayList<String> captionList = new ArrayList<String>();
    private ArrayList<String> audioList = new ArrayList<String>();
    private ArrayList<QualityModel> qualityList = new ArrayList<QualityModel>();

    /**
     * Selections are plain indices into the matching lists and default to 0; nothing here checks
     * them against the list sizes.
     */
    private int captionSelection;
    private int audioSelection;
    private int qualitySelection;
  
    private MSPlayerV3View msV3View;

    /**
     * Stays null until startAppsFlyer stores a non-empty key; sendEvent does nothing while it is
     * null or empty.
     */
    private String appsFlyerDevKey;

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public void setAppsFlyerDevKey(String devKey) {
        appsFlyerDevKey = devKey;
    }

    public void setMSV3View(MSPlayerV3View view){
        this.msV3View = view;
    }

    public MSPlayerV3View getMSV3View(){
        return this.msV3View;
    }

    public int getCaptionSelection() {
        return captionSelection;
    }

    public void setCaptionSelection(int captionSelection) {
      this.captionSelection = captionSelection;
    }

    public int getAudioSelection() {
      return audioSelection;
    }

    public void setAudioSelection(int audioSelection) {
      this.audioSelection = audioSelection;
    }

    public int getQualitySelection() {
      return qualitySelection;
    }

    public void setQualitySelection(int qualitySelection) {
      this.qualitySelection = qualitySelection;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by every other user of this
     * application.
     */
    public ArrayList<String> getCaptionList() {
      return captionList;
    }

    public ArrayList<String> getAudioList() {
      return audioList;
    }

    public ArrayList<QualityModel> getQualityList() {
      return qualityList;
    }

  public void setCaptionList(ArrayList<String> captionList) {
    this.captionList = captionList;
  }
  
  public void setAudioList(ArrayList<String> audioList) {
    this.audioList = audioList;
  }
  
  public void setQualityList(ArrayList<QualityModel> qualityList) {
    this.qualityList = qualityList;
  }

    public CoronaRuntimeTaskDispatcher getCoronaRuntimeTaskDispatcher() {
        return coronaRuntimeTaskDispatcher;
    }

    public void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher) {
        this.coronaRuntimeTaskDispatcher = coronaRuntimeTaskDispatcher;
    }

    public int getLuaFunctionReferenceKeys() {
        return luaFunctionReferenceKeys;
    }

    public void setLuaFunctionReferenceKeys(int luaFunctionReferenceKeys) {
        this.luaFunctionReferenceKeys = luaFunctionReferenceKeys;
    }

    public ExoPlayer2View getExoView() {
        return exoView;
    }

    public void setExoView(ExoPlayer2View view) {
        exoView = view;
    }

    public MSPlayerView getMSView() {
        return msView;
    }

    public void setMSView(MSPlayerView view) {
        msView = view;
    }

    /**
     * The listeners are added here in the application's onCreate, before any activity exists, so
     * they are in place for the runtime's onLoaded callback.
     */
    @Override
    public void onCreate() {
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
        CoronaEnvironment.addRuntimeListener(new CoronaAppsFlyerEventhandler());

    }

    /**
     * Exposes startAppsFlyer and sendEvent to Lua under the appsFlyer table; the other lifecycle
     * callbacks do nothing.
     */
    private class CoronaAppsFlyerEventhandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {
            LuaState luaState = runtime.getLuaState();
            final NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] { new StartAppsFlyer(), new SendAppsFlyerEvent() };
            luaState.register("appsFlyer", luaFunctions);
            // register leaves the new library table on the Lua stack; popping it keeps the stack
            // as the runtime left it.
            luaState.pop(1);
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

        }
    }

    /**
     * Exposes the player control functions to Lua as the player table, so scripts call, for
     * example, player.createView.
     */
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {
            LuaState luaState = runtime.getLuaState();
            final NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                    new CreateViewLuaFuntion(),
                    new DestroyViewLuaFunction(),
                    new PlayLuaFunction(),
                    new ListenLuaFunction(),
                    new ShowMessageLuaFunction(),
                    new UpdateTitleLuaFunction(),
                    new ShowBlackoutLuaFunction(),
                    new HideBlackoutLuaFunction(),
                    new StopLuaFunction(),
                    new OnSystemEventLuaFunction()
            };
            luaState.register("player", luaFunctions);
            // Same stack balancing as in the appsFlyer handler.
            luaState.pop(1);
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

        }
    }
}
