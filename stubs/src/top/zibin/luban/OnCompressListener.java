// Stand-in for Luban (top.zibin.luban) OnCompressListener: called on the main thread around one compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
