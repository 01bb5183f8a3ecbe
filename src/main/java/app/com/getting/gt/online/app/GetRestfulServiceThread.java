/*
 * Runnable that performs one HTTP GET and posts the outcome to a Handler as a Message. The
 * Message's what is the caller's code, its obj is the body or an error text, and its arg1 is 0, -1
 * or -2. The first run that receives a set-cookie header stores the session cookie, and later runs
 * send it back. run() blocks on the network, so it belongs on a worker thread; the Handler then
 * delivers the result on its own looper.
 */
package app.com.getting.gt.online.app;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetRestfulServiceThread implements Runnable{

    Handler mHandler = null;
    private int mDoWhat;
    private String mServiceUrl;
    /**
     * Static, so every instance shares the cookie for the life of the process. Null means no
     * cookie has been received yet.
     */
    private static String mSessionID; // session值

    public GetRestfulServiceThread(Handler handler, int iDoWhat, String sServiceUrl) {
        mHandler = handler;
        mDoWhat = iDoWhat;
        mServiceUrl = sServiceUrl;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(mServiceUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Limits connecting to 10 seconds.
            urlConnection.setConnectTimeout(10000);

            // cookie
            if (mSessionID == null) {
                // Reading a header sends the request. The cookie is cut at the first ';', e.g.
                // "SID=abc; Path=/" gives "SID=abc". A header with no ';' is kept whole.
                String cookieval = urlConnection.getHeaderField("set-cookie");
                if (cookieval != null) {
                    int semi = cookieval.indexOf(";");
                    mSessionID = semi >= 0 ? cookieval.substring(0, semi) : cookieval;
                }
            } else {
                urlConnection.setRequestProperty("cookie", mSessionID);
            }

            // Any status other than 200, including other 2xx codes, gives arg1 -1 with the status
            // code in the text.
            int readCode = urlConnection.getResponseCode();
            if(readCode == HttpURLConnection.HTTP_OK) {
                InputStream inputSteam = urlConnection.getInputStream();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                byte[] readByte = new byte[1024];
                int length = -1;
                // Copies the body 1024 bytes at a time until read returns -1 at end of stream.
                while((length = inputSteam.read(readByte)) != -1) {
                    bao.write(readByte,0,length);
                }
                inputSteam.close();
                bao.close();

                Message msg = mHandler.obtainMessage();
                msg.what = mDoWhat;
                // toString decodes the collected bytes with the platform default charset.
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
            // Bad URLs, timeouts and I/O errors all end here, with arg1 -2 and the exception
            // message.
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
