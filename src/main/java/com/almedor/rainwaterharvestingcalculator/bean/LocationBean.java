/*
 * Holds a place name from the weather answer; setName also writes the static locationName.
 */
package com.almedor.rainwaterharvestingcalculator.bean;

public class LocationBean {
    public static String locationName;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.locationName = name;
        this.name = name;
    }
}
