/*
 * Loads one sprite sheet and cuts it into a 13 by 5 grid of equal cells. Every cell is scaled by
 * one factor so cards fit the screen minus a banner strip, and the getters index into that flat
 * array.
 */
package info.velrenex.android.doran;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import info.velrenex.android.card.pyramid.R;

/**
 * 画像情報
 *
 */
public class ImageApp {

	// 定数
	private final int		COLUMN		= 13;	// 画像シートの列数
	private final int		ROW			= 5;	// 画像シートの行数
	private final int		AD_HEIGHT	= 50;	// 広告バナーの高さ(dp)

	private float			_width		= 0;	// 画面幅
	private float			_heightAd	= 0;	// 広告を除いた画面高さ
	private Bitmap[]		_img;				// シートから切り出した画像

	/**
	*	コンストラクタ
	*
	*/
	public ImageApp(Resources res) {
		// 画面サイズを取得
		DisplayMetrics dm	= res.getDisplayMetrics();
		_width		= dm.widthPixels;
		_heightAd	= dm.heightPixels - AD_HEIGHT * dm.density;

		// カード7枚と余白8つが横に、カード5.5枚分が縦に収まる倍率
		Bitmap sheet	= BitmapFactory.decodeResource(res, R.drawable.card);
		int w			= sheet.getWidth() / COLUMN;
		int h			= sheet.getHeight() / ROW;
		// For example, width 1080 and cell width 100 give 1.35, while heightAd 1800 and cell
		// height 150 give 2.18, so the smaller factor, 1.35, is used.
		float scale		= Math.min(_width / 8 / w, _heightAd * 2 / 11 / h);

		// 行0:ジョーカー2枚,裏面,選択,削除5コマ 行1～4:各スートのA～K
		_img	= new Bitmap[COLUMN * ROW];
		for (int i = 0; i < _img.length; i++) {
			_img[i]	= Bitmap.createScaledBitmap(
						Bitmap.createBitmap(sheet, i % COLUMN * w, i / COLUMN * h, w, h),
						(int)(w * scale), (int)(h * scale), true);
		}
	}

	/**
	*	カード表面(type 0はジョーカー)
	*
	*/
	public Bitmap getImg_Card(int type, int number) {
		// The index is row by row: type 2, number 5 gives 2 * 13 + 5 = 31, and jokers are type 0
		// with numbers 0 and 1.
		return _img[type * COLUMN + number];
	}

	/**
	*	カード裏面
	*
	*/
	public Bitmap getImg_Card_Back() {
		return _img[2];
	}

	/**
	*	選択中の表示
	*
	*/
	public Bitmap getImg_Card_Select() {
		return _img[3];
	}

	/**
	*	削除エフェクト(0～4コマ)
	*
	*/
	public Bitmap getImg_Card_Delete(int frame) {
		return _img[4 + frame];
	}

	/**
	*	画面幅
	*
	*/
	public float getScreenWidth() {
		return _width;
	}

	/**
	*	広告を除いた画面高さ
	*
	*/
	public float getScreenHeightAdSize() {
		return _heightAd;
	}
}
