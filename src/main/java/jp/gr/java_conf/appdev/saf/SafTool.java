/*
 * Turns document-URI strings into readable text and decodes bitmaps from SAFile sources,
 * optionally downsampled to fit a target box. The sized loadBmp first reads only the image bounds
 * through getBmpInfo and swaps the target width and height to match the image's orientation. It
 * then fits the image into that box with getDrawRect and turns the width ratio into an
 * inSampleSize for the three-argument loadBmp. Each decoding step opens its own input stream from
 * the SAFile, so sizing reads the source twice. Failures in these steps come back as null or false
 * rather than as exceptions.
 */
package jp.gr.java_conf.appdev.saf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import java.io.InputStream;
import java.net.URLDecoder;

import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;

public class SafTool {
	/**
	 * True on API level 21 or later.
	 */
	public static boolean enableSAF() {
		return (Build.VERSION.SDK_INT >= 21);
	}

	// Uri文字列のパスを表示可能な文字列に変換する
	public static String getVisibleUri_path( String path ) {
		String str = path ;
		// Only strings that SAFile.isDocFileStrId accepts are URL-decoded; any other string is
		// returned unchanged.
		boolean decode = SAFile.isDocFileStrId(path) ;
		if( decode ) {
			try {
				// If decoding throws, str still holds the original path, so the caller always gets
				// a non-decoded fallback rather than an error.
				str = URLDecoder.decode(str, "UTF-8");
			}
			catch( Exception ex ) {
			}
		}
		return str ;
	}

	// Uri文字列のファイル名を表示可能な文字列に変換する
	public static String getVisibleUri_name( String path ) {
		String path_tmp = path ;
		boolean decode = SAFile.isDocFileStrId(path) ;
		if( decode ) {
			try {
				path_tmp = URLDecoder.decode(path_tmp, "UTF-8");
			}
			catch( Exception ex ) {
			}
			// The file name is split from the decoded string, or from the raw path if decoding
			// failed.
			return ToolFilePath.splitPath_fname(path_tmp) ;
		}
		else {
			return ToolFilePath.splitPath_fname(path) ;
		}
	}

	// Bitmapの読み込み(SAFif用)
	public static Bitmap loadBmp( Context context, SAFile docIf, int dstWidth, int dstHeight, boolean centerInside ) {
		Bitmap retBmp = null;
		ToolDbg.logout( "loadBmp( " + docIf + " , " + dstWidth + " , " + dstHeight + " )" ) ;
		do {
			if( docIf == null ) {
				break;
			}
			// A zero size stops here; negative sizes pass this check but are rejected later by
			// getDrawRect.
			if( dstWidth == 0 || dstHeight == 0 ) {
				break;
			}
			{
				BmpFileInfo info = new BmpFileInfo() ;
				boolean ret = getBmpInfo(context, docIf, info);
				if (ret == false) {
					break;
				}

				// A square image (equal width and height) takes the landscape branch.
				if (info.mWidth < info.mHeight) {
					// 縦画像の場合は、読み込み先bitmapも縦に
					if (dstWidth < dstHeight) {
						// ok
					}
					else {
						// 入れ替え
						int tmp = dstWidth;
						dstWidth = dstHeight;
						dstHeight = tmp;
					}
				}
				else {
					// 横画像の場合は、読み込み先bitmapも横に
					if (dstWidth < dstHeight) {
						// 入れ替え
						int tmp = dstWidth;
						dstWidth = dstHeight;
						dstHeight = tmp;
					}
					else {
						// ok
					}
				}

				Rect srcRect = new Rect();
				RectF dstRect = new RectF();
				// Example: a 4000x3000 image with target 800x600 needs no swap; getDrawRect gives
				// w=800 and h=800/4000*3000=600, which fits, so dstRect is 0,0 to 800,600 and
				// width becomes 800.
				ret = getDrawRect(info.mWidth, info.mHeight, srcRect, dstRect, dstWidth, dstHeight);
				if (ret == false) {
					break;
				}

				int width = (int) (dstRect.right - dstRect.left);
				int height = (int) (dstRect.bottom - dstRect.top);
				if ((width <= 0) || (height <= 0)) {
					break;
				}

				// スケール値が、bmp/dstになるようにする
				double d = ((float) info.mWidth) / width;
				int scale = (int) d;
				if (centerInside) {
					if ( ((float) scale) < d ) {
						// 整数値に切り上げ
						scale = scale + 1;
					}
				}

				ToolDbg.logout("bmpWidth=" + info.mWidth);
				ToolDbg.logout("bmpHeight=" + info.mHeight);
				ToolDbg.logout("scale=" + scale);

				// A scale of 0 or 1 means the image is no wider than the fitted box, so it is
				// decoded at full size.
				if( scale <= 1 ) {
					// リサイズせず読み込み
					retBmp = loadBmp(context, docIf);
					break;
				}
				else {
					retBmp = loadBmp(context, docIf, scale);
					break;
				}
			}
		} while (false);
		return retBmp;
	}

	// Bitmapの読み込み
	// @param docIf       : SAFile
	// @return : Bitmap または null
	public static Bitmap loadBmp( Context context, SAFile docIf ) {
		Bitmap ret_bmp = null ;
		do {
			if( docIf == null ) {
				break ;
			}
			// Returns null on any exception opening the stream, and also when BitmapFactory
			// can't decode the data. The stream is closed either way.
			try ( InputStream is = docIf.openInputStream(context) ) {
				ret_bmp = BitmapFactory.decodeStream( is, null, null);
			}
			catch( Exception e ) {
				break ;
			}
		} while (false);
		return ret_bmp ;
	}

	// Bitmapの読み込み
	//
	// @param docIf       : SAFile
	// @param inSampleSize: 1/inSampleSizeに縮小して読み込まれる。
	// @return : Bitmap または null
	public static Bitmap loadBmp( Context context, SAFile docIf, int inSampleSize ) {
		Bitmap ret_bmp = null ;
		do {
			if( docIf == null ) {
				break ;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false ;	// Bitmapをメモリ上に作成する
			// Passed straight to BitmapFactory; this method does not check the value.
			options.inSampleSize = inSampleSize;
			try ( InputStream is = docIf.openInputStream(context) ) {
				ret_bmp = BitmapFactory.decodeStream( is, null, options );
			}
			catch( Exception e ) {
				break ;
			}
		} while (false);
		return ret_bmp ;
	}

	/**
	 * Filled by getBmpInfo; the fields keep their initial values when it returns false.
	 */
	private static class BmpFileInfo {
		public int mWidth = 0;
		public int mHeight = 0;
		public String mMimeType = null;
	}

	// Bitmapの情報を取得する(SAFファイル用)
	public static boolean getBmpInfo(Context context, SAFile docIf, BmpFileInfo info) {
		boolean ret = false;
		do {
			if( docIf == null || info == null ) {
				break;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // Bitmapをメモリ上に作成しない

			try ( InputStream is = docIf.openInputStream(context) ) {
				BitmapFactory.decodeStream(is, null, options);
			}
			catch( Exception e ) {
				break;
			}

			do {
				if (options.outWidth == 0) {
					break;
				}
				if (options.outHeight == 0) {
					break;
				}
				info.mWidth = options.outWidth;
				info.mHeight = options.outHeight;
				info.mMimeType = null;
				if (options.outMimeType != null) {
					// The MIME type stays null when the decoder reports none.
					info.mMimeType = new String(options.outMimeType);
				}
				ret = true;
				break;
			} while (false);
		} while (false);
		return ret;
	}

	// Bitmap描画領域を算出する
	// @parm bmpWidth : bitmap幅
	// @parm bmpHeight: bitmap高さ
	// @parm srcRect  : 元画像描画範囲(bitmap基準)
	// @parm dstRect  : 描画領域(画面基準)
	// @return true: 算出成功, false: 不正なパラメータ
	private static boolean getDrawRect(int bmpWidth, int bmpHeight, Rect srcRect, RectF dstRect, int dstWidth, int dstHeight) {
		boolean ret = false;
		do {
			if( srcRect == null ) {
				break;
			}
			if( dstRect == null ) {
				break;
			}
			if( dstWidth <= 0 ) {
				break;
			}
			if( dstHeight <= 0 ) {
				break;
			}
			if( (bmpWidth <= 0) || (bmpHeight <= 0) ) {
				break;
			}
			{
				// srcRect値をセットする
				srcRect.left = 0;
				srcRect.top = 0;
				srcRect.right = bmpWidth;
				srcRect.bottom = bmpHeight;
			}

			float left;
			float right;
			float top;
			float bottom;
			float w = (float) dstWidth;
			// Float arithmetic keeps the height from being truncated by integer division before
			// the multiply.
			float h = w / bmpWidth * bmpHeight;

			// Fits by width first; the else branch fits by height when the scaled height would
			// overflow.
			if (h <= (float) dstHeight) {
				left = 0;
				right = w;
				top = ((float) dstHeight - h) / 2;
				bottom = top + h;
			}
			else {
				h = (float) dstHeight;
				w = bmpWidth * (h / bmpHeight);
				left = ((float) dstWidth - w) / 2;
				right = left + w;
				top = 0;
				bottom = h;
			}

			// left, top, right, bottom
			dstRect.left = left;
			dstRect.top = top;
			dstRect.right = right;
			dstRect.bottom = bottom;

			ret = true;
		} while (false);

		return ret;
	}
}
