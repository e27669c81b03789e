package com.jallevan.playreadydrm.adapters.interfaces;

import android.view.SurfaceHolder;

import com.microsoft.playready.DrmException;
import com.microsoft.playready.FragmentIterator;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaException;
import com.microsoft.playready.MediaRepresentation;
import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

/**
 * A PlayReady player as the view models use it. Listeners are told with the adapter as the player;
 * their codes are the player's own (android.media.MediaPlayer codes, 900 when ready).
 */
public interface IPRMediaPlayerAdapter
{
	interface OnErrorListener
	{
		boolean onError(IPRMediaPlayerAdapter player, int what, int extra);
	}

	interface OnCompletionListener
	{
		void onCompletion(IPRMediaPlayerAdapter player);
	}

	interface OnSeekCompleteListener
	{
		void onSeekComplete(IPRMediaPlayerAdapter player);
	}

	interface OnInfoListener
	{
		boolean onInfo(IPRMediaPlayerAdapter player, int what, int extra);
	}

	void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin);

	void addOnErrorListener(OnErrorListener listener);

	void addOnCompletionListener(OnCompletionListener listener);

	void addOnSeekCompleteListener(OnSeekCompleteListener listener);

	void addOnInfoListener(OnInfoListener listener);

	void setDisplay(SurfaceHolder holder);

	/**
	 * Blocks until the manifest and its licence are loaded; a refused licence is thrown, a manifest
	 * that cannot be read goes to the error listeners.
	 */
	void prepare(String url) throws DrmException;

	void play();

	void pause();

	void stop();

	void seek(long timeInMs);

	long getDuration();

	long getCurrentPosition();

	boolean isPlaying();

	void release();

	/** Null before prepare. */
	MediaDescription getMediaDescription();

	FragmentIterator getFragmentIterator(MediaRepresentation representation, long startTimeInMicros) throws MediaException;

	/** Applies the setShouldBeSelected flags of the description's streams. */
	void commitStreamSelection();
}
