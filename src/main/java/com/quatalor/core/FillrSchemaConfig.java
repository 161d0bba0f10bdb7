/*
 * Versions of a remote schema file and the URLs they are downloaded from. The static schema picks
 * SCHEMA_V5 as the current version. getEndPoint builds each URL from the major version, the shared
 * endpoint path, an optional root suffix and a gzip extension. The host depends on the version
 * number, and each built URL is written to the debug log.
 */
package com.quatalor.core;

import android.util.Log;

public enum FillrSchemaConfig {

    SCHEMA_V1(1, "/fillr-schema", "version 1 of the schema", "fillr-schema.xsd", "1.0"),
    SCHEMA_V2(2, "/fillr-schema", "version 2 of the schema", "fillr-schema.xsd", "2.0"),
    SCHEMA_V3(3, "/fillr-schema", "version 3 of the schema", "fillr-schema.xsd", "3.0"),
    SCHEMA_V4(4, "/fillr-schema", "version 4 of the schema", "fillr-schema.xsd", "4.69"),
    SCHEMA_V5(5, "/fillr-schema", "version 5 of the schema (usernames)", "fillr-schema.xsd", "5.0");

    /**
     * The version the rest of the code treats as current.
     */
    public static final FillrSchemaConfig schema = FillrSchemaConfig.SCHEMA_V5;

    /**
     * Ten seconds, expressed in milliseconds: 10 * 1000 = 10000.
     */
    public static final int TIME_OUT = 10 * 1000;

    private static final String TAG = FillrSchemaConfig.class.getSimpleName();

    private static final String BASE_URL = "http://cdn.vendor.example";

    private static final String BASE_URL2 = "https://schema.vendor.example";

    private static final String POST_FIX = ".xsd.gz";

    /**
     * Drives both the host choice and the "/v" path segment in getEndPoint.
     */
    private int majorVersion;

    private String mEndpoint;
    private String mDescription;
    private String mFileName;
    /**
     * A free-form version label such as "4.69", returned by getVersion; it plays no part in URL
     * building.
     */
    private String fullVersion;

    FillrSchemaConfig(int version, String endpoint, String description, String fileName, String versionDescription) {
        this.majorVersion = version;
        this.mEndpoint = endpoint;
        this.mDescription = description;
        this.mFileName = fileName;
        this.fullVersion = versionDescription;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Same as passing a null root, so the URL gets no "-root" suffix.
     */
    public String getEndPoint() {
        return getEndPoint(null);
    }

    public String getFileName() {
        return mFileName;
    }

    public String getVersion() {
        return fullVersion;
    }

    /**
     * For example, SCHEMA_V5 with root "x" yields the newer host followed by
     * "/v5/fillr-schema-x.xsd.gz". With a null root it yields "/v5/fillr-schema.xsd.gz" on the
     * same host. Only SCHEMA_V1 uses the older host.
     */
    public String getEndPoint(String root) {
        // Schema v2 and later are served from the newer host
        String endpoint = (majorVersion >= 2 ? BASE_URL2 : BASE_URL) + "/v" + majorVersion + mEndpoint +
            (root != null ? "-" + root : "") + POST_FIX;
        // Logs on every call, including each call to the no-argument overload.
        Log.d(TAG, "getEndPoint: " + endpoint);
        return endpoint;
    }
}
