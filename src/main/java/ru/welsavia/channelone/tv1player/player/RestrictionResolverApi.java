package ru.welsavia.channelone.tv1player.player;

/**
 * Periodic restrictions check driven by the player.
 */
public interface RestrictionResolverApi {

    void startObserveRestrictions();

    void stopObserveRestrictions();

    /**
     * currentTimestamp is the stream's time, used by the periodic check.
     */
    void setStreamTimeStamp(long currentTimestamp);
}
