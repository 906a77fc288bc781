/*
 * Reads a text file from the app's assets into a single string, intended for JSON that is parsed
 * elsewhere.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {

    public  String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        //传入本地JSON文件的路径
        try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without their line breaks, which JSON parsing tolerates.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a missing file or read error the text read so far is returned, possibly an empty
            // string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
