/*
 * Computes where to draw a whole bitmap so that it fits an area without distortion, centred in it.
 */
package jp.gr.java_conf.appdev.tools;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

//-----------------------------------------------
// 画像ツール
//-----------------------------------------------
public class ToolImage {
	// 縦横比を保ってareaに収まる中央寄せの描画先を求める
	public static boolean getBmpDrawDstRect(Bitmap bmp, Rect area, Rect src, RectF dst) {
		if (bmp == null || area == null || src == null || dst == null) return false;
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		int aw = area.width();
		int ah = area.height();
		// Zero or negative sizes would divide by zero or flip the rectangle, so they return false
		// and leave src and dst untouched.
		if (bw <= 0 || bh <= 0 || aw <= 0 || ah <= 0) return false;
		// The smaller ratio makes the image fit both ways. For example, a 200x100 bitmap in a
		// 100x100 area gets scale 0.5, draws at 100x50 and is offset 25 down.
		float scale = Math.min((float)aw / bw, (float)ah / bh);
		float w = bw * scale;
		float h = bh * scale;
		float left = area.left + (aw - w) / 2.0f;
		float top = area.top + (ah - h) / 2.0f;
		src.set(0, 0, bw, bh);
		dst.set(left, top, left + w, top + h);
		return true;
	}
}
