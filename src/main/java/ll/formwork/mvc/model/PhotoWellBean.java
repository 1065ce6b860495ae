/*
 * Holds one photo-wall entry as LLAsyTask.parse reads it from the photoWell array: text fields for
 * the post and its author, plus a nested Pic for the image. Every string comes from optString, so
 * missing keys read as empty strings, while a missing pic object makes parse throw and the whole
 * request fail.
 */
package ll.formwork.mvc.model;

/**
 * 照片墙里的一条带照片的帖子。
 */
public class PhotoWellBean {

	private String themeId;
	private String circleName;
	private String tTitle;
	private String iDetails;
	private String iCount;
	private String tCreateTime;
	private String head;
	private String yhnc;
	/**
	 * parse always sets this for the entries it builds, because an entry without a pic object
	 * fails the request instead.
	 */
	private Pic pic;

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String gettTitle() {
		return tTitle;
	}

	public void settTitle(String tTitle) {
		this.tTitle = tTitle;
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

	public String gettCreateTime() {
		return tCreateTime;
	}

	public void settCreateTime(String tCreateTime) {
		this.tCreateTime = tCreateTime;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getYhnc() {
		return yhnc;
	}

	public void setYhnc(String yhnc) {
		this.yhnc = yhnc;
	}

	public Pic getPic() {
		return pic;
	}

	public void setPic(Pic pic) {
		this.pic = pic;
	}

	/** 帖子的第一张照片 */
	public static class Pic {

		private String purl;
		/**
		 * Width and height stay strings as received; code that sizes the image from them must
		 * parse them and cope with an empty value from a missing key.
		 */
		private String pwidth;
		private String pheight;

		public String getPurl() {
			return purl;
		}

		public void setPurl(String purl) {
			this.purl = purl;
		}

		public String getPwidth() {
			return pwidth;
		}

		public void setPwidth(String pwidth) {
			this.pwidth = pwidth;
		}

		public String getPheight() {
			return pheight;
		}

		public void setPheight(String pheight) {
			this.pheight = pheight;
		}
	}
}
