// Stand-in for the beacon SDK's Region, which can't be had (no radio here): it only holds what it
// was made with; null UUID, major or minor mean any.
package com.estimote.sdk;

import java.util.UUID;

public class Region {

    protected String identifier;
    protected UUID proximityUUID;
    protected Integer major, minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }
}
