/*
 * Builds a PlayReady media player behind the IPRMediaPlayerAdapter interface and exposes playback
 * controls that forward to it. The constructor creates the player through the PlayReady factory
 * and attaches a license plugin built from the content entry's license request info. It then
 * registers the four listeners, sets the display surface and prepares the entry's URL. The single
 * adapter field is shared by every method and is set only when construction succeeds, so any
 * constructed instance has a non-null adapter.
 */
package com.jallevan.playreadydrm;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.jallevan.playreadydrm.adapters.v1.V1MediaPlayerAdapter;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.PlayReadySuperFactory;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * <p/>
 * MediaPlayerViewModel class instances operate with IPRMediaPlayerAdapter lets not to care about what version of API is actually used!
 */

public class MediaPlayerViewModel
{

	private IPRMediaPlayerAdapter m_PlayerAdapter = null;

	public MediaPlayerViewModel
			(
					Activity activity,
					ContentCollection.ContentEntry item,
					SurfaceHolder holder,
					IPRMediaPlayerAdapter.OnErrorListener errorListener,
					IPRMediaPlayerAdapter.OnCompletionListener completionListener,
					IPRMediaPlayerAdapter.OnSeekCompleteListener seekCompleteListener,
					IPRMediaPlayerAdapter.OnInfoListener infoListener
			) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, DrmException, URISyntaxException, com.microsoft.playready.DrmException, Exception
	{
		IPlayReadyFactory factory = PlayReadySuperFactory.createFactory(activity.getBaseContext());
		// A null or empty server URL makes the plugin use its default server, and null or empty
		// custom data is not set.
		InsysLicenseAcquisitionPlugin plugin = new InsysLicenseAcquisitionPlugin(item.getLicenseRequestInfo().getServerUrlOverride(), item.getLicenseRequestInfo().getCustomData());

		IPRMediaPlayerAdapter adapter = new V1MediaPlayerAdapter(factory.createPRMediaPlayer());

		// Plugin and listeners are attached before prepare is called.
		adapter.setLicenseAcquisitionPlugin(plugin);
		adapter.addOnErrorListener(errorListener);
		adapter.addOnCompletionListener(completionListener);
		adapter.addOnSeekCompleteListener(seekCompleteListener);
		adapter.addOnInfoListener(infoListener);
		adapter.setDisplay(holder);
		try {
			adapter.prepare(item.getUrl());
		} catch (Exception e) {
			adapter.release();
			// The same exception is rethrown after release, so the caller sees the original
			// failure.
			throw e;
		}

		// The adapter is stored only after prepare returns; if any step throws, construction fails,
		// no view model exists and a player that failed to prepare is released.
		m_PlayerAdapter = adapter;
	}

	/**
	 * Prepares the given URL again on the existing adapter; if prepare throws, play is not
	 * reached.
	 */
	public void resume(String url) throws Exception {
		m_PlayerAdapter.prepare(url);
		m_PlayerAdapter.play();
	}

	public void stop()
	{
		m_PlayerAdapter.stop();
	}

	public void setSurface(SurfaceHolder surface)
	{
		m_PlayerAdapter.setDisplay(surface);
	}

	public void play()
	{
		m_PlayerAdapter.play();
	}

	public void pause()
	{
		m_PlayerAdapter.pause();
	}

	/**
	 * Same call as seek; the int position is passed on unchanged.
	 */
	public void seekTo(int pos) throws Exception {
		m_PlayerAdapter.seek(pos);
	}

	public long getDuration()
	{
		return m_PlayerAdapter.getDuration();
	}


	/**
	 * Stops playback before releasing; the field keeps the released adapter afterwards.
	 */
	public void release()
	{
		m_PlayerAdapter.stop();
		m_PlayerAdapter.release();
	}

	public void seek(int timeInMS) throws Exception
	{
		m_PlayerAdapter.seek(timeInMS);
	}

	/**
	 * Builds a new description view model over the same adapter on each call.
	 */
	public MediaDescriptionViewModel getMPDViewModel() {
		return new MediaDescriptionViewModel(m_PlayerAdapter);
	}

	public long getCurrentPosition()
	{
		return m_PlayerAdapter.getCurrentPosition();
	}

	public boolean isPlaying()
	{
		return m_PlayerAdapter.isPlaying();
	}

	/**
	 * Equivalent to setSurface(null).
	 */
	public void clearSurface()
	{
		m_PlayerAdapter.setDisplay(null);
	}
}
