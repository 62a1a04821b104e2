/*
 * Holds one past payment's fields, all strings fixed at construction with no setters. The amount
 * and the currency are separate strings, so a caller formats them together for display.
 */
package com.wellalia.item;

/**
 * One past payment.
 */
public class PaymentItem {

    private String planName;
    private String paymentId;
    private String gateway;
    private String amount;
    private String currency;
    private String date;

    /**
     * Six positional strings, in the order plan, payment id, gateway, amount, currency and date; a
     * swapped pair still compiles.
     */
    public PaymentItem(String planName, String paymentId, String gateway, String amount, String currency,
                       String date) {
        this.planName = planName;
        this.paymentId = paymentId;
        this.gateway = gateway;
        this.amount = amount;
        this.currency = currency;
        this.date = date;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getGateway() {
        return gateway;
    }

    /**
     * The amount stays text, so any arithmetic on it needs parsing first.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

}
