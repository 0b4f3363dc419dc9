package com.velrorix.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.velrorix.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadUtils {
	public static DownloadUtils instence;
	
	private int threadCount;
	
	private int completeThread;
	public static boolean isLoading = false;
	
	private Context context;
	private String fileName;
	private String dir;
	
	private int progress;
	private int lastProgress;
	private int fileLength;
	
	private TimerTask task;
	private Timer timer;
	
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notationBuilder;
	
	private DownloadUtils(){
		
	}
	
	public static DownloadUtils getInstance(){
		if (instence == null) {
			instence = new DownloadUtils();
		}
		return instence;
	}
	
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:	
								
				stopNotification();
				
				SharedPreferenceUtils.saveBooleanDate(context, "isUpdate", false);
				SharedPreferenceUtils.saveBooleanDate(context, "isUpdatecompleted", true);
				isLoading = false;
				progress = 0;
				
				File file = new File(dir, fileName);
				
				if (file.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())), "application/vnd.android.package-archive");  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				break;

			default:
				break;
			}
		};
	};
	
	private void stopNotification(){
		LogUtil.i("vhawk","状态栏通知下载完成");
		task.cancel();
		notificationManager.cancel(123);
		LogUtil.i("vhawk","状态栏通知下载完成11111");
		timer.cancel();
	}
	
	public PendingIntent getDefalutIntent(int flags){
        PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }
	
	//开启多线程下载
	public void startMultiThreadDownload(final Context context,final String path,final String dir,final int threadCount){
		if (!isLoading) {
			this.threadCount = threadCount;
			this.context = context;
			this.dir = dir;
			completeThread = 0;
			// The timer is made before the thread, which cancels it when the length request fails.
			task = new TimerTask() {
				
				@Override
				public void run() {
					initNotification();
				}
			};
			
			timer = new Timer();
			timer.schedule(task, 100, 1000);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					isLoading = true;
					LogUtil.i("vhawk", "DownloadUtil isLoading = " + isLoading);
					//请求服务器获取服务器文件的长度
					fileLength = getRemoteServerFileLength(path);
					if(fileLength == -1){
						System.out.println("请求服务器文件长度失败, 停止下载!");
						isLoading = false;
						task.cancel();
						timer.cancel();
						return;//当前的run方法的子线程结束
					}
					System.out.println("远程服务器文件的长度为: " + fileLength);
					
					fileName = path.substring(path.lastIndexOf("/")+1);
					fileName = fileName.trim().toString();
					//2.在本地创建一个跟服务器大小一样的本地文件
					File dirFile = new File(dir);
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					File file = new File(dir, fileName);
					
					try{
						RandomAccessFile raf = new RandomAccessFile(file, "rwd");
						raf.setLength(fileLength);
						raf.close();
						System.out.println("本地文件创建成功, 路径: " + file.getPath());
					}catch(Exception e){
						e.printStackTrace();
					}
					//3.计算每个线程下载的范围
					int blockSize = fileLength / threadCount;
					//4.开启子线程去下载数据
					for(int i=0;i<threadCount;i++){//threadId i
						int startIndex = i * blockSize;//开始位置
						int endIndex = (i+1) * blockSize - 1;//结束位置
						//如果平分后有余数, 所有的余数给最后一个线程
						if(i == (threadCount-1)){
							endIndex = fileLength-1;
						}
						notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notationBuilder = new NotificationCompat.Builder(context);
						//5.开启子线程了, 开始现在
						new Thread(new DownloadRunnable(path, file.getPath(), startIndex, endIndex, i)).start();
					}
				}
			}).start();
		}		
	}
	
	private void initNotification(){
		
		if (notationBuilder == null || notificationManager == null) {
			return;
		}
		PendingIntent pIntent = getDefalutIntent(Notification.FLAG_AUTO_CANCEL);
		if (progress != fileLength) {
			LogUtil.i("vhawk", "progress = "+progress);
			LogUtil.i("vhawk", "fileLength = "+fileLength);
			notationBuilder.setContentTitle("彩乐瀑下载").setContentIntent(pIntent)
			.setWhen(System.currentTimeMillis()).setAutoCancel(true)
			.setOngoing(true)
			.setSmallIcon(R.drawable.ic_launcher)
			.setProgress(fileLength, progress, false);
			notificationManager.notify(123, notationBuilder.build());
		}else if (progress > 0 && progress == fileLength) {
			stopNotification();
		}
	}
	
	class DownloadRunnable implements Runnable{
		private String url;
		private File localFile;
		private int start;
		private int end;
		private int threadID;

		public DownloadRunnable(String url, String path, int start, int end, int threadID) {
			this.url = url;
			this.localFile = new File(path);
			this.start = start;
			this.end = end;
			this.threadID = threadID;
		}

		@Override
		public void run() {
			//5.开启子线程了, 开始现在数据
			HttpURLConnection conn = null;
			try {
				int total = 0;
				//现在每个线程有一个缓存文件, 记录当前线程现在到什么位置
				File cacheFile = new File(localFile.getParent(), "thread"+threadID+".hm");
				RandomAccessFile cacheRAF = new RandomAccessFile(cacheFile, "rwd");
				if(cacheFile.exists() && cacheFile.length() >0){//说明有缓存文件
					String positionStr = cacheRAF.readLine();
					int position = Integer.valueOf(positionStr);
					//先读取之前下载的数据, 将开始位置重新的设置一下
					start += position;
					total = position;
				}
				LogUtil.i("vhawk","线程"+threadID+", 开始下载了, 下载的范围是: "+start+"~"+end);
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				//设置请求服务器哪个文件的某个范围的数据
				conn.setRequestProperty("Range", "bytes="+start+"-"+end);
				//按范围请求成功时服务器返回206
				int code = conn.getResponseCode();
				if(code==206){
					int contentLength = conn.getContentLength();
					LogUtil.i("vhawk","线程"+threadID+", 请求成功, 内容长度为: "+contentLength);
					InputStream is = conn.getInputStream();
					RandomAccessFile raf = new RandomAccessFile(localFile, "rwd");
					raf.seek(start);
					byte[] b = new byte[1024];
					int len = -1;
					while((len=is.read(b)) != -1){//讲数据写到本地指定位置
						raf.write(b, 0, len);
						total+=len;
						//把现在已经下载的数据长度写入到缓存中
						cacheRAF.seek(0);
						cacheRAF.write((total+"").getBytes());
						progress +=len;
					}
					cacheRAF.close();
					raf.close();
					is.close();
					LogUtil.i("vhawk", "线程"+threadID+", 下载完成了.");
					//当前线程为下载完成, 记录+1
					int done;
					synchronized (DownloadUtils.this) {
						done = ++completeThread;
					}
					if(done == threadCount){//证明全部的线程下载完成了
						LogUtil.i("vhawk", "全部下载完成, 删除临时配置文件.");
						for(int i=0;i<threadCount;i++){
							File deleteFile = new File(localFile.getParent(), "thread"+i+".hm");
							System.out.println(deleteFile.delete());
						}
						//通知ui, 所有的下载完成了, 可以安装下载好的应用了
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessageDelayed(msg, 1100);//延迟1.1秒
					}
				} else {
					throw new IOException("Unexpected response code: " + code);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isLoading = false;
				stopNotification();
			}finally{
				if(conn!=null){
					conn.disconnect();
				}
			}
		}

	}
	
	
	protected int getRemoteServerFileLength(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			
			if(conn.getResponseCode() == 200){
				return conn.getContentLength();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (conn != null)
				conn.disconnect();
		}
		return -1;
	}
	
}
