// Stand-in for ZBar's ImageScanner (whose served build is native only): decodes the luminance bytes of an Image with
// ZXing. With the cache on, a symbol seen in the previous frame is not reported again, as in a video stream.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private final Set<BarcodeFormat> enabled = EnumSet.noneOf(BarcodeFormat.class);
    private boolean cache;
    private Set<String> lastSeen = new HashSet<>();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
        for (BarcodeFormat f : Symbol.FORMATS) {
            enabled.add(f);
        }
    }

    /**
     * Config.ENABLE turns a symbology (or with Symbol.NONE, all) on or off; the scan densities only thin out
     * ZBar's scan lines, which ZXing does not use, so they change nothing.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        for (int i = 0; i < Symbol.TYPES.length; i++) {
            if (symbology == Symbol.NONE || symbology == Symbol.TYPES[i]) {
                if (value != 0) {
                    enabled.add(Symbol.FORMATS[i]);
                } else {
                    enabled.remove(Symbol.FORMATS[i]);
                }
            }
        }
    }

    public void enableCache(boolean enable) {
        cache = enable;
        lastSeen.clear();
    }

    /** The number of symbols found (and kept for getResults). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (image.data != null && image.data.length >= image.width * image.height
                && image.cropWidth > 0 && image.cropHeight > 0 && !enabled.isEmpty()) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, enabled);
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(image.data,
                    image.width, image.height, image.cropX, image.cropY, image.cropWidth, image.cropHeight, false)));
            try {
                for (Result r : new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)) {
                    int type = Symbol.TYPES[indexOf(r.getBarcodeFormat())];
                    String key = type + ":" + r.getText();
                    if (seen.add(key) && !(cache && lastSeen.contains(key))) {
                        found.add(new Symbol(type, r.getText()));
                    }
                }
            } catch (NotFoundException e) {
                // nothing in this frame
            }
        }
        lastSeen = seen;
        results = new SymbolSet(found);
        return found.size();
    }

    private static int indexOf(BarcodeFormat format) {
        for (int i = 0; i < Symbol.FORMATS.length; i++) {
            if (Symbol.FORMATS[i] == format) {
                return i;
            }
        }
        throw new IllegalStateException("not an enabled format: " + format);
    }

    public SymbolSet getResults() {
        return results;
    }

    public void destroy() {
        results = new SymbolSet(new ArrayList<Symbol>());
        lastSeen.clear();
    }
}
