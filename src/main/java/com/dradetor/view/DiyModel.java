/*
 * Composes an editable picture: a content bitmap, placed by a center, a scale and an angle, is
 * drawn into one reusable ARGB buffer and clipped to the mask's alpha. The back image is then
 * painted under it and an optional cover on top. setBitmap and setPos change the placement and
 * notify the single listener. decorateImage rebuilds the buffer from the current state, and
 * getThumbImage scales that result into a new padded image. The model's size is fixed by the back
 * image when it is built.
 */
package com.dradetor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 图片模型类，负责管理图片上承载的內容
 */
public class DiyModel {

	public DiyModel(Bitmap backImage){
		this(backImage, null);
	}
	
	/**
	 * With only a back and a cover image, the back image also acts as the mask, so the content is
	 * clipped to the back image's own alpha shape.
	 */
	public DiyModel(Bitmap backImage, Bitmap coverImage){
		this(backImage, backImage, coverImage);
	}
	
	/**
	 * 构造新图片模型
	 * @param backImage 背景及形状
	 * @param maskImage 掩码图片，为空时使用背景
	 * @param coverImage 覆盖层
	 */
	public DiyModel(Bitmap backImage, Bitmap maskImage, Bitmap coverImage){
		if(backImage == null){
			throw new IllegalArgumentException("back image can not be null");
		}
		
		this.backBitmap = backImage;
		this.maskBitmap = maskImage == null ? backImage : maskImage;
		this.coverBitmap = coverImage;
		this.width = backImage.getWidth();
		this.height = backImage.getHeight();
		
		// The output buffer is allocated once and overwritten by every decorateImage call, so a
		// bitmap returned earlier changes when the model is drawn again.
		this.dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(dstBitmap);
		
		//初始化画笔
		this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// DST_IN keeps the content already drawn only where the mask is opaque. DST_ATOP later
		// puts the back image under that content and limits the result to the back image's
		// coverage.
		this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	}
	
	/**
	 * 获取图片缩略图，用于在相册展示
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap getThumbImage(int width, int height){
		Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas dstCanvas = new Canvas(thumb);
		//填充白色
		dstCanvas.drawColor(Color.WHITE);
		
		// Passing false makes the thumbnail include the back and cover layers.
		Bitmap srcBitmap = this.decorateImage(false);
		if(srcBitmap != null){
			final int decorWidth = srcBitmap.getWidth();
			final int decorHeight = srcBitmap.getHeight();
			//计算最合适的缩放因子，以压缩裁剪方式缩放绘制图片，所有图片周边保留10个像素点，所以实际显示内容是宽高减去20像素
			float offsetX = 0, offsetY = 0;
			float scale = 0;
			// For a 120x120 thumbnail, maxWidth and maxHeight are both 100. A 200x100 decoration
			// fails the test below (20000 < 10000 is false), so scale is 0.5 and offsetY is (100 -
			// 50) * 0.5 = 25, which places it at (10, 35).
			int maxWidth = (width - 20), maxHeight = (height - 20);
			//缩放及居中设定
			if(decorWidth * maxHeight < maxWidth * decorHeight){
				scale = maxHeight / (float)decorHeight;
				offsetX = (maxWidth - scale * decorWidth) * 0.5f;
			}
			else{
				scale = maxWidth / (float)decorWidth;
				offsetY = (maxHeight - scale * decorHeight) * 0.5f;
			}
			
			//绘制经过缩放修饰的图片,0.5的偏移量用来多次操作后仍然能基本实现四舍五入
			Matrix thumbMatrix = new Matrix();
			thumbMatrix.setScale(scale, scale);
			thumbMatrix.postTranslate((int)(10 + offsetX + 0.5f), (int)(10 + offsetY + 0.5f));
			dstCanvas.drawBitmap(srcBitmap, thumbMatrix, null);
		}
		
		return thumb;
	}
	
	/**
	 * 生成修饰后的模型图片
	 * @param singleLayer 为true时不绘制背景及覆盖层
	 * @return 模型图片
	 */
	public Bitmap decorateImage(boolean singleLayer){
		final Canvas canvas = this.canvas;
		//清除图像
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		//先绘制内容图片
		if(this.contentBitmap != null){
			// The division is done on ints before negation, so content 5 pixels wide gives -2.
			final float offsetX = -this.contentBitmap.getWidth() / 2;
			final float offsetY = -this.contentBitmap.getHeight() / 2;
			// angle is kept in radians, but Matrix rotation takes degrees.
			final float deg = this.angle * 180 / (float)Math.PI;
			
			//内容图片根据MVC的决定和操作参数绘制
			final Matrix matrix = this.matrix;
			// Pre operations take effect in reverse call order. Each point is first shifted so the
			// content's middle is at the origin, then scaled, then rotated, and the post
			// translation finally moves it to (centerX, centerY).
			matrix.reset();
			matrix.preRotate(deg);
			matrix.preScale(this.scale, this.scale);
			matrix.preTranslate(offsetX, offsetY);
			matrix.postTranslate(centerX, centerY);
			
			canvas.drawBitmap(this.contentBitmap, matrix, null);
		}

		//用掩码裁剪内容
		canvas.drawBitmap(this.maskBitmap, 0, 0, this.maskPaint);
		
		// When singleLayer is true, the result is only the masked content on transparency.
		if(!singleLayer){
			canvas.drawBitmap(this.backBitmap, 0, 0, this.fillPaint);
			if(this.coverBitmap != null){
				canvas.drawBitmap(this.coverBitmap, 0, 0, null);
			}
		}
		
		// This is always the same buffer created in the constructor.
		return this.dstBitmap;
	}
	
	/**
	 * 设置并更新模型中的图片（须在宽度高度初始化后方可使用
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap){
		this.contentBitmap = bitmap;
		//初始化所有参数
		this.centerX = this.width / 2.0f;
		this.centerY = this.height / 2.0f;
		if(bitmap != null){
			final float scaleW = this.width / (float)bitmap.getWidth();
			final float scaleH = this.height / (float)bitmap.getHeight();
			this.scale = Math.max(scaleW, scaleH);
		}
		else{
			this.scale = 1;
		}
		this.angle = 0;

		// The listener is called synchronously, after all placement fields are updated.
		notifyModelChanged();
	}
	
	public Bitmap getBitmap(){
		return this.contentBitmap;
	}
	
	/**
	 * The values are stored as given, without range checks: the center in model pixels, scale as a
	 * factor and angle in radians.
	 */
	public void setPos(float centerX, float centerY, float scale, float angle){
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.angle = angle;
		
		notifyModelChanged();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Only one listener is held; setListener replaces any previous one.
	 */
	private void notifyModelChanged(){
		if(this.listener != null){
			this.listener.onModelChanged(this);
		}
	}
	
	public OnDiyModelChangedListener getListener() {
		return listener;
	}

	public void setListener(OnDiyModelChangedListener listener) {
		this.listener = listener;
	}



	//掩蔽图片，用于修整内容位图，确保按边框范围绘制，背景图片
	private final Bitmap backBitmap;
	private final Bitmap maskBitmap;
	private final Bitmap coverBitmap;
	//上层内容图片
	private Bitmap contentBitmap;
	//宽高
	private final int width, height;
	//图片中心点
	private float centerX, centerY;
	//位图缩放及旋转参数
	private float scale;
	private float angle;
	//模型图片
	private final Bitmap dstBitmap;
	//画布
	private final Canvas canvas;
	//每次生成图片时使用的矩阵
	private final Matrix matrix = new Matrix();
	//用于“Mask”模式的画笔，用于设置alpha通道
	private final Paint maskPaint = new Paint();
	//用于在内容下方绘制背景的画笔
	private final Paint fillPaint = new Paint();
	//数据监听器
	private OnDiyModelChangedListener listener;


	/**
	 * 实体变化的监听器
	 */
	public interface OnDiyModelChangedListener{
		void onModelChanged(DiyModel model);
	}
}
