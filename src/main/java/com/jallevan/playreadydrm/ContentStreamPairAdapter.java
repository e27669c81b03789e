package com.jallevan.playreadydrm;

import android.util.Pair;

import java.util.List;

/**
 * A presentation's streams of one kind as (name, stream) pairs, in the order the player lists them;
 * the index of a pair is the index a caption or audio choice is made by.
 */
public class ContentStreamPairAdapter<T>
{
	private final List<Pair<String, T>> m_Content;

	public ContentStreamPairAdapter(List<Pair<String, T>> content)
	{
		m_Content = content;
	}

	public List<Pair<String, T>> getContent()
	{
		return m_Content;
	}
}
