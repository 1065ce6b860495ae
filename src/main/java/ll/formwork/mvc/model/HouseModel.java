/*
 * Holds one post row of a circle list; LLAsyTask.parse fills every field with optString from the
 * matching houseModels entry, so a key absent from the JSON gives an empty string, not null.
 */
package ll.formwork.mvc.model;

/**
 * 圈子里的一条帖子。
 */
public class HouseModel {

	private String tid;
	private String ttitle;
	private String ipic;
	private String yhnc;
	private String tcreatetime;
	private String iDetails;
	/**
	 * Kept as text as received; a caller that needs a number must parse it and allow for an empty
	 * string.
	 */
	private String iCount;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTtitle() {
		return ttitle;
	}

	public void setTtitle(String ttitle) {
		this.ttitle = ttitle;
	}

	public String getIpic() {
		return ipic;
	}

	public void setIpic(String ipic) {
		this.ipic = ipic;
	}

	public String getYhnc() {
		return yhnc;
	}

	public void setYhnc(String yhnc) {
		this.yhnc = yhnc;
	}

	public String getTcreatetime() {
		return tcreatetime;
	}

	public void setTcreatetime(String tcreatetime) {
		this.tcreatetime = tcreatetime;
	}

	public String getiDetails() {
		return iDetails;
	}

	public void setiDetails(String iDetails) {
		this.iDetails = iDetails;
	}

	public String getiCount() {
		return iCount;
	}

	public void setiCount(String iCount) {
		this.iCount = iCount;
	}
}
