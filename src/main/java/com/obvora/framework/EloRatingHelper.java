/*
 * Static helpers for an Elo-style rating scheme. They give a K-factor that steps down as the
 * average rating rises, and a clamped expected score on a 5000-point-per-decade scale. They also
 * map a rating to a class bracket with a long name and a short bracketed tag, look up a numeric id
 * for a country code or alias, and format a local timestamp. Two parallel lookup arrays are filled
 * once by the static initializer, and getClassName and getClassTag both index them through
 * ratingBracket, so one rating always gets a matching name and tag. setActivity must be called
 * before currentTimestamp returns anything but an empty string.
 */
package com.obvora.framework;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Being abstract, it cannot be instantiated itself; every member is static, so callers use it
 * through the class name.
 */
public abstract class EloRatingHelper {
	/**
	 * Thirteen long class names indexed 0 to 12. ratingBracket produces the index, so this length
	 * must stay at least one more than the highest bracket it returns, which is 12.
	 */
	static private String[] classNames = new String[13];
	/**
	 * Parallel to classNames: the same index gives the tag of the same class, so both arrays must
	 * be edited together.
	 */
	static private String[] classTags  = new String[13];  // short class labels (e.g., "[J]", "[A]", "[Ex]", "[NM]", "[SM]")
	/**
	 * Set by setActivity and read only by currentTimestamp's null test. It is static, so it holds
	 * the last activity passed in until another call replaces it.
	 */
	static private Activity activity;

	// Elo factor based on average player level
	static public float kFactor(int avgRating) {
		// Thresholds are exclusive at the top: below 16000 gives 400, 16000 to 23999 gives 320,
		// 24000 to 31999 gives 240, and 32000 or more gives 200. An average of exactly 16000
		// already drops to 320, and 20000 also returns 320.
		if (avgRating<16000)
			return 400.0f;
		else if (avgRating<24000)
			return 320.0f;
		else if (avgRating<32000)
			return 240.0f;
		else
			return 200.0f;
	}

	// Expected score of a player (win percentage)
	static public float expectedScore(int playerRating, int opponentRating) {
		// The scale is 5000 points per factor of ten. Equal ratings give 0.5. A player 5000 above
		// the opponent gives 10/11 ≈ 0.909. A player 5000 below gives 1/(1+10) ≈ 0.091.
		float expectedScore = 1.0f/(1.0f+(float)Math.pow(10.0f, (opponentRating-playerRating)/5000.0f));
		// Keeps the logistic result from treating any game as certain. The floor is hit about
		// 11500 points below the opponent: 10^(11500/5000) ≈ 199.5 gives 1/200.5 ≈ 0.00499, which
		// is raised to 0.005.
		if(expectedScore<0.005f) {  //Min 0.5%
			expectedScore = 0.005f;
		}
		// Mirrors the lower clamp, so expectedScore(a, b) + expectedScore(b, a) still sums to 1
		// within float rounding even for very large gaps (0.995 + 0.005).
		if(expectedScore>0.995f) {  //Max 99.5%
			expectedScore = 0.995f;
		}
		return expectedScore;
	}

	// Current local time formatted "yyyy.MM.dd HH:mm:ss"; empty until an activity is set
	static public String currentTimestamp() {
		// Only this null test uses the activity; nothing is read from it when formatting.
		if(activity==null)
			return "";
		Locale locale = Locale.getDefault();
		// A new formatter is built on every call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between callers. The time comes from new Date() and is shown in
		// the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", locale);
		return sdf.format(new Date());
	}

	/**
	 * Looks up a country code without regard to case and returns 0 when the input is null, empty
	 * or unmatched. Matching is exact apart from case, with no trimming: "us" gives 222, but " US"
	 * or "USA" give 0. Ids are not unique, since aliases share them; UK and DX both give 220, the
	 * same as GB.
	 */
	public static int getCountryId(String countryCode) {
		// Checked before any equalsIgnoreCase call, because calling a method on a null reference
		// would throw a NullPointerException.
		if(countryCode==null)
			return 0;
		// An empty string would fall through every branch to 0 anyway; this returns early and
		// skips all the comparisons.
		if(countryCode.length()<1)
			return 0;
		// 0 is the not-found result. No branch below assigns it, so callers can test for it.
		int countryId = 0;

		// Branches are tried top to bottom and the first match wins. A new code needs one more
		// else-if, and a string that already has a branch earlier would never reach a second one.
		if(countryCode.equalsIgnoreCase("IN"))
			countryId = 95;

		else if(countryCode.equalsIgnoreCase("KR"))
			countryId = 192;

		else if(countryCode.equalsIgnoreCase("ID"))
			countryId = 96;

		else if(countryCode.equalsIgnoreCase("TR"))
			countryId = 213;

		else if(countryCode.equalsIgnoreCase("BR"))
			countryId = 31;

		else if(countryCode.equalsIgnoreCase("PH"))
			countryId = 166;

		else if(countryCode.equalsIgnoreCase("US"))
			countryId = 222;

		else if(countryCode.equalsIgnoreCase("EG"))
			countryId = 65;


		else if(countryCode.equalsIgnoreCase("AZ"))
			countryId = 17;

		else if(countryCode.equalsIgnoreCase("SA"))
			countryId = 179;

		else if(countryCode.equalsIgnoreCase("MY"))
			countryId = 125;

		else if(countryCode.equalsIgnoreCase("MA"))
			countryId = 139;

		else if(countryCode.equalsIgnoreCase("RU"))
			countryId = 173;

		else if(countryCode.equalsIgnoreCase("VN"))
			countryId = 228;

		else if(countryCode.equalsIgnoreCase("JO"))
			countryId = 106;

		else if(countryCode.equalsIgnoreCase("RO"))
			countryId = 172;

		else if(countryCode.equalsIgnoreCase("IQ"))
			countryId = 98;

		else if(countryCode.equalsIgnoreCase("PL"))
			countryId = 167;

		else if(countryCode.equalsIgnoreCase("FR"))
			countryId = 76;

		else if(countryCode.equalsIgnoreCase("IR"))
			countryId = 97;

		else if(countryCode.equalsIgnoreCase("ES"))
			countryId = 193;

		else if(countryCode.equalsIgnoreCase("MX"))
			countryId = 132;

		else if(countryCode.equalsIgnoreCase("RS"))
			countryId = 182;

		else if(countryCode.equalsIgnoreCase("DE"))
			countryId = 80;

		else if(countryCode.equalsIgnoreCase("CL"))
			countryId = 44;

		else if(countryCode.equalsIgnoreCase("BG"))
			countryId = 33;

		else if(countryCode.equalsIgnoreCase("AM"))
			countryId = 12;

		else if(countryCode.equalsIgnoreCase("TW"))
			countryId = 204;

		else if(countryCode.equalsIgnoreCase("AR"))
			countryId = 11;

		else if(countryCode.equalsIgnoreCase("KG"))
			countryId = 111;

		else if(countryCode.equalsIgnoreCase("IT"))
			countryId = 102;

		else if(countryCode.equalsIgnoreCase("CO"))
			countryId = 47;

		else if(countryCode.equalsIgnoreCase("PK"))
			countryId = 159;

		else if(countryCode.equalsIgnoreCase("CA"))
			countryId = 38;

		else if(countryCode.equalsIgnoreCase("JP"))
			countryId = 104;

		else if(countryCode.equalsIgnoreCase("BA"))
			countryId = 29;

		else if(countryCode.equalsIgnoreCase("KW"))
			countryId = 110;

		else if(countryCode.equalsIgnoreCase("KZ"))
			countryId = 107;

		else if(countryCode.equalsIgnoreCase("LV"))
			countryId = 113;

		else if(countryCode.equalsIgnoreCase("SE"))
			countryId = 200;

		else if(countryCode.equalsIgnoreCase("HK"))
			countryId = 92;


		else if(countryCode.equalsIgnoreCase("UY"))
			countryId = 223;

		else if(countryCode.equalsIgnoreCase("BD"))
			countryId = 20;

		else if(countryCode.equalsIgnoreCase("DZ"))
			countryId = 3;

		else if(countryCode.equalsIgnoreCase("AE"))
			countryId = 219;

		else if(countryCode.equalsIgnoreCase("OM"))
			countryId = 157;

		else if(countryCode.equalsIgnoreCase("IL"))
			countryId = 101;

		else if(countryCode.equalsIgnoreCase("TH"))
			countryId = 207;

		else if(countryCode.equalsIgnoreCase("LB"))
			countryId = 114;

		else if(countryCode.equalsIgnoreCase("HU"))
			countryId = 93;

		else if(countryCode.equalsIgnoreCase("BH"))
			countryId = 19;

		else if(countryCode.equalsIgnoreCase("LK"))
			countryId = 194;


		else if(countryCode.equalsIgnoreCase("AO"))
			countryId = 6;

		else if(countryCode.equalsIgnoreCase("AT"))
			countryId = 16;

		else if(countryCode.equalsIgnoreCase("NL"))
			countryId = 147;

		else if(countryCode.equalsIgnoreCase("AU"))
			countryId = 15;

		else if(countryCode.equalsIgnoreCase("GB"))
			countryId = 220;

		else if(countryCode.equalsIgnoreCase("PY"))
			countryId = 164;

		else if(countryCode.equalsIgnoreCase("QA"))
			countryId = 170;

		else if(countryCode.equalsIgnoreCase("VE"))
			countryId = 227;

		else if(countryCode.equalsIgnoreCase("ZA"))
			countryId = 191;

		else if(countryCode.equalsIgnoreCase("CR"))
			countryId = 53;

		else if(countryCode.equalsIgnoreCase("DO"))
			countryId = 62;

		else if(countryCode.equalsIgnoreCase("LT"))
			countryId = 119;

		else if(countryCode.equalsIgnoreCase("PE"))
			countryId = 165;

		else if(countryCode.equalsIgnoreCase("BY"))
			countryId = 22;

		else if(countryCode.equalsIgnoreCase("CZ"))
			countryId = 58;

		else if(countryCode.equalsIgnoreCase("GR"))
			countryId = 83;

		else if(countryCode.equalsIgnoreCase("IS"))
			countryId = 94;

		else if(countryCode.equalsIgnoreCase("LA"))
			countryId = 112;

		else if(countryCode.equalsIgnoreCase("LU"))
			countryId = 120;

		else if(countryCode.equalsIgnoreCase("SG"))
			countryId = 185;

		else if(countryCode.equalsIgnoreCase("SI"))
			countryId = 187;

		else if(countryCode.equalsIgnoreCase("TJ"))
			countryId = 205;

		else if(countryCode.equalsIgnoreCase("TN"))
			countryId = 212;

		else if(countryCode.equalsIgnoreCase("UA"))
			countryId = 218;

		else if(countryCode.equalsIgnoreCase("SD"))
			countryId = 197;

		else if(countryCode.equalsIgnoreCase("BE"))
			countryId = 23;

		else if(countryCode.equalsIgnoreCase("CH"))
			countryId = 201;

		else if(countryCode.equalsIgnoreCase("CN"))
			countryId = 45;

		else if(countryCode.equalsIgnoreCase("DK"))
			countryId = 59;

		else if(countryCode.equalsIgnoreCase("FI"))
			countryId = 75;

		else if(countryCode.equalsIgnoreCase("NZ"))
			countryId = 148;

		else if(countryCode.equalsIgnoreCase("NO"))
			countryId = 155;

		else if(countryCode.equalsIgnoreCase("PT"))
			countryId = 168;

		else if(countryCode.equalsIgnoreCase("LY"))
			countryId = 117;


		else if(countryCode.equalsIgnoreCase("AL"))
			countryId = 2;
		else if(countryCode.equalsIgnoreCase("AS"))
			countryId = 4;
		else if(countryCode.equalsIgnoreCase("AD"))
			countryId = 5;
		else if(countryCode.equalsIgnoreCase("AI"))
			countryId = 7;
		else if(countryCode.equalsIgnoreCase("AQ"))
			countryId = 8;
		else if(countryCode.equalsIgnoreCase("AG"))
			countryId = 9;

		else if(countryCode.equalsIgnoreCase("AW"))
			countryId = 13;


		else if(countryCode.equalsIgnoreCase("BS"))
			countryId = 18;

		else if(countryCode.equalsIgnoreCase("BB"))
			countryId = 21;
		else if(countryCode.equalsIgnoreCase("BZ"))
			countryId = 24;

		else if(countryCode.equalsIgnoreCase("BJ"))
			countryId = 25;
		else if(countryCode.equalsIgnoreCase("BM"))
			countryId = 26;
		else if(countryCode.equalsIgnoreCase("BT"))
			countryId = 27;
		else if(countryCode.equalsIgnoreCase("BO"))
			countryId = 28;
		else if(countryCode.equalsIgnoreCase("BW"))
			countryId = 30;

		else if(countryCode.equalsIgnoreCase("BN"))
			countryId = 32;

		else if(countryCode.equalsIgnoreCase("BF"))
			countryId = 34;
		else if(countryCode.equalsIgnoreCase("BI"))
			countryId = 35;
		else if(countryCode.equalsIgnoreCase("KH"))
			countryId = 36;
		else if(countryCode.equalsIgnoreCase("CM"))
			countryId = 37;

		else if(countryCode.equalsIgnoreCase("CV"))
			countryId = 39;

		else if(countryCode.equalsIgnoreCase("KY"))
			countryId = 41;
		else if(countryCode.equalsIgnoreCase("CF"))
			countryId = 42;
		else if(countryCode.equalsIgnoreCase("TD"))
			countryId = 43;

		else if(countryCode.equalsIgnoreCase("KM"))
			countryId = 49;
		else if(countryCode.equalsIgnoreCase("CG"))
			countryId = 50;
		else if(countryCode.equalsIgnoreCase("CD"))
			countryId = 51;
		else if(countryCode.equalsIgnoreCase("CK"))
			countryId = 52;
		else if(countryCode.equalsIgnoreCase("CI"))
			countryId = 54;
		else if(countryCode.equalsIgnoreCase("HR"))
			countryId = 55;
		else if(countryCode.equalsIgnoreCase("CU"))
			countryId = 56;
		else if(countryCode.equalsIgnoreCase("CY"))
			countryId = 57;
		else if(countryCode.equalsIgnoreCase("DJ"))
			countryId = 60;
		else if(countryCode.equalsIgnoreCase("DM"))
			countryId = 61;

		else if(countryCode.equalsIgnoreCase("EC"))
			countryId = 64;

		else if(countryCode.equalsIgnoreCase("SV"))
			countryId = 66;

		else if(countryCode.equalsIgnoreCase("GQ"))
			countryId = 68;
		else if(countryCode.equalsIgnoreCase("ER"))
			countryId = 69;
		else if(countryCode.equalsIgnoreCase("EE"))
			countryId = 70;
		else if(countryCode.equalsIgnoreCase("ET"))
			countryId = 71;

		else if(countryCode.equalsIgnoreCase("FO"))
			countryId = 73;
		else if(countryCode.equalsIgnoreCase("FJ"))
			countryId = 74;
		else if(countryCode.equalsIgnoreCase("GP"))
			countryId = 76;
		else if(countryCode.equalsIgnoreCase("GA"))
			countryId = 77;
		else if(countryCode.equalsIgnoreCase("GM"))
			countryId = 78;
		else if(countryCode.equalsIgnoreCase("GE"))
			countryId = 79;
		else if(countryCode.equalsIgnoreCase("GH"))
			countryId = 81;
		else if(countryCode.equalsIgnoreCase("GI"))
			countryId = 82;
		else if(countryCode.equalsIgnoreCase("GD"))
			countryId = 84;
		else if(countryCode.equalsIgnoreCase("GU"))
			countryId = 85;
		else if(countryCode.equalsIgnoreCase("GT"))
			countryId = 86;
		else if(countryCode.equalsIgnoreCase("GN"))
			countryId = 87;
		else if(countryCode.equalsIgnoreCase("GW"))
			countryId = 88;
		else if(countryCode.equalsIgnoreCase("GY"))
			countryId = 89;
		else if(countryCode.equalsIgnoreCase("HT"))
			countryId = 90;
		else if(countryCode.equalsIgnoreCase("HN"))
			countryId = 91;

		else if(countryCode.equalsIgnoreCase("IE"))
			countryId = 99;
		else if(countryCode.equalsIgnoreCase("JM"))
			countryId = 103;
		else if(countryCode.equalsIgnoreCase("JE"))
			countryId = 105;
		else if(countryCode.equalsIgnoreCase("KE"))
			countryId = 108;
		else if(countryCode.equalsIgnoreCase("KI"))
			countryId = 109;

		else if(countryCode.equalsIgnoreCase("LS"))
			countryId = 115;
		else if(countryCode.equalsIgnoreCase("LR"))
			countryId = 116;
		else if(countryCode.equalsIgnoreCase("LI"))
			countryId = 118;

		else if(countryCode.equalsIgnoreCase("MO"))
			countryId = 121;
		else if(countryCode.equalsIgnoreCase("MK"))
			countryId = 122;
		else if(countryCode.equalsIgnoreCase("MG"))
			countryId = 123;
		else if(countryCode.equalsIgnoreCase("MW"))
			countryId = 124;
		else if(countryCode.equalsIgnoreCase("MV"))
			countryId = 126;
		else if(countryCode.equalsIgnoreCase("ML"))
			countryId = 127;
		else if(countryCode.equalsIgnoreCase("MT"))
			countryId = 128;
		else if(countryCode.equalsIgnoreCase("MH"))
			countryId = 129;
		else if(countryCode.equalsIgnoreCase("MR"))
			countryId = 130;
		else if(countryCode.equalsIgnoreCase("MU"))
			countryId = 131;
		else if(countryCode.equalsIgnoreCase("FM"))
			countryId = 133;
		else if(countryCode.equalsIgnoreCase("MD"))
			countryId = 134;
		else if(countryCode.equalsIgnoreCase("MC"))
			countryId = 135;
		else if(countryCode.equalsIgnoreCase("MN"))
			countryId = 136;
		else if(countryCode.equalsIgnoreCase("ME"))
			countryId = 137;
		else if(countryCode.equalsIgnoreCase("MS"))
			countryId = 138;
		else if(countryCode.equalsIgnoreCase("MZ"))
			countryId = 140;
		else if(countryCode.equalsIgnoreCase("MM"))
			countryId = 141;
		else if(countryCode.equalsIgnoreCase("NA"))
			countryId = 142;

		else if(countryCode.equalsIgnoreCase("NR"))
			countryId = 144;
		else if(countryCode.equalsIgnoreCase("NP"))
			countryId = 145;


		else if(countryCode.equalsIgnoreCase("NI"))
			countryId = 149;
		else if(countryCode.equalsIgnoreCase("NE"))
			countryId = 150;
		else if(countryCode.equalsIgnoreCase("NG"))
			countryId = 151;
		else if(countryCode.equalsIgnoreCase("KP"))
			countryId = 152;

		else if(countryCode.equalsIgnoreCase("PW"))
			countryId = 160;
		else if(countryCode.equalsIgnoreCase("PS"))
			countryId = 161;
		else if(countryCode.equalsIgnoreCase("PA"))
			countryId = 162;
		else if(countryCode.equalsIgnoreCase("PG"))
			countryId = 163;
		else if(countryCode.equalsIgnoreCase("PR"))
			countryId = 169;

		else if(countryCode.equalsIgnoreCase("RW"))
			countryId = 174;
		else if(countryCode.equalsIgnoreCase("LC"))
			countryId = 175;
		else if(countryCode.equalsIgnoreCase("WS"))
			countryId = 176;
		else if(countryCode.equalsIgnoreCase("SM"))
			countryId = 177;
		else if(countryCode.equalsIgnoreCase("ST"))
			countryId = 178;

		else if(countryCode.equalsIgnoreCase("SN"))
			countryId = 181;
		else if(countryCode.equalsIgnoreCase("SC"))
			countryId = 183;
		else if(countryCode.equalsIgnoreCase("SL"))
			countryId = 184;
		else if(countryCode.equalsIgnoreCase("SK"))
			countryId = 186;
		else if(countryCode.equalsIgnoreCase("SB"))
			countryId = 188;

		else if(countryCode.equalsIgnoreCase("SO"))
			countryId = 190;
		else if(countryCode.equalsIgnoreCase("KN"))
			countryId = 195;
		else if(countryCode.equalsIgnoreCase("VC"))
			countryId = 196;
		else if(countryCode.equalsIgnoreCase("SR"))
			countryId = 198;
		else if(countryCode.equalsIgnoreCase("SZ"))
			countryId = 199;
		else if(countryCode.equalsIgnoreCase("SY"))
			countryId = 202;

		else if(countryCode.equalsIgnoreCase("TZ"))
			countryId = 206;
		else if(countryCode.equalsIgnoreCase("TL"))
			countryId = 208;
		else if(countryCode.equalsIgnoreCase("TG"))
			countryId = 209;
		else if(countryCode.equalsIgnoreCase("TO"))
			countryId = 210;
		else if(countryCode.equalsIgnoreCase("TT"))
			countryId = 211;
		else if(countryCode.equalsIgnoreCase("TM"))
			countryId = 214;
		else if(countryCode.equalsIgnoreCase("TC"))
			countryId = 215;
		else if(countryCode.equalsIgnoreCase("TV"))
			countryId = 216;
		else if(countryCode.equalsIgnoreCase("UG"))
			countryId = 217;

		else if(countryCode.equalsIgnoreCase("UZ"))
			countryId = 224;
		else if(countryCode.equalsIgnoreCase("VU"))
			countryId = 225;
		else if(countryCode.equalsIgnoreCase("VA"))
			countryId = 226;
		else if(countryCode.equalsIgnoreCase("VG"))
			countryId = 229;
		else if(countryCode.equalsIgnoreCase("VI"))
			countryId = 230;

		else if(countryCode.equalsIgnoreCase("EH"))
			countryId = 232;
		else if(countryCode.equalsIgnoreCase("YE"))
			countryId = 233;
		else if(countryCode.equalsIgnoreCase("ZM"))
			countryId = 234;
		else if(countryCode.equalsIgnoreCase("ZW"))
			countryId = 235;
		else if(countryCode.equalsIgnoreCase("AF")) // Afghanistan
			countryId = 236;

		// Aliases for codes that are not ISO country codes
		else if(countryCode.equalsIgnoreCase("UK"))
			countryId = 220;	// UK => GB
		else if(countryCode.equalsIgnoreCase("EN"))
			countryId = 222;	// EN => US
		else if(countryCode.equalsIgnoreCase("ZH"))
			countryId = 45; 	// ZH => CN
		else if(countryCode.equalsIgnoreCase("DX"))
			countryId = 220;	// DX => GB
		else if(countryCode.equalsIgnoreCase("FA"))
			countryId = 97; 	// FA(FARSI) => IR
		else if(countryCode.equalsIgnoreCase("RE"))
			countryId = 76; 	// RE => FR
		else if(countryCode.equalsIgnoreCase("CS"))
			countryId = 58; 	// CS(CZECHIA) => CZ
		else if(countryCode.equalsIgnoreCase("LO"))
			countryId = 112; 	// LO => LA
		else if(countryCode.equalsIgnoreCase("XX"))
			countryId = 222;	// XX => US (default)
		else if(countryCode.equalsIgnoreCase("HI"))
			countryId = 95; 	// HI => IN
		else if(countryCode.equalsIgnoreCase("JA"))
			countryId = 104; 	// JA => JP
		else if(countryCode.equalsIgnoreCase("JORDAN"))
			countryId = 106; 	// JORDAN => JO
		else if(countryCode.equalsIgnoreCase("IRAN"))
			countryId = 97; 	// IRAN => IR
		else if(countryCode.equalsIgnoreCase("EGYPT"))
			countryId = 65; 	// EGYPT => EG
		else if(countryCode.equalsIgnoreCase("IRAQ"))
			countryId = 98; 	// IRAQ => IQ
		else if(countryCode.equalsIgnoreCase("EU"))
			countryId = 72;
		else if(countryCode.equalsIgnoreCase("NC"))
			countryId = 76; 	// NC => Nouvelle Calédonie (FR)
		else if(countryCode.equalsIgnoreCase("GL"))
			countryId = 231; 	// GL => Greenland

		// Reached after the chain whether or not a branch matched; an unmatched code leaves the
		// initial 0.
		return countryId;
	}

	/**
	 * Maps any int to an index from 1 to 12. Negative ratings give 1, 0 to 3999 give 2, then each
	 * further 4000 points adds one, capped at 12. For example, 20000 gives 20000/4000 + 2 = 7
	 * (Class C) and 36000 gives 11 (National Master).
	 */
	private static int ratingBracket(int rating) {
		// Needed because integer division truncates toward zero: -100/4000 is 0, which the formula
		// would turn into 2. Negative ratings are split off into bracket 1 instead.
		if (rating < 0) {
			return 1;
		}

		if (rating < 4000) {
			return 2;
		}

		// 40000 itself already gives 10 + 2 = 12 by the formula. The cap matters for larger
		// values, which would otherwise index past the end of the 13-element arrays; 44000 would
		// give 13.
		if (rating > 40000) {
			return 12;
		}

		// Division floors within each band: 4000 to 7999 give 3, and 39999 gives 9 + 2 = 11.
		return (rating / 4000) + 2;
	}

	/**
	 * Keeps the reference until the next call; passing null makes currentTimestamp return an empty
	 * string again.
	 */
	public static void setActivity(Activity activity) {
		EloRatingHelper.activity = activity;
	}

	// Class name for a rating
	public static String getClassName(int rating) {
		// Uses the same bracket as getClassTag for the same rating; for example, 8000 gives index
		// 4, which is Class F with tag [F].
		int index = ratingBracket(rating);
		// ratingBracket stays within 1 to 12, so this read cannot go past the end of the array.
		return classNames[index];
	}

	// Short class label for a rating
	public static String getClassTag(int rating) {
	// Any int is accepted, including the extremes: Integer.MIN_VALUE gives [I] and
	// Integer.MAX_VALUE gives [SM].
	int index = ratingBracket(rating);
	return classTags[index];
}

	/**
	 * Runs once when the class is initialized, before any of its static methods run. Static
	 * initializers run in textual order, so the field initializers above have already created both
	 * 13-element arrays. Indices rise from the lowest class to the highest, matching the rising
	 * brackets of ratingBracket.
	 */
	static
	{
		// Class names
		classNames[0]  = "Class J";
		// Bracket 1 is reached only by negative ratings.
		classNames[1]  = "Class I";
		// Bracket 2 covers every rating from 0 to 3999.
		classNames[2]  = "Class H";
		classNames[3]  = "Class G";
		classNames[4]  = "Class F";
		classNames[5]  = "Class E";
		classNames[6]  = "Class D";
		classNames[7]  = "Class C";
		classNames[8]  = "Class B";
		// Bracket 9 covers 28000 to 31999.
		classNames[9]  = "Class A";
		// Bracket 10 covers 32000 to 35999.
		classNames[10]  = "Expert";
		// Bracket 11 covers 36000 to 39999.
		classNames[11] = "National Master";
		// Bracket 12 covers 40000 and every rating above it, because of the cap in ratingBracket.
		classNames[12] = "Senior Master";

		// Short class labels
		classTags[0]  = "[J]";
		classTags[1]  = "[I]";
		classTags[2]  = "[H]";
		classTags[3]  = "[G]";
		classTags[4]  = "[F]";
		classTags[5]  = "[E]";
		classTags[6]  = "[D]";
		classTags[7]  = "[C]";
		classTags[8]  = "[B]";
		classTags[9]  = "[A]";
		// Tags need not be one letter; the three highest classes use two-letter abbreviations, so
		// display code should not assume a fixed width.
		classTags[10] = "[Ex]";
		classTags[11] = "[NM]";
		classTags[12] = "[SM]";
	}
}
