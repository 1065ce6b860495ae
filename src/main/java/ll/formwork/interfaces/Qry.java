package ll.formwork.interfaces;

/**
 * 界面与网络请求之间的回调。
 */
public interface Qry {

	/** 发起查询 */
	void doQuery();

	/** 请求开始前显示提示 */
	void showSuggestMsg();

	/** 请求失败时以 false 回调 */
	void isSucceed(boolean isSucceed);

	/** 请求成功，id 为请求编号，object 为解析后的结果 */
	void showResult(int id, Object object);
}
