// Stand-in for Luban (top.zibin.luban): compresses one image off the main thread into the app's cache folder
// (downsampled to at most MAX_SIDE px on its long side, rotated upright, saved as JPEG) and reports on the main thread.
// Images the filter rejects or no larger than ignoreBy KB are handed back as they are.
package top.zibin.luban;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1600;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private File file;
        private Uri uri;
        private int ignoreSizeKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Each load replaces any earlier file or Uri, so one launch compresses one image; in
         * Luban, each load adds a source and launch compresses them one by one.
         */
        public Builder load(File file) {
            this.file = file;
            this.uri = null;
            return this;
        }

        public Builder load(Uri uri) {
            this.uri = uri;
            this.file = null;
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreSizeKb = sizeKb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                    }
                }
            }, "Luban").start();
        }

        private File compress() throws IOException {
            File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                    "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File source = file;
            String path;
            if (source != null) {
                path = source.getAbsolutePath();
            } else if (uri == null) {
                throw new IOException("no image given");
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
                source = new File(uri.getPath());
                path = source.getAbsolutePath();
            } else {
                path = uri.getPath();
                source = copy(uri, new File(dir, "src_" + System.nanoTime()));
            }
            if (!source.isFile()) {
                throw new IOException("no such image: " + path);
            }
            if ((filter != null && !filter.apply(path)) || source.length() <= ignoreSizeKb * 1024L) {
                return source;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            int sample = 1;
            // The sample doubles until the long side fits MAX_SIDE, so 4000 px gives 4 (1000 px);
            // Luban picks its sample size by its own rule on the side ratio instead.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            int degrees = rotation(source);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IOException("cannot encode " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return target;
        }

        private File copy(Uri uri, File target) throws IOException {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return target;
        }

        private static int rotation(File image) {
            try {
                int orientation = new ExifInterface(image.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
