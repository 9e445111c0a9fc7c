/*
 * Labels a finished request; VersionRequest passes Version to onSuccess.
 */
package com.calnerel.entity;

public enum RequestType {
	Version, News
}
