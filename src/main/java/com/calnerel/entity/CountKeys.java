package com.calnerel.entity;

/**
 * Preference keys of the counters shown in the diagnostics dialog.
 */
public class CountKeys {
	public static final String LOOP_COUNT = "LoopCount";
	public static final String RINGTONE_COUNT = "RingtoneCount";
}
