package com.example.darthkiler.voicerecorder;

import java.util.ArrayList;

/**
 * Undo and redo history of InsertAudioActivity. events[0..current) can be undone, newest last;
 * events[current..size) can be redone. Adding an event drops everything that could be redone.
 */
public class PasteStack {
    private ArrayList<PasteStackFunctions.Event> events = new ArrayList<>();
    private int current = 0;

    public void addEvent(PasteStackFunctions.Event event) {
        while (events.size() > current) {
            events.remove(events.size() - 1);
        }
        events.add(event);
        current++;
    }

    /**
     * Returns the newest event still applied, to be reversed by the caller. Call only while
     * isUndable().
     */
    public PasteStackFunctions.Event undoEvent() {
        current--;
        return events.get(current);
    }

    /**
     * Returns the most recently undone event, to be applied again by the caller. Call only while
     * isUndoUndable().
     */
    public PasteStackFunctions.Event undoUndoEvent() {
        current++;
        return events.get(current - 1);
    }

    public boolean isUndable() {
        return current > 0;
    }

    public boolean isUndoUndable() {
        return current < events.size();
    }
}
