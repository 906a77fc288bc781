// Stand-in for ZBar's Image: a grey (Y800) frame, its bytes and the crop rectangle (x, y, width, height) to scan.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    int cropX, cropY, cropWidth, cropHeight;
    byte[] data;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new IllegalArgumentException("unsupported image format " + format);
        }
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    /** Clipped to the image, as ZBar does. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(w, width - cropX));
        cropHeight = Math.max(0, Math.min(h, height - cropY));
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
