/*
 * Holds two float values, percent_left and percent_bottom. They are set through the constructor
 * and can be read or replaced through the public fields or through the getters and setters.
 */
package com.ixleria.english.donutabc.achieve;

public class Achievement_new_Head_Pos {

    public float percent_left = 0;
    public float percent_bottom = 0;

    public Achievement_new_Head_Pos(float percent_left, float percent_bottom){
        this.percent_left = percent_left;
        this.percent_bottom = percent_bottom;
    }

    public float getPercent_bottom() {
        return percent_bottom;
    }

    public void setPercent_bottom(float percent_bottom) {
        this.percent_bottom = percent_bottom;
    }

    public float getPercent_left() {
        return percent_left;
    }

    public void setPercent_left(float percent_left) {
        this.percent_left = percent_left;
    }

}
