/*
 * Holds the version string read from the local h5 config; the field has no setter, so only
 * reflection, such as a JSON parser, can fill it.
 */
package com.LanlaVia.LS.entity;

/**
 * 本地 h5/config.json 的版本信息
 */
public class H5VersionInfo {
    private String version;

    public String getVersion() {
        return version;
    }
}
