package com.sybedor.game.social;

/**
 * One purchase request: the product, and the order and profile ids passed to the store as the
 * obfuscated account and profile ids.
 */
public class PayParams {
    /**
     * All fields start null and stay so until set; the instance is mutable and can be changed
     * after it is handed on.
     */
    private String productId;
    private String productType;
    private String orderId;
    private String profileId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
