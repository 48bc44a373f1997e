package com.example.darthkiler.voicerecorder;

/**
 * The edits InsertAudioActivity records on its PasteStack. Each event keeps what undo and redo
 * need to repeat or reverse it; type tells the activity which subclass to cast to.
 */
public class PasteStackFunctions {

    /**
     * type is 1 for AddFile, 2 for RemoveFile and 3 for ChangePosition.
     */
    public static class Event {
        public int type;

        Event(int type) {
            this.type = type;
        }
    }

    /**
     * A clip at path name added at list index, starting at position ms.
     */
    public static class AddFile extends Event {
        public String name;
        public int index;
        public long position;

        public AddFile(String name, int index, long position) {
            super(1);
            this.name = name;
            this.index = index;
            this.position = position;
        }
    }

    /**
     * A clip at path name removed from list index, where it started at position ms.
     */
    public static class RemoveFile extends Event {
        public String name;
        public int index;
        public long position;

        public RemoveFile(String name, int index, long position) {
            super(2);
            this.name = name;
            this.index = index;
            this.position = position;
        }
    }

    /**
     * The clip at list index moved from oldPosition to newPosition ms.
     */
    public static class ChangePosition extends Event {
        public long oldPosition;
        public long newPosition;
        public int index;

        public ChangePosition(long oldPosition, long newPosition, int index) {
            super(3);
            this.oldPosition = oldPosition;
            this.newPosition = newPosition;
            this.index = index;
        }
    }
}
