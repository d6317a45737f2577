/*
 * Parses delimited byte messages into ECRResponse objects holding ResponseField, Receipt and
 * ReconData values. There are two entry points. parseReceiptFinal walks one transaction message
 * with a single cursor and returns null on any failure. parseReconResponse splits a header into
 * numbered stages, then decodes per-scheme total records, and it throws on malformed input. MSGID
 * from the constructor only steers parseReconResponse: it chooses between timestamps read from the
 * message and the device clock, and whether each record carries an extra block. Shared helpers
 * decode fixed-offset merchant text, yyMMddHHmmss timestamps, and packed BCD amounts and counts.
 */
package com.galvevik.alhamrani.alhamrani_mpos_library;

import com.galvevik.alhamrani.alhamrani_mpos_library.model.ECRResponse;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.Receipt;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.ReconData;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.ResponseField;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The only instance state is MSGID, and the parse methods use locals for everything else. So one
 * instance can parse any number of messages of its kind, and each call builds fresh result
 * objects.
 */
public class ReceiptUtility{

    /**
     * parseReconResponse and getValuesCardSchemeValue compare it against "REC", "SNA" and "RUN".
     * "REC" takes timestamps from the message and adds the mada block to each record. "SNA" and
     * "RUN" use the device clock and allow record parsing whatever the response code.
     */
    private String MSGID; // REC, RUN or SNA

    public ReceiptUtility(String MSG){
        this.MSGID =MSG;
    }

    // false when every byte is 0x00 or '0'
    private boolean isResultOk(byte[] resultCodeByte) {
        boolean ok;
        int c = 0;
        for (byte r : resultCodeByte) {
            if (r == 0 || r == 48) c++;
        }
        // An empty array also gives false, because the count 0 equals the length 0. A single byte
        // such as 0x31 among zeros is enough to give true.
        if (c == resultCodeByte.length) {
            ok = false;
        }else{
            ok = true;
        }
        return ok;
    }

    /**
     * Reads 16 header fields, each closed by 0x1C. Then, unless the response code contains "CA",
     * it reads the receipt fields, each closed by 0x1D. Several cases return null: input of only
     * 0x00 and '0' bytes, an index past the end, a field longer than its buffer, or a substring or
     * parse failure in a helper. On success both lists in the response hold exactly one element.
     */
    public ECRResponse parseReceiptFinal(byte[] results) {

        ECRResponse ecrResponse = new ECRResponse();

        if (isResultOk(results)) {
                // this is will go if everything is ok .
        }else{
            return null;
        }

        try {

            ResponseField responseField = new ResponseField();
            Receipt receipt = new Receipt();

            // header fields are separated by 0x1C
            int i;
            // Each byte is decoded alone with the platform default charset and appended to the
            // field's current value, so a multi-byte character is split. A message without enough
            // 0x1C separators runs off the end, and the catch returns null.
            for (i = 0; results[i] != 0x1C; ++i) {
                responseField.first_extra_code = responseField.first_extra_code + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.response_code = responseField.response_code + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.ecr_no = responseField.ecr_no + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.ECR_receipt = responseField.ECR_receipt + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.amount = responseField.amount + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.card_no = responseField.card_no + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.card_expire = responseField.card_expire + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.card_type = responseField.card_type + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.auth = responseField.auth + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.txt_date = responseField.txt_date + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.txt_time = responseField.txt_time + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.RRN = responseField.RRN + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.TID = responseField.TID + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.RRNOriginal = responseField.RRNOriginal + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                responseField.AQID = responseField.AQID + new String(Arrays.copyOfRange(results, i, i+1));
            }
            for (i = i + 1; results[i] != 0x1C; ++i) {
                // Each pass overwrites the value, so only the last byte before the separator is
                // kept. An empty field leaves card_input_type as constructed, and i then sits on
                // that closing 0x1C.
                responseField.card_input_type = results[i];
            }

            // "CA" anywhere in the response code skips the whole receipt section. The Receipt is
            // still added to the result, unfilled.
            if (!responseField.response_code.contains("CA")) {
                // receipt fields are separated by 0x1D
                int t3 = i + 4; // skip 1C and the three bytes after it
                // A merchant block over 200 bytes overflows the buffer and the catch returns null.
                // A shorter one stays zero-padded, which keeps extractRetailer's fixed offsets, up
                // to byte 190, inside the array.
                byte[] merchantBlock = new byte[200];
                int t2 = 0;
                for (; results[t3] != 0x1D; ++t3) {
                    merchantBlock[t2] = results[t3];
                    ++t2;
                }
                extractRetailer(receipt, merchantBlock);

                // The timestamp must be exactly 12 ASCII digits. Fewer leave zero bytes that
                // become NUL characters in the date and time, and more overflow the buffer and
                // return null.
                byte[] dateTime = new byte[12];
                t2 = 0;
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    dateTime[t2] = results[t3];
                    ++t2;
                }
                extractTransactionDateTime(receipt, dateTime);

                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.TID_MID_MCC_RRN_STAN_BANK = receipt.TID_MID_MCC_RRN_STAN_BANK + new String(Arrays.copyOfRange(results, t3, t3+1));
                }

                String cardInfoReceipt = "";
                // The field holds a two-character scheme code and then the scheme name.
                // extractCardReceipt throws on fewer than two characters, which ends in null.
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    cardInfoReceipt = cardInfoReceipt + new String(Arrays.copyOfRange(results, t3, t3+1));
                }
                extractCardReceipt(receipt, cardInfoReceipt);

                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    // Only the last byte of this field survives, as with every single-byte field
                    // below.
                    receipt.transaction_type = results[t3];
                }

                String cardNoReceipt = "";
                // extractCardNoReceipt needs at least 27 characters here.
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    cardNoReceipt = cardNoReceipt + new String(Arrays.copyOfRange(results, t3, t3+1));
                }
                extractCardNoReceipt(receipt, cardNoReceipt);

                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.amount = receipt.amount + new String(Arrays.copyOfRange(results, t3, t3+1));
                }

                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.cashback = receipt.cashback + new String(Arrays.copyOfRange(results, t3, t3+1));
                }

                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.response = results[t3];
                }

                // The length t5 of this field decides the layout of the rest. Two bytes mean a
                // response value, 12 mean a bare end timestamp, other non-zero lengths mean
                // bilingual response text, and zero means an empty field. The 2 and 12 checks come
                // first, so only other lengths reach the text branch.
                byte[] responseBytes = new byte[100];
                int t5 = 0;
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    responseBytes[t5] = results[t3];
                    ++t5;
                }

                if (t5 == 2) {
                    // The first character is dropped and the second parsed, so "05" gives 5. A
                    // non-digit there throws NumberFormatException, and the method returns null.
                    receipt.response_value = Integer.parseInt(new String(Arrays.copyOfRange(responseBytes, 0, t5)).substring(1));
                    // The flag field holds up to three bytes, and more overflow the buffer. One or
                    // two bytes make flags[1] or flags[2] throw, so only an empty field or exactly
                    // three bytes get past.
                    byte[] flagBytes = new byte[3];
                    int t6 = 0;
                    for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                        flagBytes[t6] = results[t3];
                        ++t6;
                    }
                    if (t6 > 0) {
                        byte[] flags = Arrays.copyOfRange(flagBytes, 0, t6);
                        receipt.sign_flag = flags[0];
                        receipt.sign_area_flag = flags[1];
                        receipt.debit_credit = flags[2];
                    }
                    for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                        receipt.auth_code = receipt.auth_code + new String(Arrays.copyOfRange(results, t3, t3+1));
                    }
                    byte[] endDateTime = new byte[12];
                    int t7 = 0;
                    for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                        endDateTime[t7] = results[t3];
                        ++t7;
                    }
                    extractEndTransactionDateTime(receipt, endDateTime);
                } else if (t5 == 12) {
                    // the 12-byte field is the end date and time, already read into responseBytes
                    extractEndTransactionDateTime(receipt, responseBytes);
                } else if (t5 > 0) {
                    // Arabic response text up to 1C, English response text up to 1D
                    byte[] arabicText = new byte[100];
                    // t3 sits on the 0x1D that closed the response field, so start is its first
                    // byte. The Arabic scan stops only at 0x1C, so the field is expected to
                    // contain one, and the Arabic part may hold at most 100 bytes.
                    int start = t3 - t5;
                    int t8 = start;
                    int arLen = 0;
                    while (results[t8] != 0x1C) {
                        arabicText[arLen] = results[t8];
                        ++t8;
                        ++arLen;
                    }
                    if (arLen > 0) {
                        try {
                            // The whole 100-byte buffer is decoded. trim then strips the zero
                            // padding after the text, because NUL is below the space character.
                            receipt.response_text_AR = new String(arabicText, "ISO8859_6").trim();
                        }
                        catch (UnsupportedEncodingException unsupportedEncodingException) {
                            unsupportedEncodingException.printStackTrace();
                        }
                    }
                    byte[] englishText = new byte[100];
                    int t9 = start + arLen + 1; // skip 1C
                    int enLen = 0;
                    // The English scan ends on the same 0x1D that closed the response field. The
                    // Arabic text, the 0x1C and the English text together make up exactly t5
                    // bytes.
                    while (results[t9] != 0x1D) {
                        englishText[enLen] = results[t9];
                        ++t9;
                        ++enLen;
                    }
                    if (enLen > 0) {
                        receipt.response_text_EN = new String(englishText, 0, enLen);
                    }
                    t3 = t3 + 3; // skip 1D and the two bytes after it
                    byte[] endDateTime = new byte[12];
                    int t10 = 0;
                    // The loop has no extra increment, because the +3 already left t3 on the first
                    // timestamp byte.
                    for (; results[t3] != 0x1D; ++t3) {
                        endDateTime[t10] = results[t3];
                        ++t10;
                    }
                    extractEndTransactionDateTime(receipt, endDateTime);
                } else if (t5 == 0) {
                    // With t5 == 0, t3 sits on the separator of the empty field. This step and the
                    // loop's own +1 move two bytes on, so the byte right after that separator is
                    // passed over unread before the auth code starts.
                    t3 = t3 + 1;
                    for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                        receipt.auth_code = receipt.auth_code + new String(Arrays.copyOfRange(results, t3, t3+1));
                    }
                    byte[] endDateTime = new byte[12];
                    int t10 = 0;
                    for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                        endDateTime[t10] = results[t3];
                        ++t10;
                    }
                    extractEndTransactionDateTime(receipt, endDateTime);
                }

                // All four branches leave t3 on the 0x1D that closes the end timestamp, so these
                // reads continue from there.
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.receipt_flag_customer_or_retailer = results[t3];
                }
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.emv_data = receipt.emv_data + new String(Arrays.copyOfRange(results, t3, t3+1));
                }
                for (t3 = t3 + 1; results[t3] != 0x1D; ++t3) {
                    receipt.QR_code = receipt.QR_code + new String(Arrays.copyOfRange(results, t3, t3+1));
                }
                // campaign text ends at 1D or ETX
                byte[] campaign = new byte[500];
                int t11 = 0;
                // ETX is byte 3. A campaign over 500 bytes overflows the buffer and the catch
                // returns null. Only the t11 bytes actually read are passed on, so no zero padding
                // reaches the decoder.
                for (t3 = t3 + 1; results[t3] != 0x1D && results[t3] != 3; t3++) {
                    campaign[t11] = results[t3];
                    ++t11;
                }
                extractCampaign(receipt, Arrays.copyOf(campaign, t11));
            }
            // The Receipt is added even when the "CA" branch skipped the receipt fields.
            ecrResponse.receipt = new ArrayList<>();
            ecrResponse.responseField = new ArrayList<>();
            ecrResponse.receipt.add(receipt);
            ecrResponse.responseField.add(responseField);
            return ecrResponse;
        }
        catch (Exception exception) {
            // Any runtime failure in parsing, such as an index overrun from a missing separator,
            // gives the same null as input rejected by isResultOk.
            return null;
        }
    }



    /**
     * Runs in two passes. The first assigns separator-delimited fields to stages 0 to 17 and finds
     * where the scheme records start. The second cuts those records at 0x1C and decodes each one.
     * No catch surrounds this, so a malformed message throws to the caller instead of returning
     * null.
     */
    public ECRResponse parseReconResponse(byte[] result_received) {

        ECRResponse ecrResponse = new ECRResponse();
        // The device clock is formatted as "dd/MM/yyyy HH:mm:ss" and split on its single space.
        // SNA and RUN use it for the transaction date and time, and every id except REC uses it
        // for the end date and time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String dateTime = sdf.format(cal.getTime());
        // transaction_type is copied from MSGID, not read from the message.
        ecrResponse.transaction_type=MSGID;

        if(isResultOk(result_received)){

        }else
        {
            return null;
        }
        ResponseField responseField = new ResponseField();
        Receipt receipt = new Receipt();
        // sumChar counts the bytes of the current field since the last separator. firstChar will
        // hold the index where the record section starts, and stage says which header field the
        // next non-empty field fills.
        int sumChar=0;
        int firstChar=0;
        int stage=0;
        for(int i=0; i<result_received.length; i++){
            // 0x1C and 0x1D both close a field here. A separator with sumChar 0, as with two in a
            // row, is skipped without moving stage. So an empty field makes every later field land
            // one stage early.
            if(result_received[i] != 0x1c && result_received[i] != 0x1d ){
                // This runs before sumChar is incremented, so the range i - sumChar to i is the
                // final field without the array's last byte. Taking 0 to 12 of it pads with zeros
                // when it is shorter than 12.
                if (i == result_received.length - 1) {
                    // the last field holds the end date and time
                    byte[] arrby = Arrays.copyOfRange(Arrays.copyOfRange(result_received, i - sumChar, i), 0, 12);
                    if (MSGID.equals("REC")) {
                        // Bytes "YYMMDDhhmmss" become "DD/MM/20YY" and "hh:mm:ss", each byte cast
                        // to a char.
                        receipt.transaction_end_date = "" + (char) arrby[4] + (char) arrby[5] + "/" + (char) arrby[2]
                                + (char) arrby[3] + "/20" + (char) arrby[0] + (char) arrby[1];
                        receipt.transaction_end_time = "" + (char) arrby[6] + (char) arrby[7] + ":" + (char) arrby[8]
                                + (char) arrby[9] + ":" + (char) arrby[10] + (char) arrby[11];
                    } else {
                        String[] tokens = dateTime.split(" ");
                        receipt.transaction_end_date = tokens[0];
                        receipt.transaction_end_time = tokens[1];
                    }
                }
                sumChar++;
            }else if(sumChar>0) {
                switch (stage) {
                    case 0:
                        // This copy starts at index 0 rather than i - sumChar, so any separators
                        // before the first field are kept in first_extra_code.
                        responseField.first_extra_code = new String(Arrays.copyOfRange(result_received, 0, i));
                        stage++;
                        break;
                    case 1:
                        // Stages 1 to 12 each copy the sumChar bytes just before the separator
                        // that ended the field.
                        responseField.response_code = new String(Arrays.copyOfRange(result_received, i-sumChar, (i)));
                        stage++;
                        break;
                    case 2:
                        responseField.ecr_no = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 3:
                        responseField.ECR_receipt = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 4:
                        responseField.amount = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 5:
                        responseField.card_no = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 6:
                        responseField.card_expire = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 7:
                        responseField.card_type = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 8:
                        responseField.auth = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 9:
                        responseField.txt_date = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 10:
                        responseField.txt_time = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 11:
                        responseField.RRN = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 12:
                        responseField.TID = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                        stage++;
                        break;
                    case 13:
                        // Only a field of exactly 15 bytes is taken as MID. Otherwise stage jumps
                        // by two, so the next field is read as the merchant block.
                        if(sumChar==15) {
                            responseField.MID = new String(Arrays.copyOfRange(result_received, i-sumChar, i));
                            stage++;
                        }else {
                            // no MID: this field is already the card input type
                            responseField.card_input_type = result_received[i-sumChar];
                            stage = stage + 2;
                        }
                        break;
                    case 14:
                        // As in stage 13's other path, only the first byte of the field is kept.
                        responseField.card_input_type = result_received[i-sumChar];
                        stage++;
                        break;
                    case 15:
                        {
                           byte[] merchantBlock = Arrays.copyOfRange(result_received, i-sumChar, i);
                            // The fixed offsets reach byte 191. A field shorter than 160 bytes
                            // makes copyOfRange throw. A field from 160 to 190 bytes is padded
                            // with zeros.
                            extractRetailer(receipt, merchantBlock);
                            stage++;
                            break;
                        }
                    case 16:
                        // For SNA and RUN the field's bytes are ignored. Other ids read 12 digits
                        // from the field and throw ArrayIndexOutOfBoundsException to the caller if
                        // it has fewer.
                        if(MSGID.equals("SNA") || MSGID.equals("RUN")) {
                            String[] tokens = dateTime.split(" ");
                            receipt.transaction_date = tokens[0];
                            receipt.transaction_time = tokens[1];
                        }else{
                            // yyMMddHHmmss as ASCII digits
                            byte[] arrby=Arrays.copyOfRange(result_received, i-sumChar, i);
                            receipt.transaction_date = "" + (char) arrby[4] + (char) arrby[5] + "/" + (char) arrby[2]
                                    + (char) arrby[3] + "/20" + (char) arrby[0] + (char) arrby[1];
                            receipt.transaction_time = "" + (char) arrby[6] + (char) arrby[7] + ":" + (char) arrby[8]
                                    + (char) arrby[9] + ":" + (char) arrby[10] + (char) arrby[11];
                        }
                        stage++;
                        break ;
                    case 17:
                        {
                            // Exactly 62 bytes are taken from the field start whatever the field's
                            // length. firstChar is derived from that fixed length, not from the
                            // separator that ended the field. So only a 62-byte field puts
                            // firstChar just past its 0x1D.
                            int sidx=i-sumChar;
                            byte[] arrby = Arrays.copyOfRange(result_received, sidx, sidx+62);
                            receipt.TID_MID_MCC_RRN_STAN_BANK = new String(arrby);
                            firstChar=(sidx+62)+1;//+1 1d
                            stage++;
                            break ;
                        }
                    default:
                        break;
                }
                sumChar=0;
            }
        }

        char data[] = new char[3000];
        int datapos=0;
        // first byte after the header is the number of card scheme records
        byte recordCount=0;
        List<ReconData> reconDataList = new ArrayList<>();

        for (int t = firstChar; t < result_received.length; t++){
            // recordCount is the raw byte value at firstChar, not an ASCII digit. If stage 17 was
            // never reached, firstChar is still 0 and the message's first byte is used.
            if(t==firstChar)recordCount=result_received[t];
            data[datapos]=(char)result_received[t];
            datapos++;
        }
        // Records are decoded for response code "500" or "501", and for SNA and RUN whatever the
        // code.
        boolean
                parseRecords = responseField.response_code.equals("501") || responseField.response_code.equals("500")
                || MSGID.equals("SNA") || MSGID.equals("RUN")
                ;
        // The count must be 1 to 9 as a byte value, for example 0x03 for three records. An ASCII
        // '3' is 51, which fails the check, and no records are read.
        if(parseRecords && recordCount>0 && recordCount<10) {
            int counter=0;
            firstChar=firstChar+1;// shift next address
            int recordsAdded=0;
            // counter measures the current record since the previous 0x1C. A record is taken at
            // each 0x1C that follows at least one byte, and the loop stops once recordCount
            // records are taken, ignoring any bytes after them.
            for (int t = firstChar; t < result_received.length; t++) {
                if( recordsAdded==recordCount)break;
                if(result_received[t]==0x1c ){
                    if(counter>0) {
                        ReconData reconData = new ReconData();
                        // The record starts with a two-byte scheme code followed by a two-byte
                        // transaction flag.
                        reconData.card_scheme_short_name = new String(Arrays.copyOfRange(result_received, t - counter, t - counter + 2));
                        reconData.transaction_flag = new String(Arrays.copyOfRange(result_received, t - counter + 2, t - counter + 4));
                        // Only P1, MC, VC, DM, AX and UP get display names. Any other code leaves
                        // both name fields as ReconData constructed them.
                        if(reconData.card_scheme_short_name.equals("P1")){
                            reconData.card_scheme_ar="مدى";
                            reconData.card_scheme_en="mada";
                        }else if(reconData.card_scheme_short_name.equals("MC")){
                            reconData.card_scheme_ar="ماستر كارد";
                            reconData.card_scheme_en="MASTERCARD";

                        }else if(reconData.card_scheme_short_name.equals("VC")){
                            reconData.card_scheme_ar="فيزا";
                            reconData.card_scheme_en="VISA";

                        }else if(reconData.card_scheme_short_name.equals("DM")){
                            reconData.card_scheme_ar="مايسترو";
                            reconData.card_scheme_en="MAESTRO";

                        }else if(reconData.card_scheme_short_name.equals("AX")){
                            reconData.card_scheme_ar="امركان اكسبرس";
                            reconData.card_scheme_en="AMERICAN EXPRESS";

                        }else if(reconData.card_scheme_short_name.equals("UP")){
                            reconData.card_scheme_ar="يونيون باي";
                            reconData.card_scheme_en="UNION PAY";

                        }


                        // A "NO" flag skips the totals entirely. Any other flag sends the record
                        // to getValuesCardSchemeValue, which reads at fixed offsets from the
                        // record start.
                        if(reconData.transaction_flag.equals("NO")){
                            reconData.transaction_flag_en="<NO TRANSACTIONS>";
                            reconData.transaction_flag_ar="<لايوجد عمليات>";

                        }else {
                            reconData.transaction_flag_en="";
                            reconData.transaction_flag_ar="";

                            reconData=getValuesCardSchemeValue(reconData,result_received,counter,t,MSGID);

                        }
                        recordsAdded++;
                        reconDataList.add(reconData);
                        counter=0;
                    }
                }
                else counter++;
            }
        }

        ecrResponse.responseField=new ArrayList<>();
        ecrResponse.receipt=new ArrayList<>();
        ecrResponse.responseField.add(responseField);
        ecrResponse.receipt.add(receipt);
        ecrResponse.reconDatas=reconDataList;
        return ecrResponse;
    }


    /**
     * Text before the first "||" is Arabic and the text after it is English, and anything after a
     * second "||" is dropped. The English field is assigned first, so text without "||", with
     * nothing after it, or empty sets neither field.
     */
    private void extractCampaign(Receipt receipt, byte[] arrby) {

        try {
            String s = new String(arrby, "ISO-8859-6");
            String[] sArr = s.split("\\|\\|");
            try {
                receipt.english_campaign = sArr[1];
                receipt.arab_campaign = sArr[0];
            } catch (IndexOutOfBoundsException iofe) {
                // DO NOTHING
            }
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }
    }

    /**
     * The string needs at least 27 characters, or substring throws and parseReceiptFinal returns
     * null. The card number is the trimmed first 27 characters, and the expiry is the untrimmed
     * rest.
     */
    private void extractCardNoReceipt(Receipt receipt, String string) {
        receipt.card_expiry = string.substring(27, string.length());
        receipt.card_no = string.substring(0, 27).trim();
    }

    /**
     * The string needs at least two characters. The first two are the short scheme code, and the
     * untrimmed rest is the scheme name.
     */
    private void extractCardReceipt(Receipt receipt, String string) {
        receipt.card_scheme = string.substring(2, string.length());
        receipt.card_scheme_short = string.substring(0, 2);
    }

    // yyMMddHHmmss as ASCII digits
    private void extractEndTransactionDateTime(Receipt receipt, byte[] arrby) {

        // Each byte is cast straight to a char, so the digits must be ASCII. Bytes "YYMMDDhhmmss"
        // give "DD/MM/20YY" and "hh:mm:ss", and the array needs at least 12 bytes.
        String t = "" + (char) arrby[4];
        t = t + (char) arrby[5];
        t = t + "/";
        t = t + (char) arrby[2];
        t = t + (char) arrby[3];
        t = t + "/";
        t = t + "20" + (char) arrby[0];
        t = t + (char) arrby[1];
        String date = t;

        t = "" + (char) arrby[6];
        t = t + (char) arrby[7];
        t = t + ":";
        t = t + (char) arrby[8];
        t = t + (char) arrby[9];
        t = t + ":";
        t = t + (char) arrby[10];
        t = t + (char) arrby[11];

        receipt.transaction_end_date = date;
        receipt.transaction_end_time = t;

    }

    // yyMMddHHmmss as ASCII digits
    private void extractTransactionDateTime(Receipt receipt, byte[] arrby) {

        // This uses the same layout as extractEndTransactionDateTime but fills transaction_date
        // and transaction_time. parseReceiptFinal uses it for the receipt's first timestamp field.
        String t = "" + (char) arrby[4];
        t = t + (char) arrby[5];
        t = t + "/";
        t = t + (char) arrby[2];
        t = t + (char) arrby[3];
        t = t + "/";
        t = t + "20" + (char) arrby[0];
        t = t + (char) arrby[1];
        String date = t;

        t = "" + (char) arrby[6];
        t = t + (char) arrby[7];
        t = t + ":";
        t = t + (char) arrby[8];
        t = t + (char) arrby[9];
        t = t + ":";
        t = t + (char) arrby[10];
        t = t + (char) arrby[11];

        receipt.transaction_date = date;
        receipt.transaction_time = t;

    }

    /**
     * The Arabic parts are decoded as ISO-8859-6 and the English parts with the platform default
     * charset. The array must have at least 160 bytes; bytes up to 191 that it lacks read as zeros.
     */
    private void extractRetailer(Receipt receipt, byte[] arrby) {

        try {
            // Each window is 31 bytes ending just before a 32-byte boundary, so bytes 31, 63, 95
            // and 127 are never read. The Arabic city takes the full 32 bytes from 128 to 159, and
            // no padding is trimmed from any part.
            receipt.merchant_name_AR=new String(Arrays.copyOfRange(arrby, 0, 31), "ISO-8859-6");
            receipt.merchant_name_EN=new String(Arrays.copyOfRange(arrby, 32, 63));
            receipt.merchant_address_AR=new String(Arrays.copyOfRange(arrby, 64, 95), "ISO-8859-6");
            receipt.merchant_address_EN=new String(Arrays.copyOfRange(arrby, 96, 127));
            receipt.merchant_city_AR=new String(Arrays.copyOfRange(arrby, 128, 160), "ISO-8859-6");
            receipt.merchant_city_EN=new String(Arrays.copyOfRange(arrby, 160, 191));

        }
        catch (UnsupportedEncodingException uee) {

            uee.printStackTrace();
        }

    }

    /**
     * Each byte is printed as two hex digits, so packed BCD 0x00 0x12 0x34 gives "001234", read as
     * 1234. Data that is all 0x00 or '0' returns "0.00". A nibble from A to F makes Long.parseLong
     * throw NumberFormatException to the caller. A value of one or two digits takes the last one or
     * two of the 12 digits that the 6 bytes give, for example 5 gives "0.05".
     */
    private String formatAmount(byte[] data){

        String amount ="0.00";
        String dt = "" ;

        if(isResultOk(data)){
            for (byte dat:data) {
                dt = dt + String.format("%02X", dat);
            }
        } else{
            return amount;
        }

        // BCD amount with two implied decimals
        long value = Long.parseLong(dt);

        // amountLen counts digits without leading zeros. One or two digits are built from the tail
        // of dt, and longer values go through DecimalFormat.
        int amountLen = (String.valueOf(value)).length();
        if(amountLen>0){
            if(amountLen==1){
                amount= "0.0"+dt.substring(11);
            }
            else  if(amountLen==2){
                amount= "0."+dt.substring(10);
            }else{
                // value / 100.0 is printed with two decimals, so 123456 gives "1234.56" and 100
                // gives "1.00". The decimal separator comes from the default locale.
                DecimalFormat myFormatter = new DecimalFormat("#.00");
                amount = myFormatter.format(value / 100.0);
            }
        }
        return amount;
    }
    /**
     * Packed BCD: leading zero bytes are dropped, the first non-zero byte is printed without padding
     * and later bytes as two hex digits, for example 0x00 0x12 gives "12" and 0x01 0x05 gives "105".
     * All-zero data gives "0".
     */
    private String formatCount(byte[] data){
        String digits = "";
        int c = 0;
        for (byte dat:data) {
            if (dat != 0 || c > 0) {
                c++;
                // toHexString on the first non-zero byte drops its leading zero nibble, so 0x07
                // there gives "7", while 0x07 after it gives "07". Nibbles A to F come out as
                // lowercase letters.
                digits += c == 1 ? Integer.toHexString(dat & 255) : String.format("%02x", dat & 255);
            }
        }
        if(c==0)return "0";
        return digits;
    }

    /**
     * Reads one record's totals at fixed offsets from t - counter + 4. Amounts are 6-byte BCD read
     * through formatAmount, and counts are 2-byte BCD read through formatCount. The offsets ignore
     * counter, so a short record reads into the bytes after it. A range running past the array end
     * is zero-padded and prints as "0.00" or "0", while one starting beyond the end throws.
     */
    private ReconData getValuesCardSchemeValue(ReconData reconData,byte[] received_result,int counter,int t,String msgid){

        // skip the scheme short name and the transaction flag
        int t_1=t-counter+4;
        byte[] arrby;
        byte[] arrby2;
        byte[] arrby3;
        byte[] arrby4;
        byte[] arrby5;
        byte[] arrby6;
        byte[] arrby7;
        byte[] arrby8;
        byte[] arrby9;
        byte[] arrby10;
        byte[] arrby11;
        byte[] arrby12;
        byte[] arrby13;
        byte[] arrby14;

        byte[] arrby15;
        byte[] arrby16;
        byte[] arrby17;
        byte[] arrby18;

        // Only REC records carry this 36-byte block of eight mada fields. For SNA and RUN the next
        // block starts right after the 4 header bytes.
        if(msgid.equals("REC")){
            //MADA PART
            arrby = Arrays.copyOfRange(received_result, t_1, t_1+6);
            reconData.mada_total_db =formatAmount(arrby);
            t_1=t_1+6;

            arrby2 = Arrays.copyOfRange(received_result, t_1, t_1+2);
            reconData.mada_total_db_count =formatCount(arrby2);
            t_1=t_1+2;

            arrby3 = Arrays.copyOfRange(received_result, t_1, t_1+6);
            reconData.mada_total_cr =formatAmount(arrby3);
            t_1=t_1+6;

            arrby4 = Arrays.copyOfRange(received_result, t_1, t_1+2);
            reconData.mada_total_cr_count =formatCount(arrby4);
            t_1=t_1+2;

            arrby5 = Arrays.copyOfRange(received_result, t_1, t_1+6);
            reconData.mada_total_cashback =formatAmount(arrby5);
            t_1=t_1+6;

            arrby6 = Arrays.copyOfRange(received_result, t_1, t_1+6);
            reconData.mada_total_cashadvance =formatAmount(arrby6);
            t_1=t_1+6;

            arrby7 = Arrays.copyOfRange(received_result, t_1, t_1+2);
            reconData.mada_auth_count =formatCount(arrby7);
            t_1=t_1+2;

            arrby8 = Arrays.copyOfRange(received_result, t_1, t_1+6);
            reconData.mada_totals =formatAmount(arrby8);
            t_1=t_1+6;
        }
        //BACKPOS PART
        arrby9 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_total_db =formatAmount(arrby9);
        t_1=t_1+6;

        arrby10 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_total_db_count =formatCount(arrby10);
        t_1=t_1+2;

        arrby11 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_total_cr =formatAmount(arrby11);
        t_1=t_1+6;

        arrby12 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_total_cr_count =formatCount(arrby12);
        t_1=t_1+2;

        arrby13 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_total_cashback =formatAmount(arrby13);
        t_1=t_1+6;

        arrby14 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_total_cashadvance =formatAmount(arrby14);
        t_1=t_1+6;

        arrby15 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_auth_count =formatCount(arrby15);
        t_1=t_1+2;

        arrby16 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_totals =formatAmount(arrby16);
        t_1=t_1+6;

        // From here twelve detail fields alternate a 6-byte amount and a 2-byte count, 48 bytes in
        // all.
        arrby17 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_purchase_off =formatAmount(arrby17);
        t_1=t_1+6;

        arrby18 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_purchase_off_count =formatCount(arrby18);
        t_1=t_1+2;

        arrby = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_purchase_on =formatAmount(arrby);
        t_1=t_1+6;

        arrby2 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_purchase_on_count =formatCount(arrby2);
        t_1=t_1+2;

        arrby3 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_cashback =formatAmount(arrby3);
        t_1=t_1+6;

        arrby4 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_cashback_count =formatCount(arrby4);
        t_1=t_1+2;

        arrby5 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_reversal =formatAmount(arrby5);
        t_1=t_1+6;

        arrby6 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_reversal_count =formatCount(arrby6);
        t_1=t_1+2;

        arrby7 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_refund =formatAmount(arrby7);
        t_1=t_1+6;

        arrby8 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_refund_count =formatCount(arrby8);
        t_1=t_1+2;

        arrby9 = Arrays.copyOfRange(received_result, t_1, t_1+6);
        reconData.pos_details_completion =formatAmount(arrby9);
        t_1=t_1+6;

        // The last count ends at record offset 124 for REC and 88 otherwise: 4 header bytes, plus
        // 36 mada bytes for REC only, plus 84 for the remaining block.
        arrby10 = Arrays.copyOfRange(received_result, t_1, t_1+2);
        reconData.pos_details_completion_count =formatCount(arrby10);

        return reconData;
    }
}
