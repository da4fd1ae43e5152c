/*
 * Carries an application's code, status and expiry time as strings. With getters only and no Table
 * annotation, it is filled by reflection, such as JSON parsing, and never stored.
 */
package com.LanlaVia.LS.entity.response;

/**
 * 应用过期时间
 */
public class ExpiresTimeEntity {
    private String applicationcode;
    private String status;
    private String expirestime;

    public String getApplicationcode() {
        return applicationcode;
    }

    public String getStatus() {
        return status;
    }

    public String getExpirestime() {
        return expirestime;
    }
}
