package com.torvenix.sdk;

public class BMUser {
    /**
     * 1 selects the "hg" plugin and its report ids; set by the channel before BMApi loads.
     */
    public static int BMID;
}
