/*
 * Checks EloRatingHelper.expectedScore for a 10000-versus-5000 pairing both ways; the two expected
 * scores sum to one.
 */
package com.obvora.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EloRatingHelperTest {
	@Test
	public void theStrongerPlayerExpectsTheHigherScore() {
		assertEquals(0.909f, EloRatingHelper.expectedScore(10000, 5000), 0.001f);
		assertEquals(0.091f, EloRatingHelper.expectedScore(5000, 10000), 0.001f);
	}
}
