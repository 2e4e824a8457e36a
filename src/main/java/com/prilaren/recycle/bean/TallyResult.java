/*
 * Pairs income and expenditure strings with one TallyPage of records.
 */
package com.prilaren.recycle.bean;

/**
 * Bookkeeping totals for the period plus one page of records.
 */
public class TallyResult {
    private String income;
    private String expenditure;
    /**
     * The totals are stored apart from page and are not recomputed from its records, so they need
     * not match the sum of the records on that page.
     */
    private TallyPage page;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(String expenditure) {
        this.expenditure = expenditure;
    }

    public TallyPage getPage() {
        return page;
    }

    public void setPage(TallyPage page) {
        this.page = page;
    }
}
