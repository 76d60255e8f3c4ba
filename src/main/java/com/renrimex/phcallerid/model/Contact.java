package com.renrimex.phcallerid.model;

public final class Contact {
    public String contactId;
    public String displayName;
    public String phoneNumber;
    // 0 when this contact opens a new letter section, 1 otherwise
    public int showHeader;

    public Contact(String contactId, String displayName, String phoneNumber) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        // Starts as a non-header row. groupByLetter sets 0 on the first contact of each section.
        this.showHeader = 1;
    }
}
