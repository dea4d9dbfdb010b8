/*
 * Hosts a Game, forwards touches to it and runs a main-thread tick every 30 ms that advances the
 * game, checks for a clear and repaints. The first press after init deals through start instead of
 * touch. After a clear the game is reset and the flag is cleared, so the next press deals again.
 * The loop posts itself again each time and stops only when the view leaves the window.
 */
package info.velrenex.android.card.pyramid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * ゲーム画面
 *
 */
public class GameView extends View implements Runnable {

	// 定数
	private final int		LOOP_TIME	= 30;	// ループ間隔(ms)

	private Game			_game		= null;	// ゲーム
	private boolean			_start		= false;	// 配り済み
	private Handler			_handler	= new Handler(Looper.getMainLooper());	// ループ用

	/**
	*	コンストラクタ
	*
	*/
	public GameView(Context context, Game game) {
		super(context);
		_game	= game;
		_game.init();
		_handler.postDelayed(this, LOOP_TIME);
	}

	/**
	*	ループ
	*
	*/
	@Override
	public void run() {
		_game.execLoopEvent();
		if (_game.isClear()) {
			Toast.makeText(getContext(), R.string.clear, Toast.LENGTH_LONG).show();
			_game.init();
			_start	= false;
		}
		invalidate();
		_handler.postDelayed(this, LOOP_TIME);
	}

	/**
	*	終了
	*
	*/
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		_handler.removeCallbacks(this);
	}

	/**
	*	描画
	*
	*/
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0, 100, 0));
		_game.draw(canvas);
	}

	/**
	*	タッチイベント
	*
	*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF point	= new PointF(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (_start) {
				_game.touch(point);
			} else {
				_game.start();
				_start	= true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			_game.move(point);
			break;
		case MotionEvent.ACTION_UP:
			_game.release(point);
			break;
		}
		// Returning true claims the gesture, so the MOVE and UP events keep arriving after DOWN.
		return true;
	}
}
