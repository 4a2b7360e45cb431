package com.fenvalin.flushingmath;

/**
 * Held by MainActivity; rating itself is btnRate's market link, so nothing calls into it yet.
 */
public class AppRater {

}
