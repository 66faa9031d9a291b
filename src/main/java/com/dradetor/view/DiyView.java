/*
 * Shows a DiyModel scaled to fit inside a padded frame and lets touch gestures move, scale and
 * rotate its content. updateCoord maps the model's size onto the view as srcRect, dstRect and a
 * view scale, and onDraw draws the newly decorated model image through that mapping. The
 * multi-touch controller reads the content's placement in view coordinates from
 * getPositionAndScale. It writes gestures back through setPositionAndScale, which converts them to
 * model units and calls setPos, and the model's callback then invalidates the view.
 */
package com.dradetor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;

/**
 * 定制内容显示视图，采用jar中的多点触摸控制框架，记录并显示所生成的定制图片
 *
 */
public class DiyView extends View implements MultiTouchController.MultiTouchObjectCanvas<DiyModel>, DiyModel.OnDiyModelChangedListener {

	public DiyView(Context context) {
        this(context, null);
    }

    public DiyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DiyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiyModel getDiyModel() {
		return diyModel;
	}

	/**
	 * The view registers itself as the listener, replacing any the model already had. Before
	 * layout, width and height are 0; onSizeChanged recomputes the mapping later with the real
	 * size. Passing null leaves the old rectangles and scale in place.
	 */
	public void setDiyModel(DiyModel diyModel) {
		this.diyModel = diyModel;
		if(diyModel != null){
			this.diyModel.setListener(this);
		}
		updateCoord(this.getWidth(), this.getHeight());
		this.invalidate();
	}

	
	private void updateCoord(int newWidth, int newHeight){
		//更新图片的显示比例及坐标转换系统
		if(diyModel != null){
			//根据模型决定的位图大小和外层框大小计算尺寸
			final int srcWidth = diyModel.getWidth();
			final int srcHeight = diyModel.getHeight();
			// The padding is taken from both sides. For a 600x500 view and a 400x300 model, the
			// ratios are 520/400 = 1.3 and 420/300 = 1.4, and the smaller one, 1.3, gives 520x390
			// with offsetY (420 - 390) / 2 = 15, so dstRect is (40, 55, 560, 445).
			final float destRatio = (newWidth - 2 * PADDING) / (float)srcWidth;
			final float destRatioH = (newHeight - 2 * PADDING) / (float)srcHeight;
			
			//选择合适的缩放比例（两者中较小的一个，以便能完全显示内容）
			scale = Math.min(destRatio, destRatioH);
			
			//根据最小比例计算最终显示的实际宽度
			final int actualWidth = (int)(srcWidth * scale);
			final int actualHeight = (int)(srcHeight * scale);
			//计算最合适的显示位置
			final int offsetX = (newWidth - 2 * PADDING - actualWidth) / 2;
			final int offsetY = (newHeight - 2 * PADDING - actualHeight) / 2;
			
			//根据显示范围更新两个矩形（src: 原大小，dst: 屏幕坐标系）
			srcRect.set(0, 0, srcWidth, srcHeight);
			// right and bottom mirror the left and top offsets, keeping the picture centered.
			dstRect.set(offsetX + PADDING, offsetY + PADDING, newWidth - PADDING - offsetX, newHeight - PADDING - offsetY);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(diyModel != null){
			//生成修饰后的图片并绘制
			Bitmap dstBitmap = diyModel.decorateImage(false);
			// decorateImage runs on every draw, rebuilding the model buffer before it is stretched
			// from srcRect to dstRect.
			canvas.drawBitmap(dstBitmap, srcRect, dstRect, null);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//更新显示时的坐标转换系统
		updateCoord(w, h);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return multiTouchController.onTouchEvent(event);
	}
	
	
	/* (non-Javadoc)
	 * @see org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas#getDraggableObjectAtPoint(org.metalev.multitouch.controller.MultiTouchController.PointInfo)
	 */
	@Override
	public DiyModel getDraggableObjectAtPoint(PointInfo touchPoint) {
		// The touch point is ignored. Any touch picks the model once it has content; without
		// content the controller receives null and drags nothing.
		if(diyModel != null && diyModel.getBitmap() != null){
			return diyModel;
		}
		else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas#getPositionAndScale(java.lang.Object, org.metalev.multitouch.controller.MultiTouchController.PositionAndScale)
	 */
	@Override
	public void getPositionAndScale(DiyModel obj, PositionAndScale objPosAndScaleOut) {
		//将模型的各项数据换算为视图坐标后返回给检测框架
		final float xOff = dstRect.left + obj.getCenterX() * this.scale;
		// Model values are multiplied by the view scale and moved by the picture's place in the
		// view here; setPositionAndScale undoes both, so the round trip is its inverse.
		final float yOff = dstRect.top + obj.getCenterY() * this.scale;
		final float scale = obj.getScale() * this.scale;
		final float angle = obj.getAngle();
		// Uniform scale and angle are passed as active, while separate X/Y scaling is off with
		// both factors at 1.
		objPosAndScaleOut.set(xOff, yOff, true, scale, false, 1, 1, true, angle);
	}

	/* (non-Javadoc)
	 * @see org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas#setPositionAndScale(java.lang.Object, org.metalev.multitouch.controller.MultiTouchController.PositionAndScale, org.metalev.multitouch.controller.MultiTouchController.PointInfo)
	 */
	@Override
	public boolean setPositionAndScale(DiyModel obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		//执行通过视图获取的修改内容
		obj.setPos((newObjPosAndScale.getXOff() - dstRect.left) / scale, 
				(newObjPosAndScale.getYOff() - dstRect.top) / scale, 
				newObjPosAndScale.getScale() / scale, 
				newObjPosAndScale.getAngle());
		// Returning true accepts the new values. For example, with dstRect.left 40 and a view
		// scale of 1.3, a view x of 560 becomes model x 400.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas#selectObject(java.lang.Object, org.metalev.multitouch.controller.MultiTouchController.PointInfo)
	 */
	@Override
	public void selectObject(DiyModel obj, PointInfo touchPoint) {
		//触摸时暂时不在这儿处理
	}

	@Override
	public void onModelChanged(DiyModel model) {
		// Any change in the model only schedules a redraw; the new picture is built in onDraw.
		invalidate();
	}
	
	//外框内内容缩放比例
	private float scale;
	//原始位图显示的区域
	private Rect srcRect = new Rect();
	//显示到画布的目标区域
	private Rect dstRect = new Rect();
	//数据模型
	private DiyModel diyModel;
	//多点触摸框架，实现缩放移动等功能
	private MultiTouchController<DiyModel> multiTouchController = new MultiTouchController<>(this);
	
	//边框及内框的总宽度
	private static final int PADDING = 40;
}
