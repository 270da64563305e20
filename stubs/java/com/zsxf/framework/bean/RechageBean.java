// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: one product
// of the purchase screen (Gson target). signType 1 is an auto-renewing subscription.
package com.zsxf.framework.bean;

public class RechageBean {
    private String productId;
    private String productName;
    private String price;
    private String salePrice;
    private String singleAmount;
    private int signType;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSingleAmount() {
        return singleAmount;
    }

    public int getSignType() {
        return signType;
    }
}
