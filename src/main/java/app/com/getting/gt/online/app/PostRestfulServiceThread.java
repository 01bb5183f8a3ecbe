/*
 * Runnable that sends one form-encoded HTTP POST and reports to a Handler as a Message. The
 * Message's what is the caller's code and its obj is the response text or an error. Its arg1 is 0
 * on HTTP 200, -1 on any other status and -2 on an exception. run() blocks on the network, so it
 * belongs on a worker thread.
 */
package app.com.getting.gt.online.app;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostRestfulServiceThread implements Runnable{

    Handler mHandler = null;
    private int mDoWhat;
    private String mServiceUrl;
    private String mData;
    private static String mSessionID; // session值

    public PostRestfulServiceThread(Handler handler, int iDoWhat, String sServiceUrl, String sData) {
        mHandler = handler;
        mDoWhat = iDoWhat;
        mServiceUrl = sServiceUrl;
        mData = sData;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mServiceUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Limits connecting to 5 seconds.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // The length counts bytes in the default charset, not characters; for example,
            // "a=1&b=2" gives 7. A null body throws here and ends in the -2 branch.
            urlConnection.setRequestProperty("Content-Length",""+ mData.getBytes().length);
            // Must be set before getOutputStream, which is used to write the request body.
            urlConnection.setDoOutput(true);

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(mData.getBytes());
            // The body is written and closed before getResponseCode, which completes the request
            // and reads the status.
            outputStream.close();

            int readCode = urlConnection.getResponseCode();
            if(readCode == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                byte[] readByte = new byte[1024];
                int length = -1;
                // Reads the body in 1024-byte chunks until -1. toString below decodes it with the
                // default charset.
                while((length = is.read(readByte)) != -1) {
                    bao.write(readByte,0,length);
                }
                is.close();
                bao.close();

                Message msg = mHandler.obtainMessage();
                msg.what = mDoWhat;
                msg.obj = bao.toString();
                msg.arg1 = 0;  // 结果代码，0成功，-1失败
                mHandler.sendMessage(msg);
            }
            else {
                Message msg = mHandler.obtainMessage();
                msg.what = mDoWhat;
                msg.obj = "获取数据出错，返回代码："+ Integer.toString(readCode);
                msg.arg1 = -1;  // 结果代码，0成功，-1失败
                mHandler.sendMessage(msg);
            }
        }
        catch (Exception ex) {
            // Bad URLs, timeouts and I/O errors all end here with arg1 -2.
            Message msg = mHandler.obtainMessage();
            msg.what = mDoWhat;
            msg.obj = "获取数据出错，错误信息："+ ex.getMessage();
            msg.arg1 = -2;  // 结果代码，-2异常
            mHandler.sendMessage(msg);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
