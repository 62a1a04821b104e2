/*
 * Empty abstract base with no members, so it adds no behaviour.
 */
package com.wellalia.rabiulawal.payment;

public abstract class PaymentBase {
}
