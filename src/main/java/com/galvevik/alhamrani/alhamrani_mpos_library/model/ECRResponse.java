package com.galvevik.alhamrani.alhamrani_mpos_library.model;

import java.util.List;

// Result of ReceiptUtility: one ResponseField and one Receipt, plus the scheme records of a recon.
public class ECRResponse {

    public String transaction_type = "";
    public List<ResponseField> responseField;
    public List<Receipt> receipt;
    public List<ReconData> reconDatas;
}
