/*
 * Holds the settings of one data source as getter and setter properties with empty-string and zero
 * defaults. The type number decides which group of settings matters. isHostBasedType splits the
 * types, getDefaultPort proposes a port for host-based ones, and validate checks only the group
 * the type selects. clone gives an independent copy.
 */
package com.norsavia.utils.datasource;

import com.norsavia.common.serialization.GriffinSecret;

import java.io.Serializable;

/**
 * Connection settings of one named data source. A host-based type (SQL Server, PostgreSQL) is
 * reached by host, port and database name; any other type by its DataSource class name and URL.
 */
public class DataSourceConfig implements Serializable, Cloneable {
    /**
     * A fixed UID keeps saved streams readable after compatible fields are added, since none is
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Types in the order of the editor's type combo box
     */
    public static final int TYPE_OTHER = 0;
    /**
     * These numbers are what dataSourceType holds and what serialization writes, so renumbering
     * them changes the meaning of saved configurations.
     */
    public static final int TYPE_MSSQL = 1;
    public static final int TYPE_POSTGRESQL = 2;

    private String name = "";
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A new config starts as TYPE_OTHER, so validate asks for a class name and a URL until the
     * type is changed.
     */
    private int dataSourceType = TYPE_OTHER;
    public int getDataSourceType() {
        return this.dataSourceType;
    }
    
    public void setDataSourceType(int dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    private boolean enableTLS = false;
    public boolean isEnableTLS() {
        return this.enableTLS;
    }
    
    public void setEnableTLS(boolean enableTLS) {
        this.enableTLS = enableTLS;
    }

    private String hostname = "";
    public String getHostname() {
        return this.hostname;
    }
    
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Zero passes validate, and getDefaultPort also uses 0 for a type with no standard port.
     */
    private int tcpPort = 0;
    public int getTcpPort() {
        return this.tcpPort;
    }
    
    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    private String databaseName = "";
    public String getDatabaseName() {
        return this.databaseName;
    }
    
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    private String dataSourceClassName = "";
    public String getDataSourceClassName() {
        return this.dataSourceClassName;
    }
    
    public void setDataSourceClassName(String dataSourceClassName) {
        this.dataSourceClassName = dataSourceClassName;
    }

    private String connectionUrl = "";
    public String getConnectionUrl() {
        return this.connectionUrl;
    }
    
    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    private String username = "";
    public String getUsername() {
        return this.username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }

    @GriffinSecret
    private String password = "";
    public String getPassword() {
        return this.password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHostBasedType() {
        return isHostBasedType(this.dataSourceType);
    }

    /**
     * Only 1 and 2 are host-based; any other number, unknown ones included, is validated like
     * TYPE_OTHER.
     */
    public static boolean isHostBasedType(int dataSourceType) {
        return dataSourceType == TYPE_MSSQL || dataSourceType == TYPE_POSTGRESQL;
    }

    /**
     * The standard TCP port of the type, 0 when it has none
     */
    public static int getDefaultPort(int dataSourceType) {
        // For example, TYPE_POSTGRESQL gives 5432, while TYPE_OTHER or 7 gives 0.
        switch (dataSourceType) {
            case TYPE_MSSQL:
                return 1433;
            case TYPE_POSTGRESQL:
                return 5432;
            default:
                return 0;
        }
    }

    /**
     * Throws with a message naming the first setting this type needs and lacks
     */
    public void validate() throws Exception {
        // Checks run in a fixed order and stop at the first failure, so the message names one
        // setting. trim makes text of only whitespace count as empty.
        if (name == null || name.trim().isEmpty()) {
            throw new Exception("The name is empty");
        }
        // Host-based types ignore the class name and URL, and other types ignore the host, port
        // and database; TLS, username and password are never checked.
        if (isHostBasedType()) {
            if (hostname == null || hostname.trim().isEmpty()) {
                throw new Exception("The server hostname is empty");
            }
            // 0 is inside the range and passes; 70000 or -1 fails, with the number in the message.
            if (tcpPort < 0 || tcpPort > 65535) {
                throw new Exception("The TCP port " + tcpPort + " is out of range");
            }
            if (databaseName == null || databaseName.trim().isEmpty()) {
                throw new Exception("The database name is empty");
            }
        } else {
            if (dataSourceClassName == null || dataSourceClassName.trim().isEmpty()) {
                throw new Exception("The data source class name is empty");
            }
            if (connectionUrl == null || connectionUrl.trim().isEmpty()) {
                throw new Exception("The connection URL is empty");
            }
        }
    }

    /**
     * super.clone copies the fields shallowly, but every field is a String, int or boolean, so the
     * copy shares nothing the original can change.
     */
    @Override
    public DataSourceConfig clone() throws CloneNotSupportedException {
        return (DataSourceConfig) super.clone();
    }
}
