package com.support.google.tracking;

/**
 * The tracker TrackerHub keeps under the name "umeng"; it adds nothing to Tracker.
 */
public interface UmengTracker extends Tracker {
}
