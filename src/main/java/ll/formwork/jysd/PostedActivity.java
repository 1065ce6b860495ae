/*
 * Lets the user write a text post for a circle, attach photos, and send everything in one
 * multipart POST. initView reads the launching intent ("type", "picUrl", "name", "cid"), builds
 * the title bar and photo strip, and when type is 2 with a non-empty picUrl adds that picture at
 * once. Each picture is decoded at reduced size by getimage, re-encoded to external storage by
 * saveBitmap, then recorded in photoPaths and shown as a thumbnail in layout inside scrollView by
 * getPhotoResult. Submitting turns photoPaths into files for LLAsyImageTask, and showResult closes
 * the page with an isRefresh result when the server code is "ok".
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyImageTask;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeDialog;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.ShowProgress;

public class PostedActivity extends BaseActivity implements Qry,
		View.OnClickListener {

	private ImageView img_add_post; // 添加照片

	private ImageView img_add_face; // 添加表情

	private PopupWindow mPopupWindow;

	private CustomizeToast customizeToast; // Toast

	private HorizontalScrollView scrollView;

	private LinearLayout layout;

	private EditText edit_content_post; // 发表话题内容

	private Intent intentUp;

	private LinearLayout back_image_left;

	public static final int TO_SELECT_PHOTO = 3;

	private ShowProgress showProgress; // 加载数据对话框

	private Commonality commonality;

	/**
	 * Incremented for each added thumbnail and stored as that thumbnail's tag, so each tag in one
	 * session is distinct.
	 */
	private int viewId = 0;

	/**
	 * Paths of the compressed copies, in the order they were added; this order is the order of the
	 * files sent on submit.
	 */
	private List<String> photoPaths = new ArrayList<String>();

	private Button item3;

	private String imgID;

	private int number = 1;

	/**
	 * Holds the last downsampled decode from getimage so onDestroy can recycle it.
	 */
	private Bitmap bitmap;

	/**
	 * Holds only the most recent thumbnail bitmap; onDestroy recycles this one.
	 */
	private Bitmap photo;

	/**
	 * Stays "" unless the intent has type 2 and a "picUrl" extra.
	 */
	private String picUrl = "";

	private int type = 0;

	@Override
	public void initView() {
		customizeToast = new CustomizeToast(PostedActivity.this);
		// The intent is kept in a field because findByID reads "name" for the hint and the submit
		// handler reads "cid" later.
		intentUp = getIntent();
		setContentView(R.layout.activity_posted);
		if (intentUp.hasExtra("type")) {
			type = intentUp.getIntExtra("type", 0);
			if (type == 2 && intentUp.hasExtra("picUrl")) {
				picUrl = intentUp.getStringExtra("picUrl");
			}
		}
		setTitle();
		findByID();
		// This must run after setTitle and findByID, because getPhotoResult adds to layout
		// (created in setTitle) and scrollView (bound in findByID).
		if (picUrl != null && !picUrl.equals("")) {
			getPhotoResult(null, picUrl, 2);
		}
	}

	/**
	 * 
	 * 描述：设置标题 void
	 */
	private void setTitle() {
		Button button1 = (Button) findViewById(R.id.item1);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(this);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.item2);
		textView.setText("发起话题");
		item3 = (Button) findViewById(R.id.item3);
		item3.setVisibility(View.VISIBLE);
		item3.setOnClickListener(this);
		item3.setText("发表");
		// 水平滚动条
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The strip container is built in code rather than taken from the layout file;
		// getPhotoResult and the remove dialog put it back into scrollView after each change.
		layout = new LinearLayout(PostedActivity.this);
		layout.setLayoutParams(layoutParams);
	}

	/**
	 * 
	 * 描述：绑定 ID void
	 */
	private void findByID() {

		img_add_post = (ImageView) findViewById(R.id.img_add_post);
		img_add_post.setOnClickListener(this);
		img_add_face = (ImageView) findViewById(R.id.img_add_face);
		img_add_face.setOnClickListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview_add);
		edit_content_post = (EditText) findViewById(R.id.edit_content_post);
		// If the "name" extra is absent, string concatenation inserts the text "null" into the
		// hint.
		edit_content_post.setHint("进入" + intentUp.getStringExtra("name") + ",快留下你的足迹，说点什么吧…");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1: // 首页
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		case R.id.back_image_left: // 后退
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;

		case R.id.img_add_post: // 添加照片
			// Counts the thumbnails shown, not photoPaths; both grow and shrink together, so at
			// most nine can be added from here.
			if (layout.getChildCount() < 9) {
				Intent intent = new Intent(PostedActivity.this,
						SelectPicActivity.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, TO_SELECT_PHOTO);
			} else {
				customizeToast.SetToastShow("最多可以添加9张图片！");
			}

			break;

		case R.id.item3: // 提交
			// Trimming makes whitespace-only text count as empty.
			if (edit_content_post.getText().toString().trim().equals("")) {
				customizeToast.SetToastShow("内容不能为空！");
			} else {
				Map<String, String> paramsInfo = new HashMap<String, String>();
				paramsInfo.put("yhlsh", preferencesUtil.getLogId());
				paramsInfo.put("ttitle", "");
				paramsInfo.put("iDetails", edit_content_post.getText()
						.toString().trim());
				paramsInfo.put("tcircle", intentUp.getStringExtra("cid"));
				paramsInfo.put("longitude", Static.mLongitude);
				paramsInfo.put("latitude", Static.mLatitude);
				// orderId carries the photo count, for example "3" when three thumbnails remain.
				paramsInfo.put("orderId", photoPaths.size() + "");
				File[] files = new File[photoPaths.size()];
				for (int i = 0; i < photoPaths.size(); i++) {
					files[i] = new File(photoPaths.get(i));
					System.out.println(files[i].length() + "");
				}
				// The request is tagged Static.THEME, which is the id showResult checks for.
				new LLAsyImageTask(PostedActivity.this, PostedActivity.this,
						true, true).execute(new HttpQry("POST",
						Static.THEME, Static.urlStringTheme + "&orginCode="
								+ Static.ORGINCODE, paramsInfo, files));
			}
			break;
		}
	}

	@Override
	public void doQuery() {

	}

	@Override
	public void showSuggestMsg() {
		showProgress = ShowProgress.getInstance(PostedActivity.this,
				getResources().getString(R.string.loading));
		// The dialog is shown through handler.post instead of directly inside this callback.
		handler.post(new Runnable() {

			@Override
			public void run() {
				showProgress.showProgress(PostedActivity.this);
			}
		});
	}

	@Override
	public void isSucceed(boolean isSucceed) {

	}

	@Override
	public void showResult(int id, Object object) {
		if (id == Static.THEME) {
			commonality = (Commonality) object;
			// A code other than "ok" or "error" leaves the page as it is with no message.
			if ("ok".equals(commonality.getCode())) {
				customizeToast.SetToastShow("发表成功！");
				scrollView.removeAllViews();
				// Removing the list's own contents from itself empties it.
				photoPaths.removeAll(photoPaths);
				layout.removeAllViews();
				ScreenManager.getScreenManager().goBackPage();
				Intent intent = new Intent();
				intent.putExtra("isRefresh", true);
				// The result is set before finish so the calling screen receives isRefresh=true.
				setResult(RESULT_OK, intent);
				finish();
			} else if ("error".equals(commonality.getCode())) {
				customizeToast.SetToastShow(commonality.getMsg());
			}
		}
	}

	/**
	 * 
	 * 描述:上传图片 void
	 */
	private void toUploadFile(String picPath, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", id);
		params.put("themeId", imgID);
		new LLAsyTask(this, this, true, true).execute(new HttpQry("POST",
				Static.THEMEIMG, Static.urlStringThemeImg + "&orginCode="
						+ Static.ORGINCODE, picPath, "attachmentFile", params));
	}

	/**
	 * Source path of the picture being processed, overwritten by every getPhotoResult call.
	 */
	String picPath;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photo != null) {
			// 回收并且置为null
			photo.recycle();
			photo = null;
		}
		if (bitmap != null) {
			// 回收并且置为null
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful return from the picker is handled; a cancelled pick adds nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				getPhotoResult(data, "", 1);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For type 2 the path comes from picUrl and data may be null; for any other type data must
	 * carry "photo_path".
	 */
	public void getPhotoResult(Intent data, String picUrl, int type) {
		// 处理照相返回
		if (type == 2) {
			picPath = picUrl;
		} else {
			picPath = data.getStringExtra("photo_path");
		}
		// If decoding fails, getimage returns null and saveBitmap returns null, so no thumbnail or
		// path is added.
		final String newPicPath = saveBitmap(getimage(picPath));
		if (newPicPath != null) {
			// The thumbnail is decoded from the saved JPEG, so the preview shows the image as it
			// will be uploaded.
			photo = BitmapFactory.decodeFile(newPicPath);
			Drawable drawable = new BitmapDrawable(photo);
			// 添加到里面
			final View view = LayoutInflater.from(PostedActivity.this).inflate(
					R.layout.imageview_delete, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.img_add_h_f);
			imageView.setBackgroundDrawable(drawable);
			imageView.setTag(viewId);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final CustomizeDialog custom = new CustomizeDialog(
							PostedActivity.this);
					custom.setMessage("是否移除图片？");
					custom.setLeftButton(R.string.common_ok,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removing by path keeps photoPaths in step with the strip, so
									// a removed picture is not uploaded.
									photoPaths.remove(newPicPath);
									layout.removeView(view);
									scrollView.removeAllViews();
									scrollView.addView(layout);
									custom.dismiss();
								}
							});
					custom.setRightButton(R.string.common_cancel,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									custom.dismiss();
								}
							});
					custom.FullWithCostomizeShow();
				}
			});
			photoPaths.add(newPicPath);
			layout.addView(view);
			// A HorizontalScrollView accepts only one direct child, so the old child is detached
			// before layout is added again.
			scrollView.removeAllViews();
			scrollView.addView(layout);
			viewId++;
		}
	}

	/**
	 * Decodes twice: the first pass, with inJustDecodeBounds, fills outWidth and outHeight without
	 * building pixels, and the second decodes with the computed inSampleSize.
	 */
	private Bitmap getimage(String srcPath) {// 压缩图片的大小
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		newOpts.inSampleSize = calculateInSampleSize(newOpts, 480, 800);
		// 开始读入图片，此时把options.inJustDecodeBounds 设回false了
		newOpts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}


	/**
	 * Returns 1 when the image already fits within reqWidth x reqHeight. Otherwise it uses the
	 * smaller rounded ratio, so neither side is cut well below its target. Example for 1920x2560
	 * against 480x800: heightRatio is round(3.2)=3, widthRatio is 4, so the result is 3. The
	 * decoder may round this down to a power of two.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// 计算出实际宽高和目标宽高的比率
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * Returns null for a null bitmap or when the file cannot be written. Otherwise the image is
	 * written as JPEG to external storage and the file's absolute path is returned.
	 */
	public String saveBitmap(Bitmap bitmap) {
		String path = null;
		if (bitmap != null) {// 将Bitmap写入文件
			// The file name has one-second resolution, taken from getPhotoFileName.
			File fileNew = new File(Environment.getExternalStorageDirectory(),
					getPhotoFileName());
			System.out.println(fileNew.length() + "");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG quality starts at 50 and drops by 10 per pass.
			int options = 50;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// Integer division means the loop stops once the size is under 101 KiB; for example,
			// 103,000 bytes gives 100, which is not greater than 100.
			while (baos.toByteArray().length / 1024 > 100) {
				baos.reset(); // 重置baos即清空baos
				options -= 10;// 每次都减少10
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			try {
				FileOutputStream fos = new FileOutputStream(fileNew);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The path is assigned only after a successful write, so a failed write returns null
			// from the catch.
			path = fileNew.getAbsolutePath();
			File file = new File(path);
			System.out.println(file.length() + "");
		}
		return path;
	}

	/**
	 * Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg; the quotes make IMG literal text, not
	 * pattern letters.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}
}
