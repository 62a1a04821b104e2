// Stand-in for PayU CheckoutPro's PayUPaymentParams: keeps what the stand-in checkout
// puts in its hash request and its answer; the rest only fills in the real payment page.
package com.payu.base.models;

public class PayUPaymentParams {

    private final String amount;
    private final String productInfo;
    private final String key;
    private final String transactionId;
    private final String firstName;
    private final String email;

    private PayUPaymentParams(Builder builder) {
        amount = builder.amount;
        productInfo = builder.productInfo;
        key = builder.key;
        transactionId = builder.transactionId;
        firstName = builder.firstName;
        email = builder.email;
    }

    // Read by the stand-in PayUCheckoutPro.
    public String getAmount() {
        return amount;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getKey() {
        return key;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }

    public static class Builder {

        private String amount;
        private String productInfo;
        private String key;
        private String transactionId;
        private String firstName;
        private String email;

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /**
         * The flag is dropped; in the real SDK it picks the production or the test PayU
         * environment.
         */
        public Builder setIsProduction(boolean isProduction) {
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            this.productInfo = productInfo;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhone(String phone) {
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            return this;
        }

        public Builder setSurl(String surl) {
            return this;
        }

        public Builder setFurl(String furl) {
            return this;
        }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(this);
        }
    }
}
