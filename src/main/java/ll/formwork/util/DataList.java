/*
 * Keeps one static photo-wall list shared across screens; initPhotoWellBean must run first, since
 * clear, append and get all work on a field that stays null until then.
 */
package ll.formwork.util;

import java.util.ArrayList;
import java.util.List;

import ll.formwork.mvc.model.PhotoWellBean;

/**
 * 照片墙共享的数据列表。
 */
public class DataList {

	private static List<PhotoWellBean> photoWellBean;

	public static void initPhotoWellBean() {
		if (photoWellBean == null) {
			photoWellBean = new ArrayList<PhotoWellBean>();
		}
	}

	public static void clearPhotoWellBean() {
		photoWellBean.clear();
	}

	/** 追加一页 */
	public static void setPhotoWellBean(List<PhotoWellBean> list) {
		photoWellBean.addAll(list);
	}

	public static List<PhotoWellBean> getPhotoWellBean() {
		return photoWellBean;
	}
}
