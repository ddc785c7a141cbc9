/*
 * Holds fourteen slots in parallel arrays: two ints each in parts, plus one index and one flag.
 */
package com.rennorel.android.skeleton;

public class Human {
    public int [][]parts;
    public int []parts_index;
    public boolean []parts_flag;

    public Human(){
        parts = new int[14][2];
        parts_index = new int[14];
        parts_flag = new boolean[14];
    }
}
