// A replacement of the streaming backend for runs and tests: lays each channel's programs back to back.
package com.obteria.stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The EPG of the backend replacement. A channel's program templates (name, duration in minutes,
 * ...) repeat back to back from the epoch on, so every moment has a previous, a running and a next
 * program and a program keeps its id ("channelId-startMinute") whenever it is asked for. Programs
 * exist only inside the EPG window around "now" (WINDOW_DAYS before and after).
 */
final class Schedule {

    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;
    static final int WINDOW_DAYS = 7;
    private static final int MAX_PROGRAMS = 2_000;

    /** One showing of a template. */
    static final class Program {
        final JsonNode channel;
        final JsonNode template;
        /** The number of the channel's cycle this showing belongs to (counts the episodes). */
        final long cycle;
        final long start;
        final long end;

        Program(JsonNode channel, JsonNode template, long cycle, long start, long end) {
            this.channel = channel;
            this.template = template;
            this.cycle = cycle;
            this.start = start;
            this.end = end;
        }

        int channelId() {
            return channel.path("id").asInt();
        }

        String id() {
            return channelId() + "-" + (start / MINUTE);
        }
    }

    private final long windowStart;
    private final long windowEnd;

    Schedule(long now) {
        windowStart = now - WINDOW_DAYS * DAY;
        windowEnd = now + WINDOW_DAYS * DAY;
    }

    private static long duration(JsonNode template) {
        return Math.max(0, template.path("duration").asLong()) * MINUTE;
    }

    private static long cycleLength(JsonNode channel) {
        long length = 0;
        for (JsonNode template : channel.path("programs")) {
            length += duration(template);
        }
        return length;
    }

    private boolean inWindow(Program program) {
        return program != null && program.end > windowStart && program.start < windowEnd;
    }

    /** The showing that runs at the time, or null outside the EPG window or for a channel without programs. */
    Program at(JsonNode channel, long time) {
        long cycleLength = cycleLength(channel);
        if (cycleLength <= 0) {
            return null;
        }
        long cycle = Math.floorDiv(time, cycleLength);
        long start = cycle * cycleLength;
        for (JsonNode template : channel.path("programs")) {
            long end = start + duration(template);
            if (time < end) {
                Program program = new Program(channel, template, cycle, start, end);
                return inWindow(program) ? program : null;
            }
            start = end;
        }
        return null;
    }

    /** The showing with that id on the channel, or null. */
    Program byId(JsonNode channel, String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        if (dash <= 0 || !id.substring(0, dash).equals(String.valueOf(channel.path("id").asInt()))) {
            return null;
        }
        long start;
        try {
            start = Long.parseLong(id.substring(dash + 1)) * MINUTE;
        } catch (NumberFormatException e) {
            return null;
        }
        Program program = at(channel, start);
        return program != null && program.start == start ? program : null;
    }

    Program next(Program program) {
        return at(program.channel, program.end);
    }

    Program previous(Program program) {
        return at(program.channel, program.start - 1);
    }

    /** The showings that overlap [from, to), in order. */
    List<Program> between(JsonNode channel, long from, long to) {
        List<Program> programs = new ArrayList<>();
        Program program = at(channel, Math.max(from, windowStart));
        while (program != null && program.start < to && programs.size() < MAX_PROGRAMS) {
            programs.add(program);
            program = next(program);
        }
        return programs;
    }
}
