/*
 * Queues the media files attached to records and uploads them in the background, choosing a server
 * endpoint by record type. All state lives in the app's private "setting" SharedPreferences. One
 * key holds the pending record IDs as semicolon-wrapped entries, and each record ID is itself a
 * key holding a JSON object whose "rows" array lists that record's files. AddMediaUploadIDColl
 * writes both of these. BeginUpload walks them on a worker thread, sending each file through
 * runUploadMedia and pruning rows and IDs as they succeed; StopUpload sets a static flag the
 * worker polls, and CancelMediaUpload empties the queue.
 */
package app.com.getting.gt.online.func;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.com.getting.gt.online.define.ConstantDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

@SuppressWarnings({ "unused", "unchecked" })
public class UploadMediaFile {

	// Preferences key of the pending ID list, stored as entries wrapped in semicolons, e.g.
	// ";notify_1;;inspect_2;".
	private static String MEDIAUPLOADIDCOLL = "mediauploadid";

	// Static flag shared by callers and the worker thread. It starts true, BeginUpload clears it,
	// and the worker checks it before each record and each file, returning quietly without a toast
	// when it is set.
	private static Boolean mUploadFileStop = true;

	/**
	 * 停止上传媒体文件
	 */
	public static void StopUpload() {
		// Takes effect only at the worker's next check, so a file already being sent still
		// finishes.
		mUploadFileStop = true;
	}

	/**
	 * 上传媒体文件
	 */
	public static void BeginUpload(final Context finalContext,final String strtype, final String strid) {

		mUploadFileStop = false;

		// With an empty type and id this is "_", length 1, which makes the worker process every
		// queued ID instead of one.
		final String finalID = strtype + "_" + strid;

		new Thread() {
			public void run() {
				super.run();

				try {

					ArrayList<String> fIDColl = new ArrayList<String>();
					// 判断是一个ID的处理还是所有ID的处理
					if (finalID.length() > 1) {
						fIDColl.add(finalID);
					} else {
						// Example: ";a_1;;b_2;" splits into ";a_1" and "b_2;", and stripping the
						// semicolons gives "a_1" and "b_2"; an empty list yields one empty piece,
						// which is skipped.
						String[] strIDColl = GetMediaUploadIDColl(finalContext).split(";;");
						for (int i = 0; i < strIDColl.length; i++) {
							String tempid = strIDColl[i].replace(";", "");
							if (tempid.length() > 0)
								fIDColl.add(tempid);
						}
					}

					for (String fid : fIDColl) {

						// 验证是否有效的id
						String[] strID = fid.split("_");
						// An ID with no non-empty second segment after "_" is dropped from the
						// queue and skipped.
						if (strID.length < 2 || strID[1].length() < 1) {
							String strdelid = GetMediaUploadIDColl(finalContext).replace(";" + fid + ";", "");
							SetMediaUploadIDColl(finalContext, strdelid);
							continue;
						}

						// The first segment chooses the endpoint and the second is sent as the
						// record id; any further "_" segments are ignored.
						String recordtype = fid.split("_")[0];
						String recordid = fid.split("_")[1];

						if (mUploadFileStop)
							return;

						JSONObject jsonmediafileobj = null;
						JSONArray jsonmediafilecoll = null;
						// Missing or unparsable JSON, or JSON without a "rows" array, removes the
						// ID from the queue; its JSON key is left as it is.
						try {
							String strmediajson = GetMediaJsonString(finalContext, fid);
							jsonmediafileobj = new JSONObject(strmediajson);
							jsonmediafilecoll = jsonmediafileobj.getJSONArray("rows");

						} catch (Exception e) {
							String strdelid = GetMediaUploadIDColl(finalContext).replace(";" + fid + ";", "");
							SetMediaUploadIDColl(finalContext, strdelid);
							e.printStackTrace();
							continue;
						}
						// Stays true only if every row was uploaded or had no file on disk; only
						// then does the ID leave the queue, otherwise it remains for a later run.
						Boolean blnsuccess1 = true;
						// Iterating from the end means removing row i does not shift the rows
						// still to be visited.
						for (int i = jsonmediafilecoll.length() - 1; i >= 0; i--) {
							Thread.sleep(100);
							if (mUploadFileStop)
								return;

							JSONObject tempmediafile = jsonmediafilecoll.getJSONObject(i);
							String tempfiletype = tempmediafile.getString("type");
							String tempfileurl = tempmediafile.getString("file");
							String tempsmallfileurl = tempmediafile.getString("smallfile");
							File file = new File(tempfileurl);
							// A file no longer on disk counts as done: its row is removed and the
							// JSON saved at once.
							if (!file.exists()) {
								jsonmediafilecoll.remove(i);
								jsonmediafileobj.put("rows", jsonmediafilecoll);
								SetMediaJsonString(finalContext, fid, jsonmediafileobj.toString());
								continue;
							}
							FileInputStream fis = new FileInputStream(file);
							// The whole file is held in memory and base64-encoded in one piece.
							byte[] buffer = new byte[(int) file.length()];
							fis.read(buffer);
							fis.close();

							String tempbase64 = new BASE64Encoder().encode(buffer);
							// 生成缩略图base64编码
							String tempsmallbase64 = "";
							// Only videos send a thumbnail; other types send an empty
							// smallimgbase64. A missing thumbnail file throws and ends the whole
							// run through the outer catch.
							if (tempfiletype.equals("video")) {

								File smallfile = new File(tempsmallfileurl);

								FileInputStream fis2 = new FileInputStream(smallfile);

								byte[] buffer2 = new byte[(int) smallfile.length()];

								fis2.read(buffer2);

								fis2.close();
								tempsmallbase64 = new BASE64Encoder().encode(buffer2);
							}
							// A record type matching none of the suffixes below leaves this false,
							// so the record stays queued.
							Boolean blnsuccess2 = false;

							// 按记录类型上传到对应的服务接口
							if (recordtype.endsWith("notify")) {
								// The parameter naming the record differs per endpoint. "extens"
								// is the last three characters of the path, e.g. "/sdcard/a.jpg"
								// gives "jpg".
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADNOTIFYMEDIA_FUNC_URL, "id=" + CommonFunction.EncryptLoginID() + "&pid=" + recordid
										+ "&type=" + tempfiletype + "&extens=" + tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64="
										+ tempbase64 + "&smallimgbase64=" + tempsmallbase64);
							} else if (recordtype.endsWith("inspect")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADDISASTERINSPECTMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&pid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("other")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADOTHERINSPECTMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&pid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("exception")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADEXCEPTIONREPORTMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&reportid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("excepmodify")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADEXCEPTIONMODIFYMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&modifyid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("examine")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADPERIODICINSPECTIONMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&inspectionid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("monitorstation")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADMONITORSTATIONMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&sid=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							} else if (recordtype.endsWith("monitordevice")) {
								blnsuccess2 = runUploadMedia(ConstantDefine.UPLOADMONITORDEVICEMEDIA_FUNC_URL,
										"id=" + CommonFunction.EncryptLoginID() + "&did=" + recordid + "&type=" + tempfiletype + "&extens="
												+ tempfileurl.substring(tempfileurl.length() - 3, tempfileurl.length()) + "&mediabase64=" + tempbase64 + "&smallimgbase64="
												+ tempsmallbase64);
							}

							// 保存Json
							if (blnsuccess2) {
								// Each success is saved immediately, so a stopped or failed run
								// later resumes with only the remaining files.
								jsonmediafilecoll.remove(i);
								jsonmediafileobj.put("rows", jsonmediafilecoll);
								SetMediaJsonString(finalContext, fid, jsonmediafileobj.toString());
							} else {
								blnsuccess1 = false;
							}
						}
						if (blnsuccess1) {
							String strdelid = GetMediaUploadIDColl(finalContext).replace(";" + fid + ";", "");
							SetMediaUploadIDColl(finalContext, strdelid);
						}
					}

				} catch (Exception e) {
					// Any exception outside the per-record JSON parsing ends the loop over all
					// records; IDs not yet finished stay queued.
					e.printStackTrace();
					// 上传终止，提示需在主线程显示
					final String message = "媒体上传操作终止，信息：" + e.getMessage() + ",下次启动功能时重新上传";
					// This runs on a worker thread, so the toast is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(finalContext, message, Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}.start();
	}

	/**
	 * 判断是否存在媒体文件未上传
	 */
	public static Boolean IsExistUploadID(Context finalContext) {
		Boolean blnresult = false;
		// Returns true at the first entry whose type ends with a known suffix and has a non-empty
		// id. An empty list splits into [""], which fails the test and gives false.
		String[] strcolluploadid = GetMediaUploadIDColl(finalContext).split(";;");
		String tempid = "";
		ArrayList<String> returnscollection = new ArrayList<String>();
		for (int i = 0; i < strcolluploadid.length; i++) {
			tempid = strcolluploadid[i].replace(";", "");

			// 验证是否有效的id
			String[] strID = tempid.split("_");
			if ((strID[0].endsWith("notify") || strID[0].endsWith("inspect") || strID[0].endsWith("other") || strID[0].endsWith("exception") || strID[0].endsWith("excepmodify")
					|| strID[0].endsWith("examine") || strID[0].endsWith("monitorstation") || strID[0].endsWith("monitordevice")) && strID.length > 1 && strID[1].length() > 0) {

				blnresult = true;
				break;
			}
		}
		return blnresult;

	}

	/**
	 * 判断指定记录是否存在媒体文件未上传
	 */
	public static Boolean IsExistUploadID(Context finalContext, String strtype, String strid) {
		Boolean blnresult = false;
		String strcolluploadid = GetMediaUploadIDColl(finalContext);

		// Matching the semicolon-wrapped entry keeps "notify_1" from matching inside "notify_12".
		if (strcolluploadid.indexOf(";" + strtype + "_" + strid + ";") < 0) {
			blnresult = false;
		} else {
			blnresult = true;
		}
		return blnresult;
	}

	/**
	 * 记录待上传的媒体id及其json，用于下次继续上传
	 */
	public static Boolean AddMediaUploadIDColl(Context finalContext, String strid, String strtype, String strmediajson) {
		// The JSON is always overwritten under key strid_strtype. The ID is appended only when
		// absent, so the method returns true for an already queued ID and otherwise the result of
		// saving the list.
		Boolean blnresult = true;

		// 记录媒体文件json文档
		SetMediaJsonString(finalContext, strid + "_" + strtype, strmediajson);
		String strcolluploadid = GetMediaUploadIDColl(finalContext);
		if (strcolluploadid.indexOf(";" + strid + "_" + strtype + ";") < 0) {
			blnresult = SetMediaUploadIDColl(finalContext, strcolluploadid + ";" + strid + "_" + strtype + ";");
		}

		return blnresult;
	}

	/**
	 * 获取媒体json文件
	 */
	public static String GetMediaJsonString(Context finalContext, String strid, String strtype) {

		// Builds the key the same way as AddMediaUploadIDColl; returns "" when nothing is stored.
		String strresult = GetMediaJsonString(finalContext, strid + "_" + strtype);

		return strresult;
	}

	/**
	 * 取消媒体文件上传
	 */
	public static void CancelMediaUpload(Context finalContext) {

		// The list is read before it is cleared, so the IDs are still known for blanking their
		// JSON values; those values are set to "" rather than removed.
		String[] strcolluploadid = GetMediaUploadIDColl(finalContext).split(";;");
		SetMediaUploadIDColl(finalContext, "");
		String tempid = "";
		ArrayList<String> returnscollection = new ArrayList<String>();
		for (int i = 0; i < strcolluploadid.length; i++) {
			tempid = strcolluploadid[i].replace(";", "");

			// 删除tempid相关的配置
			if (tempid.length() > 0)
				SetMediaJsonString(finalContext, tempid, "");
		}
	}

	/**
	 * 往后台上传相关媒体文件（图片、语音、视频）
	 */
	private static Boolean runUploadMedia(String url, String content) {
		// Returns true only on HTTP 200, after reading and discarding the response body. Any other
		// status or any exception gives false. The connect timeout is 5 seconds.
		try {
			HttpURLConnection conn = null;
			OutputStream out = null;
			URL remote = new URL(url);
			conn = (HttpURLConnection) remote.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			// 设置Content-Type属性，并设置编码格式
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 设置Content-Length请求头，此处注意是请求体的字节长度，而非字符长度
			conn.setRequestProperty("Content-Length", "" + content.getBytes().length);
			// Needed so the connection accepts the POST body written below.
			conn.setDoOutput(true);
			out = conn.getOutputStream();

			// Uses the same getBytes() as the Content-Length header, so the declared length and
			// the bytes sent agree.
			out.write(content.getBytes());

			// Reading the response code sends the request and waits for the server's reply.
			if (conn.getResponseCode() == 200) { // 正确响应
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				is.close();
				baos.close();
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 记录需要上传的媒体ID集合
	 */
	private static Boolean SetMediaUploadIDColl(Context finalContext, String strcoll) {
		// Replaces the whole list string; callers read the list, edit it and write it back.
		return setConfigValue(finalContext, MEDIAUPLOADIDCOLL, strcoll);
	}

	/**
	 * 获取需要上传的媒体ID集合
	 */
	private static String GetMediaUploadIDColl(Context finalContext) {
		return getConfigValue(finalContext, MEDIAUPLOADIDCOLL);
	}

	/**
	 * 获取上传媒体Json
	 */
	private static String GetMediaJsonString(Context finalContext, String strkey) {

		return getConfigValue(finalContext, strkey);
	}

	/**
	 * 设置上传媒体Json
	 */
	private static Boolean SetMediaJsonString(Context finalContext, String strkey, String strvalue) {

		return setConfigValue(finalContext, strkey, strvalue);
	}

	/**
	 * 读取配置文件参数
	 */
	private static String getConfigValue(Context finalContext, String strNodeName) {
		String strResult = "";
		try {
			// Missing keys give "", and the value is trimmed before it is returned.
			strResult = finalContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(strNodeName, "").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 保存配置文件参数
	 */
	private static Boolean setConfigValue(Context finalContext, String strNodeName, String strPropertiseName) {
		Boolean blnresult = false;
		try {
			SharedPreferences.Editor editor = finalContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
			editor.putString(strNodeName, strPropertiseName);
			// commit writes synchronously; the method reports true whenever no exception was
			// thrown.
			editor.commit();
			blnresult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blnresult;
	}

}
