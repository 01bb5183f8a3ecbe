/*
 * Static helpers, plus one private instance method, for identity, formatting and parsing: a hashed
 * device ID, a random number joined to today's date, string and phone-number checks, a time-of-day
 * label, and a digit-only encoding of a login ID combined with the device ID and current hour.
 * There are also converters from file and content URIs to files, raw-resource bitmap decoding and
 * lenient number parsing. The parameterless EncryptLoginID reads ConstantDefine._loginID, and both
 * overloads read ConstantDefine._deviceID, so those shared fields must be set before either is
 * called.
 */
package app.com.getting.gt.online.func;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import app.com.getting.gt.online.define.ConstantDefine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {
    //获取设备唯一ID

    public static String getDeviceUniqueID(Context context) {

        // Joins the secure ANDROID_ID with Build.SERIAL and returns its MD5 as 32 lowercase hex
        // characters. If MD5 is unavailable, the raw joined string is returned instead.
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                android.os.Build.SERIAL;
        try {
            return toMD5(serial);
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return serial;
    }

    private static String toMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");

        // getBytes uses the platform default charset.
        byte[] bytes = digest.digest(text.getBytes());

        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < bytes.length; i ++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff". The check below pads single digits, so 0x0A becomes "0a".
            String param = Integer.toHexString(bytes[i] & 0xFF);

            if(param.length() < 2 )
                stringBuilder.append(0);
            stringBuilder.append(param);
        }
        return stringBuilder.toString();

    }

    /**
     * 获取系统时间
     * @return 5位随机数+yyyyMMdd
     */
    public static String getRandomNo(){
        SimpleDateFormat format =  new SimpleDateFormat("yyyyMMdd");
        String dateStr = format.format(new Date());
        Random r = new Random();
        // nextDouble is in [0, 1), so a spans 10000 to 99999 and is always five digits. The result
        // is those five digits followed by the eight-digit date, 13 characters in all.
        int a = (int)(r.nextDouble()*90000+10000);
        dateStr = a + dateStr;
        return dateStr;
    }

    /**
     * 执行完之后 暂停0.01秒，使CPU释放
     */
    public static void freeCPU(){
        try {
            Thread.sleep(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断字符串是否为空。
     */
    public static boolean isNull(String var){
        // Whitespace-only text is not treated as empty.
        return var == null || "".equals(var);
    }

    /**
     * 判断字符串是否为整数
     */
    public static boolean isInteger(String var){
        if(isNull(var)) return false;
        // Accepts an optional sign followed by digits with no leading zero, or a signed or
        // unsigned zero. "12", "-7" and "+0" pass; "007", "1.5" and " 3" fail. Length is not
        // limited, so values beyond the int range still pass.
        Pattern p = Pattern.compile("((-|\\+)?[1-9]\\d*)|((-|\\+)?0)");
        Matcher m = p.matcher(var);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    //有效的手机号检测
    public static Boolean isRightMobileCode(String mobileCode) {
        // Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more.
        // Pattern.matches must match the whole string, so any extra character fails.
        return Pattern.matches("[1][3456789]\\d{9}", mobileCode);
    }


    //取数值的小数部分
    private double getdPoint(double fPoint) {
        String temp = Double.toString(fPoint);
        BigDecimal b1 = new BigDecimal(temp);
        String i = Integer.toString((int)fPoint);
        BigDecimal b2 = new BigDecimal(i);
        return b1.subtract(b2).floatValue();
    }

    //获取时间的时间段描述字符串，早上，中午，下午，晚上
    public static String getTimePartText() {
        Date sysDate = new Date();
        String timePartValue = "";
        // Uses the device's local hour: 0–10 morning, 11–12 noon, 13–17 afternoon, 18–23 evening.
        // The last test holds for every hour, so the empty default is never returned.
        if (sysDate.getHours() < 11) {
            timePartValue = "早上";
        } else if (sysDate.getHours() < 13) {
            timePartValue = "中午";
        } else if (sysDate.getHours() < 18) {
            timePartValue = "下午";
        } else if (sysDate.getHours() < 24) {
            timePartValue = "晚上";
        }
        return timePartValue;

    }


    //login id Encrypt
    public static String EncryptLoginID() {
        return EncryptLoginID(ConstantDefine._loginID);
    }

    //yyyyMMddHH + loginID + deviceID + deviceID.length()(两位)
    public static String EncryptLoginID(String loginID) {
        // The output is digits only and depends on the current hour and a random key, so repeated
        // calls normally differ.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHH");

        String dataStr = sDateFormat.format(new Date());

        String originalString = dataStr + loginID;

        // Math.random() * 100000 truncates to 0–99999, which is always below 100000, so 100000 is
        // always added. The key is therefore six digits from 100000 to 199999, and its first digit
        // is always 1.
        int randomNum = (int) (Math.random() * 100000);
        String key = String.valueOf(randomNum < 100000 ? randomNum + 100000 : randomNum);

        // The device ID's length is appended as at least two digits: length 8 adds "08", and
        // length 32 adds "32".
        if(ConstantDefine._deviceID.length() >= 10)
            originalString += ConstantDefine._deviceID + String.valueOf(ConstantDefine._deviceID.length());
        else
            originalString += ConstantDefine._deviceID + "0" + String.valueOf(ConstantDefine._deviceID.length());

        char[] originalChars = originalString.toCharArray();

        String middleResultString = "";

        int iKey = 0;
        for (int i = 0; i < originalChars.length; i++) {
            if (iKey == key.length())
                iKey = 0;
            // Each character code is shifted by the next key digit, cycling through the six
            // digits, and sums under 100 get one leading zero. Example: 'a' (97) plus key digit 1
            // gives 98, written "098".
            int iChar = originalChars[i] + Integer.valueOf(key.substring(iKey, ++iKey)).intValue();
            if (String.valueOf(iChar).length() < 3) {
                middleResultString += "0" + String.valueOf(iChar);
            } else {
                middleResultString += String.valueOf(iChar);
            }
        }

        // The key is then appended as the codes of its digit characters. '0' to '9' are codes 48
        // to 57, so digit 1 becomes "049".
        char[] iChars = key.toCharArray();

        for (int i = 0; i < iChars.length; i++) {
            char iChar = iChars[i];
            if (String.valueOf((int) iChar).length() < 3) {
                middleResultString += "0" + String.valueOf((int) iChar);
            } else {
                middleResultString += String.valueOf((int) iChar);
            }
        }

        char[] middleResultChars = middleResultString.toCharArray();
        String resultString = "";

        iKey = 0;
        // Every character of the middle string is a decimal digit (codes 48–57). Adding a date
        // digit 0–9 gives 48–66, so each character becomes exactly three characters. Example: '5'
        // (53) plus date digit 2 gives "055".
        for (int i = 0; i < middleResultChars.length; i++) {
            if (iKey == dataStr.length())
                iKey = 0;
            int iChar = middleResultChars[i] + Integer.valueOf(dataStr.substring(iKey, ++iKey)).intValue();
            if (String.valueOf(iChar).length() < 3) {
                resultString += "0" + String.valueOf(iChar);
            } else {
                resultString += String.valueOf(iChar);
            }
        }

        // The first nine characters move to the end. The key alone contributes 54 characters at
        // this stage, so the substring is always in range.
        resultString = resultString.substring(9, resultString.length()) + resultString.substring(0, 9);

        return resultString;

    }

    //Uri转file
    public static File getFileByUri(Context context, Uri uri) {
        String path = null;
        // For a file URI, the decoded path is looked up in the external images table. When rows
        // match, the last row's DATA replaces the path; otherwise the decoded path is kept. The
        // row ID is only used to print a content URI.
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=").append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA},buff.toString(), new String[]{path}, null);
                int index = 0;
                int dataIdx = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(dataIdx);
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse( "content://media/external/images/media/" + index);
                    System.out.println( "temp uri is :" + u);
                }
            }
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            // For a content URI, the path comes from the DATA column of the first row.
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }

            return new File(path);
        }
        // Any other scheme, or a file URI with no encoded path, returns null.
        return null;
    }

    //从资源流解码图片，解码后关闭资源流
    public static Bitmap decodeRawBitmap(Resources resources, int resId) {
        // The stream is closed in finally even if decoding throws. BitmapFactory returns null,
        // rather than throwing, for data it cannot decode.
        InputStream inputStream = resources.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The number a text holds, or 0 when it holds none (an empty or non-numeric value).
    public static double numberOrZero(String value) {
        try {
            // A null value throws NullPointerException, which is not caught here. Surrounding
            // whitespace is ignored, and text such as "NaN" or "Infinity" is accepted.
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
