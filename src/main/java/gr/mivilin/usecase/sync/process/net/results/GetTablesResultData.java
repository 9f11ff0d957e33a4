/*
 * Describes one table in a table list: name, article type and filter, primary-key column, parent
 * filter table and its join condition, filter column, and a useIdentityRange setting held as an
 * int.
 */
package gr.mivilin.usecase.sync.process.net.results;

public class GetTablesResultData {
    /**
     * Every string starts non-null, so a getter returns a non-null value unless something later
     * stores null.
     */
    private String tableName = "";
    private String articleType = "";
    private String articleFilter = "";
    private String pkColumn = "";
    private String parentFilterTable = "";
    private String parentTableJoinCondition = "";
    private String filterColumn = "";
    private int useIdentityRange = 0;

    public String getTableName() {
        return tableName;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getArticleFilter() {
        return articleFilter;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getParentFilterTable() {
        return parentFilterTable;
    }

    public String getParentTableJoinCondition() {
        return parentTableJoinCondition;
    }

    public String getFilterColumn() {
        return filterColumn;
    }

    public int getUseIdentityRange() {
        return useIdentityRange;
    }
}
