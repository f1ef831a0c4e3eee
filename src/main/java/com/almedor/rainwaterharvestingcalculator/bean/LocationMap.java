package com.almedor.rainwaterharvestingcalculator.bean;

/**
 * The calc service's answer to the rainfall request: the place's rainfall in mm.
 */
public class LocationMap {
    private String mm;

    public String getMm() {
        return mm;
    }
}
