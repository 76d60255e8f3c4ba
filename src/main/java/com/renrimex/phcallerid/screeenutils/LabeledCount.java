package com.renrimex.phcallerid.screeenutils;

// Holds a label and a count
public final class LabeledCount {
    /**
     * Private with no accessor, so outside code can read only count.
     */
    private String label;
    public int count;

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
