/*
 * Stand-in for the multitouch controller jar that DiyView was built against (no registry here
 * serves it), written from DiyView's calls: one finger drags the object under it, two fingers scale
 * it by their distance and rotate it by their angle.
 */
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	/** What the controller asks of the view that holds the objects. */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);
	}

	/** The touch that a callback is about: the fingers' centre and how many fingers are down. */
	public static class PointInfo {
		/**
		 * Only the centre and a finger count capped at 2 are kept, in package-private fields with
		 * no getters, whereas the library's PointInfo exposes the touch through getters such as
		 * getX and getY.
		 */
		float x, y;
		int count;
	}

	/** An object's centre, uniform scale and angle in radians. */
	public static class PositionAndScale {
		private float xOff, yOff, scale = 1, angle;

		/**
		 * updateScaleXY, scaleX and scaleY are ignored and there is no getScaleX or getScaleY,
		 * unlike the library's PositionAndScale, which keeps separate x and y scales.
		 */
		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			if (updateScale) {
				this.scale = scale;
			}
			if (updateAngle) {
				this.angle = angle;
			}
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}

	private final MultiTouchObjectCanvas<T> canvas;
	private final PointInfo point = new PointInfo();
	private final PositionAndScale start = new PositionAndScale();
	private final PositionAndScale current = new PositionAndScale();
	private T selected;
	// 手势开始时手指的中心、距离和角度
	private float startX, startY, startDistance, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
		this.canvas = canvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			measure(event, -1);
			selected = canvas.getDraggableObjectAtPoint(point);
			if (selected != null) {
				canvas.selectObject(selected, point);
				anchor(event, -1);
			}
			return selected != null;
		}
		if (selected == null) {
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			anchor(event, -1);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			anchor(event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			measure(event, -1);
			float scale = start.getScale();
			float angle = start.getAngle();
			if (point.count > 1 && startDistance > 0) {
				scale *= distance(event) / startDistance;
				angle += angle(event) - startAngle;
			}
			current.set(start.getXOff() + point.x - startX, start.getYOff() + point.y - startY, true, scale,
					false, 1, 1, true, angle);
			canvas.setPositionAndScale(selected, current, point);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			measure(event, -1);
			canvas.selectObject(null, point);
			selected = null;
			break;
		}
		return true;
	}

	/** Takes the object's position and the fingers (less the one lifting) as the new start. */
	private void anchor(MotionEvent event, int skip) {
		measure(event, skip);
		canvas.getPositionAndScale(selected, start);
		startX = point.x;
		startY = point.y;
		startDistance = point.count > 1 ? distance(event) : 0;
		startAngle = point.count > 1 ? angle(event) : 0;
	}

	/** The centre of the fingers that stay down, skipping the pointer at index skip. */
	private void measure(MotionEvent event, int skip) {
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		point.x = x / count;
		point.y = y / count;
		point.count = Math.min(count, 2);
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(MotionEvent event) {
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
