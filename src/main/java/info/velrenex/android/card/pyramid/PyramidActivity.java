/*
 * Builds the image set from resources, wraps a Game_Pyramid in a GameView and shows it as the
 * whole screen.
 */
package info.velrenex.android.card.pyramid;

import android.app.Activity;
import android.os.Bundle;

import info.velrenex.android.doran.ImageApp;

/**
 * 起動画面
 *
 */
public class PyramidActivity extends Activity {

	/**
	*	起動
	*
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GameView(this, new Game_Pyramid(new ImageApp(getResources()))));
	}
}
