/*
 * Runs a pyramid solitaire round on a 54-card array: indices 0–23 form the stock, 24–51 the
 * seven-row pyramid (51 at the apex, 24–30 the face-up bottom row), and 52–53 two type-0 cards
 * laid out in the leftmost columns. start() shuffles and lays out the cards, then execLoopEvent,
 * called each frame, steps a state machine: START animates cards 53 down to 24 into place one at a
 * time, PLAY waits for touch(), OPEN animates a drawn stock card, and DELETE plays a 20-tick
 * removal effect before endDelete() turns up uncovered cards. _rest is the shared cursor into the
 * stock and the deal order, and _openNum counts pyramid cards left, which isClear() tests.
 */
package info.velrenex.android.card.pyramid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import info.velrenex.android.doran.ImageApp;
import info.velrenex.android.doran.util.Util;
import info.velrenex.android.doran.util.UtilDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * ゲーム
 *
 */
public class Game_Pyramid implements Game {

	// ゲーム状態
	private final int		NONE		= 0;
	/**
	 * Only PLAY accepts input in touch, move and release; the other states run animations in
	 * execLoopEvent.
	 */
	private final int		START		= 1;
	private final int		PLAY		= 2;
	private final int		OPEN		= 3;
	private final int		DELETE		= 4;
	private final int		CLEAR		= 5;

	// 定数
	private final int		CARD_NUM	= 54;
	/**
	 * The stock is CARD_NUM - CARD_PUT - 2 = 24 cards at indices 0–23; the other two are the
	 * type-0 cards at 52 and 53.
	 */
	private final int		CARD_PUT	= 28;
	private final int		CARD_MOVE	= 3;

	private int				_state		= NONE;	// 状態
	private ImageApp		_image		= null;	// カード画像情報

	private float			_cardWidth	= 0;	// カード幅
	private float			_cardHeight	= 0;	// カード高さ

	private Card[]			_card;				// CARD_NUM分のカードクラス
	/**
	 * Rises to 28 during START and drops once per removed index in 24–51 in setOpen; zero in PLAY
	 * means cleared.
	 */
	private int				_openNum	= 0;	// 未引きつぎ残り
	/**
	 * Top stock card, or during START the card being dealt; -1 once the stock is empty, which
	 * turns off the stock tap in touch().
	 */
	private int				_rest		= 0;	// 山札残り枚数

	private PointF			_closePoint	= null;	// 山札座標
	private PointF			_openPoint1	= null;	// オープン座標1
	private PointF			_openPoint2	= null;	// オープン座標2

	private int				_selectIndex= -1;	// 選択カードINDEX
	/**
	 * Stock card shifted from open spot 1 to open spot 2 by the last draw, or -1 when none was
	 * found.
	 */
	private int				_openIndex	= -1;	// オープンカードINDEX
	/**
	 * The pair being removed: [0] is the earlier selection (-1 for a lone king), [1] the card just
	 * touched.
	 */
	private int[]			_deleteIndex= null;	// 削除カードINDEX
	private int				_deleteCount= 0;	// 削除時カウンタ

	/**
	*	コンストラクタ
	*
	*/
	public Game_Pyramid(ImageApp image) {
		// 画像情報のインスタンス作成
		_image	= image;

		// カードのサイズを取得
		Bitmap bmp	= image.getImg_Card_Back();
		_cardWidth	= bmp.getWidth();
		_cardHeight	= bmp.getHeight();

		// 座標を取得
		_deleteIndex= new int[2];
		// getPoint reads the screen size from _image and the card size, so both must be set first.
		getPoint();
	}

	/**
	*	画面サイズから適正な座標を取得
	*
	*/
	private void getPoint() {

		// 画面サイズを取得
		float width		= _image.getScreenWidth();
		float height	= _image.getScreenHeightAdSize();

		// 余白幅
		float space		= (width - (_cardWidth * 7)) / 8;

		// ピラミッド縦幅
		float pyramidHeight= (_cardHeight * 11) / 2;

		// 山札
		float x			= width - space - _cardWidth;
		// Seven columns with eight equal gaps: for width 720 and card width 80, space is 20 and
		// column k starts at 20 + 100k, so the stock is column 6 at x 620; y places it on the last
		// row of a 5.5-card-high pyramid centred vertically.
		float y			= ((height - pyramidHeight) / 2) + pyramidHeight - _cardHeight;
		_closePoint		= new PointF(x,y);

		// オープン場所1
		x				= x - (_cardWidth + space);
		// Open spot 1 is column 5 (x 520 in the example).
		_openPoint1		= new PointF(x,y);

		// オープン場所2
		x				= x - ((_cardWidth + space) * 2);
		// Open spot 2 skips column 4 and lands in column 3 (x 320).
		_openPoint2		= new PointF(x,y);
	}

	/**
	*	初期化
	*
	*/
	@Override
	public void init() {
		_state			= NONE;
		_openNum		= 0;
		_rest			= CARD_NUM - 1;
		_selectIndex	= -1;
	}

	/**
	*	カードシャッフル
	*
	*/
	@Override
	public void start() {
		// Shuffle builds new Card objects and reads _closePoint, so nothing from a previous round
		// is kept.
		Shuffle();

		_state			= START;
		_openNum		= 0;
		_rest			= CARD_NUM - 1;
		_selectIndex	= -1;
		_openIndex		= -1;
		_deleteIndex[0]	= -1;
		_deleteIndex[1]	= -1;

	}

	/**
	*	カードシャッフル
	*
	*/
	private void Shuffle(){

		// Each value packs the rank 0–12 in the high nibble and the type 1–4 in the low one; for i
		// = 14, type is 2 and rank 1, giving (1 << 4) + 2 = 18.
		_card	= new Card[CARD_NUM];

		// カード番号をリストに登録
		List<Integer> cardList = new ArrayList<Integer>(CARD_NUM);
		int type	= 0;
		for (int i = 0; i < CARD_NUM - 2; i++) {
			if (i % 13 == 0) {
				type++;
			}
			cardList.add((i % 13 << 4 & 0xf0) + type);
		}
		int index;
		// Each pass takes one random remaining value and removes it, so indices 0–51 each get a
		// distinct card and the loop stops when the list is empty.
		for (int i = 0; cardList.size() > 0 ; i++) {
			index	= Util.getRandom(cardList.size()-1, 0);
			int value = cardList.get(index);
			int numberInt = (value>>4 & 0xf);
			int typeInt = (value & 0xf);
			_card[i]	= new Card(_image,typeInt,numberInt);
			_card[i].setPoint(new PointF(_closePoint.x,_closePoint.y));
			cardList.remove(index);
		}
		// The two type-0 cards, numbers 0 and 1, sit at 52 and 53 and are never shuffled.
		_card[CARD_NUM - 2]	= new Card(_image,0,0);
		_card[CARD_NUM - 2].setPoint(new PointF(_closePoint.x,_closePoint.y));
		_card[CARD_NUM - 1]	= new Card(_image,0,1);
		_card[CARD_NUM - 1].setPoint(new PointF(_closePoint.x,_closePoint.y));

		// ピラミッドの座標を取得
		// 画面サイズを取得
		float width		= _image.getScreenWidth();
		float height	= _image.getScreenHeightAdSize();
		// 余白幅
		float space		= (width - (_cardWidth * 7)) / 8;
		// ピラミッド縦幅
		float pyramidHeight= (_cardHeight * 11) / 2;

		// width - 4(cw + space) equals 3cw + 4space, the left edge of column 3, the centre column.
		float x			= (width - (_cardWidth + space) * 4);
		float y			= (height - pyramidHeight) / 2;
		float sx		= x;
		// n is the current row length and u the i that closed the previous row; rows close after i
		// = 0, 2, 5, 9, 14, 20, giving rows of 1 to 7 cards.
		int n			= 1;
		int u			= 0;
		for(int i=0; i<CARD_PUT; i++) {

			// カードにポイントをセット
			index		= _card.length - 3 - i;
			_card[index].setAfterPoint(new PointF(x,y), CARD_MOVE);
			_card[index].setFront(false);
			_card[index].setSelectable(false);

			// 次の座標を計算
			x			+= _cardWidth + space;
			if (i == 0 || i - u == n ) {
				// Each row starts half a column further left so a card sits between the two above
				// it; rows step down by three quarters of the card width.
				sx		-= (_cardWidth + space) / 2;
				x = sx;
				y		+= _cardWidth * 3 / 4;
				u		= i;
				n		++;
			}

			// 表示コントロール
			if (i > 20) {
				_card[index].setFront(true);
				_card[index].setSelectable(true);
			}
		}

		// 山札上限
		x				= width - ((_cardWidth + space) * 7);
		_card[_card.length - 1].setAfterPoint(new PointF(x,_closePoint.y), CARD_MOVE);
		_card[_card.length - 1].setFront(true);
		_card[_card.length - 1].setSelectable(true);
		_card[_card.length - 1].setDisplay(true);

		// 山札下限
		x				+= _cardWidth + space;
		_card[_card.length - 2].setAfterPoint(new PointF(x,_closePoint.y), CARD_MOVE);
		_card[_card.length - 2].setFront(true);
		_card[_card.length - 2].setSelectable(true);

		// start() sets _rest back to 53 after this, so card 53 is the first one animated in START.
		_rest--;
	}

	/**
	*	クリア判定
	*
	*/
	@Override
	public boolean isClear() {
		if (_state != PLAY) { return false; }

		if (_openNum <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	*	タッチ
	*
	*/
	@Override
	public void touch(PointF point) {
		if (_state != PLAY) { return; }

		RectF rectF;
		if (_rest >= 0) {	// 山札が残っている場合

			// 山札タッチ判定
			rectF		= new RectF(
								_closePoint.x,
								_closePoint.y,
								_closePoint.x + _cardWidth,
								_closePoint.y + _cardHeight
								);
			if (UtilDraw.inRect(rectF, point)) {

				// オープンスペース1へ移動
				_card[_rest].setAfterPoint(new PointF(_openPoint1.x,_openPoint1.y), CARD_MOVE);
				_card[_rest].setFront(true);
				_card[_rest].setSelectable(true);
				_card[_rest].setDisplay(true);

				// オープンスペース2へ移動
				if (_rest > 0) {
					_card[_rest-1].setSelectable(true);
					_card[_rest-1].setDisplay(true);
				}

				// それまでのカードへ移動
				_openIndex	= -1;
				// Searches drawn stock cards above _rest for the one still shown at open spot 1
				// and moves it to spot 2; cards hidden by setOpen are skipped.
				for(int i = _rest + 1; i < CARD_NUM - CARD_PUT - 2; i++) {
					if (_card[i].isPoint(_openPoint1) && _card[i].isDisplay()) {
						_openIndex= i;
						_card[_openIndex].setAfterPoint(new PointF(_openPoint2.x,_openPoint2.y), CARD_MOVE);
						break;
					}
				}

				// _rest is lowered in execLoopEvent only after the moves finish, and touches are
				// ignored until then.
				_state	= OPEN;
				return;
			}
		}

		// カードタッチ判定
		boolean check	= false;
		for(int i = 0; i < _card.length; i++) {
			if(_card[i].isTouch(point)) {

				// 以前選択されている場合
				if(_selectIndex >= 0) {

					// OPEN判定
					check = false;
					// Ranks are stored 0–12, so +1 gives face values: a 6 (5) and a 7 (6) make 6 +
					// 7 = 13.
					if (_card[_selectIndex].getNumber()+1 + _card[i].getNumber()+1 == 13) {
						check = true;
					}
					int typeOld = _card[_selectIndex].getType();
					int typeNew = _card[i].getType();
					// Exactly one type-0 card pairs with any card; two type-0 cards do not pair.
					if ((typeOld == 0 || typeNew == 0) &&
							!(typeOld == 0 && typeNew == 0)) {
						check = true;
					}

					// OPEN判定結果により処理を行う
					if (check) {
						setOpen(i);
					} else if (_selectIndex == i) {
						_card[i].setSelect(false);
						_selectIndex	= -1;
					} else {
						_card[_selectIndex].setSelect(false);
						_card[i].setSelect(true);
						_selectIndex	= i;
					}
					return;
				}

				// KINGを引けば処理終了
				if (_card[i].getNumber()+1 == 13) {
					setOpen(i);
					return;
				}

				_card[i].setSelect(true);
				_selectIndex	= i;
				return;
			}
		}
	}

	/**
	*	OPEN処理
	*
	*/
	private void setOpen(int select){

		// すでに選択されていた場合
		if (_selectIndex > CARD_NUM - CARD_PUT - 3 &&
				_selectIndex < CARD_NUM - 2 ) {
			// Only indices 24–51, the pyramid, lower _openNum; stock and type-0 cards do not.
			_openNum--;
		}
		if (select > CARD_NUM - CARD_PUT - 3 &&
				select < CARD_NUM - 2) {
			_openNum--;
		}
		if (_selectIndex >= 0) {
			_card[_selectIndex].setDisplay(false);
			_card[_selectIndex].setSelectable(false);
			_deleteIndex[0]	= _selectIndex;
		}
		_card[select].setDisplay(false);
		_card[select].setSelectable(false);
		_deleteIndex[1]	= select;

		_selectIndex= -1;
		// DELETE blocks touches until execLoopEvent has counted 20 ticks.
		_state		= DELETE;
		_deleteCount= 0;
	}

	/**
	*	削除カードのカード表示
	*
	*/
	private void endDelete() {

		// OPENカードを徐々に表に返す
		int n			= 1;
		int u			= 0;
		boolean enabled;
		// Covers rows 1–6 (indices 51 down to 31); the bottom row has nothing below it and keeps
		// its state.
		for(int i = 0; i < CARD_PUT - 7; i++) {
			int index		= _card.length - 3 - i;
			if (_card[index].isDisplay())
			{
				enabled		= true;
				// n is the row length, so index - n and index - n - 1 are the two cards below: for
				// 51 (n 1) they are 50 and 49, for 50 (n 2) 48 and 47. A card is turned up only
				// when both are hidden.
				if (_card[index - n].isDisplay() ||
						_card[index - n - 1].isDisplay()) {
					enabled	= false;
				}
				_card[index].setFront(enabled);
				_card[index].setSelectable(enabled);
			}

			// Same row counter as in Shuffle, advanced after the check so n matches the current
			// index's row.
			if (i == 0 || i - u == n) {
				u			= i;
				n			++;
			}
		}
	}

	/**
	*	移動
	*
	*/
	@Override
	public void move(PointF point) {
		if (_state != PLAY) { return; }

		// 未実装
	}

	/**
	*	タッチ終了
	*
	*/
	@Override
	public void release(PointF point) {
		if (_state != PLAY) { return; }

		// 未実装
	}

	/**
	*	ループ制御
	*
	*/
	@Override
	public void execLoopEvent() {
		switch(_state) {
		case START:
			// 配置状態で処理
			if(_card[_rest].move()) {
				// 未引継ぎ数をカウント
				if (_card[_rest].getType() != 0 ) {
					_openNum++;
				}

				_rest--;
				_card[_rest].setDisplay(true);

				// True once _rest reaches 23, after cards 53–24 have landed; the top stock card
				// becomes tappable and play begins.
				if(CARD_NUM - _rest > CARD_PUT + 2) {
					_card[_rest].setSelectable(true);
					_state = PLAY;
				}
			}
			break;
		case PLAY:
			break;
		case OPEN:
			// オープンスペースの移動
			if(_card[_rest].move()) {

				// それまでのカードを移動
				if (_openIndex >= 0) {
					if (_card[_openIndex].move()) {
						_rest--;
						_state = PLAY;
					}
				} else {
					_rest--;
					_state = PLAY;
				}

			}
			break;
		case DELETE:
			// 破壊処理
			_deleteCount++;
			// draw divides _deleteCount by 4, so the 20 ticks show overlay frames 0 to 4.
			if (_deleteCount >= 20) {

				// カードの表示処理
				endDelete();
				// 状態を戻す
				_deleteIndex[0]	= -1;
				_deleteIndex[1]	= -1;
				_deleteCount= 0;
				_state = PLAY;
			}
			break;
		}
	}

	/**
	*	描画
	*
	*/
	@Override
	public void draw(Canvas canvas) {

		RectF rectF;
		Bitmap bmp;
		int i;
		float x,y;

		switch(_state) {
		case NONE:
			bmp				= _image.getImg_Card_Back();
			canvas.drawBitmap(bmp,_closePoint.x,_closePoint.y,null);
			break;
		case START:
			bmp				= _image.getImg_Card_Back();
			canvas.drawBitmap(bmp,_closePoint.x,_closePoint.y,null);
			// Draws the cards already dealt plus the one in motion.
			for(i = _card.length - 1; i >= _rest; i--) {
				_card[i].draw(canvas);
			}
			break;
		case PLAY:
		case OPEN:
			// 65535 marks that no card has been painted yet.
			float px		= 65535;
			float py		= 65535;
			for(i = _card.length - 1; i >= _card.length - (CARD_PUT + 2); i--) {
				_card[i].draw(canvas);
			}
			for(i = 0; i < _card.length - (CARD_PUT + 2); i++) {

				rectF		= _card[i].getRectF();
				// Stock cards stack at shared points, so a card whose left and right edges match
				// the last painted card is skipped; px and py change only when draw returns true.
				if (px != 65535 &&
						px == rectF.left &&
						py == rectF.right ) {
					px	= rectF.left;
					py	= rectF.right;
				} else {
					if (_card[i].draw(canvas)) {
						px	= rectF.left;
						py	= rectF.right;
					}
				}
			}
			break;
		case DELETE:
			for(i = _card.length - 1; i >= 0; i--) {
				_card[i].draw(canvas);
			}

			if(_deleteIndex[0] >= 0) {
				rectF		= _card[_deleteIndex[0]].getRectF();
				bmp			= _image.getImg_Card_Delete(_deleteCount / 4);
				// Centres the overlay on the card: a 100-wide frame over an 80-wide card starts at
				// left - 10.
				x			= rectF.left - ((bmp.getWidth() - (rectF.right - rectF.left)) / 2);
				y			= rectF.top;
				canvas.drawBitmap(bmp,x,y,null);
			}
			if(_deleteIndex[1] >= 0) {
				rectF		= _card[_deleteIndex[1]].getRectF();
				bmp			= _image.getImg_Card_Delete(_deleteCount / 4);
				x			= rectF.left - ((bmp.getWidth() - (rectF.right - rectF.left)) / 2);
				y			= rectF.top;
				canvas.drawBitmap(bmp,x,y,null);
			}
			break;
		}
	}
}
