package com.valralin.bxt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.valralin.bxt.business.network.NetImageHandler;
import com.valralin.bxt.ui.widget.util.RoundedBitmapDisplayer;

import java.net.HttpCookie;

/**
 * 네트워크에서 비트맵을 다루는데 필요한 기능 집합 클래스.
 * init을 통해 초기화 하여야 하며, 사용이 끝난 뒤 destroy를 통하여 정리되어야 한다.
 */
public class NetImageUtil {
	private static final String TAG = LogUtils.makeLogTag(NetImageUtil.class);
	
	/**
	 * 네트워크 비트맵 관리를 위한 기본 초기화.
	 * 
	 * @param context
	 * 				컨텍스트
	 */
	public static void init(Context context) {
		// The loader keeps this configuration for the life of the process, so only the application
		// context is passed in, never an Activity.
		ImageLoader.getInstance().init(getImageLoaderConfiguration(context.getApplicationContext()));
	}
	
	/**
	 * 네트워크 비트맵 관리 기능을 정리.
	 */
	public static void destroy() {
		// After destroy, the display calls below throw IllegalStateException until init runs
		// again. Each of them catches that and re-initialises once.
		ImageLoader.getInstance().destroy();
	}

	/**
	 * 네트워크 비트맵 로딩을 위한 기본 설정 정보를 가져온다.
	 * @param context
	 * 				컨텍스트
	 * @return 이미지 로더 설정
	 */
	private static ImageLoaderConfiguration getImageLoaderConfiguration(
			Context context) {
		ImageLoaderConfiguration.Builder imageLoaderConfiguration = new ImageLoaderConfiguration.Builder( context );
		
		DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
		// These are the defaults for calls without their own options: memory cache only, and
		// RGB_565 at 2 bytes per pixel. A 1000x1000 image then takes about 2 MB instead of 4 MB
		// with ARGB_8888.
		imageOptionsBuilder.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565);
		
		// NetImageHandler performs the downloads. Loader threads get priority 3, which is below
		// Thread.NORM_PRIORITY (5). Queued tasks start in request order.
		imageLoaderConfiguration.imageDownloader(new NetImageHandler(context))
				.defaultDisplayImageOptions(imageOptionsBuilder.build())
				.threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.FIFO);
		return imageLoaderConfiguration.build();
	}

	/**
	 * 네트워크 비트맵을 로드하여 설정한 라운딩 값으로 변환하여 ImageView에 설정
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param cornerRadiusPixels
	 * 						라운딩 픽셀
	 * @param margin
	 * 					ImageView와 이미지 사이의 간격(margin)
	 * @param stroke
	 * 					라운딩 테두리
	 */
	public static void displayRoundedImage(Context context, String imgUrl, ImageView imgView, int cornerRadiusPixels, int margin, int stroke) {		
		// Starts with a retry count of 0, which allows one re-initialise and retry.
		displayRoundedImage(context, imgUrl, imgView, cornerRadiusPixels, margin, stroke, 0);
	}

	/**
	 * 네트워크 비트맵을 로드하여 설정한 라운딩 값으로 변환하여 ImageView에 설정
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param cornerRadiusPixels
	 * 						라운딩 픽셀
	 * @param margin
	 * 					ImageView와 이미지 사이의 간격(margin)
	 * @param strokeWidth
	 * 					라운딩 테두리
	 * @param retryCount
	 * 					재시도 회수
	 */
	private static void displayRoundedImage(Context context, String imgUrl, ImageView imgView, int cornerRadiusPixels, int margin, int strokeWidth, int retryCount) {
		// Options are built per call because the displayer carries this call's corner radius,
		// margin and stroke width.
		try {
			// 이미지 라운딩을 위한 옵션 설정
			DisplayImageOptions.Builder option = new DisplayImageOptions.Builder();
			option.cacheInMemory(true)	//메모리 캐시 사용 설정
					.cacheOnDisk(false) // 디스크에 이미지를 다운로드하여 사용 하지 않도록 설정
					.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels, margin, strokeWidth)) //라운딩을 설정할 커스텀 디스플레이어 설정
					.bitmapConfig(Bitmap.Config.RGB_565);	//비트맵 설정을 RGB565로 설정 ( 알파를 사용하지 않목적)
			DisplayImageOptions opt = option.build(); 	
			// 이미지 로드
			ImageLoader.getInstance().displayImage(imgUrl, imgView, opt, null);
		} catch (IllegalStateException e) {
			// 초기화 후 한 번만 재시도
			init(context);
			// The count goes from 0 to 1 on the first failure, so exactly one retry runs. A second
			// failure makes it 2, the image is not shown, and no error reaches the caller.
			retryCount++;
			if (retryCount <= 1) displayRoundedImage(context, imgUrl, imgView, cornerRadiusPixels, margin, strokeWidth, retryCount);
		}
	}
	
	/**
	 * 네트워크 비트맵을 알파 채널을 유지하여 ImageView에 설정
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param listener
	 * 					SimpleImageLoadingListener
	 */
	public static void displayImageWithTransparent(Context context, String imgUrl, ImageView imgView, SimpleImageLoadingListener listener) {
		// 이미지 로드
		displayImage(context, imgUrl, imgView, 0, true, listener);
	}
	
	/**
	 * ImageView에 지정된 imgUrl을 Network 이미지로 설정한다. <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 */
	public static void displayImage(Context context, String imgUrl, ImageView imgView) {
		// No listener and RGB_565 here; use displayImageWithTransparent when the image has an
		// alpha channel.
		displayImage(context, imgUrl, imgView, 0, false, null);
	}
	
	/**
	 * ImageView에 지정된 imgUrl을 Network 이미지로 설정한다. <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param listener
	 * 					SimpleImageLoadingListener
	 */
	public static void displayImage(Context context, String imgUrl, ImageView imgView, SimpleImageLoadingListener listener) {
		// 이미지 로드
		displayImage(context, imgUrl, imgView, 0, false, listener);
	}

	/**
	 * ImageView에 지정된 imgUrl을 Network 이미지로 설정한다. <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param retryCount
	 * 					재시도 회수
	 * @param transparent
	 * 					알파 채널 사용 여부		
	 * @param listener
	 * 					SimpleImageLoadingListener
	 */
	private static void displayImage(Context context, String imgUrl, ImageView imgView, int retryCount, boolean transparent, SimpleImageLoadingListener listener) {
		try {			
			DisplayImageOptions.Builder option = new DisplayImageOptions.Builder();
			// RGB_565 has no alpha channel, so transparent pixels would be lost. Only transparent
			// requests use the 4-byte ARGB_8888.
			option.cacheInMemory(true)	//메모리 캐시 사용 설정
					.cacheOnDisk(false) // 디스크 캐시 사용하지 않도록 설정
					.bitmapConfig(transparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);	//투명 이미지는 ARGB8888, 그 외에는 RGB565로 설정
			DisplayImageOptions opt = option.build();

			//이미지 로드
			ImageLoader.getInstance().displayImage(imgUrl, imgView, opt, listener);
		} catch (IllegalStateException e) {
			// 초기화 후 한 번만 재시도
			init(context);
			// Same limit as above: at most one retry after re-initialising, then the failure is
			// dropped.
			retryCount++;
			if (retryCount <= 1) displayImage(context, imgUrl, imgView, retryCount, transparent, listener);
		}
	}
	
	
	/**
	 * 배경용 imageView에 지정된 imgUrl을 Network 이미지로 설정 <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 */
	public static void displayBgImage(Context context, String imgUrl, View imgView) {
		displayBgImage(context, imgUrl, imgView, 0);
	}
	
	/**
	 * 배경용 imageView에 지정된 imgUrl을 Network 이미지로 설정 <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param view
	 * 					View
	 * @param cnt
	 * 					재시도 회수	
	 */
	private static void displayBgImage(Context context, String imgUrl, View view, int cnt) {
		try {			
			DisplayImageOptions.Builder option = new DisplayImageOptions.Builder();
			option.cacheInMemory(true)					//메모리 캐시 사용 설정
					.cacheOnDisk(false)							//디스크 캐시 사용하지 않도록 설정 
					.bitmapConfig(Bitmap.Config.RGB_565);
			DisplayImageOptions opt = option.build();
			
			//이미지 로드
			ImageLoader.getInstance().displayImage(imgUrl, new ViewAware(view){

				// This ViewAware subclass sets the loaded image as the view background instead of
				// its image, so any View works, not only ImageView.
				@Override
				protected void setImageDrawableInto(Drawable drawable, View view) {
					view.setBackgroundDrawable(drawable);
				}

				@Override
				protected void setImageBitmapInto(Bitmap bitmap, View view) {
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
				}}, opt);
		} catch (IllegalStateException e) {
			// 초기화 후 한 번만 재시도
			init(context);
			cnt++;
			// At most one retry after re-initialising, then the failure is dropped.
			if (cnt <= 1) displayBgImage(context, imgUrl, view, cnt);
		}
	}
	
	/**
	 * ImageView에 지정된 imgUrl을 Network 이미지로 설정한다. 
	 * 단 이미지를 다운 받을 때 interScaleType에 설정된 값으로 샘플링하고, 지정한 크기로 리사이즈 한다. <br/>
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param interScaleType
	 * 					이미지를 다운 받을 때 이미지 스케일 타입
	 * @param width
	 * 					리사이즈할 너비
	 * @param height
	 * 					리사이즈할 높이
	 */
	public static void displaySamplingImage(Context context, String imgUrl, ImageView imgView, ImageScaleType interScaleType, int width, int height) {
		displaySamplingImage(context, imgUrl, imgView, 0, interScaleType, width, height);
	}
	
	/**
	 * displaySamplingImage
	 * @param context
	 * 					컨텍스트
	 * @param imgUrl
	 * 					이미지 URL
	 * @param imgView
	 * 					ImageView
	 * @param cnt
	 * 					재시도 회수
	 * @param interScaleType
	 * 					이미지를 다운 받을 때 이미지 스케일 타입
	 */
	private static void displaySamplingImage(Context context, String imgUrl, ImageView imgView, int cnt, ImageScaleType interScaleType, 
																final int width, final int height) {
		try {			
			DisplayImageOptions.Builder option = new DisplayImageOptions.Builder();
			option.cacheInMemory(true)					//메모리 캐시 사용 설정
					.cacheOnDisk(false)							//디스크 캐시 사용하지 않도록 설정 
					.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(interScaleType)
					.postProcessor(new BitmapProcessor(){
						// Scales to exactly width x height and ignores the aspect ratio. Both
						// values must be positive or createScaledBitmap throws. Passing false
						// skips filtering, so pixels are not smoothed.
						@Override
						public Bitmap process(Bitmap bitmap) {
							return Bitmap.createScaledBitmap(bitmap, width, height, false);
						}		
					});
			DisplayImageOptions opt = option.build();

			//이미지 로드
			ImageLoader.getInstance().displayImage(imgUrl, imgView, opt, null);
		} catch (IllegalStateException e) {
			// 초기화 후 한 번만 재시도
			init(context);
			cnt++;
			// At most one retry after re-initialising, then the failure is dropped.
			if (cnt <= 1) displaySamplingImage(context, imgUrl, imgView, cnt, interScaleType, width, height);
		}			
	}
	
	/**
	 * Retrieves the cookie of the current session
	 */
	public static HttpCookie getCookie(Context context) throws Exception {
		// The context is not used. Returns the first cookie stored for the API host, or null when
		// there is none.
		return NetUtil.getCookie();
	}
}
