/*
 * Carries one request from a screen to LLAsyTask: method picks GET query parameters or a POST
 * multipart upload, and id selects how parse reads the reply and is passed back to showResult.
 */
package ll.formwork.tcpip;

import java.io.File;
import java.util.Map;

/**
 * 一次网络请求：方式、编号、地址、参数和要上传的文件。
 */
public class HttpQry {

	public String method;

	public int id;

	public String url;

	public Map<String, ?> params;

	public File[] files;

	/** 上传文件在表单中的名字 */
	public String fileKey = "file";

	public HttpQry(String method, int id, String url, Map<String, Object> params) {
		this.method = method;
		this.id = id;
		this.url = url;
		this.params = params;
	}

	public HttpQry(String method, int id, String url, Map<String, String> params, File[] files) {
		this.method = method;
		this.id = id;
		this.url = url;
		this.params = params;
		this.files = files;
	}

	public HttpQry(String method, int id, String url, String filePath, String fileKey,
			Map<String, String> params) {
		// Wraps the single path in a one-element array, then replaces the default form field name
		// file with the given key.
		this(method, id, url, params, new File[] { new File(filePath) });
		this.fileKey = fileKey;
	}
}
