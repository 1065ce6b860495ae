/*
 * Global constants and mutable state: request ids that LLAsyTask.parse branches on, endpoint
 * strings built from URL, and flags and counts read by the screens.
 */
package ll.formwork.util;

/**
 * 请求编号、服务器地址和全局状态。
 */
public class Static {

	/** 服务器地址：指向本机的服务器 */
	public static String URL = "http://127.0.0.1:18090/";

	public static final int PICTUREWELL = 1;
	public static final int CIRCLEITEM = 2;
	public static final int THEME = 3;
	public static final int THEMEIMG = 4;
	public static final int NREDPOIONT = 5;

	/**
	 * These are joined once when the class loads, so reassigning URL later changes getImgUrl but
	 * not these endpoint strings.
	 */
	public static String urlPictureWell = URL + "photoWell?";
	/** 圈子 id 接在末尾 */
	public static String urlStringCircleItem = URL + "circleItem?cid=";
	public static String urlStringTheme = URL + "theme?";
	public static String urlStringThemeImg = URL + "themeImg?";
	public static String urlStringNoticeRed = URL + "noticeRed?";

	public static String ORGINCODE = "1001";

	public static boolean isLog = false;

	public static String mLongitude = "";
	public static String mLatitude = "";

	/** 新公告条数，由红点请求的返回值设置 */
	public static int msgXQNum = 0;

	/** 服务器上的图片路径转为完整地址 */
	public static String getImgUrl(String path) {
		return URL + path;
	}
}
