/*
 * Runs one HttpQry off the main thread and reports back through Qry. onPreExecute may call
 * showSuggestMsg; doInBackground builds the query string or multipart body, reads the whole reply
 * as UTF-8 and hands it to parse; onPostExecute closes the shared progress dialog if asked, then
 * calls showResult or isSucceed(false). Any exception on the way becomes a null result, so callers
 * see a single failure path. parse also sets Static.msgXQNum for the red-point request.
 */
package ll.formwork.tcpip;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.HouseModel;
import ll.formwork.mvc.model.PhotoWellBean;
import ll.formwork.util.Static;
import ll.formwork.wight.ShowProgress;

/**
 * 后台发送 HttpQry，把返回的 JSON 解析为 Commonality 交给界面。
 * 连接失败、HTTP 错误或无法解析时回调 isSucceed(false)。
 */
public class LLAsyTask extends AsyncTask<HttpQry, Void, Commonality> {

	private Qry qry;

	/** 请求前显示提示框 */
	private boolean showDialog;

	/** 请求结束后关闭提示框 */
	private boolean closeDialog;

	/**
	 * Saved in doInBackground so onPostExecute can report the same id; only the first HttpQry
	 * passed to execute is handled.
	 */
	private HttpQry httpQry;

	public LLAsyTask(Activity activity, Qry qry, boolean showDialog, boolean closeDialog) {
		this.qry = qry;
		this.showDialog = showDialog;
		this.closeDialog = closeDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			qry.showSuggestMsg();
		}
	}

	@Override
	protected Commonality doInBackground(HttpQry... params) {
		httpQry = params[0];
		try {
			return parse(httpQry.id, request(httpQry));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Commonality result) {
		if (closeDialog) {
			ShowProgress.closeProgress();
		}
		if (result == null) {
			qry.isSucceed(false);
		} else {
			// Success here means only HTTP 200 and JSON that parses; the server's code field
			// reaches the screen unchecked through getCode.
			qry.showResult(httpQry.id, result);
		}
	}

	private String request(HttpQry q) throws IOException {
		String url = q.url;
		// Each GET parameter is appended as &key=value to the stored URL, with the value made text
		// by String.valueOf and both sides URL-encoded; for example a URL ending in photoWell?
		// with page 2 becomes photoWell?&page=2.
		if ("GET".equals(q.method) && q.params != null) {
			for (Map.Entry<String, ?> entry : q.params.entrySet()) {
				url += "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and thirty to read; a timeout raises an IOException and so ends
		// in isSucceed(false).
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		if ("POST".equals(q.method)) {
			// 表单上传：文字参数和全部文件
			String boundary = "----LLFormBoundary" + System.currentTimeMillis();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (q.params != null) {
				for (Map.Entry<String, ?> entry : q.params.entrySet()) {
					// Each text part is a boundary line, a Content-Disposition naming the key, a
					// blank line, then the value; the value is joined by string concatenation, so
					// a null value is sent as the text null.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (q.files != null) {
				for (File file : q.files) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ q.fileKey + "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		try {
			// Any status other than 200 throws; the finally block disconnects whether reading
			// succeeds or not. Methods other than POST keep the default GET, since
			// setRequestMethod is called only for POST.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * The id decides which array is read. A list key that is absent or not an array leaves the
	 * list empty, but an element that is not an object, or a photo-wall item without pic, throws
	 * and fails the request. Ids with no branch, such as THEME and THEMEIMG, return only the
	 * common fields.
	 */
	private static Commonality parse(int id, String body) throws Exception {
		JSONObject json = new JSONObject(body);
		Commonality commonality = new Commonality();
		commonality.setCode(json.optString("code"));
		commonality.setMsg(json.optString("msg"));
		commonality.setUpdatetime(json.optString("updatetime"));
		if (id == Static.PICTUREWELL) {
			JSONArray array = json.optJSONArray("photoWell");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				PhotoWellBean bean = new PhotoWellBean();
				bean.setThemeId(item.optString("themeId"));
				bean.setCircleName(item.optString("circleName"));
				bean.settTitle(item.optString("tTitle"));
				bean.setiDetails(item.optString("iDetails"));
				bean.setiCount(item.optString("iCount"));
				bean.settCreateTime(item.optString("tCreateTime"));
				bean.setHead(item.optString("head"));
				bean.setYhnc(item.optString("yhnc"));
				JSONObject picJson = item.getJSONObject("pic");
				PhotoWellBean.Pic pic = new PhotoWellBean.Pic();
				pic.setPurl(picJson.optString("purl"));
				pic.setPwidth(picJson.optString("pwidth"));
				pic.setPheight(picJson.optString("pheight"));
				bean.setPic(pic);
				commonality.getPhotoWell().add(bean);
			}
		} else if (id == Static.CIRCLEITEM) {
			JSONArray array = json.optJSONArray("houseModels");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				HouseModel model = new HouseModel();
				model.setTid(item.optString("tid"));
				model.setTtitle(item.optString("ttitle"));
				model.setIpic(item.optString("ipic"));
				model.setYhnc(item.optString("yhnc"));
				model.setTcreatetime(item.optString("tcreatetime"));
				model.setiDetails(item.optString("iDetails"));
				model.setiCount(item.optString("iCount"));
				commonality.getHouseModels().add(model);
			}
		} else if (id == Static.NREDPOIONT) {
			// 比请求中 ntime 更新的公告条数，用于小区公告的红点
			Static.msgXQNum = json.optInt("count");
		}
		return commonality;
	}
}
