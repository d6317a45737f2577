/*
 * One card scheme's record, which the recon parser fills in place. Every field starts as an empty
 * string, so a record marked NO, or a block the parser does not read, keeps "" throughout. Amounts
 * carry two decimals and drop leading zeros (BCD 000000001234 becomes 12.34). Counts are plain
 * integers (0002 becomes 2).
 */
package com.galvevik.alhamrani.alhamrani_mpos_library.model;

// One card scheme record of a REC, RUN or SNA response. Amounts and counts are formatted strings.
public class ReconData {

    public String card_scheme_short_name = "";
    public String card_scheme_ar = "";
    public String card_scheme_en = "";
    /**
     * transaction_flag keeps the two raw letters, such as OK or NO; the _ar and _en fields hold
     * readable text, so NO gives <NO TRANSACTIONS>.
     */
    public String transaction_flag = "";
    public String transaction_flag_ar = "";
    public String transaction_flag_en = "";
    public String mada_total_db = "";
    public String mada_total_db_count = "";
    public String mada_total_cr = "";
    public String mada_total_cr_count = "";
    public String mada_total_cashback = "";
    public String mada_total_cashadvance = "";
    public String mada_auth_count = "";
    public String mada_totals = "";
    public String pos_total_db = "";
    public String pos_total_db_count = "";
    public String pos_total_cr = "";
    public String pos_total_cr_count = "";
    public String pos_total_cashback = "";
    public String pos_total_cashadvance = "";
    public String pos_auth_count = "";
    public String pos_totals = "";
    public String pos_details_purchase_off = "";
    public String pos_details_purchase_off_count = "";
    public String pos_details_purchase_on = "";
    public String pos_details_purchase_on_count = "";
    public String pos_details_cashback = "";
    public String pos_details_cashback_count = "";
    public String pos_details_reversal = "";
    public String pos_details_reversal_count = "";
    public String pos_details_refund = "";
    public String pos_details_refund_count = "";
    public String pos_details_completion = "";
    public String pos_details_completion_count = "";
}
