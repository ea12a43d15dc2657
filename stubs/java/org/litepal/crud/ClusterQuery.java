// Stand-in for the LitePal library's chained query, written for this project (no registry serves
// LitePal). Holds a where condition and an order clause and runs them on SQLite through DataSupport.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    /** SQL condition followed by its String arguments; empty = no condition. */
    String[] conditions = new String[0];
    /** SQL ORDER BY text, or null for insertion order. */
    String orderBy;

    ClusterQuery() {
    }

    /** Sets the ORDER BY clause, e.g. "count desc"; column names are the field names. */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /** Rows of the bean's table matching the condition; never null. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy);
    }
}
