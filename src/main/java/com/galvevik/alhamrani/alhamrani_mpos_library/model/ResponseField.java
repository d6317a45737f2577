package com.galvevik.alhamrani.alhamrani_mpos_library.model;

// Header fields of a terminal response. The parser appends to the strings, so they start empty.
public class ResponseField {

    public String first_extra_code = "";
    public String response_code = "";
    public String ecr_no = "";
    public String ECR_receipt = "";
    public String amount = "";
    public String card_no = "";
    public String card_expire = "";
    public String card_type = "";
    public String auth = "";
    public String txt_date = "";
    public String txt_time = "";
    public String RRN = "";
    public String TID = "";
    public String RRNOriginal = "";
    public String AQID = "";
    public String MID = "";
    public byte card_input_type;
}
