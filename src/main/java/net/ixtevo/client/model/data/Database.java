/*
 * A plain holder for the name, item count and server version of a server's database.
 */
package net.ixtevo.client.model.data;

/**
 * A server's database, as its info response describes it.
 */
public class Database {

    protected String databaseName;

    /**
     * Zero until set.
     */
    protected int databaseItemsCount;

    /**
     * Held as text, so no version comparison is made here.
     */
    protected String serverVersion;

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getDatabaseItemsCount() {
        return databaseItemsCount;
    }

    public void setDatabaseItemsCount(int databaseItemsCount) {
        this.databaseItemsCount = databaseItemsCount;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
}
