package com.jallevan.playreadydrm;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.microsoft.playready.DrmException;
import com.microsoft.playready2.PRMediaPlayer;

/**
 * The v3 player of one content entry, as MediaPlayerViewModel is for v1: prepared, with its licence
 * asked for through InsysLicenseAcquisitionPlugin, when constructed.
 */
public class MediaPlayerViewModelV3
{
	private PRMediaPlayer m_Player = null;

	public MediaPlayerViewModelV3
			(
					Activity activity,
					ContentCollection.ContentEntry item,
					SurfaceHolder holder,
					PRMediaPlayer.OnErrorListener errorListener,
					PRMediaPlayer.OnCompletionListener completionListener,
					PRMediaPlayer.OnSeekCompleteListener seekCompleteListener,
					PRMediaPlayer.OnInfoListener infoListener,
					PRMediaPlayer.OnPreparedListener preparedListener
			) throws DrmException
	{
		InsysLicenseAcquisitionPlugin plugin = new InsysLicenseAcquisitionPlugin(item.getLicenseRequestInfo().getServerUrlOverride(), item.getLicenseRequestInfo().getCustomData());

		PRMediaPlayer player = new PRMediaPlayer();

		player.setLicenseAcquisitionPlugin(plugin);
		player.setOnErrorListener(errorListener);
		player.setOnCompletionListener(completionListener);
		player.setOnSeekCompleteListener(seekCompleteListener);
		player.setOnInfoListener(infoListener);
		player.setOnPreparedListener(preparedListener);
		player.setDisplay(holder);
		try {
			player.prepare(item.getUrl());
		} catch (DrmException e) {
			player.release();
			throw e;
		}

		// Stored only once prepared: a failed prepare releases the player and leaves no view model.
		m_Player = player;
	}

	public void play()
	{
		m_Player.play();
	}

	public void pause()
	{
		m_Player.pause();
	}

	public void seekTo(int pos)
	{
		m_Player.seek(pos);
	}

	public long getDuration()
	{
		return m_Player.getDuration();
	}

	public long getCurrentPosition()
	{
		return m_Player.getCurrentPosition();
	}

	public boolean isPlaying()
	{
		return m_Player.isPlaying();
	}

	/**
	 * Builds a new description view model on the same player on each call.
	 */
	public MediaDescriptionViewModelV3 getMPDViewModel()
	{
		return new MediaDescriptionViewModelV3(m_Player);
	}

	/**
	 * Passing null detaches the display from the player.
	 */
	public void clearSurface()
	{
		m_Player.setDisplay(null);
	}

	/**
	 * Stops playback before releasing the player; no other method may be called afterwards.
	 */
	public void release()
	{
		m_Player.stop();
		m_Player.release();
	}
}
