/*
 * Converts Farsi and Arabic text between base letters and positional glyph forms, and back again.
 * Convert looks up each letter in the arrStruc table. It picks the end, initial, middle or
 * isolated glyph according to whether its neighbours join, using the two letter sets, and then
 * folds lam plus alef into one ligature. ConvertForDrawOnBitmap also reverses the result so the
 * text can be drawn left to right while digit runs keep their order. ConvertToRealFarsi maps any
 * glyph back to its base letter. GetFarsiFont lazily loads and caches one shared typeface.
 */
package com.sybevel.modon.util;

import android.content.Context;
import android.graphics.Typeface;

public final class Farsi {

	private static Typeface typeface = null;
	/**
	 * Global switch; when false, Convert returns its input untouched, and so
	 * ConvertForDrawOnBitmap only reverses it.
	 */
	public static boolean isFarsiConversionNeeded = true;
	/**
	 * Per the table, these pairs are the lam initial and middle forms each followed by the alef
	 * end form, exactly as Convert emits them. Convert replaces each pair with the single
	 * character below it, and ConvertToRealFarsi expands those single characters back into lam and
	 * alef.
	 */
	private static final String 	szLamAndAlef 		= Character.toString((char)0xfedf) + Character.toString((char)0xfe8e);
	private static final String 	szLamStickAndAlef 	= Character.toString((char)0xfee0) + Character.toString((char)0xfe8e);
	private static final String 	szLa 				= Character.toString((char)0xfefb);
	private static final String 	szLaStick 			= Character.toString((char)0xfefc);
	
	private static final String 	szLamAndAlefWoosim 		= Character.toString((char)0xe1) + Character.toString((char)0xbb);
	private static final String 	szLamStickAndAlefWoosim = Character.toString((char)0x90) + Character.toString((char)0xbb);
	private static final String 	szLaWoosim 				= Character.toString((char)0xd9);
	private static final String 	szLaStickWoosim 		= Character.toString((char)0xd9);

	
    /**
     * One entry per base letter, with its glyphs given in constructor order: end, initial, middle,
     * isolated. Letters that never join forward repeat their end and initial forms in the middle
     * and isolated slots.
     */
    static struc arrStruc[] = { new struc((char)0x0630,(char)0xfeac,(char)0xfeab,(char)0xfeac,(char)0xfeab), 		// Z7
								  new struc((char)0x062f,(char)0xfeaa,(char)0xfea9,(char)0xfeaa,(char)0xfea9), 		// DAL

							      new struc((char)0x062c,(char)0xfe9e,(char)0xfe9f,(char)0xfea0,(char)0xfe9d),	 	// jim
	 							  new struc((char)0x062d,(char)0xfea2,(char)0xfea3,(char)0xfea4,(char)0xfea1), 		// hein
								  new struc((char)0x062e,(char)0xfea6,(char)0xfea7,(char)0xfea8,(char)0xfea5), 		// khe
								  new struc((char)0x0647,(char)0xfeea,(char)0xfeeb,(char)0xfeec,(char)0xfee9), 		// heh
			 					  new struc((char)0x0639,(char)0xfeca,(char)0xfecb,(char)0xfecc,(char)0xfec9), 		// ein
			 					  new struc((char)0x063a,(char)0xfece,(char)0xfecf,(char)0xfed0,(char)0xfecd),		// ghayn
			 					  new struc((char)0x0641,(char)0xfed2,(char)0xfed3,(char)0xfed4,(char)0xfed1), 		// fa
	 							  new struc((char)0x0642,(char)0xfed6,(char)0xfed7,(char)0xfed8,(char)0xfed5),			// ghaf
 								  new struc((char)0x062b,(char)0xfe9a,(char)0xfe9b,(char)0xfe9c,(char)0xfe99),  		// theh
								  new struc((char)0x0635,(char)0xfeba,(char)0xfebb,(char)0xfebc,(char)0xfeb9), 		// saad
								  new struc((char)0x0636,(char)0xfebe,(char)0xfebf,(char)0xfec0,(char)0xfebd), 		// zaad
								  new struc((char)0x0637,(char)0xfec2,(char)0xfec3,(char)0xfec4,(char)0xfec1),		// ta
					 			  new struc((char)0x0643,(char)0xfeda,(char)0xfedb,(char)0xfedc,(char)0xfed9),			// kaf
									
								  new struc((char)0x0645,(char)0xfee2,(char)0xfee3,(char)0xfee4,(char)0xfee1),			// mim
								  new struc((char)0x0646,(char)0xfee6,(char)0xfee7,(char)0xfee8,(char)0xfee5),			// noon
								  new struc((char)0x062a,(char)0xfe96,(char)0xfe97,(char)0xfe98,(char)0xfe95),			// teh
							 	  new struc((char)0x0627,(char)0xfe8e,(char)0xfe8d,(char)0xfe8e,(char)0xfe8d),			// alef
								  new struc((char)0x0644,(char)0xfede,(char)0xfedf,(char)0xfee0,(char)0xfedd), 		// lam
		 			              new struc((char)0x0628,(char)0xfe90,(char)0xfe91,(char)0xfe92,(char)0xfe8f), 		// beh
			 					  new struc((char)0x064a,(char)0xfef2,(char)0xfef3,(char)0xfef4,(char)0xfef1), 		// yeh
								  new struc((char)0x0633,(char)0xfeb2,(char)0xfeb3,(char)0xfeb4,(char)0xfeb1), 		// sin
								  new struc((char)0x0634,(char)0xfeb6,(char)0xfeb7,(char)0xfeb8,(char)0xfeb5), 		// shin
								  new struc((char)0x0638,(char)0xfec6,(char)0xfec7,(char)0xfec8,(char)0xfec5),			// Z4
		 					      new struc((char)0x0632,(char)0xfeb0,(char)0xfeaf,(char)0xfeb0,(char)0xfeaf), 		// Z6

								  new struc((char)0x0648,(char)0xfeee,(char)0xfeed,(char)0xfeee,(char)0xfeed),			// vav

								  new struc((char)0x0629,(char)0xfe94,(char)0xfe93,(char)0xfe93,(char)0xfe93), 		// te-marboota

								  new struc((char)0x0649,(char)0xfef0,(char)0xfeef,(char)0xfef0,(char)0xfeef), 		// ya-f
								  new struc((char)0x0631,(char)0xfeae,(char)0xfead,(char)0xfeae,(char)0xfead), 		// ra
								  new struc((char)0x0624,(char)0xfe86,(char)0xfe85,(char)0xfe86,(char)0xfe85), 		// vav-hamza
								  new struc((char)0x0621,(char)0xfe80,(char)0xfe80,(char)0xfe80,(char)0xfe80), 		// hamza

								  new struc((char)0x0626,(char)0xfe8a,(char)0xfe8b,(char)0xfe8c,(char)0xfe89), 		// ye-hamza
								  new struc((char)0x0623,(char)0xfe84,(char)0xfe83,(char)0xfe84,(char)0xfe83), 		// alef-hamz-up
								  new struc((char)0x0622,(char)0xfe82,(char)0xfe81,(char)0xfe82,(char)0xfe81), 		// alef-hamza
								  new struc((char)0x0625,(char)0xfe88,(char)0xfe87,(char)0xfe88,(char)0xfe87),			// alef-hamz-down

								  new struc((char)0x067e,(char)0xfb57,(char)0xfb58,(char)0xfb59,(char)0xfb56), 		// PEH
								  new struc((char)0x0686,(char)0xfb7b,(char)0xfb7c,(char)0xfb7d,(char)0xfb7a), 		// ch
								  new struc((char)0x0698,(char)0xfb8b,(char)0xfb8a,(char)0xfb8b,(char)0xfb8a), 		// JEH

								  new struc((char)0x06a9,(char)0xfb8f,(char)0xfb90,(char)0xfb91,(char)0xfb8e),			// kaf
								  new struc((char)0x06af,(char)0xfb93,(char)0xfb94,(char)0xfb95,(char)0xfb92), 		// gaf
								  new struc((char)0x06cc,(char)0xfbfd,(char)0xfbfe,(char)0xfbff,(char)0xfbfc),			// ya
								  new struc((char)0x06c0,(char)0xfba5,(char)0xfba4,(char)0xfba5,(char)0xfba4)			// ha-mutated-vav
    						    };

    /**
     * Must equal the number of arrStruc entries, 43, because Convert's search stops here and
     * treats index 43 as not found; update it whenever an entry is added.
     */
    private static final int N_DISTINCT_CHARACTERS = 43;

	/**
	 * Reverses the whole string, then reverses each run of digits back. For example, "ab 12/3"
	 * becomes "3/21 ba" and then "12/3 ba". A run must start with a digit, and a slash only
	 * continues it.
	 */
	private final static String ArabicReverse(String In)
	{
		try
		{
			String Out = "";

			// First make the whole string in a reverse way
			In = MakeReverse(In);

			// After that replace the numbers in their place

			char[] chOut = new char[In.length()]; chOut = In.toCharArray();
			int i = 0;
			while (i < In.length())
			{
				if (chOut[i] >= 0x30 && chOut[i] <= 0x39)
				{
					String Temp = "";
					while (i < In.length() && (chOut[i] >= 0x30 && chOut[i] <= 0x39 || chOut[i] == '/'))
					{ // Note: the slash is included for dates
						Temp = Temp + chOut[i]; i++;
					}
					Temp = MakeReverse(Temp);
					Out = Out + Temp;
					
				}
				else
				{
					Out = Out + chOut[i];
					i++;
				}
			}			
			return Out;
		} catch (Exception e)
		{
			// In has already been reversed at this point, so a failure after the first step
			// returns the reversed text rather than the original.
			return In;
		}
	}

	/**
	 * Letters in this set can join to the following letter; Convert links a letter backward only
	 * when the previous one is in this set.
	 */
	private final static boolean isFromTheSet1(char ch) {
		char[] theSet1 = { 	0x062c,0x062d,0x062e,0x0647,0x0639,0x063a,
							0x0641,0x0642,0x062b,0x0635,0x0636,0x0637,
							0x0643,0x0645,0x0646,0x062a,0x0644,0x0628,
							0x064a,0x0633,0x0634,0x0638,0x067e,0x0686, // The standard PEH is included
							0x06a9,0x06af,0x06cc, 0x0626
						 };
		for (int i = 0; i < theSet1.length; i++)
		{
			if (ch == theSet1[i]) return true;
		}
		return false;
	}

	/**
	 * Letters in this set accept a join from the previous letter but never join forward, so they
	 * only ever make the letter before them link after.
	 */
	private final static boolean isFromTheSet2(char ch) {
		char[] theSet2 = {
				0x0627,0x0623,0x0625,0x0622,
				0x062f,0x0630,0x0631,0x0632,
				0x0648,0x0624,0x0629,0x0649,0x0698,0x06c0		// The standard JEH is included
		};
		for (int i = 0; i < theSet2.length; i++)
		{
			if (ch == theSet2[i]) return true;
		}
		return false;
	}

	/**
	 * Reverses char by char through string concatenation; an empty string gives an empty string.
	 */
	private final static String MakeReverse(String In)
	{
		String Out = "";

		char[] chIn = new char[In.length()]; chIn = In.toCharArray();

		for (int i = In.length() - 1; i >= 0; i--)
		{
			Out = Out + chIn[i];
		}
		return Out;

	}

	/**
	 * Undoes Convert's shaping. Any glyph form found in the table becomes its base letter, and
	 * every other char is copied unchanged, including base letters.
	 */
	public final static String ConvertToRealFarsi(String In)
	{
		StringBuilder  strBuilder = new StringBuilder ("");

		char[] chIn = new char[In.length()]; chIn = In.toCharArray();

		for (int i = 0; i < In.length(); i++)
		{
			boolean found = false;
			
			for (int j = 0; j < arrStruc.length; j++) 
			{
				// The first table entry holding the char in any glyph slot wins, and the search
				// then stops.
				if ((chIn[i] == arrStruc[j].midGlyph) || (chIn[i] == arrStruc[j].iniGlyph) ||
					(chIn[i] == arrStruc[j].endGlyph) || (chIn[i] == arrStruc[j].isoGlyph))
				{
					strBuilder.append(arrStruc[j].character);
					found = true;
					break;
				}
			}			

			if (!found) {
				strBuilder.append(chIn[i]);
			}
		}
		
		String strOut = strBuilder.toString();


		// Each single-character lam-alef form expands to two base letters, lam then alef.
		strOut = strOut.replace(Farsi.szLa, "\u0644\u0627");
		strOut = strOut.replace(Farsi.szLaStick, "\u0644\u0627");
		
		return strOut;
	}

	/**
	 * Shapes the text first, then reverses it with digit runs restored, giving the visual order
	 * needed when drawing on a bitmap left to right.
	 */
	public final static String ConvertForDrawOnBitmap(String In)
	{
		return ArabicReverse(Convert(In));
	}
	public final static String Convert(String In)
	{
		if (isFarsiConversionNeeded == false) {
			return In;
		}
		
		try
		{
			String Out = In;
			
			char[] chOut = new char[Out.length()]; chOut = Out.toCharArray();
			char[] chIn = new char[In.length()]; chIn = In.toCharArray();

			for (int i = 0; i < In.length(); i++)
			{
				char ch = chIn[i];
				
				// Only chars in this decimal range or in the listed extra codes are looked up; all
				// others are copied as they are.
				if (ch >= 1569 && ch <= 1610 || ch == 1662 || ch == 1670 || ch == 1688 || ch == 1705 || ch == 1711 || ch == 1740 || ch == 1728)
				{
					// Linear search of the table; idx ends at N_DISTINCT_CHARACTERS when the
					// letter has no entry.
					int idx = 0; while (idx < N_DISTINCT_CHARACTERS && arrStruc[idx].character != chIn[i]) idx++;
					boolean bLinkAfter, bLinkBefore;
					// A letter links forward unless it is last or the next char is in neither set,
					// such as a space or a digit.
					if (i == In.length() - 1) bLinkAfter = false;
					else if (isFromTheSet1(chIn[i + 1]) || isFromTheSet2(chIn[i + 1])) bLinkAfter = true;
					else bLinkAfter = false;
					// A letter links backward only when the previous char is in set 1, so after an
					// alef it starts fresh with an initial or isolated form.
					if (i == 0) bLinkBefore = false;
					else if (isFromTheSet1(chIn[i - 1]))  bLinkBefore = true;
					else bLinkBefore = false;

					// A char in the range but missing from the table keeps its original code.
					if (idx < N_DISTINCT_CHARACTERS)
					{
						// Pick the glyph form by how the letter joins its neighbours
						if (bLinkBefore && bLinkAfter) chOut[i] = arrStruc[idx].midGlyph;
						if (bLinkBefore && !bLinkAfter) chOut[i] = arrStruc[idx].endGlyph;
						if (!bLinkBefore && bLinkAfter) chOut[i] = arrStruc[idx].iniGlyph;
						if (!bLinkBefore && !bLinkAfter) chOut[i] = arrStruc[idx].isoGlyph;
					}
					else chOut[i] = chIn[i];
				}
				else chOut[i] = chIn[i];
			}
			
			// Rebuilds the string from the shaped chars in logical order; no reversal is applied
			// to Out here.
			Out = "";
			for (int i = 0; i < chOut.length; i++) {
				Out += chOut[i];
			}

			ArabicReverse(Out);

			// Replaces every char with code 8204 by a plain space.
			Out = Out.replace((char)8204, ' ');

			// Example: in " la", lam has a space before it and alef after it, so it takes the
			// initial form 0xfedf. Alef has lam before it and nothing after it, so it takes the
			// end form 0xfe8e. That pair equals szLamAndAlef and becomes szLa.
			Out = Out.replace(Farsi.szLamAndAlef, Farsi.szLa);
			Out = Out.replace(Farsi.szLamStickAndAlef, Farsi.szLaStick);

			
			return Out;
		} catch (Exception e)
		{
			// Any failure, including a null input reaching Out.length(), yields an empty string
			// rather than an exception.
			return "";
		}
	}
	
    /**
     * Holds one base letter and its four positional glyphs, compared by Convert and
     * ConvertToRealFarsi.
     */
    private final static class struc
    {
		public char character;
		public char endGlyph;
		public char iniGlyph;
		public char midGlyph;
		public char isoGlyph;

		public struc(char Character, char EndGlyph, char IniGlyph, char MidGlyph, char IsoGlyph)
		{
			character = Character;
			endGlyph = EndGlyph;
			iniGlyph = IniGlyph;
			midGlyph = MidGlyph;
			isoGlyph = IsoGlyph;
		}

    }
    
    /**
     * Loads the typeface from the app assets on the first call that has a non-null context and
     * shares it statically afterwards. Until that happens, a null context returns null.
     */
    public static final Typeface GetFarsiFont(Context act) {
		if(typeface == null && act != null)
			typeface = Typeface.createFromAsset(act.getAssets(), "tahoma.ttf");
    	return typeface;
    }
}
