/*
 * Process-wide holder, as a single-element enum, of two ad slot collections: a queue of mid-roll
 * slots waiting to play and a list of slots already played. Each collection is created on first
 * access through its getter, and the add methods go through those getters.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.welsavia.channelone.tv1player.entities.AdSlot;

public enum  AdSlotQueueKeeper {
    INSTANCE;

    private Queue<AdSlot> mMidRollQueue;
    private List<AdSlot> mPlayedAds;

    public Queue<AdSlot> getMidRollQueue() {
        if (mMidRollQueue == null) {
            mMidRollQueue = new ConcurrentLinkedQueue<>();
        }
        return mMidRollQueue;
    }

    public synchronized void addMidRollToQueue(AdSlot adSlot) {
        getMidRollQueue().add(adSlot);
    }

    public List<AdSlot> getPlayedAds() {
        if (mPlayedAds == null) {
            mPlayedAds = new ArrayList<>();
        }
        return mPlayedAds;
    }

    public synchronized void addAdSlotToPlayed(AdSlot playedAd) {
        getPlayedAds().add(playedAd);
    }
}
