/*
 * Serializable holder for the counts and flag from a finished dance session. Fields are public and
 * unchecked, so any int value, negatives included, is kept as set.
 */
package com.rennorel.android.components.exercise;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class DanceCompleteDataModel implements Serializable {
    public int dancerCount;
    public int comboCount;
    public int perfectCount;
    public int goodCount;
    public int missCount;
    public boolean dancingQueen;

    @NonNull
    @Override
    public String toString() {
        // Joins every field into one labelled line for logging, in declaration order; the flag
        // prints as true or false.
        return "DanceCompleteDataModel : " +
                "dancerCount = " + dancerCount +
                " comboCount = " + comboCount  +
                " perfectCount = " + perfectCount +
                " goodCount = " + goodCount +
                " missCount = " + missCount +
                " dancingQueen = " + dancingQueen;
    }
}
