/*
 * Shared random source; getRandom takes max before min and includes both ends.
 */
package info.velrenex.android.doran.util;

import java.util.Random;

/**
 * ユーティリティ
 *
 */
public class Util {

	private static Random	_random	= new Random();	// 乱数

	/**
	*	minからmaxまでの乱数を取得
	*
	*/
	public static int getRandom(int max, int min) {
		return _random.nextInt(max - min + 1) + min;
	}
}
