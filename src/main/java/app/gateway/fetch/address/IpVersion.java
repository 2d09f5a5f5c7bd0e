/*
 * Lists the IP address versions, with UNKNOWN for any address that is neither 4 nor 6.
 */
package app.gateway.fetch.address;

/**
 * Version of an IP address.
 */
public enum IpVersion {
    VERSION_4,
    VERSION_6,
    UNKNOWN
}
