/*
 * An immutable triple of client family, protocol and optional address, with a Builder that takes
 * the family by name and yields null unless both the family and the protocol are known. The nested
 * enums parse names case-insensitively and return null for anything they don't know. toString
 * joins the three parts with commas and leaves out a null address.
 */
package com.v3d.android.library.gateway.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Which client family to try against a gateway, over which protocol, and at which address (null:
 * the Wi-Fi network's DHCP gateway).
 */
public class GatewayDataFetcherConfiguration {

    /**
     * The client families; GatewaySelector dispatches on the declaration order.
     */
    public enum BoxType {
        /** REST API under /api */
        BBOX,
        /** REST API under /api behind digest authentication */
        BBOX_DIGEST,
        /** JSON calls under /ws with a session context */
        WS;

        /**
         * @return The type of the given name, ignoring case, or null
         */
        @Nullable
        public static BoxType getBoxType(@Nullable String name) {
            // A linear search over the constant names: "bbox_digest" gives BBOX_DIGEST, and a null
            // name gives null because equalsIgnoreCase is false for null.
            for (BoxType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * @return The host names the gateway of this type answers on besides its address, read
         * from the comma-separated system property "gateway.urls.TYPE"
         */
        @NonNull
        public static List<String> getUrlsFromBoxType(@NonNull BoxType type) {
            List<String> urls = new ArrayList<>();
            // Empty pieces, from a missing property or from doubled commas, are skipped, so
            // "a.lan,,b.lan" gives [a.lan, b.lan]. The pieces are not trimmed, so a space after a
            // comma stays in the name. The key uses the constant's name, as in gateway.urls.WS.
            for (String url : System.getProperty("gateway.urls." + type.name(), "").split(",")) {
                if (!url.isEmpty()) {
                    urls.add(url);
                }
            }
            return urls;
        }
    }

    public enum Protocol {
        HTTP("http"),
        HTTPS("https");

        /**
         * toString returns this field too, so a protocol prints as http or https, not as its
         * constant name.
         */
        @NonNull
        public final String scheme;

        Protocol(@NonNull String scheme) {
            this.scheme = scheme;
        }

        /**
         * @return The protocol of the given scheme, ignoring case, or null
         */
        @Nullable
        public static Protocol getProtocol(@Nullable String scheme) {
            for (Protocol protocol : values()) {
                // Matches the scheme, not the constant name: "HTTPS" and "https" both give HTTPS,
                // and null gives null.
                if (protocol.scheme.equalsIgnoreCase(scheme)) {
                    return protocol;
                }
            }
            return null;
        }

        /** The URL scheme */
        @NonNull
        @Override
        public String toString() {
            return scheme;
        }
    }

    @NonNull
    private final BoxType type;
    @NonNull
    private final Protocol protocol;
    @Nullable
    private final String address;

    /**
     * Takes no null checks; only the annotations state that type and protocol must be set, and
     * Builder.build makes sure of it.
     */
    public GatewayDataFetcherConfiguration(@NonNull BoxType type, @NonNull Protocol protocol, @Nullable String address) {
        this.type = type;
        this.protocol = protocol;
        this.address = address;
    }

    @NonNull
    public BoxType getType() {
        return type;
    }

    @NonNull
    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * @return The gateway's host, with an optional ":port", or null for the DHCP gateway
     */
    @Nullable
    public String getAddress() {
        return address;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, WS, HTTPS and host:8080 print as WS,https,host:8080, and without an address
        // as WS,https.
        return type + "," + protocol + (address != null ? "," + address : "");
    }

    /**
     * Mutable and reusable: every call to build makes a new configuration from the fields as they
     * are at that moment.
     */
    public static class Builder {
        @Nullable
        private BoxType type;
        @Nullable
        private Protocol protocol;
        @Nullable
        private String address;

        /** An unknown name leaves the type unset */
        public Builder setType(@Nullable String name) {
            // Calling setType again with an unknown name clears a type that was set earlier.
            type = BoxType.getBoxType(name);
            return this;
        }

        public Builder setProtocol(@Nullable Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        /**
         * Null selects the network's DHCP gateway; the value is stored as given, with no check of
         * its form.
         */
        public Builder setAddress(@Nullable String address) {
            this.address = address;
            return this;
        }

        /**
         * @return The configuration, or null without a known type and a protocol
         */
        @Nullable
        public GatewayDataFetcherConfiguration build() {
            // The address is optional: BBOX with HTTP and no address builds a DHCP-gateway
            // configuration, while a missing protocol gives null.
            return type != null && protocol != null ? new GatewayDataFetcherConfiguration(type, protocol, address) : null;
        }
    }
}
