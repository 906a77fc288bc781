// Stand-in for ZBar's Symbol: one decoded barcode (ZBar type code and text). The type codes map to ZXing formats.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

public class Symbol {
    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    /**
     * Only these ten types map to ZXing formats, matched by index; ZBar defines more, such as
     * ISBN13 and PDF417, which this stub lacks.
     */
    static final int[] TYPES = {EAN8, UPCE, UPCA, EAN13, I25, CODABAR, CODE39, QRCODE, CODE93, CODE128};
    static final BarcodeFormat[] FORMATS = {BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.UPC_A,
            BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
            BarcodeFormat.QR_CODE, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128};

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
