/*
 * Stores each setting by name in a map that nothing in this stub reads, so no setting changes how
 * the stub works, whereas the real DexConfig's values configure the Dex built with it.
 */
package com.sparsity.dex.gdb;

import java.util.HashMap;

/**
 * Stand-in for the native engine's configuration: it keeps each setting it is given, by name.
 */
public class DexConfig {

    private final HashMap<String, Object> settings = new HashMap<String, Object>();

    public void setCacheMaxSize(int value) {
        settings.put("CacheMaxSize", value);
    }

    public void setPoolFrameSize(int value) {
        settings.put("PoolFrameSize", value);
    }

    public void setPoolPersistentMinSize(int value) {
        settings.put("PoolPersistentMinSize", value);
    }

    public void setPoolPersistentMaxSize(int value) {
        settings.put("PoolPersistentMaxSize", value);
    }

    public void setPoolTemporaryMinSize(int value) {
        settings.put("PoolTemporaryMinSize", value);
    }

    public void setPoolTemporaryMaxSize(int value) {
        settings.put("PoolTemporaryMaxSize", value);
    }

    /**
     * The licence is stored but never checked, unlike in the real engine.
     */
    public void setLicense(String value) {
        settings.put("License", value);
    }

    public void setExtentSize(int value) {
        settings.put("ExtentSize", value);
    }

    public void setExtentPages(int value) {
        settings.put("ExtentPages", value);
    }

    public void setRecoveryEnabled(boolean value) {
        settings.put("RecoveryEnabled", value);
    }

    public void setRecoveryLogFile(String value) {
        settings.put("RecoveryLogFile", value);
    }

    public void setRecoveryCacheMaxSize(int value) {
        settings.put("RecoveryCacheMaxSize", value);
    }

    public void setRecoveryCheckpointTime(long value) {
        settings.put("RecoveryCheckpointTime", value);
    }

    public void setCacheStatisticsEnabled(boolean value) {
        settings.put("CacheStatisticsEnabled", value);
    }

    public void setCacheStatisticsFile(String value) {
        settings.put("CacheStatisticsFile", value);
    }

    public void setCacheStatisticsSnapshotTime(long value) {
        settings.put("CacheStatisticsSnapshotTime", value);
    }

    public void setHighAvailabilityEnabled(boolean value) {
        settings.put("HighAvailabilityEnabled", value);
    }

    public void setHighAvailabilityCoordinators(String value) {
        settings.put("HighAvailabilityCoordinators", value);
    }

    public void setHighAvailabilityIP(String value) {
        settings.put("HighAvailabilityIP", value);
    }

    public void setHighAvailabilitySynchronization(long value) {
        settings.put("HighAvailabilitySynchronization", value);
    }

    public void setHighAvailabilityMasterHistory(long value) {
        settings.put("HighAvailabilityMasterHistory", value);
    }

    public void setLogLevel(LogLevel value) {
        settings.put("LogLevel", value);
    }

    public void setLogFile(String value) {
        settings.put("LogFile", value);
    }
}
