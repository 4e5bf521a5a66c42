/*
 * UI helpers that work through a Context. They start activities with optional extras, build a
 * cancelable confirm dialog, and create or reuse an indeterminate progress dialog. They also
 * resolve string resources, open an SMS composer, and show a Toast for an HTTP status or an app
 * code from Codes. Each method is static and keeps no state between calls.
 */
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
	
	public static void launchActivity(Context context, Class<?> activityClass, Bundle extras) {		
        Intent intent = new Intent(context, activityClass);  
        
        // With null extras the intent carries none.
        if (extras != null)
        	intent.putExtras(extras);
        
        context.startActivity(intent);
	}
	
	public static Dialog createConfirmDialog(Context context, int titleId, int messageId,
			String positiveText, String negativeText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(titleId);
		builder.setMessage(messageId);

		// A null text leaves that button out. Both buttons share one listener, which tells them
		// apart by its which argument.
		if (positiveText != null)
			builder.setPositiveButton(positiveText, listener);

		if (negativeText != null)
			builder.setNegativeButton(negativeText, listener);
		
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		return dialog;
	}

	public static ProgressDialog updateProgressDialog(Context context,
			int messageId, ProgressDialog progress) {
		// The given dialog is reused so its message can be changed while it is open; a new one is
		// made only when progress is null.
		if (progress == null)
			progress = new ProgressDialog(context);

		progress.setTitle(null);
		progress.setMessage(resolveString(context, messageId));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		return progress;
	}

	public static String resolveString(Context context, int resId) {
		// Returns null when context is null; updateProgressDialog then sets a null message.
		return (context != null) ? context.getResources().getString(resId)
				: null;
	}

	public static void closeProgressDialog(ProgressDialog progress) {
		if (progress != null)
			progress.dismiss();
	}

	public static void sendSms(Context context, String subject, String message) {

		// "smsto:" with no number leaves the recipient for the user to choose in the SMS app.
		Uri smsUri = Uri.parse("smsto:"); 
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		
		// startActivity is reached only when some app handles SENDTO; otherwise a Toast says no
		// SMS app is installed.
		if ((activities.size() > 0)) {
			// subject is prepended to the message body and not used as a recipient.
			intent.putExtra("sms_body", subject + message);
			context.startActivity(intent);
		}
		else
			Toast.makeText(context, "抱歉！您还没有安装短信软件，无法发送信息。", Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * check if a string is null or blank.
	 * */
	public static boolean isBlank(String text) {
		// trim removes leading and trailing whitespace and control characters, so " \t" counts as
		// blank.
		return text == null || text.trim().equals("");
	}

	public static void showHttpError(Context context, int code) {
		String message = "";
		boolean show = true;
		// HTTP_OK returns without a Toast. The codes 408 and 20 share the timeout message, 500 and
		// 503 share the server-error message, and 21 and HTTP_CLIENT_ERROR share the network
		// message. Any other code, such as 403, shows "HTTP ERROR 403".
		switch (code) {
		case Codes.HTTP_OK:
			return;
		case Codes.HTTP_SHOW_NETWORK_TIMEOUT:
			message = "网络连接超时，请稍候再试";
			break;
		case Codes.HTTP_REQUEST_TIMEOUT:
			message = "网络连接超时，请稍候再试";
			break;
		case Codes.HTTP_SHOW_NETWORK_UNAVAILABLE:
			message = "网络不通，请设置后再试";
			break;
		case Codes.HTTP_SHOW_NO_RESULTS:
			message = "抱歉，没有找到任何结果";
			break;
		case Codes.HTTP_NOT_FOUND:
			message = "未知的服务";
			break;
		case Codes.HTTP_SERVER_ERROR:
			message = "服务器错误，请稍后再试";
			break;
		case Codes.HTTP_BAD_SERVER:
			message = "服务器错误，请稍后再试";
			break;
		case Codes.HTTP_CLIENT_ERROR:
			message = "网络不通，请设置后再试";
			break;
		default:
			show = false;
		}

		if (show)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, "HTTP ERROR " + code, Toast.LENGTH_SHORT).show();
	}
}
