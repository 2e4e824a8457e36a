package com.prilaren.recycle.bean;

/**
 * Paging fields shared by the page beans: total records and number of pages.
 */
public class BasePageBean {
    private int total;
    private int pages;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
