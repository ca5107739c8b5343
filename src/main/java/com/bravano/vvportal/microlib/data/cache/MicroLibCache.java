package com.bravano.vvportal.microlib.data.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers in memory, for each micro-library page, the store channel page that was loaded for it:
 * the page id, the app id and the channel id (-2 for all the page's channels).
 */
public class MicroLibCache {

    /** The store channel page behind a micro-library page. */
    private static class ChannelRef {
        final int pageId;
        final int appId;
        final int channelId;

        ChannelRef(int pageId, int appId, int channelId) {
            this.pageId = pageId;
            this.appId = appId;
            this.channelId = channelId;
        }
    }

    private static volatile MicroLibCache instance;

    private final Map<String, ChannelRef> channels = new HashMap<>();

    private MicroLibCache() {
    }

    public static MicroLibCache getInstance() {
        if (instance == null) {
            synchronized (MicroLibCache.class) {
                if (instance == null) {
                    instance = new MicroLibCache();
                }
            }
        }
        return instance;
    }

    /** libPageId and libPageName name the micro-library page; a later load replaces the entry. */
    public synchronized void cacheChannels(int pageId, int appId, int libPageId, String libPageName, int channelId) {
        channels.put(libPageId + "_" + libPageName, new ChannelRef(pageId, appId, channelId));
    }
}
