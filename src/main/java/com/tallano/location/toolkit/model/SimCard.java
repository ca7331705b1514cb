/*
 * Holds a SIM card's carrier name and phone number as public strings.
 */
package com.tallano.location.toolkit.model;

/**
 * sim卡信息
 */
public class SimCard {
    public String carrierName;
    public String phoneNumber;
}
