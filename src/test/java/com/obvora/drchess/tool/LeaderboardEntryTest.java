/*
 * Checks how LeaderboardEntry.setData decodes a packed raw score and an optional tag into its
 * score, win, loss, draw and country fields.
 */
package com.obvora.drchess.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A raw score packs ((rating*100000 + wins)*100000 + losses)*237 + country; a tag is "w-l-d-c". */
public class LeaderboardEntryTest {
	/**
	 * Unpacking: RAW % 237 is 82; the last five digits of the quotient give 3 losses, the next
	 * five give 12 wins, and 15000 is left.
	 */
	static final long RAW = ((15000L * 100000 + 12) * 100000 + 3) * 237 + 82;

	static String decode(String tag) {
		LeaderboardEntry e = new LeaderboardEntry();
		e.setData("kim", tag, RAW, 4);
		return e.score + " " + e.win + " " + e.lose + " " + e.draw + " " + e.country;
	}

	@Test
	public void withoutATagTheRawScoreGivesEverything() {
		assertEquals("15000 12 3 0 82", decode(null));
	}

	@Test
	public void aTagGivesWinsLossesDrawsAndCountry() {
		// The tag overrides the counts and the country, while the score still comes from RAW.
		assertEquals("15000 40 30 20 10", decode("40-30-20-10"));
	}

	@Test
	public void aMalformedTagKeepsTheDecodedFieldsFromTheBadOneOn() {
		// "40" parses and "x" fails, so losses, draws and country keep RAW's 3, 0 and 82.
		assertEquals("15000 40 3 0 82", decode("40-x-20-10"));
	}
}
