package com.jallevan.playreadydrm;

import com.microsoft.playready2.MediaStream;

/**
 * Captions of the v3 player's text streams: the TTML at a stream's fragment URLs (one document for
 * DASH) gives the text shown at a time.
 */
public class TextStreamViewModelsV3
{
	public interface ITextSource
	{
		/** Starts loading the stream's captions; until they arrive there is no text. */
		void EnableSource();

		void DisableSource();

		/** The text of the caption at the time, or "" when there is none. */
		String GetTextForTime(long timeInMs);
	}

	static class TextSource implements ITextSource
	{
		private final MediaStream m_Stream;
		private final TextStreamViewModels.Cues m_Cues = new TextStreamViewModels.Cues();

		TextSource(MediaStream stream)
		{
			m_Stream = stream;
		}

		@Override
		public void EnableSource()
		{
			m_Cues.load(m_Stream.getFragmentUrls());
		}

		@Override
		public void DisableSource()
		{
			m_Cues.clear();
		}

		@Override
		public String GetTextForTime(long timeInMs)
		{
			return m_Cues.getTextForTime(timeInMs);
		}
	}
}
