/*
 * Holds one gateway's name, logo, provider keys and sandbox flags, all fixed at construction with
 * no setters. A caller picks the getters that match the gateway it shows and ignores the rest.
 */
package com.wellalia.item;

/**
 * A payment gateway with the keys of its provider; keys of other providers are empty.
 */
public class GatewayItem {

    private String id;
    private String name;
    private String logo;
    /**
     * Set by the constructor but never read in this class.
     */
    private boolean enabled;
    /**
     * The provider key fields below are plain strings, and each is read back only through its own
     * getter.
     */
    private String stripePublisherKey;
    private String razorPayKey;
    private String payStackPublicKey;
    private String payUMoneyMerchantId;
    private String payUMoneyMerchantKey;
    private String flutterwavePublicKey;
    private String flutterwaveSecretKey;
    private String flutterwaveEncryptKey;
    private String cinetpayApiKey;
    private String cinetpaySiteId;
    private String bankInfo;
    /**
     * The two sandbox flags are the only booleans among the keys, so they are read with
     * get-prefixed boolean getters.
     */
    private boolean paypalSandbox;
    private boolean payUMoneySandbox;

    /**
     * Seventeen positional arguments, thirteen of them strings in a row, so a misplaced key, such
     * as the Flutterwave public and secret keys swapped, compiles silently; keep the call site in
     * exactly this order.
     */
    public GatewayItem(String id, String name, String logo, boolean enabled, String stripePublisherKey,
                       String razorPayKey, String payStackPublicKey, String payUMoneyMerchantId,
                       String payUMoneyMerchantKey, String flutterwavePublicKey, String flutterwaveSecretKey,
                       String flutterwaveEncryptKey, String cinetpayApiKey, String cinetpaySiteId, String bankInfo,
                       boolean paypalSandbox, boolean payUMoneySandbox) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.enabled = enabled;
        this.stripePublisherKey = stripePublisherKey;
        this.razorPayKey = razorPayKey;
        this.payStackPublicKey = payStackPublicKey;
        this.payUMoneyMerchantId = payUMoneyMerchantId;
        this.payUMoneyMerchantKey = payUMoneyMerchantKey;
        this.flutterwavePublicKey = flutterwavePublicKey;
        this.flutterwaveSecretKey = flutterwaveSecretKey;
        this.flutterwaveEncryptKey = flutterwaveEncryptKey;
        this.cinetpayApiKey = cinetpayApiKey;
        this.cinetpaySiteId = cinetpaySiteId;
        this.bankInfo = bankInfo;
        this.paypalSandbox = paypalSandbox;
        this.payUMoneySandbox = payUMoneySandbox;
    }

    public String getGatewayName() {
        return name;
    }

    /** The logo URL. */
    public String getImage() {
        return logo;
    }

    public String getStripePublisherKey() {
        return stripePublisherKey;
    }

    public String getRazorPayKey() {
        return razorPayKey;
    }

    public String getPayStackPublicKey() {
        return payStackPublicKey;
    }

    public String getPayUMoneyMerchantId() {
        return payUMoneyMerchantId;
    }

    public String getPayUMoneyMerchantKey() {
        return payUMoneyMerchantKey;
    }

    public String getFlutterwavePublicKey() {
        return flutterwavePublicKey;
    }

    public String getFlutterwaveEncryptKey() {
        return flutterwaveEncryptKey;
    }

    public String getCinetpayApiKey() {
        return cinetpayApiKey;
    }

    public String getCinetpaySiteId() {
        return cinetpaySiteId;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public boolean getPaypalSandbox() {
        return paypalSandbox;
    }

    public boolean getPayUMoneySandbox() {
        return payUMoneySandbox;
    }

}
