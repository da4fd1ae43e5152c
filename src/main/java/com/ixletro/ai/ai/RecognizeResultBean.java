/*
 * Mutable pair holding a sku string and a result of caller-chosen type R; the constructor sets
 * both fields and the setters can replace either.
 */
package com.ixletro.ai.ai;

public class RecognizeResultBean<R> {
    private String sku;
    private R result;

    public RecognizeResultBean(String sku, R result) {
        this.sku = sku;
        this.result = result;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public R getResult() {
        return result;
    }

    public void setResult(R result) {
        this.result = result;
    }
}
