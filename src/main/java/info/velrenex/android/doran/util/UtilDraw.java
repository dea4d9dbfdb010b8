/*
 * Hit test through RectF.contains, which includes the left and top edges but not the right and
 * bottom.
 */
package info.velrenex.android.doran.util;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 描画ユーティリティ
 *
 */
public class UtilDraw {

	/**
	*	座標が矩形内か判定
	*
	*/
	public static boolean inRect(RectF rect, PointF point) {
		return rect.contains(point.x, point.y);
	}
}
