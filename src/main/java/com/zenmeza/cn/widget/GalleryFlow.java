/*
 * Gallery that draws its children as a cover flow. Both constructors enable static
 * transformations, so the framework asks getChildStaticTransformation for each child's matrix. The
 * angle grows with the child's distance from the center captured in onSizeChanged and is capped at
 * maxRotationAngle. applyTransform then turns it into a Camera depth shift plus a rotation around
 * the Y axis.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryFlow extends Gallery {
	private Camera camera = new Camera();
	private int maxRotationAngle = 40;
	private int maxZoom = -450;
	private int centerX;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	};

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
	    this.maxZoom = maxZoom;
	    }
	
	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	private static int getViewCenter(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
		final int childCenter = getViewCenter(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Children must be ImageViews, or these casts throw ClassCastException.
		if (childCenter == centerX) {
			applyTransform((ImageView) child, t, 0);
		} else {
			// Distance is measured in child widths: centerX 300, a child center of 250 and a width
			// of 100 give 0.5 × 40 = 20 degrees, and one full width or more reaches the cap.
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -maxRotationAngle
						: maxRotationAngle;
			}
			applyTransform((ImageView) child, t, rotationAngle);
		}
		return true;
	}

	private void applyTransform(ImageView child, Transformation t,
			int rotationAngle) {
		camera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		camera.translate(0.0f, 0.0f, 100.0f);

		// Children at the cap get only the push of 100. Others also get maxZoom plus 1.5 per
		// degree, so 20 degrees adds -420 for a net z of -320, and the center child nets -350.
		if (rotation < maxRotationAngle) {
			float zoomAmount = (float) (maxZoom + (rotation * 1.5));
			camera.translate(0.0f, 0.0f, zoomAmount);
		}

		camera.rotateY(rotationAngle);
		camera.getMatrix(imageMatrix);
		// Shifting to the image center before the rotation and back after it makes the rotation
		// pivot on the middle; the layout params must hold pixel sizes for this to work.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		camera.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// centerX stays 0 until the first size change.
		centerX = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
