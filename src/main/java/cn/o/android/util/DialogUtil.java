package cn.o.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

public final class DialogUtil {
	
	public static void launchActivity(Context context, Class<?> cls, Bundle options) {		
        Intent intent = new Intent(context, cls);  
        
        if (options != null)
        	intent.putExtras(options);
        
        context.startActivity(intent);
	}
	
	public static Dialog createConfirmDialog(Context context, int titleId, int messageId,
			String posButton, String neButton, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dlgBuild = new AlertDialog.Builder(context);

		dlgBuild.setTitle(titleId);
		dlgBuild.setMessage(messageId);

		if (posButton != null)
			dlgBuild.setPositiveButton(posButton, listener);

		if (neButton != null)
			dlgBuild.setNegativeButton(neButton, listener);
		
		Dialog dlg = dlgBuild.create();
		dlg.setCancelable(true);
		return dlg;
	}

	public static ProgressDialog updateProgressDialog(Context context,
			int messageId, ProgressDialog progress) {
		if (progress == null)
			progress = new ProgressDialog(context);

		progress.setTitle(null);
		progress.setMessage(resolveString(context, messageId));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		return progress;
	}

	public static String resolveString(Context context, int resId) {
		return (context != null) ? context.getResources().getString(resId)
				: null;
	}

	public static void closeProgressDialog(ProgressDialog progress) {
		if (progress != null)
			progress.dismiss();
	}

	public static void sendSms(Context context, String phones, String message) {

		Uri smsUri = Uri.parse("smsto:"); 
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		
		// The message is sent only when some app can handle "smsto:"; otherwise a toast is shown.
		if ((activities.size() > 0)) {
			// phones is prepended to the message body and not used as a recipient.
			intent.putExtra("sms_body", phones + message);
			context.startActivity(intent);
		}
		else
			Toast.makeText(context, "抱歉！您还没有安装短信软件，无法发送信息。", 0).show();
		
	}

	/**
	 * check if a string is null or blank.
	 * */
	public static boolean isBlank(String params) {
		return params == null || params.trim().equals("");
	}

	public static void showHttpError(Context context, int code) {
		String m = "";
		boolean show = true;
		// HTTP_OK shows nothing; codes that are not listed get a toast reading "HTTP ERROR "
		// followed by the code.
		switch (code) {
		case Codes.HTTP_OK:
			return;
		case Codes.HTTP_SHOW_NETWORK_TIMEOUT:
			m = "网络连接超时，请稍候再试";
			break;
		case Codes.HTTP_REQUEST_TIMEOUT:
			m = "网络连接超时，请稍候再试";
			break;
		case Codes.HTTP_SHOW_NETWORK_UNAVAILABLE:
			m = "网络不通，请设置后再试";
			break;
		case Codes.HTTP_SHOW_NO_RESULTS:
			m = "抱歉，没有找到任何结果";
			break;
		case Codes.HTTP_NOT_FOUND:
			m = "未知的服务";
			break;
		case Codes.HTTP_SERVER_ERROR:
			m = "服务器错误，请稍后再试";
			break;
		case Codes.HTTP_BAD_SERVER:
			m = "服务器错误，请稍后再试";
			break;
		case Codes.HTTP_CLIENT_ERROR:
			m = "网络不通，请设置后再试";
			break;
		default:
			show = false;
		}

		if (show)
			Toast.makeText(context, m, 0).show();
		else
			Toast.makeText(context, "HTTP ERROR " + code, 0).show();
	}
}
