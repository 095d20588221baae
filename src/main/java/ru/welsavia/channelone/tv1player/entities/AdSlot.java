package ru.welsavia.channelone.tv1player.entities;

public class AdSlot {

    private long startTime;
    private double duration;

    public AdSlot(long startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "Ad starts at - " + startTime + " duration - " + duration;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the start time, so two slots at the same start but with different
        // durations are equal; hashCode matches it.
        return (o instanceof AdSlot) && (((AdSlot) o).getStartTime() == this.startTime);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startTime);
    }
}
