/*
 * Settings for the feature-toggle client. A fluent Builder gathers them, each setter returning the
 * builder so calls chain. build() copies them field by field into a new UnleashConfig. Three
 * getters expose the app name, the local copy file name and the synchronous-fetch flag.
 */
package com.quatalor.featuretoggle.util;

/**
 * Settings of the toggle client, made with builder(). The toggles are read from the local copy
 * file; the API address is kept as configured but never fetched from this app.
 */
public class UnleashConfig {

    private final String unleashAPI;
    private final String appName;
    private final String instanceId;
    private final long fetchTogglesInterval;
    private final long sendMetricsInterval;
    private final String localCopyFileName;
    private final boolean metricsDisabled;
    private final boolean synchronousFetchOnInitialisation;

    /**
     * Private, so builder().build() is the only way to get a config; values are copied, so
     * changing the builder afterwards leaves an existing config as it was.
     */
    private UnleashConfig(Builder builder) {
        unleashAPI = builder.unleashAPI;
        appName = builder.appName;
        instanceId = builder.instanceId;
        fetchTogglesInterval = builder.fetchTogglesInterval;
        sendMetricsInterval = builder.sendMetricsInterval;
        localCopyFileName = builder.localCopyFileName;
        metricsDisabled = builder.metricsDisabled;
        synchronousFetchOnInitialisation = builder.synchronousFetchOnInitialisation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppName() {
        return appName;
    }

    public String getLocalCopyFileName() {
        return localCopyFileName;
    }

    public boolean isSynchronousFetchOnInitialisation() {
        return synchronousFetchOnInitialisation;
    }

    /**
     * Any setting that is never set keeps the Java default: null for strings, 0 for intervals,
     * false for flags, so getLocalCopyFileName returns null if localCopyFileName was not called.
     */
    public static class Builder {
        private String unleashAPI;
        private String appName;
        private String instanceId;
        private long fetchTogglesInterval;
        private long sendMetricsInterval;
        private String localCopyFileName;
        private boolean metricsDisabled;
        private boolean synchronousFetchOnInitialisation;

        public Builder unleashAPI(String unleashAPI) {
            this.unleashAPI = unleashAPI;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        /**
         * Seconds.
         */
        public Builder fetchTogglesInterval(long seconds) {
            // Stored without a range check, so 0 or a negative count passes through unchanged.
            this.fetchTogglesInterval = seconds;
            return this;
        }

        public Builder sendMetricsInterval(long seconds) {
            this.sendMetricsInterval = seconds;
            return this;
        }

        public Builder localCopyFileName(String fileName) {
            this.localCopyFileName = fileName;
            return this;
        }

        /**
         * One-way: the builder has no setter that clears this flag again.
         */
        public Builder disableMetrics() {
            this.metricsDisabled = true;
            return this;
        }

        public Builder synchronousFetchOnInitialisation(boolean synchronous) {
            this.synchronousFetchOnInitialisation = synchronous;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public UnleashConfig build() {
            return new UnleashConfig(this);
        }
    }
}
