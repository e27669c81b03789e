package com.microsoft.playready;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * An Iterator that is used to iterate through the fragments
 */
public class FragmentIterator {

    private FragmentProvider provider = null;
    private int index = 0;
    private int streamId = 0;
    private int representationId = 0;
    private FragmentIterator.UpdateListener listener = null;
    private UpdateRegistry registry = null;
    private FragmentIterator.FragmentInfo fragmentInfo = null;
    private boolean valid = false;
    /**
     * Guards index, fragmentInfo and valid in next, previous and update. The getters read these
     * fields without taking it.
     */
    private Object lock = new Object();
	private MediaRepresentation representation = null;
    /**
     * @hide
     */
    FragmentIterator(FragmentProvider provider, UpdateRegistry registry, MediaRepresentation representation, long startTimeInMicros) throws FragmentEOSException,
            FragmentBOSException, MediaException {

        this.valid = true;
        this.provider = provider;
		this.representation = representation;
        this.streamId = representation.getParentStream().getId();
        this.representationId = representation.getId();
        // findIndex and getFragment can throw before the listener is registered, so a failed
        // construction registers nothing.
        this.index = this.provider.findIndex(streamId, startTimeInMicros);
        this.fragmentInfo = this.provider.getFragment(streamId, index);
        this.listener = new FragmentIterator.UpdateListener(this);
        this.registry = registry;
        // Registration uses the parent stream object, while finalize unregisters by stream id.
        this.registry.register(this.listener, representation.getParentStream());
    }

    @Override
    protected void finalize() {

        try {

            if (this.registry != null) {
                if (this.listener != null) {
                    this.registry.unregister(this.listener, this.streamId);
                }
            }
        } catch (Exception e) {

            // Can't throw any errors from Finalize
        }
    }

    /**
     * Check to make sure the iterator is still valid.  Iterators become invalid as
     * manifest updates occur.
     *
     * @return true  - the iterator is valid
     * false - the iterator is no longer valid
     */
    public boolean isValid() {

        return this.valid;
    }

    /**
     * Advance to the next Fragment, if it is available
     *
     * @return true, if the iterator was moved to the next Fragment.
     * false, if there are no more fragments
     */
    public boolean next() {

        boolean bResult = true;

        synchronized (lock) {


            // An invalidated iterator throws instead of returning false.
            if (false == this.valid) {

                throw new IllegalStateException("This Iterator is no longer valid, please create a new one");
            }

            try {

                // The fragment is fetched before the index moves. A FragmentException leaves both
                // index and fragmentInfo unchanged, and any other exception propagates.
                this.fragmentInfo = this.provider.getFragment(this.streamId, this.index + 1);
                ++this.index;

            } catch (FragmentException e) {

                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * Move to a previous Fragment, if it is available
     *
     * @return true, if the iterator was moved to a previous Fragment
     * false, if there are no previous fragments to use
     */
    public boolean previous() {

        boolean bResult = true;

        synchronized (lock) {


            if (false == this.valid) {

                throw new IllegalStateException("This Iterator is no longer valid, please create a new one");
            }

            try {

                this.fragmentInfo = this.provider.getFragment(this.streamId, this.index - 1);
                --this.index;

            } catch (FragmentException e) {

                bResult = false;
            }
        }

        return bResult;
    }

    /**
     * @hide used for the implementation of the Manifest Update listener
     */
    final void update() {

        synchronized (lock) {

            try {
                // After a manifest update, the current fragment is found again by its start time
                // because its index may have shifted. Any failure marks the iterator invalid, and
                // nothing in this class ever sets it valid again.
                this.index = this.provider.findIndex(this.streamId, this.fragmentInfo.startMicros);
                this.fragmentInfo = this.provider.getFragment(this.streamId, this.index);

            } catch (Exception e) {
                this.valid = false;
            }
        }
    }

    /**
     * Get the current FragmentInfo for this iterator
     *
     * @return a FragmentInfo for the current Fragment.
     */
    public FragmentIterator.FragmentInfo getFragmentInfo() {
        return this.fragmentInfo;
    }

    final int getStreamId() {
        return this.streamId;
    }

	final int getRepresentationId() {
        return this.representationId;
    }

    final int getIndex() {

        return this.index;
    }
	 /**
     * Get the Representation
     * 
     * @return a MediaRepresentation.
     */

	 final MediaRepresentation getRepresentation() {

        return this.representation;
    }

    static final class UpdateListener implements IStreamUpdateListener {

        private WeakReference<FragmentIterator> iteratorRef = null;

        public UpdateListener(FragmentIterator iterator) {

            this.iteratorRef = new WeakReference<FragmentIterator>(iterator);
        }

        @Override
        public final void onStreamUpdate(final MediaStream stream) {

            // This is null once the iterator has been collected, and the notification is then
            // dropped.
            FragmentIterator iterator = this.iteratorRef.get();

            if (iterator != null) {

                iterator.update();
            }
        }
    }

    /**
     * A simple container class for information about a file Fragment
     */
    public static class FragmentInfo {

        private final long startMicros;
        private final long durationMicros;
        private final String url;

        /**
         * @hide
         */
        FragmentInfo(long startTime, long duration, TimeUnit timescale, String fragmentUrl) {

            this.startMicros = convertTime(startTime, timescale, TimeUnit.MICROSECONDS);
            this.durationMicros = convertTime(duration, timescale, TimeUnit.MICROSECONDS);
            this.url = fragmentUrl;
        }

        /**
         * Get the start time of the Fragment, in Milliseconds
         *
         * @return the start time of this Fragment, in Milliseconds
         */
        public long getStartTimeInMs() {

            // Integer division truncates, so 1999 microseconds reports as 1 ms.
            return this.startMicros / 1000;
        }

        /**
         * Get the Fragment's duration in Milliseconds
         *
         * @return the duration of the Fragment, in Milliseconds
         */
        public long getDurationInMs() {

            return this.durationMicros / 1000;
        }

        /**
         * Get the start time of the Fragment
         *
         * @return the start time of this Fragment, in the specified timescale
         */
        public long getStartTime(TimeUnit timescale) {

            return convertTime(this.startMicros, TimeUnit.MICROSECONDS, timescale);
        }

        /**
         * Get the duration of the Fragment
         *
         * @return the duration of the Fragment, in the specified timescale
         */
        public long getDuration(TimeUnit timescale) {

            // A null unit returns raw microseconds. getStartTime has no such check and throws on
            // null.
            if (timescale == null) {
                return this.durationMicros;
            }

            return convertTime(this.durationMicros, TimeUnit.MICROSECONDS, timescale);
        }

        /**
         * Get the url for the Fragment
         *
         * @return the url for the Fragment or an empty string if this is blank data
         */
        public String getUrl() {

            return this.url;
        }

        /**
         * Accepts only MICROSECONDS, MILLISECONDS and SECONDS, and any other unit throws
         * IllegalArgumentException. mul and factor are microseconds per source and per destination
         * unit. For example, 2 SECONDS to MILLISECONDS is 2 * 1,000,000 / 1000 = 2000, and 1500
         * MICROSECONDS to MILLISECONDS truncates to 1.
         */
        private static long convertTime(long value, TimeUnit srcTimescale, TimeUnit destTimescale) {
			
			 long mul=0, factor=1;

            switch (srcTimescale) {

                case MICROSECONDS:
                    mul = 1;
                    break;
                case MILLISECONDS:
                    mul = 1000;
                    break;
                case SECONDS:
                    mul = 1000000;
                    break;

				default:
                    throw new IllegalArgumentException("Invalid TimeUnit parameter");

            }

            switch (destTimescale) {

                case MICROSECONDS:
                    factor = 1;
                    break;
                case MILLISECONDS:
                    factor = 1000;
                    break;
                case SECONDS:
                    factor = 1000000;
                    break;

				default:
                    throw new IllegalArgumentException("Invalid TimeUnit parameter");
            }

            // limit is the largest value that can be multiplied by mul without overflowing a long.
            // Larger values are divided first, which drops the remainder before multiplying.
            long limit = Long.MAX_VALUE / mul;

            if (value > limit) {

                long revertFactor = value / factor;

                if (revertFactor > limit) {
                    throw new RuntimeException("Integer Overflow");
                }

                return revertFactor * mul;
            }

            return value * mul / factor;

        }
    }
}
