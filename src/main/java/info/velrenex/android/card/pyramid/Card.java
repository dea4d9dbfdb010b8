/*
 * Holds one card's face, position and flags, and moves it toward a target in equal steps. A caller
 * sets a start point with setPoint, then a target and step count with setAfterPoint, and calls
 * move once per tick until it returns true. setPoint must come before move, getRectF, isTouch or
 * draw, since all of them read the point. The display, face-up, selectable and selected flags each
 * gate drawing or hit testing on their own.
 */
package info.velrenex.android.card.pyramid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;
import info.velrenex.android.doran.util.UtilDraw;

/**
 * カード
 *
 */
public class Card {

	private ImageApp		_image		= null;	// カード画像情報
	private int				_type		= 0;	// 種類(0:ジョーカー 1～4:スート)
	private int				_number		= 0;	// 数字-1

	/**
	 * The caller's PointF is stored, not copied, and move shifts it in place, so the caller's
	 * object moves too.
	 */
	private PointF			_point		= null;	// 現在座標
	private PointF			_afterPoint	= null;	// 移動先座標
	private int				_moveCount	= 0;	// 移動残り回数

	private boolean			_front		= false;	// 表向き
	private boolean			_display	= false;	// 表示
	private boolean			_selectable	= false;	// 選択可能
	private boolean			_select		= false;	// 選択中

	/**
	*	コンストラクタ
	*
	*/
	public Card(ImageApp image, int type, int number) {
		_image	= image;
		_type	= type;
		_number	= number;
	}

	/**
	*	座標設定
	*
	*/
	public void setPoint(PointF point) {
		_point	= point;
	}

	/**
	*	移動先設定(count回で移動)
	*
	*/
	public void setAfterPoint(PointF point, int count) {
		_afterPoint	= point;
		_moveCount	= count;
	}

	/**
	*	移動(到着していればtrue)
	*
	*/
	public boolean move() {
		if (_moveCount > 0) {
			// Each step covers the remaining distance divided by the remaining steps, which gives
			// equal steps: from x 0 to 90 with count 3 the point goes to 30, then 60, then 90.
			_point.offset((_afterPoint.x - _point.x) / _moveCount, (_afterPoint.y - _point.y) / _moveCount);
			_moveCount--;
			if (_moveCount == 0) {
				// Snapping to the target removes float rounding, so the exact comparison in
				// isPoint matches after arrival.
				_point.set(_afterPoint);
			}
		}
		return _moveCount == 0;
	}

	/**
	*	座標判定
	*
	*/
	public boolean isPoint(PointF point) {
		return _point.equals(point.x, point.y);
	}

	/**
	*	表裏設定
	*
	*/
	public void setFront(boolean front) {
		_front	= front;
	}

	/**
	*	表示設定
	*
	*/
	public void setDisplay(boolean display) {
		_display	= display;
	}

	/**
	*	表示判定
	*
	*/
	public boolean isDisplay() {
		return _display;
	}

	/**
	*	選択可能設定
	*
	*/
	public void setSelectable(boolean selectable) {
		_selectable	= selectable;
	}

	/**
	*	選択設定
	*
	*/
	public void setSelect(boolean select) {
		_select	= select;
	}

	/**
	*	タッチ判定
	*
	*/
	public boolean isTouch(PointF point) {
		return _display && _selectable && UtilDraw.inRect(getRectF(), point);
	}

	/**
	*	種類取得
	*
	*/
	public int getType() {
		return _type;
	}

	/**
	*	数字取得
	*
	*/
	public int getNumber() {
		return _number;
	}

	/**
	*	現在の矩形
	*
	*/
	public RectF getRectF() {
		Bitmap bmp	= _image.getImg_Card_Back();
		// The back image sets the size for every card, because all sheet cells are cut and scaled
		// to the same size.
		return new RectF(_point.x, _point.y, _point.x + bmp.getWidth(), _point.y + bmp.getHeight());
	}

	/**
	*	描画(表示していればtrue)
	*
	*/
	public boolean draw(Canvas canvas) {
		if (!_display) { return false; }

		Bitmap bmp	= _front ? _image.getImg_Card(_type, _number) : _image.getImg_Card_Back();
		canvas.drawBitmap(bmp, _point.x, _point.y, null);
		if (_select) {
			canvas.drawBitmap(_image.getImg_Card_Select(), _point.x, _point.y, null);
		}
		return true;
	}
}
