/*
 * Stand-in for ExoPlayer r2.5's DefaultDrmSessionManager: asks the licence server for the key
 * through the callback and tells its listener, on the event handler, whether the key came. The
 * stand-in decrypts nothing, so the key itself is not used.
 */
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    public interface EventListener {

        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /** uuid, optionalKeyRequestParameters: the stand-in's key request carries neither. */
    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener) {
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void acquireKeys(byte[] initData) throws IOException {
        try {
            callback.executeKeyRequest(mediaDrm.getKeyRequest(initData));
        } catch (final IOException e) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
            throw e;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmKeysLoaded();
            }
        });
    }
}
