/*
 * Data holder that the receipt parser fills in place. Text fields start as empty strings, so any
 * part of the frame the parser never reaches reads as "" rather than null; the byte flags and
 * response_value default to zero. Dates are dd/MM/yyyy text and times are HH:mm:ss.
 */
package com.galvevik.alhamrani.alhamrani_mpos_library.model;

// Printed receipt of a transaction, or the merchant and dates of a recon. Strings start empty.
public class Receipt {

    public String merchant_name_AR = "";
    public String merchant_name_EN = "";
    public String merchant_address_AR = "";
    public String merchant_address_EN = "";
    public String merchant_city_AR = "";
    public String merchant_city_EN = "";
    public String transaction_date = "";
    public String transaction_time = "";
    public String TID_MID_MCC_RRN_STAN_BANK = "";
    public String card_scheme = "";
    public String card_scheme_short = "";
    /**
     * Each flag byte keeps the raw code of one frame character; for example, debit_credit holds
     * 'D', which is 68.
     */
    public byte transaction_type;
    public String card_no = "";
    public String card_expiry = "";
    public String amount = "";
    public String cashback = "";
    public byte response;
    public int response_value;
    public String response_text_AR = "";
    public String response_text_EN = "";
    public byte sign_flag;
    public byte sign_area_flag;
    public byte debit_credit;
    public String auth_code = "";
    public String transaction_end_date = "";
    public String transaction_end_time = "";
    public byte receipt_flag_customer_or_retailer;
    public String emv_data = "";
    public String QR_code = "";
    public String arab_campaign = "";
    public String english_campaign = "";
}
