/*
 * Builds terminal response frames byte by byte and checks the ECRResponse that ReceiptUtility
 * parses from them. The helpers nest. frame concatenates text, raw bytes and single bytes. header
 * and recon lay out the FS-terminated header fields. purchase appends the RCP receipt block of
 * GS-separated fields. Every frame closes with ETX. Recon totals are written as packed BCD hex
 * through hex. Each test creates a fresh ReceiptUtility whose message id must match the kind of
 * frame it parses.
 */
package com.galvevik.alhamrani.alhamrani_mpos_library;

import com.galvevik.alhamrani.alhamrani_mpos_library.model.ECRResponse;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.Receipt;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.ReconData;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;

import static org.junit.jupiter.api.Assertions.*;

class ReceiptUtilityTest {

    /**
     * FS ends each header field, GS separates receipt and record fields, and ETX closes each frame
     * built here.
     */
    private static final int FS = 0x1C, GS = 0x1D, ETX = 0x03;
    /**
     * ISO-8859-6 encodes each Arabic letter as one byte, so the 32-character padded merchant
     * fields stay exactly 32 bytes long.
     */
    private static final Charset ARABIC = Charset.forName("ISO-8859-6");
    // six 32-byte fields: name, address and city, Arabic before English
    private static final String MERCHANT = String.format("%-32s%-32s%-32s%-32s%-32s%-32s",
            "متجر الحمراني", "ALHAMRANI STORE", "شارع الملك", "KING ROAD", "جدة", "JEDDAH");
    // packed BCD: 12.34 debit (2), 5.00 credit (1), total 17.34, details all zero
    private static final String POS = "000000001234 0002 000000000500 0001 000000000000 000000000000 0000 000000001734"
            + "00".repeat(48);
    // mada: 100.00 debit (100), total 100.00
    private static final String MADA = "000000010000 0100 000000000000 0000 000000000000 000000000000 0000 000000010000";

    // Strings are written in ISO-8859-6 (ASCII as is), integers as single bytes.
    private static byte[] frame(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            // A String is encoded in ISO-8859-6 and a byte[] is copied as is. Anything else must
            // be an Integer, which is written as its low byte; any other type throws
            // ClassCastException.
            if (part instanceof String) out.writeBytes(((String) part).getBytes(ARABIC));
            else if (part instanceof byte[]) out.writeBytes((byte[]) part);
            else out.write((Integer) part);
        }
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        // The spaces only group the BCD fields for reading and are dropped before decoding, so
        // MADA decodes to 36 bytes and POS to 84.
        return HexFormat.of().parseHex(text.replace(" ", ""));
    }

    private static byte[] header(String responseCode) {
        // Sixteen fields, each terminated by FS and ending with AQID 588848 and card input type C.
        // The empty field keeps its slot so that the later fields stay aligned.
        return frame("PUR", FS, responseCode, FS, "01", FS, "000123", FS, "000000010000", FS,
                "484783******1234", FS, "2812", FS, "P1", FS, "654321", FS, "171226", FS, "101530", FS,
                "635112345678", FS, "12345678", FS, "", FS, "588848", FS, "C", FS);
    }

    private static byte[] purchase(String responseCode, byte[] response) {
        // The 12-digit timestamps are yyMMddHHmmss, so 261217101530 becomes 17/12/2026 and
        // 10:15:30. The card number is space-padded to 27 characters before the 4-digit expiry,
        // and the campaign text holds its Arabic and English halves split at ||.
        return frame(header(responseCode), "RCP", MERCHANT, GS, "261217101530", GS, "TID:12345678 MID:123456789012345", GS,
                "P1mada", GS, "0", GS, String.format("%-27s", "484783******1234") + "2812", GS,
                "100.00", GS, "0.00", GS, "0", GS, response, "C", GS, "A0000002281010", GS, "QR123", GS,
                "عرض||SALE 10%", ETX);
    }

    private static byte[] recon(String responseCode, String mid, byte[] records) {
        // The MID sits just before the card input type C, so tests can vary its length. The scheme
        // records go between the 62-character padded TID line and the closing timestamp, which
        // becomes the end date and time.
        return frame("REC", FS, responseCode, FS, "01", FS, "000124", FS, "000000000000", FS, "0", FS, "0", FS,
                "0", FS, "0", FS, "171226", FS, "235900", FS, "635112345678", FS, "12345678", FS, mid, FS,
                "C", FS, MERCHANT, FS, "261216235900", FS, String.format("%-62s", "TID:12345678"), GS,
                records, "261217000500", ETX);
    }

    @Test
    void purchaseApprovedFillsHeaderAndReceipt() {
        ECRResponse response = new ReceiptUtility("PUR").parseReceiptFinal(
                purchase("000", frame("A0", GS, "10D", GS, "123456", GS, "261217101545", GS)));

        assertEquals("000", response.responseField.get(0).response_code);
        assertEquals("588848", response.responseField.get(0).AQID);
        // card_input_type is a byte, so it is compared with 'C' by its code, 67.
        assertEquals('C', response.responseField.get(0).card_input_type);
        Receipt receipt = response.receipt.get(0);
        // Merchant fields keep their 32-character padding, which is why they are trimmed before
        // comparison.
        assertEquals("متجر الحمراني", receipt.merchant_name_AR.trim());
        assertEquals("ALHAMRANI STORE", receipt.merchant_name_EN.trim());
        assertEquals("JEDDAH", receipt.merchant_city_EN.trim());
        assertEquals("17/12/2026", receipt.transaction_date);
        assertEquals("10:15:30", receipt.transaction_time);
        assertEquals("mada", receipt.card_scheme);
        assertEquals("P1", receipt.card_scheme_short);
        assertEquals("484783******1234", receipt.card_no);
        assertEquals("2812", receipt.card_expiry);
        assertEquals("100.00", receipt.amount);
        assertEquals(0, receipt.response_value);
        assertEquals('1', receipt.sign_flag);
        assertEquals('0', receipt.sign_area_flag);
        // The three characters of 10D map in order to sign_flag '1', sign_area_flag '0' and
        // debit_credit 'D'.
        assertEquals('D', receipt.debit_credit);
        assertEquals("123456", receipt.auth_code);
        assertEquals("17/12/2026", receipt.transaction_end_date);
        assertEquals("10:15:45", receipt.transaction_end_time);
        assertEquals("QR123", receipt.QR_code);
        // The campaign text splits at ||, with عرض before it and SALE 10% after it.
        assertEquals("عرض", receipt.arab_campaign);
        assertEquals("SALE 10%", receipt.english_campaign);

        // a 12-byte response field is the end date and time itself
        Receipt dateOnly = new ReceiptUtility("PUR").parseReceiptFinal(
                purchase("000", frame("261217101546", GS))).receipt.get(0);
        assertEquals("10:15:46", dateOnly.transaction_end_time);
        // Even with the one-field response block, the parser still reaches the EMV field that
        // follows it.
        assertEquals("A0000002281010", dateOnly.emv_data);
    }

    @Test
    void reconciliationGivesOneRecordPerScheme() {
        ECRResponse response = new ReceiptUtility("REC").parseReconResponse(
                recon("500", "123456789012345", frame(2, "MC", "NO", FS, "P1", "OK", hex(MADA + POS), FS)));

        assertEquals("REC", response.transaction_type);
        assertEquals("123456789012345", response.responseField.get(0).MID);
        assertEquals('C', response.responseField.get(0).card_input_type);
        Receipt receipt = response.receipt.get(0);
        assertEquals("ALHAMRANI STORE", receipt.merchant_name_EN.trim());
        assertEquals("JEDDAH", receipt.merchant_city_EN.trim());
        // The start date comes from the record block's 261216235900, not from the header's 171226.
        assertEquals("16/12/2026", receipt.transaction_date);
        assertEquals("23:59:00", receipt.transaction_time);
        assertEquals("17/12/2026", receipt.transaction_end_date);
        assertEquals("00:05:00", receipt.transaction_end_time);
        assertEquals(2, response.reconDatas.size());
        ReconData none = response.reconDatas.get(0);
        assertEquals("MASTERCARD", none.card_scheme_en);
        assertEquals("<NO TRANSACTIONS>", none.transaction_flag_en);
        // A NO record leaves every total at its empty default.
        assertEquals("", none.pos_totals);
        ReconData mada = response.reconDatas.get(1);
        assertEquals("مدى", mada.card_scheme_ar);
        assertEquals("100.00", mada.mada_total_db);
        assertEquals("OK", mada.transaction_flag);
        // Counts drop their leading zeros, so BCD 0100 reads as 100.
        assertEquals("100", mada.mada_total_db_count);
        assertEquals("100.00", mada.mada_totals);
        assertEquals("12.34", mada.pos_total_db);
        assertEquals("2", mada.pos_total_db_count);
        assertEquals("5.00", mada.pos_total_cr);
        assertEquals("1", mada.pos_total_cr_count);
        assertEquals("17.34", mada.pos_totals);
        assertEquals("0.00", mada.pos_details_completion);
        assertEquals("0", mada.pos_details_completion_count);
    }

    @Test
    void runningTotalReadsPosTotalsOnlyAndTakesDatesFromTheClock() {
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        ECRResponse response = new ReceiptUtility("RUN").parseReconResponse(
                recon("000", "123456789012345", frame(1, "VC", "OK", hex(POS), FS)));

        ReconData visa = response.reconDatas.get(0);
        assertEquals("VISA", visa.card_scheme_en);
        assertEquals("", visa.mada_totals);
        assertEquals("12.34", visa.pos_total_db);
        assertEquals("17.34", visa.pos_totals);
        // For RUN, both dates are today's date in dd/MM/yyyy rather than the frame's timestamps.
        assertEquals(today, response.receipt.get(0).transaction_date);
        assertEquals(today, response.receipt.get(0).transaction_end_date);
    }

    @Test
    void totalsUnderOneKeepTheirDigits() {
        ECRResponse response = new ReceiptUtility("RUN").parseReconResponse(recon("000", "123456789012345",
                frame(1, "VC", "OK", hex("000000000005 0001 000000000012 0001" + "00".repeat(68)), FS)));

        assertEquals("0.05", response.reconDatas.get(0).pos_total_db);
        assertEquals("0.12", response.reconDatas.get(0).pos_total_cr);
    }

    @Test
    void declinedPurchaseSplitsArabicAndEnglishResponseText() {
        Receipt receipt = new ReceiptUtility("PUR").parseReceiptFinal(
                purchase("100", frame("مرفوضة", FS, "DECLINED", GS, GS, GS, "261217101550", GS))).receipt.get(0);

        assertEquals("مرفوضة", receipt.response_text_AR);
        assertEquals("DECLINED", receipt.response_text_EN);
        assertEquals("10:15:50", receipt.transaction_end_time);
        // The EMV field is still found after the longer declined response block.
        assertEquals("A0000002281010", receipt.emv_data);
    }

    @Test
    void cancelledPurchaseLeavesTheReceiptUnparsed() {
        // A frame made only of the header, with code CA1, still gives a response, but its receipt
        // keeps the default empty strings.
        ECRResponse response = new ReceiptUtility("PUR").parseReceiptFinal(header("CA1"));

        assertEquals("CA1", response.responseField.get(0).response_code);
        assertEquals("", response.receipt.get(0).merchant_name_EN);
    }

    @Test
    void zeroAndEmptyFramesGiveNull() {
        // An array of eight zero bytes, the text 0000 and an empty array each give null from both
        // parsers.
        for (byte[] empty : new byte[][] {new byte[8], frame("0000"), new byte[0]}) {
            assertNull(new ReceiptUtility("PUR").parseReceiptFinal(empty));
            assertNull(new ReceiptUtility("REC").parseReconResponse(empty));
        }
    }

    @Test
    void malformedFramesGiveNullFromPurchaseButThrowFromRecon() {
        // A purchase header cut off after its third field gives null.
        assertNull(new ReceiptUtility("PUR").parseReceiptFinal(frame("PUR", FS, "000", FS, "01")));
        // a MID of another length is read as the card input type, so the 1-byte "C" becomes the merchant block
        byte[] shortMid = recon("500", "12345", frame(1, "MC", "NO", FS));
        // The recon parser throws on this misread instead of returning null.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> new ReceiptUtility("REC").parseReconResponse(shortMid));
    }

    @Test
    void reconRecordsNeedResponseCode500Or501() {
        ECRResponse response = new ReceiptUtility("REC").parseReconResponse(
                recon("300", "123456789012345", frame(1, "MC", "NO", FS)));

        // Response code 300 still yields a header and a receipt, but reconDatas is an empty list,
        // not null.
        assertTrue(response.reconDatas.isEmpty());
    }

    @Test
    void reconHeaderWithoutMidReadsCardInputTypeInItsPlace() {
        ECRResponse response = new ReceiptUtility("REC").parseReconResponse(
                recon("501", "", frame(1, "MC", "NO", FS)));

        assertEquals("", response.responseField.get(0).MID);
        assertEquals('C', response.responseField.get(0).card_input_type);
        assertEquals("ALHAMRANI STORE", response.receipt.get(0).merchant_name_EN.trim());
        assertEquals(1, response.reconDatas.size());
    }
}
