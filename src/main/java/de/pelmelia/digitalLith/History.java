package de.pelmelia.digitalLith;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter history behind History > Next/Previous. The sets are kept oldest first, and a
 * cursor marks the one currently shown. The session file stores the list in this order.
 */
public class History {

    private static final History instance = new History();

    private final List<ParameterSet> history = new ArrayList<>();
    /**
     * Index of the entry currently shown, -1 while the history is empty.
     */
    private int cursor = -1;

    private History() {
        // singleton, don't instantiate from outside
    }

    public static History getInstance() {
        return instance;
    }

    /**
     * Makes set the current entry. A set equal to the current entry changes nothing, so running
     * again with the settings just taken from the history keeps the position. Otherwise the entries
     * after the cursor are dropped, as in a browser, and set is appended. When the list exceeds
     * Preferences.getHistorySize(), the oldest entries are dropped. Example with a size of 3:
     * [a,b,c] with the cursor on b plus d gives [a,b,d], then plus e gives [b,d,e].
     */
    public synchronized void add(ParameterSet set) {
        if (cursor >= 0 && history.get(cursor).equals(set)) {
            return;
        }
        while (history.size() > cursor + 1) {
            history.remove(history.size() - 1);
        }
        history.add(set);
        int max = Preferences.getPreferences().getHistorySize();
        while (history.size() > max) {
            history.remove(0);
        }
        cursor = history.size() - 1;
    }

    public synchronized boolean hasHistory() {
        return !history.isEmpty();
    }

    /**
     * Moves one entry back and returns a copy of it. On the oldest entry the cursor stays and that
     * entry is returned again. Only valid while hasHistory() is true.
     */
    public synchronized ParameterSet historyBackward() {
        if (cursor > 0) {
            cursor--;
        }
        return history.get(cursor).copy();
    }

    /**
     * Moves one entry forward and returns a copy of it. On the newest entry the cursor stays and
     * that entry is returned again. Only valid while hasHistory() is true.
     */
    public synchronized ParameterSet historyForward() {
        if (cursor < history.size() - 1) {
            cursor++;
        }
        return history.get(cursor).copy();
    }

    /**
     * A snapshot of all entries, oldest first, so reading them back with add rebuilds the list.
     */
    public synchronized List<ParameterSet> getHistory() {
        return new ArrayList<>(history);
    }
}
