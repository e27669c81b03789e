package com.jallevan.playreadydrm;

import android.util.Log;

import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.jallevan.playreadydrm.ttml.TTML;
import com.microsoft.playready.FragmentIterator;
import com.microsoft.playready.MediaException;
import com.microsoft.playready.MediaStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captions of the v1 player's text streams: a stream's TTML fragments give the text shown at a time.
 */
public class TextStreamViewModels
{
	private static final String TAG = "TextStreamViewModels";

	public interface ITextSource
	{
		/** Starts loading the stream's captions; until they arrive there is no text. */
		void EnableSource() throws MediaException;

		void DisableSource();

		/** The text of the caption at the time, or "" when there is none. */
		String GetTextForTime(long timeInMs);
	}

	static class TextSource implements ITextSource
	{
		private final IPRMediaPlayerAdapter m_PlayerAdapter;
		private final MediaStream m_Stream;
		private final Cues m_Cues = new Cues();

		TextSource(IPRMediaPlayerAdapter playerAdapter, MediaStream stream)
		{
			m_PlayerAdapter = playerAdapter;
			m_Stream = stream;
		}

		@Override
		public void EnableSource() throws MediaException
		{
			// Every fragment of the stream, from its start
			List<String> urls = new ArrayList<String>();
			FragmentIterator iterator = m_PlayerAdapter.getFragmentIterator(m_Stream.getRepresentationAt(0), 0);
			do
			{
				urls.add(iterator.getFragmentInfo().getUrl());
			}
			while (iterator.next());

			m_Cues.load(urls);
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

	/**
	 * The cues of TTML documents loaded over HTTP on a thread of their own. The documents' times are
	 * the presentation's.
	 */
	static class Cues
	{
		private volatile List<TTML.Cue> m_Cues = new CopyOnWriteArrayList<TTML.Cue>();

		void load(final List<String> urls)
		{
			final List<TTML.Cue> cues = new CopyOnWriteArrayList<TTML.Cue>();
			m_Cues = cues;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// A load cleared or started again in the meantime stops here.
						for (int i = 0; i < urls.size() && m_Cues == cues; i++)
							cues.addAll(TTML.parse(download(urls.get(i))));
					}
					catch (Exception e)
					{
						Log.e(TAG, "Captions not loaded", e);
					}
				}
			}).start();
		}

		void clear()
		{
			m_Cues = new CopyOnWriteArrayList<TTML.Cue>();
		}

		String getTextForTime(long timeInMs)
		{
			for (TTML.Cue cue : m_Cues)
			{
				if (cue.begin <= timeInMs && timeInMs < cue.end)
					return cue.text;
			}
			return "";
		}

		private static String download(String url) throws IOException
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
				in.close();
				return out.toString("UTF-8");
			}
			finally
			{
				connection.disconnect();
			}
		}
	}
}
