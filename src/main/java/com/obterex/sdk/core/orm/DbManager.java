package com.obterex.sdk.core.orm;

import java.util.List;

/**
 * One SQLite database of entities (classes with @Table and @Column fields). Failures are thrown
 * as runtime exceptions.
 */
public interface DbManager {

    /**
     * The rows with the limit largest values of orderByColumn, largest first.
     */
    <T> List<T> findLast(Class<T> entityType, String orderByColumn, int limit);

    /**
     * Inserts the entity when its auto id is unset (0), writing the new id back into it;
     * otherwise inserts or replaces the row with its id.
     */
    void saveOrUpdate(Object entity);

    /**
     * Deletes the row with the entity's id.
     */
    void delete(Object entity);

    void close();

    /**
     * Which database: its file name.
     */
    class DaoConfig {
        private final String dbName;

        public DaoConfig(String dbName) {
            this.dbName = dbName;
        }

        public String getDbName() {
            return dbName;
        }
    }
}
