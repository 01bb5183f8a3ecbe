/*
 * Asks a web service whether a newer version of the app exists and, if it reports one, offers to
 * open the download link. Run saves the context, creates the handler on the calling thread, then
 * starts a worker thread that does the HTTP GET away from that thread. On both success and failure
 * the worker posts one message whose "returnresult" text is empty when there is nothing to show.
 * The handler shows the dialog only for non-empty text.
 */
package app.com.getting.gt.online.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序版本更新类
 */
public class VerUpdate
{
	private Context mContext;
	private VerUpdateHandler mVerUpdateHandler;

	public void Run(Context tmpContext)
	{
		mContext = tmpContext;
		// The no-argument Handler binds to the current thread's Looper, so Run must be called on a
		// thread that has one, such as the main thread; the dialog is then shown there.
		mVerUpdateHandler = new VerUpdateHandler();
		new Thread(new GetVerUpdateInfoThread()).start();
	}

	/*
	 * 定义一个版本更新消息处理器，该处理器里面，会有一个提示“是否更新”的对话框，如果点击“是”，将跳转到相应的链接；否则，不执行任何操作 其中跳转链接地址，是通过服务端返回的一个位置地址。
	 */
	private class VerUpdateHandler extends Handler
	{
		public VerUpdateHandler()
		{
		}

		public VerUpdateHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String tmpResult = bundle.getString("returnresult").trim();
			// An empty result means no update or a failed check, and no dialog is shown.
			if (tmpResult.length() > 0)
			{
				final String returnResult = tmpResult;
				AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(mContext).setMessage("发现新版本，马上下载更新包吗？").setPositiveButton("马上下载", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// 服务端返回的第一段为下载地址
						String tmpAddress = returnResult.split(";")[0];
						String scheme = tmpAddress.startsWith("https://") ? "https://" : "http://";
						String url = scheme + tmpAddress.replace(scheme, "").replace("//", "/");
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				// With this off, the back key cannot close the dialog, so the user must pick one
				// of the two buttons.
				tmpBuilder.setCancelable(false);
				tmpBuilder.show();
			}
		}
	}

	/*
	 * 依据webapi的compareversion方法，确定是否需要更新GTOnline。 compareversion方法需要用户名、应用名、版本号等三个参数。
	 */
	private class GetVerUpdateInfoThread implements Runnable
	{
		// 自身执行的方法
		public void run()
		{
			try
			{
				String username = "verupdateuser";
				String appname = "GTOnline";
				String tmpurl = "http://203.0.113.10:8002/CompareVersion?user=" + username + "&appname=" + appname + "&versionnumber=1.0.2008.1112";
				String returnresult = "";
				URL url = new URL(tmpurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(9000);
				int code = conn.getResponseCode();
				Thread.sleep(1000);
				if (code==200)
				{
					InputStream inputStream = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try
					{
						byte[] b = new byte[1024];
						int r = 0;
						// Copies the whole body into memory in 1024-byte chunks until read returns
						// -1.
						while ((r = inputStream.read(b)) != -1)
						{
							bos.write(b, 0, r);
						}
					}
					finally
					{
						inputStream.close();
						conn.disconnect();
					}
					bos.close();
					// Removes the XML string wrapper and every double quote, leaving plain text;
					// bytes are decoded with the platform default charset.
					returnresult = bos.toString().replace("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">", "").replace("</string>", "").replace("\"", "");
				}
				else
				{
					conn.disconnect();
					// A non-200 status is sent to the catch below, which reports an empty result.
					throw new Exception("出错，返回代码：" + Integer.toString(code));
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("returnresult", returnresult);
				message.setData(bundle);
				mVerUpdateHandler.sendMessage(message);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Message message = new Message();
				Bundle bundle = new Bundle();
				String returnresult = "";
				bundle.putString("returnresult", returnresult);
				message.setData(bundle);
				mVerUpdateHandler.sendMessage(message);
			}
		}
	}
}
