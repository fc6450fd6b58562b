/*
 * Pairs an IQ score with the number of the test that produced it; the average screen sums getIq
 * over every stored result.
 */
package com.evvevan.iqtests.entity;

public class IQResult {
    private int iq;
    private int testnumber;

    public int getIq() {
        return iq;
    }

    public void setIq(int iq) {
        this.iq = iq;
    }

    public int getTestNumber() {
        return testnumber;
    }

    public void setTestNumber(int testnumber) {
        this.testnumber = testnumber;
    }

    public IQResult(int iq, int testnumber) {
        this.iq = iq;
        this.testnumber = testnumber;
    }
}
