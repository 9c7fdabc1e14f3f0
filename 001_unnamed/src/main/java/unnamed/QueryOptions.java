/*
 * Mutable holder for list-query settings: a filter string, a sort key, a sort direction and
 * paging. A fresh instance has an empty filter and sort key, ascending order, a page size of 15
 * and page number 0. No setter checks its input.
 */
package unnamed;

public final class QueryOptions {

    private String filter = "";
    private String sortKey = "";
    private boolean ascending = true;
    private int pageSize = 15;
    private int pageNumber = 0;

    public final String getFilter() {
        return filter;
    }

    public final void setFilter(String type) {
        filter = type;
    }

    public final String getSortKey() {
        return sortKey;
    }

    public final void setSortKey(String key) {
        sortKey = key;
    }

    public final boolean isAscending() {
        return ascending;
    }

    public final void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setPageNumber(int number) {
        pageNumber = number;
    }
}
