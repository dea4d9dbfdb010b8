/*
 * Starts the real activity under Robolectric and reads or rigs private fields of Game_Pyramid and
 * Card by reflection. It then taps through the view and advances the main looper so the 30 ms loop
 * runs. Each test checks one rule through those fields: state codes, open count, selected index,
 * stock position and which pyramid cards are free.
 */
package info.velrenex.android.card.pyramid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import info.velrenex.android.doran.ImageApp;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 起動画面からタッチとループで各ジョブとルールを確認
 *
 */
@RunWith(RobolectricTestRunner.class)
public class PyramidActivityTest {

	private PyramidActivity	_activity;	// 起動画面
	private View			_view;		// ゲーム画面
	private Game_Pyramid	_game;		// ゲーム

	@Before
	public void setUp() throws Exception {
		// setup() runs the activity through create, start and resume, so the GameView is attached
		// and its loop is posted.
		_activity	= Robolectric.buildActivity(PyramidActivity.class).setup().get();
		_view		= ((ViewGroup) _activity.findViewById(android.R.id.content)).getChildAt(0);
		_game		= (Game_Pyramid) get(_view, "_game");
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * would throw NoSuchFieldException.
	 */
	private static Object get(Object o, String name) throws Exception {
		Field f	= o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f	= o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private Object game(String name) throws Exception {
		return get(_game, name);
	}

	private Card card(int i) throws Exception {
		return ((Card[]) game("_card"))[i];
	}

	// カードの種類と数字を差し替える
	private void setCard(int i, int type, int number) throws Exception {
		set(card(i), "_type", type);
		set(card(i), "_number", number);
	}

	private void tap(PointF p) {
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Idling five seconds of looper time runs about 166 loop ticks, so any movement finishes
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private void tap(int i) throws Exception {
		RectF r	= card(i).getRectF();
		tap(new PointF(r.centerX(), r.centerY()));
	}

	private void tapStock() throws Exception {
		PointF p	= (PointF) game("_closePoint");
		// The point is one pixel inside the stock's top-left corner, so it falls within the card
		// rectangle.
		tap(new PointF(p.x + 1, p.y + 1));
	}

	private boolean front(int i) throws Exception {
		return (Boolean) get(card(i), "_front");
	}

	private boolean free(int i) throws Exception {
		RectF r	= card(i).getRectF();
		// A card counts as free when it is face up and touchable at its center, which means
		// displayed and selectable.
		return front(i) && card(i).isTouch(new PointF(r.centerX(), r.centerY()));
	}

	@Test
	public void openShowsDeck() throws Exception {
		assertEquals(0, game("_state"));
		PointF p	= (PointF) game("_closePoint");
		Bitmap bmp	= Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
		_view.draw(new Canvas(bmp));
		Bitmap deck	= ((ImageApp) game("_image")).getImg_Card_Back();
		// Compares one pixel 20 px in from the corner, which assumes the scaled card is larger
		// than 20 px.
		assertEquals(deck.getPixel(20, 20), bmp.getPixel((int) p.x + 20, (int) p.y + 20));
	}

	@Test
	public void touchDealsPyramid() throws Exception {
		tap(new PointF(10, 10));
		assertEquals(2, game("_state"));
		assertEquals(28, game("_openNum"));
		for (int i = 24; i <= 51; i++) {
			assertTrue(card(i).isDisplay());
			// Indices 24 to 51 hold the 28 pyramid cards, and the test expects only the first
			// seven, 24 to 30, to be free.
			assertEquals(i <= 30, free(i));
		}
		PointF stock	= (PointF) game("_closePoint");
		// Card 23 is expected to be the top of the stock, face down at the stock point.
		assertTrue(card(23).isDisplay() && card(23).isPoint(stock) && !front(23));
		assertTrue(free(52) && free(53) && card(53).getRectF().right < card(52).getRectF().left);
		assertEquals(stock.y, card(53).getRectF().top, 0);
	}

	@Test
	public void stockDrawsToOpenSpotsUntilEmpty() throws Exception {
		tap(new PointF(10, 10));
		tapStock();
		assertTrue(card(23).isPoint((PointF) game("_openPoint1")) && front(23));
		tapStock();
		assertTrue(card(22).isPoint((PointF) game("_openPoint1")));
		assertTrue(card(23).isPoint((PointF) game("_openPoint2")));
		for (int i = 0; i < 22; i++) {
			tapStock();
		}
		// After 24 draws, cards 23 down to 0, the stock index is expected at -1, and one more tap
		// brings card 0 back to the first open spot.
		assertEquals(-1, game("_rest"));
		tapStock();
		assertTrue(card(0).isPoint((PointF) game("_openPoint1")));
		assertEquals(2, game("_state"));
	}

	@Test
	public void selectDeselectAndSwitch() throws Exception {
		tap(new PointF(10, 10));
		setCard(24, 1, 0);
		setCard(25, 2, 1);
		tap(24);
		assertEquals(24, game("_selectIndex"));
		tap(24);
		assertEquals(-1, game("_selectIndex"));
		tap(24);
		tap(25);
		assertEquals(25, game("_selectIndex"));
		assertFalse((Boolean) get(card(24), "_select"));
		assertTrue(card(24).isDisplay() && card(25).isDisplay());
	}

	@Test
	public void pairsOfThirteenAndJokersRemoveAndUncover() throws Exception {
		tap(new PointF(10, 10));
		// Numbers are stored as value minus one, so 4 and 7 mean 5 and 8, which sum to 13.
		setCard(24, 1, 4);
		setCard(25, 3, 7);
		tap(24);
		// Only DOWN is sent and the looper is not idled, so the removal state 4 is seen at once.
		_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, card(25).getRectF().centerX(), card(25).getRectF().centerY(), 0));
		assertEquals(4, game("_state"));
		// The removal is expected to still be running after 570 ms and done 60 ms later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19 * 30));
		assertEquals(4, game("_state"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertEquals(2, game("_state"));
		assertFalse(card(24).isDisplay() || card(25).isDisplay());
		// With 24 and 25 gone, 31 is expected to be free but 32 not, and the open count drops by
		// two.
		assertTrue(free(31));
		assertFalse(free(32));
		assertEquals(26, game("_openNum"));

		// ジョーカー同士は組にならない
		tap(52);
		tap(53);
		// Tapping joker 53 after joker 52 moves the selection instead of pairing, and then 53
		// pairs with card 26.
		assertEquals(53, game("_selectIndex"));
		tap(26);
		assertFalse(card(53).isDisplay() || card(26).isDisplay());
		assertTrue(card(52).isDisplay());
	}

	@Test
	public void kingGoesAloneOnlyWithNothingSelected() throws Exception {
		tap(new PointF(10, 10));
		// Type 4 number 12 is a king; while the ace 25 is selected, tapping the king only moves
		// the selection, and it is removed alone only after deselecting.
		setCard(24, 4, 12);
		setCard(25, 1, 0);
		tap(25);
		tap(24);
		assertEquals(24, game("_selectIndex"));
		tap(24);
		tap(24);
		assertFalse(card(24).isDisplay());
		assertTrue(card(25).isDisplay());
		assertFalse(free(31));
	}

	@Test
	public void clearShowsMessageAndDealsAgain() throws Exception {
		tap(new PointF(10, 10));
		// Every pyramid card becomes a king, so each free one can be removed with one tap; each
		// pass taps the lowest free index, 28 times in all, and no toast may appear before the
		// last.
		for (int i = 24; i <= 51; i++) {
			setCard(i, 1, 12);
		}
		for (int left = 28; left > 0; left--) {
			assertNull(ShadowToast.getLatestToast());
			int i	= 24;
			while (!free(i)) {
				i++;
			}
			tap(i);
		}
		assertEquals(_activity.getString(R.string.clear), ShadowToast.getTextOfLatestToast());
		// A clear resets the state to 0, so the next tap deals a full pyramid again.
		assertEquals(0, game("_state"));
		tap(new PointF(10, 10));
		assertEquals(2, game("_state"));
		assertEquals(28, game("_openNum"));
	}
}
