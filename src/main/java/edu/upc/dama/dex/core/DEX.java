package edu.upc.dama.dex.core;

import com.sparsity.dex.gdb.Dex;
import com.sparsity.dex.gdb.DexConfig;
import com.sparsity.dex.gdb.LogLevel;
import com.sparsity.dex.gdb.Platform;
import com.sparsity.dex.gdb.PlatformStatistics;

import edu.upc.dama.dex.monitor.Monitor;
import edu.upc.dama.dex.utils.DEXConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Owns the native engine handle and every GraphPool created or opened through it. close() shuts
 * the pools down before the engine.
 */
public final class DEX implements Closeable {

    private Dex handle = null;

    private Monitor monitor = null;

    /**
     * Holds each pool returned by create or open; a pool removes itself when it closes.
     */
    private ArrayList<GraphPool> gpools = new ArrayList<GraphPool>();

    /**
     * Called for every pool handed out, so that close() can reach it later.
     */
    synchronized void register(GraphPool gp) {
        gpools.add(gp);

    }

    /**
     * Called from GraphPool.close. This removal is what lets the loop in close() finish.
     */
    synchronized void unregister(GraphPool gp) {
        gpools.remove(gp);

    }
    
    /**
     *
     * A structure that contains general information about the global resources consumed by all the DEX engine
     *
     */
    public static class SystemStatistics {

        public int cpu;
        public long realTime;
        public long userTime;
        public long sysTime;
        public long totalMem;
        public long availMem;

        private SystemStatistics() {
        }
    }

    /**
     *
     * Loads the default configuration and sets the given license.
     * 
     * @param license the license
     */
    public DEX(String license) {
        Config cfg = new Config();
        cfg.setLicense(license);
        init(cfg);
    }

    /**
     *
     * Initializes the engine with the given configuration.
     *
     * @param cfg the config object to parametrize the system
     */
    public DEX(Config cfg) {
        init(cfg);

    }

    /**
     * 
     * Just loads the default configuration 
     */
    public DEX() {
        init(new Config());
    }

    /**
     *
     * @return the native handle
     */
    public Dex getHandle() {
        return handle;
    }

    /**
     * Turns a duration such as "2M" into microseconds: 2 * 60 * 1000 * 1000 = 120000000. The
     * suffixes are D, H, M, S or s, m and u; with no suffix the value is in seconds. Empty text or
     * a bad number returns def. The text must not be null, since trim runs outside the try.
     */
    private static long timeUnitToMicroseconds(String text, long def) {
        text = text.trim();
        long ret = 0;
        long factor = 1;

        try {
            char last = text.charAt(text.length() - 1);
            if ("DHMSsmu".indexOf(last) != -1) {
                ret = Long.parseLong(text.substring(0, text.length() - 1));
                // Each case multiplies by the factor down to the next smaller unit. 'H' ends at 60
                // * 60 * 1000 * 1000 = 3600000000. 'u' matches no case and keeps factor 1.
                switch (last) {
                    case 'D':
                        factor *= 24; // wont encounter a break
                    case 'H':
                        factor *= 60; // wont encounter a break
                    case 'M':
                        factor *= 60; // wont encounter a break
                    case 'S':
                    case 's':
                        factor *= 1000; // wont encounter a break
                    case 'm':
                        factor *= 1000;
                }
            } else if (Character.isDigit(last)) {
                factor = 1000000; // default is in seconds
                ret = Long.parseLong(text);

            } else {
                return def;
            }

        } catch (Exception e) {
            return def;
        }

        return ret * factor;
    }

    /**
     * @param cfg the config object to parametrize the system
     */
    void init(Config cfg) {
        // Copies the Config into the native DexConfig, creates the engine, and then optionally
        // starts the monitor.
        final DexConfig _cfg;
        _cfg = new DexConfig();
        _cfg.setCacheMaxSize(cfg.getCacheMaxSize());
        _cfg.setPoolFrameSize(cfg.poolFrameSize);
        _cfg.setPoolPersistentMinSize(cfg.poolPersistentMinSize);
        _cfg.setPoolPersistentMaxSize(cfg.poolPersistentMaxSize);
        _cfg.setPoolTemporaryMinSize(cfg.poolTemporalMinSize);
        _cfg.setPoolTemporaryMaxSize(cfg.poolTemporalMaxSize);
        _cfg.setLicense(cfg.getLicense());
        _cfg.setExtentSize(cfg.extentSize);
        _cfg.setExtentPages(cfg.extentPages);
        _cfg.setRecoveryEnabled(cfg.recoveryEnabled);
        _cfg.setRecoveryLogFile(cfg.recoveryLogFile);
        _cfg.setRecoveryCacheMaxSize(cfg.recoveryCacheMaxSize);
        // An unparseable value falls back to the default given here: 60 s for checkpoints, 1 s for
        // statistics snapshots, and 0 for HA sync.
        _cfg.setRecoveryCheckpointTime(timeUnitToMicroseconds(cfg.recoveryCheckpointTime, 60 * 1000000));
        _cfg.setCacheStatisticsEnabled(cfg.statisticsEnabled);
        _cfg.setCacheStatisticsFile(cfg.statisticsFile);
        _cfg.setCacheStatisticsSnapshotTime(timeUnitToMicroseconds(cfg.statisticsSnapshotTime, 1 * 1000000));
        _cfg.setHighAvailabilityEnabled(cfg.haEnabled);
        _cfg.setHighAvailabilityCoordinators(cfg.haCoordinators);
        _cfg.setHighAvailabilityIP(cfg.haIP);
        _cfg.setHighAvailabilitySynchronization(timeUnitToMicroseconds(cfg.haSync, 0));
        _cfg.setHighAvailabilityMasterHistory(timeUnitToMicroseconds(cfg.haHistory, 500654080L));
        // the log setting has the form "level;file"
        String[] logInfo = cfg.getLog().split(";");
        LogLevel logLevel = LogLevel.Off;
        boolean invalidLogLevel = false;
        // Level names are matched ignoring case.
        if(0 == logInfo[0].compareToIgnoreCase("Off")){
            logLevel = LogLevel.Off;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Severe")){
            logLevel = LogLevel.Severe;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Warning")){
            logLevel = LogLevel.Warning;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Info")){
            logLevel = LogLevel.Info;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Config")){
            logLevel = LogLevel.Config;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Fine")){
            logLevel = LogLevel.Fine;
        }
        else
        if(0 == logInfo[0].compareToIgnoreCase("Debug")){
            logLevel = LogLevel.Debug;
        }
        else{
            // An unknown level leaves both the native log level and the log file unset.
            invalidLogLevel = true;
        }

        if(!invalidLogLevel){
            _cfg.setLogLevel(logLevel);
            // The file is everything after the first ';', so "Info;a;b.log" gives "a;b.log", and
            // "Off" with no ';' gives "".
            _cfg.setLogFile(cfg.getLog().substring(Math.min(logInfo[0].length() + 1, cfg.getLog().length())));
        }

        handle = new Dex(_cfg);
        assert (handle != null);

        // The monitor starts only when dex.monitor.active is set. A start failure is swallowed and
        // leaves monitor null, so close() skips it.
        if (DEXConfig.getBoolean("dex.monitor.active")) {
            int port = DEXConfig.getInt("dex.monitor.port");
            monitor = new Monitor(this, port);
            try {
                monitor.start();
            } catch (Exception ex) {
                monitor = null;
            }
        }
    }

    /**
     *
     * <p> Tests if the current DEX engine instance is properly open </p>
     *
     * @return true if the callee object is not closed
     *
     */
    public boolean isOpen() {
        // close() nulls the handle, so this turns false and any later close does nothing.
        return handle != null;
    }

    /**
     *
     * Closes all the open graph pools, the monitor and the engine.
     *
     */
    public void close() {
        // Pools are closed first, while the engine handle they came from is still open.
        if (isOpen()) {
            synchronized (this) {
                // Each pool's close removes it from the list, so index 0 is always the next open
                // pool until the list is empty.
                while (gpools.size() > 0) {

                    gpools.get(0).close();
                }

            }


            // stop the monitor
            if (monitor != null && monitor.isActive()) {
                monitor.stop();
                monitor = null;

            }

            handle.close();
            handle = null;

        }

    }

    /**
     *
     * <p> Creates a new persistent database. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the created database
     *
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool create(String img) throws FileNotFoundException {

        // The alias defaults to the file name without its last extension, so "data/graph.dex"
        // gives "graph".
        return create(img, this.extractAlias(new File(img)));

    }

    /**
     *
     * <p> Creates a new persistent database. </p>
     *
     * @param img a valid path for the database image
     * 
     * @param alias an alias to assign to the graphpool
     *
     * @return the graphpool of the created database
     *
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool create(String img, String alias) throws FileNotFoundException {

        // The pool is registered only after the native create succeeds; if it throws, nothing is
        // added.
        GraphPool gp = new GraphPool(this, handle.create(img, alias));
        register(gp);

        return gp;

    }

    /**
     *
     * <p> Creates a new persistent database. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the created database
     *
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool create(File img) throws FileNotFoundException {

        return create(img.getPath(), this.extractAlias(img));

    }

    /**
     *
     * <p> Creates a new persistent database. </p>
     *
     * @param img a valid path for the database image
     * 
     * @param alias an alias to assign to the graphpool
     *
     * @return the graphpool of the created database
     *
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool create(File img, String alias) throws FileNotFoundException  {

        return create(img.getPath(), alias);

    }

    /**
     *
     * <p> Opens an existing persistent database. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the opened database
     *
     * @see DEX#openReadOnly
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool open(String img) throws FileNotFoundException {

        // false asks for a writable open; openReadOnly passes true.
        GraphPool gp = new GraphPool(this, handle.open(img, false));
        register(gp);

        return gp;


    }

    /**
     *
     * <p> Opens an existing persistent database for read-only. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the opened database
     *
     * @see DEX#open
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool openReadOnly(String img) throws FileNotFoundException {

        GraphPool gp = new GraphPool(this, handle.open(img, true));
        register(gp);

        return gp;

    }

    /**
     * <p> Opens an existing persistent database. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the opened database
     *
     * @see DEX#openReadOnly
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool open(File img) throws FileNotFoundException {

        return open(img.getPath());

    }

    /**
     *
     * <p> Opens an existing persistent database for read-only. </p>
     *
     * @param img a valid path for the database image
     *
     * @return the graphpool of the opened database
     *
     * @see DEX#open
     * @see GraphPool#isOpen
     * @see GraphPool#close
     *
     * @throws FileNotFoundException if there are problems to get access to the given path
     *
     */
    public GraphPool openReadOnly(File img)  throws FileNotFoundException {

        return openReadOnly(img.getPath());

    }

    /**
     *
     * @return a set a valid graphpools open associated with the callee object
     *
     */
    public Set<GraphPool> getGraphPools() {
        // Returns a copy, so callers can iterate it while pools close. The list order is not kept.
        HashSet<GraphPool> hs = null;
        synchronized (this) {

            hs = new HashSet<GraphPool>(gpools);
            

        }

        return hs;

    }

    /**
     *
     * @return a version string
     */
    public static String getVersion() {
        return Dex.getVersion();
    }

    /**
     *
     * @return general information about the computing resources required to run the callee
     * instance
     *
     * @see DEX.SystemStatistics
     *
     */
    public static SystemStatistics getSystemStatistics() {
        // Reads machine-wide figures at call time and needs no open DEX instance.
        PlatformStatistics sp = new PlatformStatistics();
        Platform.GetStatistics(sp);

        SystemStatistics st = new SystemStatistics();
        st.availMem = sp.GetAvailableMem();
        st.cpu = sp.GetNumCPUs();
        st.realTime = sp.GetRealTime();
        st.sysTime = sp.GetSystemTime();
        st.totalMem = sp.GetTotalMem();
        st.userTime = sp.GetUserTime();

        return st;

    }

    /**
     *
     * <p>
     * This class contains the configuration of the whole system.
     * <p></p>
     * The default values is loaded using external configuration, see the class
     * DEXConfig for details.
     *
     *
     * TODO: some of the properties are not used yet, so thery have no
     * getters and setters.
     * <p></p>
     *
     * @see DEXConfig
     */
    public static class Config {

        private int poolFrameSize;
        private int poolPersistentMinSize;
        private int poolPersistentMaxSize;
        private int poolTemporalMinSize;
        private int poolTemporalMaxSize;
        private int cacheMaxSize;
        private String license;
        private String log;
        private int extentSize;
        private int extentPages;
        private String recoveryLogFile;
        private boolean recoveryEnabled;
        private int recoveryCacheMaxSize;
        private String recoveryCheckpointTime;
        private boolean statisticsEnabled;
        private String statisticsFile;
        private String statisticsSnapshotTime;
        private boolean haEnabled;
        private String haIP;
        private String haCoordinators;
        private String haSync;
        private String haHistory;

        /**
         * Initializes from config file.
         */
        public Config() {
            // Every field is read from DEXConfig here. Only cacheMaxSize, license and log can be
            // overridden afterwards through setters.
            this.poolFrameSize = DEXConfig.getInt("dex.io.pool.frame.size");
            this.poolPersistentMinSize = DEXConfig.getInt("dex.io.pool.persistent.minsize");
            this.poolPersistentMaxSize = DEXConfig.getInt("dex.io.pool.persistent.maxsize");
            this.poolTemporalMinSize = DEXConfig.getInt("dex.io.pool.temporal.minsize");
            this.poolTemporalMaxSize = DEXConfig.getInt("dex.io.pool.temporal.maxsize");
            this.cacheMaxSize = DEXConfig.getInt("dex.io.cache.maxsize");
            this.license = DEXConfig.get("dex.license");
            this.log = DEXConfig.get("dex.log");
            this.extentSize = DEXConfig.getInt("dex.storage.extentsize");
            this.extentPages = DEXConfig.getInt("dex.storage.extentpages");
            this.recoveryEnabled = DEXConfig.getBoolean("dex.io.recovery");
            this.recoveryLogFile = DEXConfig.get("dex.io.recovery.logfile");
            this.recoveryCacheMaxSize = DEXConfig.getInt("dex.io.recovery.cachesize");
            this.recoveryCheckpointTime = DEXConfig.get("dex.io.recovery.checkpointTime");
            this.statisticsEnabled = DEXConfig.getBoolean("dex.cache.statistics");
            this.statisticsFile = DEXConfig.get("dex.cache.statisticsFile");
            this.statisticsSnapshotTime = DEXConfig.get("dex.cache.statisticsSnapshotTime");
            this.haEnabled = DEXConfig.getBoolean("dex.ha");
            this.haCoordinators = DEXConfig.get("dex.ha.coordinators");
            this.haIP = DEXConfig.get("dex.ha.ip");
            this.haSync = DEXConfig.get("dex.ha.sync");
            this.haHistory = DEXConfig.get("dex.ha.master.history");
        }

        /**
         * Sets cache limit.
         * @param value
         */
        public void setCacheMaxSize(int value) {
            cacheMaxSize = value;
        }

        /**
         * Returns cache limit.
         * @return
         */
        public int getCacheMaxSize() {
            return cacheMaxSize;
        }

        /**
         * Sets license string.
         * @param value
         */
        public void setLicense(String value) {
            license = value;
        }

        /**
         * Returns license string.
         * @return
         */
        public String getLicense() {
            return license;
        }

        /**
         * Sets log export string.
         * @param value
         */
        public void setLog(String value) {
            log = value;
        }

        /**
         * Returns log export string.
         * @return
         */
        public String getLog() {
            return log;
        }
    }

    ///////////////////// private's ///////////////////////////////////////
    private String extractAlias(File img) {
        // Only the last dot is cut, so "a.b.dex" gives "a.b". A name with no dot is returned
        // whole.
        String s = img.getName();
        int pos = s.lastIndexOf('.');

        if (pos != -1) {
            s = s.substring(0, pos);
        }

        return s;

    }
}
