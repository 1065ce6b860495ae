/*
 * Holds one parsed server reply: LLAsyTask sets code, msg and updatetime for every reply and fills
 * at most one of the two lists, chosen by the request id, so the other list stays empty.
 */
package ll.formwork.mvc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的通用结果。
 */
public class Commonality {

	private String code;
	private String msg;
	private String updatetime;
	/**
	 * Both lists start empty and have no setters, so rows are added through the getters.
	 */
	private List<PhotoWellBean> photoWell = new ArrayList<PhotoWellBean>();
	private List<HouseModel> houseModels = new ArrayList<HouseModel>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public List<PhotoWellBean> getPhotoWell() {
		return photoWell;
	}

	public List<HouseModel> getHouseModels() {
		return houseModels;
	}

}
