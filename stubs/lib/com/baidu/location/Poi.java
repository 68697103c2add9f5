package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device location service; not served by any registry here): a place near a fix (none are known here).
 */
public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
