package com.jallevan.helpers;

/**
 * What a player view hears from its settings panel (CaptionAudioView) and its inactivity dialog.
 * Indexes are positions in CoronaApplication's caption, audio and quality lists.
 */
public interface ICallInterface {

    void onCaptionSelected(int index);

    void onAudioSelected(int index);

    void onQualitySelected(int index);

    void onSettingsClosed();

    /**
     * True when the viewer chose to stop watching, false when they chose to go on.
     */
    void onButtonInactivityClick(boolean stop);
}
