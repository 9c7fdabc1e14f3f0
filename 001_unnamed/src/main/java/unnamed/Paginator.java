/*
 * Computes the bounds of one page within itemCount items, all in the constructor; the getters only
 * return the stored results. startIndex is inclusive and endIndex is exclusive.
 */
package unnamed;

public final class Paginator
{
    private int itemCount;
    private int pageSize;
    private int pageIndex;
    private int pageCount;
    private int startIndex;
    private int endIndex;

    public Paginator(PercentValueSupport context, int itemCount, int pageSize, int pageIndex)
    {
        this.itemCount = itemCount;
        this.pageSize = pageSize;

        if (this.pageSize < 1) {
            this.pageSize = 1;
        }

        this.pageIndex = pageIndex;

        // Page count rounds up: 25 items at 10 per page give 2, then 3 after the remainder check.
        this.pageCount = (this.itemCount / this.pageSize);

        if (this.pageCount * this.pageSize != this.itemCount) {
            this.pageCount += 1;
        }

        // Out-of-range indexes are clamped: with 3 pages, -1 becomes 0 and 5 becomes 2; with 0 or
        // 1 page the index is always 0.
        if ((this.pageIndex < 0) || (this.pageCount <= 1)) {
            this.pageIndex = 0;
        } else if (this.pageIndex > this.pageCount - 1) {
            this.pageIndex = (this.pageCount - 1);
        }

        // The end is capped at itemCount, so page 2 of 25 items covers 20 up to 25, not 30.
        if (this.pageIndex * this.pageSize + this.pageSize < this.itemCount) {
            this.endIndex = (this.pageIndex * this.pageSize + this.pageSize);
        }
        else {
            this.endIndex = this.itemCount;
        }

        // With zero items startIndex keeps its default 0, which matches endIndex 0.
        if (this.pageCount > 0)
            this.startIndex = (this.pageSize * this.pageIndex);
    }

    public final int getItemCount()
    {
        return this.itemCount;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public final int getEndIndex() {
        return this.endIndex;
    }
}
