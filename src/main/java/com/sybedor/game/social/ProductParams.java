/*
 * Holds the id and type of a product lookup, made through its builder. Builder fields that are
 * never set stay null in the built object.
 */
package com.sybedor.game.social;

/**
 * One product to look up in the store.
 */
public class ProductParams {
    private final String productId;
    private final String productType;

    private ProductParams(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private String productId;
        private String productType;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls do not change a product
         * already built.
         */
        public ProductParams build() {
            return new ProductParams(productId, productType);
        }
    }
}
