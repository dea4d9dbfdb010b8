/*
 * Callbacks that GameView drives: init resets, start runs on the first press, touch, move and
 * release forward pointer events, and execLoopEvent advances one tick before isClear and draw.
 */
package info.velrenex.android.card.pyramid;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * ゲームインターフェース
 *
 */
public interface Game {
	void init();						// 初期化
	void start();						// 開始
	boolean isClear();					// クリア判定
	void touch(PointF point);			// タッチ
	void move(PointF point);			// 移動
	void release(PointF point);			// タッチ終了
	void execLoopEvent();				// ループ制御
	void draw(Canvas canvas);			// 描画
}
