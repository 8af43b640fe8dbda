/*
 * Runs an in-app APK update in three steps. First the dialogs ask the user; showWarningDialog only
 * leads into checkUpdateInfo. Then showDownloadDialog starts a worker thread that streams apkUrl
 * into saveFile. Finally the worker reports through mHandler, which updates the progress bar,
 * shows an error toast or hands the finished file to the system installer. The worker thread and
 * the UI side share the progress and interceptFlag fields, and mHandler's messages are their only
 * signal.
 */
package com.jaeger.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaeger.sanguo.uc.R;
import com.jaeger.sanguo.uc.SanGuoGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包更新管理类：询问是否更新，下载新的安装包并请求系统安装
 */
public class PacketUpdateManager {
	private static final String TAG = "PacketUpdateManager";
	/** 下载中，更新进度 */
	private static final int DOWN_UPDATE = 1;
	/** 下载完成 */
	private static final int DOWN_OVER = 2;
	/** 下载失败 */
	private static final int DOWN_ERROR = 3;
	/** 连接超时时间（毫秒） */
	private static final int TIME_OUT = 10 * 1000;

	private SanGuoGame mContext;
	/** 安装包的下载地址 */
	private String apkUrl;
	/** 安装包的保存目录 */
	private File savePath;
	/** 安装包的保存文件 */
	private File saveFile;

	private Dialog downloadDialog;
	/** 下载进度条 */
	private ProgressBar mProgress;
	/**
	 * Latest download percentage, from 0 to 100. Only the worker thread writes it, and mHandler
	 * reads it when a DOWN_UPDATE message is handled.
	 */
	private int progress;
	/** 用户取消下载 */
	private boolean interceptFlag = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, so
	 * progress, dismiss and install steps run on that thread, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Reads the field when the message is handled, so it may show a newer value than
				// the one the message was sent for.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// Only sent when the read loop ended without a cancel, so the file is complete
				// when installation is requested.
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				// Reached for every IOException in the worker, including a failed connect, a read
				// timeout or a save file that could not be opened.
				Toast.makeText(mContext, R.string.connectionTimeOut, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public PacketUpdateManager(SanGuoGame context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		// The path comes from a string resource. A relative value such as "apk" resolves under the
		// app's external files directory, and saveFile is then that directory plus the
		// saveFileName resource.
		savePath = new File(context.getString(R.string.savePath));
		if (!savePath.isAbsolute()) {
			// 相对路径放在应用自己的外部存储目录下
			savePath = new File(context.getExternalFilesDir(null), savePath.getPath());
		}
		saveFile = new File(savePath, context.getString(R.string.saveFileName));
	}

	/** 询问是否更新 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.updateTitle);
		builder.setMessage(R.string.updateMsg);
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download only starts from this button. The warning dialog's button leads
				// back here rather than downloading directly.
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 不是wifi网络时先提醒，用户同意后再询问是否更新 */
	public void showWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.updateTitle);
		builder.setMessage(R.string.warnningString);
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Agreeing to the network warning only opens the normal update question, so the
				// user confirms twice before anything is fetched.
				checkUpdateInfo();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 显示下载进度框并开始下载 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.downloading);
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The worker checks this flag before each read, so it stops after at most one more
				// 1024-byte chunk, does not send DOWN_OVER, and leaves the partial file on disk.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// Cleared before the thread starts so that a download begun after an earlier cancel is not
		// stopped at once.
		interceptFlag = false;
		new Thread(mDownApkRunnable).start();
	}

	/** 后台线程下载安装包 */
	private Runnable mDownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(TIME_OUT);
				conn.setReadTimeout(TIME_OUT);
				conn.connect();
				// This is -1 when the server sends no length. The length check below then skips
				// every progress update, and the bar stays where it was.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				if (!savePath.exists()) {
					savePath.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(saveFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				// The loop ends at end of stream, where read returns -1, or as soon as the user
				// has cancelled.
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// The float division keeps the fraction: 512000 of 1024000 bytes gives 0.5
						// * 100 = 50. Integer division would stay at 0 until the last chunk.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// A cancelled download sends no message; the cancel button has already dismissed
				// the dialog.
				if (!interceptFlag) {
					// 下载完成通知安装
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (IOException e) {
				Log.e(TAG, "download " + apkUrl + " failed", e);
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	/** 请求系统安装下载好的安装包 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the APK MIME type on a file URI asks the system to open the downloaded
		// package in its installer.
		i.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
