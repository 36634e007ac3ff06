/*
 * Holds a payment method's numeric id and name in package-private fields with no accessors.
 */
package de.lansavia.clevertankenlibrary.models;

public class PaymentMethod {

    int id;
    String name;

}
