/*
 * Pairs one start event with a list of end events, assembled through the nested Builder and marked
 * Serializable with a fixed serialVersionUID. get(event) is the shortcut that builds a session
 * starting at the event and ending at its complement.
 */
package com.raltatia.datacollection.interrupters;

import com.raltatia.datacollection.schedules.ScheduleManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Session implements Serializable {
    public static final long serialVersionUID = -2447378712701461941L;
    public ScheduleManager.Event start;
    public List<ScheduleManager.Event> ends;

    /**
     * Leaves start and ends null.
     */
    public Session() {
    }

    /**
     * The session takes the builder's own ends list rather than a copy, so later addEnd calls on
     * that builder also show up in the built session.
     */
    public Session(Builder builder) {
        this.start = Session.Builder.getStart(builder);
        this.ends = Session.Builder.getEnds(builder);
    }

    public static Session get(ScheduleManager.Event event) {
        return getBuilder().setStart(event).addEnd(event.getComplement()).build();
    }

    public static Session.Builder getBuilder() {
        return new Session.Builder();
    }

    public static class Builder {
        public final List<ScheduleManager.Event> ends;
        public ScheduleManager.Event start;

        public Builder() {
            this.ends = new ArrayList<>();
        }

        public static ScheduleManager.Event getStart(Session.Builder builder) {
            return builder.start;
        }

        public static List<ScheduleManager.Event> getEnds(Session.Builder builder) {
            return builder.ends;
        }

        public Session.Builder addEnd(ScheduleManager.Event event) {
            this.ends.add(event);
            return this;
        }

        public Session build() {
            return new Session(this);
        }

        public Session.Builder setStart(ScheduleManager.Event event) {
            this.start = event;
            return this;
        }
    }
}
