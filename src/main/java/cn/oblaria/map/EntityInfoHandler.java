/*
 * Runs on the UI thread and fills EntityInfoActivity from messages. Type 1 parses a community
 * entity from flat JSON fields, type 10 parses a bus stop from a nested unit object, and 0x15
 * places a bitmap sent by EntityImageThread. Both parse cases store their values in activity
 * fields and show the address and phone. They then prefix a non-blank image path with the image
 * host and start loading it.
 */
package cn.oblaria.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.o.android.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class EntityInfoHandler extends Handler {

	final EntityInfoActivity activity;

	private EntityInfoHandler(EntityInfoActivity activity) {
		super();
		this.activity = activity;
	}

	EntityInfoHandler(EntityInfoActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		//社区实体
		case 1:
			//关闭进度条
			activity.progressDialog.dismiss();
			
			try {
				//获取数据实体
				if (message.getData() != null) {
					activity.entityResponse = message.getData().getString("responseStr");
				}
				if (activity.entityResponse != null) {
					// Anything before the first brace is dropped, so a body "abc{...}" is parsed
					// as "{...}"; a body with no brace is kept whole.
					int braceIndex = activity.entityResponse.indexOf("{");
					if (braceIndex != -1) {
						activity.entityResponse = activity.entityResponse.substring(braceIndex);
					}
				}
				//解析json数据
				JSONObject json = new JSONObject(activity.entityResponse);
				activity.entityAddress = json.getString("addr");
				activity.entityTel = json.getString("tel");
				activity.entityX = json.getInt("x");
				activity.entityY = json.getInt("y");
				activity.entityImageUrl = json.getString("img");
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showHttpError(activity, message.arg1);
				activity.entityImageUrl = "";
			}
			//更新显示
			activity.ent_address.setText(activity.entityAddress);
			activity.ent_tel.setText(activity.entityTel);
			//为实体图像创建异步加载任务
			if (!DialogUtil.isBlank(activity.entityImageUrl)) {
				activity.entityImageUrl = "http://image.example" + activity.entityImageUrl;
				activity.loadEntityImage(activity.entityImageUrl);
			}
			break;
		//公交站实体
		case 10:
			//关闭进度条
			activity.progressDialog.dismiss();
			// Unlike type 1, the body here is parsed as it arrives, with no trimming before the
			// first brace.
			try {
				//获取实体信息
				if (message.getData() != null){
					activity.entityResponse = message.getData().getString("responseStr");
				}
				//解析json数据
				JSONObject json = new JSONObject(activity.entityResponse);
				activity.entityAddress = json.getJSONObject("unit").getString("address");
				activity.entityTel = json.getJSONObject("unit").getString("telOne");
				activity.entityImageUrl = json.getJSONObject("unit").getString("imageUrl");
				activity.entityX = json.getJSONObject("unit").getInt("x");
				activity.entityY = json.getJSONObject("unit").getInt("y");
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showHttpError(activity, message.arg1);
				activity.entityAddress = "";
				activity.entityTel = "";
				activity.entityImageUrl = "";
			}
			//更新显示
			activity.ent_address.setText(activity.entityAddress);
			activity.ent_tel.setText(activity.entityTel);
			//为实体图像创建异步加载任务
			if (!DialogUtil.isBlank(activity.entityImageUrl)) {
				activity.entityImageUrl = "http://image.example" + activity.entityImageUrl;
				activity.loadEntityImage(activity.entityImageUrl);
			}
			break;
		//设置从异步任务中加载图像
		case 0x15:
				// obj is the Bitmap from loadBitmap; a null result leaves the image view showing
				// what it had.
				activity.entityBitmap = (Bitmap) message.obj;
				if (activity.entityBitmap != null) {
					activity.entityImage.setImageBitmap(activity.entityBitmap);
				}
				break;
		}
		super.handleMessage(message);
	}
}
