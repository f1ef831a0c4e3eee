package com.almedor.rainwaterharvestingcalculator.bean;

/**
 * The calc service's rating of a runoff: potential ("Bad", "Normal", "Moderate" or better),
 * comment and suggestion.
 */
public class Result {
    private String potential;
    private String comment;
    private String suggestion;

    public String getPotential() {
        return potential;
    }

    public String getComment() {
        return comment;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
