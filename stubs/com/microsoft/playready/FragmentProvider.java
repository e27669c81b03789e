/*
 * Stand-in for PlayReady v1's FragmentProvider: a stream's fragments (start, duration, URL) from
 * the manifest's chunk list and Url template, for FragmentIterator.
 */
package com.microsoft.playready;

import java.util.concurrent.TimeUnit;

final class FragmentProvider {

    private final Manifest manifest;

    FragmentProvider(Manifest manifest) {
        this.manifest = manifest;
    }

    /** The index of the fragment that holds the time. */
    int findIndex(int streamId, long timeInMicros) throws FragmentEOSException, FragmentBOSException {
        Manifest.Stream stream = manifest.streams.get(streamId);
        if (stream.getFragmentCount() == 0 || timeInMicros < stream.getFragmentStartMicros(0)) {
            throw new FragmentBOSException();
        }
        for (int i = 0; i < stream.getFragmentCount(); i++) {
            if (timeInMicros < stream.getFragmentStartMicros(i) + stream.getFragmentDurationMicros(i)) {
                return i;
            }
        }
        throw new FragmentEOSException();
    }

    FragmentIterator.FragmentInfo getFragment(int streamId, int index) throws FragmentEOSException, FragmentBOSException {
        Manifest.Stream stream = manifest.streams.get(streamId);
        if (index < 0) {
            throw new FragmentBOSException();
        }
        if (index >= stream.getFragmentCount()) {
            throw new FragmentEOSException();
        }
        return new FragmentIterator.FragmentInfo(stream.getFragmentStartMicros(index), stream.getFragmentDurationMicros(index),
                TimeUnit.MICROSECONDS, stream.getFragmentUrl(index));
    }
}
