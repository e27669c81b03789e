package com.jallevan.playreadydrm;

import android.util.Pair;

import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption and audio streams of a presentation prepared by the v3 player, and the audio choice
 * made on them.
 */
public class MediaDescriptionViewModelV3
{
	/** Each stream named by its stream's name, in the presentation's order. */
	public static class ContentStreams
	{
		/** The first pair has no source: choosing it turns captions off. */
		public final List<Pair<String, TextStreamViewModelsV3.ITextSource>> textStreams = new ArrayList<Pair<String, TextStreamViewModelsV3.ITextSource>>();
		public final List<Pair<String, MediaStream>> audioStreams = new ArrayList<Pair<String, MediaStream>>();
	}

	private final PRMediaPlayer m_Player;

	public MediaDescriptionViewModelV3(PRMediaPlayer player)
	{
		m_Player = player;
	}

	public ContentStreams getContentStreams()
	{
		ContentStreams streams = new ContentStreams();
		streams.textStreams.add(new Pair<String, TextStreamViewModelsV3.ITextSource>(null, null));

		for (MediaStream stream : m_Player.getMediaStreams())
		{
			switch (stream.getType())
			{
				case TEXT:
					streams.textStreams.add(new Pair<String, TextStreamViewModelsV3.ITextSource>(stream.getName(), new TextStreamViewModelsV3.TextSource(stream)));
					break;
				case AUDIO:
					streams.audioStreams.add(new Pair<String, MediaStream>(stream.getName(), stream));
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
		m_Player.commitStreamSelection();
	}
}
