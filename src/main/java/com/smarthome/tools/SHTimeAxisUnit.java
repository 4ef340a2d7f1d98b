/*
 * There are no setters, so both fields stay null unless code that writes private fields fills
 * them; both are kept as text for callers to parse.
 */
package com.smarthome.tools;

/**
 * One light cue of a video, read from the JSON of com.obbetia.lightmovie.LightMovieMill: the time in
 * milliseconds and the light value.
 */
public class SHTimeAxisUnit {
    private String time = null;
    private String value = null;

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }
}
