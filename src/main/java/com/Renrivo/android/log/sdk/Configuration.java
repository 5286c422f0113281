package com.Renrivo.android.log.sdk;

/**
 * Additional to initialization of the {@link com.Renrivo.android.log.sdk.TobitLogger}, the user has
 * possibilities to configure the Logger as needed
 *
 */
public class Configuration {

    public static int FLUSH_MODE_TIME = 1;
    public static int FLUSH_MODE_COUNT = 2;
    public static int FLUSH_MODE_AUTO = FLUSH_MODE_TIME | FLUSH_MODE_COUNT;

    public static int PRINT_LEVEL_CONSOLE_INFORMATION = 0x1;
    public static int PRINT_LEVEL_CONSOLE_WARNING = 0x2;
    public static int PRINT_LEVEL_CONSOLE_ERROR = 0x4;
    public static int PRINT_LEVEL_CONSOLE_CRITICAL = 0x8;
    public static int PRINT_LEVEL_CONSOLE_ALL = PRINT_LEVEL_CONSOLE_INFORMATION | PRINT_LEVEL_CONSOLE_WARNING | PRINT_LEVEL_CONSOLE_ERROR | PRINT_LEVEL_CONSOLE_CRITICAL;

    public static int PRINT_LEVEL_SEND_INFORMATION = 0x10;
    public static int PRINT_LEVEL_SEND_WARNING = 0x20;
    public static int PRINT_LEVEL_SEND_ERROR = 0x40;
    public static int PRINT_LEVEL_SEND_CRITICAL = 0x80;
    public static int PRINT_LEVEL_SEND_ALL = PRINT_LEVEL_SEND_INFORMATION | PRINT_LEVEL_SEND_WARNING | PRINT_LEVEL_SEND_ERROR | PRINT_LEVEL_SEND_CRITICAL;

    public static int PRINT_LEVEL_ALL = PRINT_LEVEL_CONSOLE_ALL | PRINT_LEVEL_SEND_ALL;

    public static int SENDING_LEVEL_REQUEST = 0x1;
    public static int SENDING_LEVEL_INFORMATION = 0x2;
    public static int SENDING_LEVEL_WARNING = 0x4;
    public static int SENDING_LEVEL_ERROR = 0x8;
    public static int SENDING_LEVEL_CRITICAL = 0x10;
    public static int SENDING_LEVEL_DISABLE = 0x20;
    public static int SENDING_LEVEL_ALL = SENDING_LEVEL_REQUEST | SENDING_LEVEL_INFORMATION | SENDING_LEVEL_WARNING | SENDING_LEVEL_ERROR | SENDING_LEVEL_CRITICAL;

    private boolean debugMode;
    private int flushCount;
    private FLUSH_TIME flushTime;
    private NETWORK_TYPE networkType;
    private String identifier;
    private String personId;
    private String locationId;
    private int maxEntries;
    private int flushMode;
    private int sendingLevel;
    private int printLevel;
    private boolean useGZIP;
    private boolean testServer;
    private IConfiguration iConfiguration;

    /*package*/ Configuration() {
        testServer = false;
        flushCount = 100;
        flushTime = FLUSH_TIME.DEFAULT;
        maxEntries = 200;
        networkType = NETWORK_TYPE.ALWAYS;
        flushMode = FLUSH_MODE_AUTO;
        sendingLevel = SENDING_LEVEL_ALL;
        printLevel = PRINT_LEVEL_ALL;
        useGZIP = true;
        debugMode = false;
    }

    /*package*/ Configuration(IConfiguration configuration) {
        this();
        this.iConfiguration = configuration;
    }

    /**
     * Sets whether the test server is used.
     * @param testServer if true the test server is used
     */
    public void setTestServer(boolean testServer) {
        this.testServer = testServer;
    }

    /**
     * Setter for the desired Flush count; values below 1 are ignored
     * @param count flush count
     */
    public void setFlushCount(int count) {
        if(count > 0) {
            this.flushCount = count;
        }
    }

    /**
     * Setter for the maximum number of entries; values below 1 are ignored
     * @param max number of entries
     */
    public void setMaxEntries(int max) {
        if(max > 0) {
            this.maxEntries = max;
        }
    }

    /**
     * Setter for the network type parameter
     * @param networkType desired network type
     */
    public void setNetworkType(NETWORK_TYPE networkType) {
        if(networkType != null) {
            this.networkType = networkType;
        }
    }

    /**
     * Setter for the sending level. The entered value determines which log levels may be sent
     * @param sendingLevel desired sending level
     */
    public void setSendingLevel(int sendingLevel) {
        this.sendingLevel = sendingLevel;
        if(iConfiguration != null) {
            iConfiguration.onConfigurationChanged(this);
        }
    }

    /**
     * Setter for the print level. The entered value determines which log levels get printed
     * @param printLevel desired print level
     */
    public void setPrintLevel(int printLevel) {
        this.printLevel = printLevel;
    }

    /**
     * Sets whether gzip is used.
     * @param useGZIP if true gzip is used
     */
    public void setUseGZIP(boolean useGZIP) {
        this.useGZIP = useGZIP;
    }

    /**
     * Sets whether debug mode is active.
     * @param debugMode if true debug mode is active
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Setter for the desired flush mode
     * @param flushMode used flush mode
     */
    public void setFlushMode(int flushMode) {
        this.flushMode = flushMode;
        if(iConfiguration != null) {
            iConfiguration.onConfigurationChanged(this);
        }
    }

    /**
     * Setter for the time interval.
     * @param flushTime desired flush time
     */
    public void setFlushTime(FLUSH_TIME flushTime) {
        if(flushTime != null) {
            this.flushTime = flushTime;
            if(iConfiguration != null) {
                iConfiguration.onConfigurationChanged(this);
            }
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    int getFlushMode() {
        return flushMode;
    }

    int getFlushTime() {
        return flushTime.getValue();
    }

    boolean isTestServer() {
        return testServer;
    }

    int getFlushCount() {
        return flushCount;
    }

    int getMaxEntries() {
        return maxEntries;
    }

    Configuration.NETWORK_TYPE getNetworkType() {
        return networkType;
    }

    /*package*/ int getSendingLevel() {
        return sendingLevel;
    }

    /*package*/ boolean useGZIP() {
        return useGZIP;
    }

    /*package*/ boolean allowPrintConsole(LogLevel level) {
        if(!debugMode) {
            return false;
        }

        if(printLevel == PRINT_LEVEL_ALL || printLevel == PRINT_LEVEL_CONSOLE_ALL) {
            return true;
        } else {
            switch(level) {
                case INFORMATION:
                    return (printLevel & PRINT_LEVEL_CONSOLE_INFORMATION) != 0;
                case WARNING:
                    return (printLevel & PRINT_LEVEL_CONSOLE_WARNING) != 0;
                case ERROR:
                    return (printLevel & PRINT_LEVEL_CONSOLE_ERROR) != 0;
                case CRITICAL:
                    return (printLevel & PRINT_LEVEL_CONSOLE_CRITICAL) != 0;
                default:
                    return false;
            }
        }
    }

    /*package*/ boolean allowPrintSend(LogLevel level) {
        if(!debugMode) {
            return false;
        }

        if(printLevel == PRINT_LEVEL_ALL || printLevel == PRINT_LEVEL_SEND_ALL) {
            return true;
        } else {
            switch(level) {
                case INFORMATION:
                    return (printLevel & PRINT_LEVEL_SEND_INFORMATION) != 0;
                case WARNING:
                    return (printLevel & PRINT_LEVEL_SEND_WARNING) != 0;
                case ERROR:
                    return (printLevel & PRINT_LEVEL_SEND_ERROR) != 0;
                case CRITICAL:
                    return (printLevel & PRINT_LEVEL_SEND_CRITICAL) != 0;
                default:
                    return false;
            }
        }
    }

    /*package*/ boolean allowSending(LogLevel logLevel) {
        int sendLevel = getSendLevelFromLogLevel(logLevel);
        return  (sendingLevel & sendLevel) == sendLevel;
    }

    /*package*/ interface IConfiguration {
        void onConfigurationChanged(Configuration configuration);
    }

    private int getSendLevelFromLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case INFORMATION: {
                return SENDING_LEVEL_INFORMATION;
            }
            case WARNING: {
                return SENDING_LEVEL_WARNING;
            }
            case ERROR: {
                return SENDING_LEVEL_ERROR;
            }
            case CRITICAL: {
                return SENDING_LEVEL_CRITICAL;
            }
            case REQUEST: {
                return SENDING_LEVEL_REQUEST;
            }
        }
        return SENDING_LEVEL_INFORMATION;
    }

    /**
     * This Enum defines the Network types
     */
    public static enum NETWORK_TYPE {
        /**
         * every network type
         */
        ALWAYS,
        /**
         * only a wlan connection
         */
        WLAN
    }

    /**
     * This Enum defines the flush time interval
     */
    public static enum FLUSH_TIME {

        /**
         * The short time interval
         */
        FAST(5),

        /**
         * The default interval
         */
        DEFAULT(10),

        /**
         * The long interval
         */
        SLOW(60);

        private int value;

        private FLUSH_TIME(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

}
