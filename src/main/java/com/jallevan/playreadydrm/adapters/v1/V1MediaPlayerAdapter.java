/*
 * Each IPRMediaPlayerAdapter call is forwarded straight to the wrapped PRMediaPlayer. The
 * constructor registers one callback of each kind on the player, once, and those callbacks read
 * the listener lists at the time of the event, so a listener added later is still reached.
 * Listeners are given the adapter rather than the player, so code behind the interface never sees
 * the v1 type. The lists only grow; there is no way to remove a listener.
 */
package com.jallevan.playreadydrm.adapters.v1;

import android.view.SurfaceHolder;

import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.FragmentIterator;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaException;
import com.microsoft.playready.MediaRepresentation;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * IPRMediaPlayerAdapter over the v1 PRMediaPlayer: the player's callbacks go to every listener
 * added, in the order they were added.
 */
public class V1MediaPlayerAdapter implements IPRMediaPlayerAdapter
{
	private final PRMediaPlayer m_Player;
	/**
	 * Filled only by the add methods and read by the constructor's callbacks; an empty list means
	 * events of that kind go nowhere.
	 */
	private final List<OnErrorListener> m_ErrorListeners = new ArrayList<OnErrorListener>();
	private final List<OnCompletionListener> m_CompletionListeners = new ArrayList<OnCompletionListener>();
	private final List<OnSeekCompleteListener> m_SeekCompleteListeners = new ArrayList<OnSeekCompleteListener>();
	private final List<OnInfoListener> m_InfoListeners = new ArrayList<OnInfoListener>();

	public V1MediaPlayerAdapter(PRMediaPlayer player)
	{
		m_Player = player;

		// An error or info counts as handled when any listener handles it.
		m_Player.setOnErrorListener(new PRMediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(PRMediaPlayer player, int what, int extra)
			{
				// Using |= rather than || calls every listener even after one returns true; with
				// none added, the error is reported as not handled. Listeners returning false,
				// true and false are all called and give true.
				boolean handled = false;
				for (OnErrorListener listener : m_ErrorListeners)
					handled |= listener.onError(V1MediaPlayerAdapter.this, what, extra);
				return handled;
			}
		});
		m_Player.setOnCompletionListener(new PRMediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(PRMediaPlayer player)
			{
				// Each completion listener is told in turn; a listener that throws stops the ones
				// after it.
				for (OnCompletionListener listener : m_CompletionListeners)
					listener.onCompletion(V1MediaPlayerAdapter.this);
			}
		});
		m_Player.setOnSeekCompleteListener(new PRMediaPlayer.OnSeekCompleteListener()
		{
			@Override
			public void onSeekComplete(PRMediaPlayer player)
			{
				for (OnSeekCompleteListener listener : m_SeekCompleteListeners)
					listener.onSeekComplete(V1MediaPlayerAdapter.this);
			}
		});
		m_Player.setOnInfoListener(new PRMediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(PRMediaPlayer player, int what, int extra)
			{
				// Same rule as for errors: every info listener runs, and one true is enough.
				boolean handled = false;
				for (OnInfoListener listener : m_InfoListeners)
					handled |= listener.onInfo(V1MediaPlayerAdapter.this, what, extra);
				return handled;
			}
		});
	}

	@Override
	public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin)
	{
		m_Player.setLicenseAcquisitionPlugin(plugin);
	}

	@Override
	public void addOnErrorListener(OnErrorListener listener)
	{
		// A listener added twice is called twice per event.
		m_ErrorListeners.add(listener);
	}

	@Override
	public void addOnCompletionListener(OnCompletionListener listener)
	{
		m_CompletionListeners.add(listener);
	}

	@Override
	public void addOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		m_SeekCompleteListeners.add(listener);
	}

	@Override
	public void addOnInfoListener(OnInfoListener listener)
	{
		m_InfoListeners.add(listener);
	}

	@Override
	public void setDisplay(SurfaceHolder holder)
	{
		m_Player.setDisplay(holder);
	}

	@Override
	public void prepare(String url) throws DrmException
	{
		// Passed straight through, so the DrmException of a refused licence reaches the caller
		// unchanged.
		m_Player.prepare(url);
	}

	@Override
	public void play()
	{
		m_Player.play();
	}

	@Override
	public void pause()
	{
		m_Player.pause();
	}

	@Override
	public void stop()
	{
		m_Player.stop();
	}

	@Override
	public void seek(long timeInMs)
	{
		m_Player.seek(timeInMs);
	}

	@Override
	public long getDuration()
	{
		return m_Player.getDuration();
	}

	@Override
	public long getCurrentPosition()
	{
		return m_Player.getCurrentPosition();
	}

	@Override
	public boolean isPlaying()
	{
		return m_Player.isPlaying();
	}

	@Override
	public void release()
	{
		// Releases the wrapped player directly; stop is not called here.
		m_Player.release();
	}

	@Override
	public MediaDescription getMediaDescription()
	{
		return m_Player.getMediaDescription();
	}

	@Override
	public FragmentIterator getFragmentIterator(MediaRepresentation representation, long startTimeInMicros) throws MediaException
	{
		return m_Player.getFragmentIterator(representation, startTimeInMicros);
	}

	@Override
	public void commitStreamSelection()
	{
		m_Player.commitStreamSelection();
	}
}
