/*
 * Carries one calculation's inputs (rainfall mm, roof area and the two coefficients) from
 * MainActivity to ResultActivity as a Serializable Intent extra, which ResultActivity also turns
 * into JSON with Gson.
 */
package com.almedor.rainwaterharvestingcalculator.bean;

import java.io.Serializable;

public class ValueSet implements Serializable {
    private double co2;
    private double co1;
    private double area;
    private double mm;

    public double getCo2() {
        return co2;
    }

    public void setCo2(double co2) {
        this.co2 = co2;
    }

    public double getMm() {
        return mm;
    }

    public void setMm(double mm) {
        this.mm = mm;
    }

    public double getCo1() {
        return co1;
    }

    public void setCo1(double co1) {
        this.co1 = co1;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }
}
