/*
 * Read-only holder of a drawable resource id, a name and a quote, set only through the
 * constructor.
 */
package com.evvevan.iqtests.entity;

public class FamousPerson {
    private int resourseId;
    private String name;
    private String quote;

    public FamousPerson(int resourseId, String name, String quote){
        this.resourseId = resourseId;
        this.name = name;
        this.quote = quote;
    }

    public int getResourseId() {
        return resourseId;
    }

    public String getName() {
        return name;
    }

    public String getQuote() {
        return quote;
    }
}
