package com.jallevan.playreadydrm.adapters.interfaces;

/**
 * A stream of the presentation that can be chosen to play; a choice takes effect when the
 * description view model commits it.
 */
public interface IMediaStreamAdapter
{
	boolean isCurrentlySelected();

	void setShouldBeSelected(boolean shouldBeSelected);
}
