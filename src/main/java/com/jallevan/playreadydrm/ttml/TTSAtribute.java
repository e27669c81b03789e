package com.jallevan.playreadydrm.ttml;

import java.util.Hashtable;

// The attributes of one namespace (e.g. tts:) on an element, keyed by their local name.
class TTSAtribute extends Hashtable<String, String>
{
}
