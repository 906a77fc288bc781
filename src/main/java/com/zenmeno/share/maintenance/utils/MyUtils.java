/*
 * Static regex checks for phone, mail, password, card and plate fields, each false for null, plus
 * a PNG encoder for bitmaps.
 */
package com.zenmeno.share.maintenance.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Input checks for the forms, and the bitmap conversion for share thumbnails. Each check returns
 * true when the text is valid.
 */
public class MyUtils {

    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more.
     */
    private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Six to 16 ASCII letters or digits; any other character fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * Either 15 digits, or 17 digits followed by a digit or an X in either case.
     */
    private static final Pattern CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern CAR_NUMBER = Pattern.compile(
            "^[A-Z][A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$");

    public static boolean checkTelNo(String tel) {
        return tel != null && TEL.matcher(tel).matches();
    }

    public static boolean checkMailNo(String mail) {
        return mail != null && MAIL.matcher(mail).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkCardNum(String cardNum) {
        return cardNum != null && CARD.matcher(cardNum).matches();
    }

    /** The plate after its province, which ReserveStationActivity picks apart from it. */
    public static boolean isCarNumberNO(String carNumber) {
        return carNumber != null && CAR_NUMBER.matcher(carNumber.toUpperCase()).matches();
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress has read the pixels; the caller must not use the bitmap
            // afterwards.
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
