/*
 * Stand-in for ExoPlayer r2.5's MetadataRenderer, of which the app names only the output type.
 * The stand-in renders no metadata, so an output has nothing to be told.
 */
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    public interface Output {
    }
}
