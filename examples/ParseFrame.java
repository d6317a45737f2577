// The library's example: parses one terminal response frame, given as hex text, and prints the result.
// Usage: java -Dfile.encoding=UTF-8 -cp target/classes examples/ParseFrame.java <messageId> <file.hex>

import com.galvevik.alhamrani.alhamrani_mpos_library.ReceiptUtility;
import com.galvevik.alhamrani.alhamrani_mpos_library.model.ECRResponse;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

public class ParseFrame {

    public static void main(String[] args) throws Exception {
        // All whitespace is removed before hex decoding, so the file may hold the frame across
        // several lines or in spaced byte pairs; an odd digit count or a non-hex character makes
        // parseHex throw.
        byte[] frame = HexFormat.of().parseHex(Files.readString(Path.of(args[1])).replaceAll("\\s", ""));
        ReceiptUtility receiptUtility = new ReceiptUtility(args[0]);
        // The message id picks the parser: REC, RUN and SNA go to parseReconResponse, and any
        // other id goes to parseReceiptFinal.
        ECRResponse ecrResponse = List.of("REC", "RUN", "SNA").contains(args[0])
                ? receiptUtility.parseReconResponse(frame) : receiptUtility.parseReceiptFinal(frame);
        // An autoflushing UTF-8 stream, so Arabic field text prints as UTF-8 whatever the default
        // charset is.
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        // Both parsers can return null; printing it and stopping here keeps the field dumps below
        // from dereferencing it.
        if (ecrResponse == null) {
            out.println("null");
            return;
        }
        out.println("transaction_type = " + ecrResponse.transaction_type);
        print(out, "responseField", ecrResponse.responseField);
        print(out, "receipt", ecrResponse.receipt);
        print(out, "reconDatas", ecrResponse.reconDatas);
    }

    // every public field of each item, one line a field
    private static void print(PrintStream out, String name, List<?> items) throws IllegalAccessException {
        // A list the parser never set prints as one null line instead of failing in the loop.
        if (items == null) {
            out.println(name + " = null");
            return;
        }
        for (Object item : items) {
            out.println(name + ":");
            // getFields returns only public fields, inherited ones included, in no guaranteed
            // order; the model classes keep all their data in public fields.
            for (Field field : item.getClass().getFields()) {
                out.println("  " + field.getName() + " = " + field.get(item));
            }
        }
    }
}
