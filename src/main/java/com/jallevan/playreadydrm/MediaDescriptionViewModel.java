package com.jallevan.playreadydrm;

import android.util.Pair;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaStream;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption and audio streams of a prepared presentation, and the audio choice made on them.
 */
public class MediaDescriptionViewModel
{
	/** Each stream named by its stream's name, in the presentation's order. */
	public static class ContentStreams
	{
		/** The first pair has no source: choosing it turns captions off. */
		public final List<Pair<String, TextStreamViewModels.ITextSource>> textStreams = new ArrayList<Pair<String, TextStreamViewModels.ITextSource>>();
		public final List<Pair<String, IMediaStreamAdapter>> audioStreams = new ArrayList<Pair<String, IMediaStreamAdapter>>();
	}

	private final IPRMediaPlayerAdapter m_PlayerAdapter;

	public MediaDescriptionViewModel(IPRMediaPlayerAdapter playerAdapter)
	{
		m_PlayerAdapter = playerAdapter;
	}

	public ContentStreams getContentStreams()
	{
		ContentStreams streams = new ContentStreams();
		streams.textStreams.add(new Pair<String, TextStreamViewModels.ITextSource>(null, null));

		MediaDescription description = m_PlayerAdapter.getMediaDescription();
		for (int i = 0; i < description.getStreamCount(); i++)
		{
			final MediaStream stream = description.getStreamAt(i);
			switch (stream.getType())
			{
				case TEXT:
					streams.textStreams.add(new Pair<String, TextStreamViewModels.ITextSource>(stream.getName(), new TextStreamViewModels.TextSource(m_PlayerAdapter, stream)));
					break;
				case AUDIO:
					streams.audioStreams.add(new Pair<String, IMediaStreamAdapter>(stream.getName(), new IMediaStreamAdapter()
					{
						@Override
						public boolean isCurrentlySelected()
						{
							return stream.isCurrentlySelected();
						}

						@Override
						public void setShouldBeSelected(boolean shouldBeSelected)
						{
							stream.setShouldBeSelected(shouldBeSelected);
						}
					}));
					break;
				default:
					break;
			}
		}
		return streams;
	}

	/** The player plays the streams marked with setShouldBeSelected from now on. */
	public void commitAVStreamChanges()
	{
		m_PlayerAdapter.commitStreamSelection();
	}
}
