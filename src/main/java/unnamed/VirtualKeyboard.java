/*
 * Keeps an editable text buffer with a cursor, wraps it into lines with TextWrapper and paints a
 * two-line input bar, plus a grid of touch keys on pointer devices outside QWERTY mode. Pointer
 * taps and key events become insertions, multi-tap character cycling, cursor moves, deletions,
 * case-mode changes and finally a commit of the text to the chat history. The text, layout,
 * cursor, cursorLine, cursorCol and scrollOffset fields are shared state. Every text change
 * rebuilds the layout before calling setCursor, because setCursor walks that layout. enable must
 * load a character map before typed keys use mapChars, and setSize must run before paint or
 * pointerPressed so that the key sizes are not zero.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * On-screen keyboard with a two-line text input bar.
 */
public final class VirtualKeyboard implements Session {
	/**
	 * Read from option 109 in enable. It picks the map file and decides whether currentChar
	 * applies shift or the input mode; touch keys are painted only while it is false.
	 */
	private boolean qwertyMode;

	/**
	 * Height of the text input bar: two text lines plus a small margin.
	 */
	private int barHeight;

	/**
	 * Set by setSize, which takes the height first and the width second.
	 */
	private int width;

	private int height;

	/**
	 * Index of the first visible text line.
	 */
	private int scrollOffset;

	/**
	 * The edited text; setText replaces the whole buffer, and the other edits work on it in place
	 * at cursor.
	 */
	private StringBuffer text;

	/**
	 * Wrapped text lines.
	 */
	private Line layout;

	/**
	 * Static, so it is shared by every instance and can be read by the static isEnabled, although
	 * instance methods write it through this.
	 */
	private static boolean enabled;

	/**
	 * For QWERTY keyboards.
	 */
	private boolean shiftHeld;

	/**
	 * The map keys from index 5 onward, joined together; a character at position pos here has its
	 * variants in mapValues[5 + pos], which holds while each such key is one character.
	 */
	private String mapChars;
	/**
	 * Entries 0 to 4 are the settings read in enable; the later entries are the variant strings
	 * that mapChar and typeChar index.
	 */
	private String[] mapValues;

	/**
	 * Key code that flips mapEnabled in handleKey; it stays 0 unless a QWERTY map sets it.
	 */
	private int keyLayout;

	/**
	 * handleKey sets shiftHeld from this key's status: 1 sets it, and any status other than 2
	 * clears it.
	 */
	private int shiftKey;

	/**
	 * Key code on which handleKey hides the keyboard with enable(false).
	 */
	private int langKey;

	/**
	 * Used only in QWERTY mode: when set, currentChar and typeChar pass keys through the character
	 * map.
	 */
	private boolean mapEnabled;
	private int menuKey;
	private int backKey;

	/**
	 * Either 0 or 1, used as an index into modeLabels; 1 selects the upper-case tables and
	 * upper-cases characters typed in phone mode.
	 */
	private byte inputMode;

	/**
	 * Reset to 0 by setInputMode; when updateInputMode finds it at 1, it drops back to mode 0, so
	 * an automatic capital lasts for one character.
	 */
	private int pressCount;

	/**
	 * Its length sets how many modes toggleMode cycles through.
	 */
	private static final String[] modeLabels = {"abc", "Abc"};

	/**
	 * Row 0 is painted lowest on screen, since y shrinks by keyHeight per row, and pointerPressed
	 * maps the top touch row to index 2; the same holds for the other letter tables.
	 */
	private static final String[][] cyrLower = {
		{".",  "я",  "ч",  "с",  "м",  "и",  "т",  "ь",  "б",  "ю",  "ъ"},
		{"ф",  "ы",  "в",  "а",  "п",  "р",  "о",  "л",  "д",  "ж",  "э"},
		{"й",  "ц",  "у",  "к",  "е",  "н",  "г",  "ш",  "щ",  "з",  "х"},
	};

	private static final String[][] cyrUpper = {
		{",",  "Я",  "Ч",  "С",  "М",  "И",  "Т",  "Ь",  "Б",  "Ю",  "Ъ"},
		{"Ф",  "Ы",  "В",  "А",  "П",  "Р",  "О",  "Л",  "Д",  "Ж",  "Э"},
		{"Й",  "Ц",  "У",  "К",  "Е",  "Н",  "Г",  "Ш",  "Щ",  "З",  "Х"},
	};

	private static final String[][] latinUpper = {
		{"!",  "?",  "Z",  "X",  "C",  "V",  "B",  "N",  "M",  ",",  "."},
		{"/",  "A",  "S",  "D",  "F",  "G",  "H",  "J",  "K",  "L",  "'"},
		{"@",  "Q",  "W",  "E",  "R",  "T",  "Y",  "U",  "I",  "O",  "P"},
	};

	private static final String[][] latinLower = {
		{"!",  "?",  "z",  "x",  "c",  "v",  "b",  "n",  "m",  ",",  "."},
		{"/",  "a",  "s",  "d",  "f",  "g",  "h",  "j",  "k",  "l",  "'"},
		{"@",  "q",  "w",  "e",  "r",  "t",  "y",  "u",  "i",  "o",  "p"},
	};

	/**
	 * Row 2 holds the digits and is painted as the top row of the number bar, one key height above
	 * where the letter grid's top row would be.
	 */
	private static final String[][] digitLayout =
	{
			{ "[", "]", "{", "}", "#", "%", "^", "*", "+", "=" },
			{ "ё", "-", "/", ":", ";", "(", ")", "$", "&", "@" },
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" }
	};

	/**
	 * Its twelve entries fill one row of width / 12 keys; the last entry has two characters, and
	 * insertText inserts it whole.
	 */
	private static final String[] punctuation =
	{
			"_", "/", "|", "~", "<", ">", ".", ",", "?", "!", "'", "''"
	};

	/**
	 * All are derived from the screen size in setSize.
	 */
	private int keyHeight, keyWidth, rowMargin, funcKeyWidth, keyOffsetX;

	/**
	 * Last typed key, -1 if none is pending.
	 */
	private int lastKey = -1;

	/**
	 * Index of the current variant of the pending key.
	 */
	private int mapIndex = 0;

	/**
	 * 0 means no key is pending; a press counts as timed out when this is 0 or more than 600 ms
	 * old.
	 */
	private long lastPressTime = 0L;

	/**
	 * Offset into text, kept between 0 and text.length() by moveLeft, moveRight and backspace.
	 */
	private int cursor = 0;

	/**
	 * cursorLine and cursorCol are derived from cursor and the layout by setCursor, and paint
	 * draws the caret from them.
	 */
	private int cursorLine = 0;

	private int cursorCol = 0;

	/**
	 * Constructor.
	 */
	public VirtualKeyboard () {
		this.keyOffsetX = 0;
		this.barHeight = 0;
		this.qwertyMode = false;
		this.height = 0;
		this.scrollOffset = 0;
		this.text = new StringBuffer();
		this.layout = new Line(-1);
		this.shiftHeld = false;
		this.keyLayout = 0;
		this.shiftKey = 1048582;
		this.langKey = 0;
		this.mapEnabled = false;
		this.menuKey = 42;
		this.backKey = 1048577;
		this.inputMode = (byte) 0;
		this.pressCount = 0;
	}

	/**
	 * Maps a key char to the variant at the given index of its map entry.
	 */
	private char mapChar (char p_char, int index) {
		int pos;

		if (0 <= (pos = this.mapChars.indexOf(p_char))) {
			p_char = this.mapValues[5 + pos].charAt(index);
		}

		return p_char;
	}

	/**
	 * Turns on the virtual keyboard.
	 * @param mode True to enable, False to disable.
	 */
	final public void enable (boolean mode) {
		// The static flag is set first, so disabling just clears it and leaves the loaded map in
		// place for the next enable.
		this.enabled = mode;

		boolean wasQwerty = this.qwertyMode;
		MapFileLoader mapFileLoader;

		// The mode is read only when enabling, so that it always names the map that is loaded.
		if (this.enabled) {
			this.qwertyMode = 1 == Features.getIntOption(109);
		}

		// The map file is reloaded only when the mode has changed since the last load or no map is
		// loaded yet.
		if (this.enabled && (this.qwertyMode != wasQwerty || null == this.mapChars)) {
			try {
				(mapFileLoader = new MapFileLoader()).load(this.qwertyMode ? "/qwerty-map.txt" : "/phone-map.txt");

				String[] settings = mapFileLoader.values;
				String[] keys = mapFileLoader.keys;
				StringBuffer chars = new StringBuffer();

				// Keys 0 to 4 are the settings entries, so only keys from index 5 on are joined
				// into mapChars.
				for (int i = 5; i < keys.length; ++i) {
					chars.append(keys[i]);
				}

				this.mapChars = chars.toString();
				this.mapValues = mapFileLoader.values;

				if (this.qwertyMode) {
					this.keyLayout = ConfigParser.parseInt(settings[0], 0);
					this.shiftKey = ConfigParser.parseInt(settings[1], 1048582);
					this.backKey = ConfigParser.parseInt(settings[2], 8);
					this.menuKey = ConfigParser.parseInt(settings[3], 0);
					this.langKey = ConfigParser.parseInt(settings[4], 12);
				}
				else {
					this.backKey = ConfigParser.parseInt(settings[2], 1048577);
					this.menuKey = ConfigParser.parseInt(settings[3], 42);
				}

				System.out.println(new StringBuffer("in ").append(this.mapChars).toString());
			}
			catch (Exception exc) {
				this.enabled = false;
			}
		}
	}

	/**
	 * Returns whether the keyboard is enabled.
	 * @return True/False
	 */
	public static boolean isEnabled () {
		return enabled;
	}

	/**
	 * Returns 0 while disabled, so callers reserve no room for the bar.
	 */
	final public int getBarHeight() {
		if (this.enabled) {
			return this.barHeight;
		}

		return 0;
	}

	public static int getFontHeight () {
		int fontHeight;

		if (null != Painter.customFont) {
			fontHeight = Painter.customFont.getHeight();
		}
		else {
			fontHeight = Painter.fonts[0].getHeight();
		}

		return fontHeight;
	}

	/**
	 * For example, with width 240 keyWidth is 21 and eleven keys take 231 pixels, so keyOffsetX =
	 * 120 - 115 = 5 centres them. With height 320, keyHeight is 29, rowMargin 26 and funcKeyWidth
	 * 30; a 16-pixel font gives barHeight 34.
	 */
	final public void setSize (int height, int width) {
		this.height = height;
		this.width = width;

		this.barHeight = (getFontHeight() << 1) + 2;
		this.keyHeight = height / 11;
		this.keyWidth = width / 11;
		this.rowMargin = height / 12;
		this.funcKeyWidth = width / 8;
		this.keyOffsetX = width / 2 - ((11 * (this.keyWidth)) / 2);
	}

	/**
	 * Reads one wrapped line from the layout's int data: findItem locates the item, and the next
	 * four ints are read only when the first of them is 0, giving a string id, a start offset and
	 * a length for the substring. An index past the last line, or any other item shape, gives an
	 * empty string.
	 */
	private String getLine (int index) {
		Line lines = this.layout;
		String textLine;

		if (index < lines.size()) {
			int j;

			if ((j = lines.findItem(index, 1) + 1) + 3 < lines.data.length && 0 == lines.data[j]) {
				textLine = lines.getString(lines.data[j + 1]).substring(lines.data[j + 2], lines.data[j + 2] + lines.data[j + 3]);
			}
			else {
				textLine = "";
			}
		}
		else {
			textLine = "";
		}

		return textLine;
	}

	/**
	 * Paints the keyboard.
	 */
	final public void paint () {
		if (!this.enabled) return;

		int barTop = 0;
		Font font = null;
		int tabWidth;
		int lineHeight;
		int radius;

		// On pointer devices the bar sits just above the keypad, at getKeypadTop() - barHeight.
		// For example, 320 - 52 - 87 - 34 = 147, or one key row higher with option 146, since the
		// number layout has four rows. Otherwise the bar sits at the bottom edge.
		if (Jimm.hasPointerEvents()) {
			barTop = this.height - (this.rowMargin << 1) - (this.keyHeight * 3) - this.barHeight;
			if (Features.getBooleanOption(146)) {
				barTop = this.height - (this.rowMargin << 1) - (this.keyHeight << 2) - this.barHeight;
			}
		}
		else {
			barTop = this.height - this.barHeight;
		}

		Painter.beginPaint();
		Painter.resetClip();
		Painter.resetOrigin();
		Painter.resetColor();

		if (null == Painter.customFont) {
			font = Painter.fonts[0];
			Painter.resetFont();
			Painter.setFont(font);
			tabWidth = font.charWidth('#') << 2;
			lineHeight = font.getHeight();
		}
		else {
			tabWidth = Painter.customFont.charWidth('#') << 2;
			lineHeight = Painter.customFont.getHeight();
		}

		// input mode button
		Painter.setColor(16777215);
		// For example, lineHeight 16 gives 480 / 100 = 4, and lineHeight 20 gives 6; the radius
		// never goes below 4.
		radius = Math.max(4, lineHeight * 30 / 100);
		// The clip is exactly the tab, while the rounded rectangle extends radius pixels beyond
		// its right and bottom edges, so only the top-left corner is painted rounded.
		Painter.setClip(this.width - tabWidth, barTop - lineHeight, tabWidth, lineHeight);
		Painter.getGraphics().fillRoundRect(this.width - tabWidth, barTop - lineHeight, tabWidth + radius, lineHeight + radius, radius, radius);
		Painter.setColor(0);
		Painter.getGraphics().drawRoundRect(this.width - tabWidth, barTop - lineHeight, tabWidth + radius, lineHeight + radius, radius, radius);
		Painter.setColor(4210752);
		Painter.drawString(modeLabels[this.inputMode], this.width - tabWidth + radius, barTop - lineHeight, Graphics.TOP | Graphics.LEFT);

		// background
		Painter.setClip(0, barTop, this.width, this.barHeight);
		Painter.setColor(16777215);
		Painter.fillRect(0, barTop, this.width, this.barHeight);
		Painter.setColor(0);
		Painter.drawRect(0, barTop, this.width, this.barHeight);
		Painter.setColor(0xd0d0d0);
		// Thin separators under each of the two visible text lines.
		Painter.drawLine(3, barTop + lineHeight+1, this.width-3*2, barTop + lineHeight+1);
		Painter.drawLine(3, barTop + (lineHeight << 1)+1, this.width-3*2, barTop + (lineHeight << 1)+1);

		// text lines
		Painter.setColor(0);
		Painter.setColor(0);

		// Only the two lines starting at scrollOffset are shown; setCursor keeps the cursor line
		// inside this window.
		for (int iLine = 0; iLine < 2; ++iLine) {
			String line = getLine(this.scrollOffset + iLine);
			int charIndex, charWidth;
			int x = 5;
			int y = barTop + (lineHeight * iLine);
			int length = line.length();
			// On the cursor line, charIndex = cursorCol - 1 is the character the caret follows.
			// For example, cursorCol 3 places the caret after the third character, and cursorCol 0
			// gives -1, which keeps caretX at the line start. Other lines get -2 and draw no
			// caret.
			int caretCol = this.scrollOffset + iLine == this.cursorLine
				? this.cursorCol
				: -1;
			int caretX = 5;

			charIndex = caretCol - 1;

			for (int charPos = 0; charPos < length; ++charPos) {
				char ch;
				ch = line.charAt(charPos);

				if (null == Painter.customFont) {
					charWidth = font.charWidth(ch);
				}
				else {
					charWidth = Painter.customFont.charWidth(ch);
				}

				Painter.getGraphics().drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
				x += charWidth;

				if (charPos == charIndex) {
					caretX = x;
					Painter.setColor(0);
				}
			}

			// When the caret column reaches or passes the line's length, the caret is placed one
			// space width past the drawn text.
			if (length <= charIndex) {
				if (null == Painter.customFont) {
					caretX = font.charWidth(' ');
				}
				else {
					caretX = Painter.customFont.charWidth(' ');
				}

				caretX += x;
			}

			if (-1 <= charIndex) {
				Painter.setColor(255);
				Painter.fillRect(caretX + 1, y + 2, 2, lineHeight - 2);
				Painter.setColor(0);
			}
		}

		// Touch keys are drawn only on pointer devices outside QWERTY mode.
		if (Jimm.hasPointerEvents() && !this.qwertyMode) {
			boolean useNumberBar = Features.getBooleanOption(146);
			int half_font_height = getFontHeight() / 2;

			// Letter grid: eleven columns by three rows. Option 139 picks the Latin tables over
			// the Cyrillic ones, and inputMode picks lower or upper case, matching what
			// pointerPressed inserts.
			if (!useNumberBar) {
				for (int col = 0; col < 11; ++col) {
					for (int row = 0; row < 3; ++row) {
						drawButton(col * this.keyWidth + this.keyOffsetX, this.height - (this.keyHeight + this.rowMargin) - this.keyHeight * row, this.keyWidth, this.keyHeight);
						if (Features.getBooleanOption(139)) {
							drawLabel((this.inputMode == 0) ? latinLower[row][col] : latinUpper[row][col], col * this.keyWidth + this.keyWidth / 2 + this.keyOffsetX, this.height - (this.keyHeight + this.rowMargin) - this.keyHeight * row + this.keyHeight / 2 - half_font_height);
						}
						else {
							drawLabel((this.inputMode == 0) ? cyrLower[row][col] : cyrUpper[row][col], col * this.keyWidth + this.keyWidth / 2 + this.keyOffsetX, this.height - (this.keyHeight + this.rowMargin) - this.keyHeight * row + this.keyHeight / 2 - half_font_height);
						}
					}
				}
			}
			else {
				// number bar
				for (int col = 0; col < 10; ++col) {
					for (int row = 0; row < 3; ++row) {
						int kw = this.width / 10;
						int offsetX = this.width / 2 - (10 * kw) / 2;
						drawButton(col * kw + offsetX, this.height - (2 * this.keyHeight + this.rowMargin) - this.keyHeight * row, kw, this.keyHeight);
						drawLabel(digitLayout[row][col], col * kw + kw / 2 + offsetX, this.height - (2 * this.keyHeight + this.rowMargin) - this.keyHeight * row + this.keyHeight / 2 - half_font_height);
					}
				}

				for (int col = 0; col < 12; ++col) {
					// punctuation bar
					int kw = this.width / 12;
					int offsetX = this.width / 2 - (12 * kw) / 2;
					drawButton(col * kw + offsetX, this.height - this.rowMargin - this.keyHeight, kw, this.keyHeight);
					drawLabel(punctuation[col], col * kw + kw / 2 + offsetX, this.height - (this.rowMargin) - this.keyHeight + this.keyHeight / 2 - half_font_height);
				}
			}

			// The function row is rowMargin tall and starts at the keypad top; the second function
			// row fills the last rowMargin pixels of the screen.
			int func_top = getKeypadTop();
			int skin_row_height = this.rowMargin;

			// arrows
			int fonth = getFontHeight() / 2;
			// Each pass draws the top and bottom button at buttonX; the other buttons and labels
			// use fixed positions. The tap areas in pointerPressed are counted in funcKeyWidth
			// units: 0-1, 1-2, 2-3, 3-5 and 5-8.
			for (int index = 0; index < 3; ++index) {
				int buttonX = index * this.funcKeyWidth;

				drawButton(buttonX, func_top, this.funcKeyWidth, skin_row_height);
				drawLabel("X", this.funcKeyWidth / 2, func_top + (skin_row_height / 2) - fonth);
				drawArrows(skin_row_height, func_top, this.funcKeyWidth);

				// menu
				drawButton(this.funcKeyWidth * 3, func_top, 2 * this.funcKeyWidth + this.funcKeyWidth / 3, skin_row_height);
				drawLabel(Strings.get("55"), this.width - 4 * this.funcKeyWidth, func_top + (skin_row_height / 2) - fonth);

				// send
				drawButton(this.width - 3 * this.funcKeyWidth, func_top, 3 * this.funcKeyWidth, skin_row_height);
				drawLabel(Strings.get("r6"), this.width - this.funcKeyWidth - this.funcKeyWidth / 3, func_top + (skin_row_height / 2) - fonth);

				// bottom row
				drawButton(buttonX, this.height - skin_row_height, this.funcKeyWidth, skin_row_height);
				drawLabel("123", this.funcKeyWidth / 2, this.height - skin_row_height + (skin_row_height / 2) - fonth);
				// lang (mode)
				drawLabel((0 == this.inputMode) ? "a" : " А ", this.funcKeyWidth + this.funcKeyWidth / 2, this.height - skin_row_height + (skin_row_height / 2) - fonth);
				drawLabel((Features.getBooleanOption(139)) ? "EN" : "RU", 2 * this.funcKeyWidth + this.funcKeyWidth / 2, this.height - skin_row_height + (skin_row_height / 2) - fonth);

				drawButton(this.funcKeyWidth * 3, this.height - skin_row_height, 2 * this.funcKeyWidth + this.funcKeyWidth / 5, skin_row_height);

				// smiley
				drawButton(this.width - buttonX - this.funcKeyWidth, this.height - skin_row_height, this.funcKeyWidth, skin_row_height);
				drawLabel(":)", this.width - 2 * this.funcKeyWidth - this.funcKeyWidth / 3, this.height - skin_row_height + (skin_row_height / 2) - fonth);

				// newline icon
				int smX = this.width - 2 * this.funcKeyWidth + this.funcKeyWidth / 3;
				int smY = this.height - skin_row_height + (skin_row_height / 2);

				Painter.drawLine(smX, smY, smX + 10, smY);
				Painter.drawLine(smX, smY + 1, smX + 10, smY + 1);
				Painter.drawLine(smX + 10, smY, smX + 10, smY - 7);
				Painter.drawLine(smX + 11, smY, smX + 11, smY - 8);

				int size = 9;
				int headX = smX - 9;
				int headY = smY - 4;

				// Draws the arrow head as vertical strokes of heights 9, 7, 5, 3 and 1. Tracing
				// it, the strokes fall at x = smX, smX-1, ..., smX-4, and each spans from headY to
				// headY + size as both step by one, so they form a triangle pointing left with its
				// tip at smX - 4.
				while (size > 0) {
					Painter.drawLine(headX + size, headY + size, headX + size, headY);
					size -= 2;
					headX++;
					headY++;
				}

				// backspace icon
				smX = this.width - this.funcKeyWidth + this.funcKeyWidth / 3;
				smY = this.height - skin_row_height + (skin_row_height / 2);

				Painter.drawLine(smX, smY, smX + 10, smY);
				Painter.drawLine(smX, smY + 1, smX + 10, smY + 1);

				size = 9;
				headX = smX - 9;
				headY = smY - 4;

				while (size > 0) {
					Painter.drawLine(headX + size, headY + size, headX + size, headY);
					size -= 2;
					headX++;
					headY++;
				}
			}
		}
	}

	/**
	 * Draws the arrow heads of the cursor buttons.
	 */
	private void drawArrows(int rowHeight, int top, int left) {
		Painter.setSlot((byte) 47);

		int size;
		// size is forced odd, and half is about half of it. For example, a 16-pixel font gives
		// size 12 | 1 = 13 and half 7, and y is then the row centre minus 2.
		int half = ((size = (getFontHeight() - 4) | 1) + 1) / 2;
		int y = top + (rowHeight / 2 - half / 3);
		int x = left + this.funcKeyWidth / 2;

		// Each step draws two vertical strokes, the first also shifted by size, and shortens both
		// by two pixels until size reaches zero.
		while (size > 0) {
			Painter.drawLine(x + size - 10, y + size, x + size - 10, y);
			Painter.drawLine(x + this.funcKeyWidth, y + size, x + this.funcKeyWidth, y);
			size -= 2;
			x++;
			y++;
		}
	}


	/**
	 * Returns distance from top screen border to keypad top.
	 */
	public final int getKeypadTop () {
		// Same formula as the bar position in paint without barHeight: with height 320, rowMargin
		// 26 and keyHeight 29 it gives 181, or 152 with option 146.
		int func_top = this.height - (this.rowMargin << 1) - (this.keyHeight * 3);
		if (Features.getBooleanOption(146)) {
			func_top = this.height - (this.rowMargin << 1) - (this.keyHeight << 2);
		}
		return func_top;
	}

	/**
	 * Draws nice keyboard button on screen.
	 *
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param w the width
	 * @param h the height
	 */
	private static void drawButton (int x, int y, int w, int h) {
		// The clip keeps the gradient, shade and border inside this button's rectangle.
		Painter.setClip(x, y, w, h);

		int background = Painter.getColorSlot((byte) 0);

		// shine
		Painter.fillGradient(Painter.blend(background, 0x20), Painter.blend(background, -0x20), x, y, w, h);
		// shadow
		int shadow = Painter.shadeColor(background, 24);
		Painter.fillShade(x, y, w, h / 2, shadow, 0x20);
		// label border
		Painter.setColor(Painter.blend(background, -128));
		Painter.setSlot((byte) 13);
		background = Painter.getColorSlot((byte) 13);
		Painter.drawRect(x, y, w, h);
		Painter.setColor(Painter.blend(background, -128));
	}

	/**
	 * Without a custom font this switches to a large bold system font and leaves it set after
	 * returning; paint resets the font at its start.
	 */
	private static void drawLabel (String text, int x, int y) {
		Painter.setSlot((byte) 13);

		if (null == Painter.customFont) {
			Painter.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		}

		// x is the label centre.
		Painter.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * The inRect method  checks if a point was clicked (or pressed) within the rectangle
	 */
	private static boolean inRect (int pX, int pY, int rectx0, int recty0, int rectx1, int recty1) {
		// Left and top edges are inclusive and right and bottom edges exclusive, so rectangles
		// sharing an edge never both match. For example, x = 30 with funcKeyWidth 30 hits the
		// 30-60 button, not the 0-30 one.
		if ((rectx0 <= pX) && (pX < rectx1) && (recty0 <= pY) && (pY < recty1)) {
			return true;
		}

		return false;
	}

	/**
	 * Called when pointer is pressed.
	 *
	 * @param scr Current screen.
	 * @param x   Pixel coord of pointer position.
	 * @param y   Pixel coord of pointer position.
	 */
	final public void pointerPressed (ChatScreen scr, int x, int y)
	{
		// Each region is tested on its own and the method falls through to the key tests; only the
		// mode button returns early.
		if (!enabled) return;

		// Function-row tests use getKeypadTop, so they follow the number-bar switch in the same
		// way paint does.
		int row2top = getKeypadTop();
		int screenBottom = this.height;

		if (this.inRect(x, y, 0, row2top, this.funcKeyWidth, row2top + this.rowMargin)) { // home
			// commitText already disables the keyboard before the screen returns to chat.
			this.commitText(scr); // returns user back to chat
			scr.returnToChat();
		}


		if (this.inRect(x, y, 1 * this.funcKeyWidth, row2top, 2 * this.funcKeyWidth, row2top + this.rowMargin)) { // arr left
			this.moveLeft();
		}
		if (this.inRect(x, y, 2 * this.funcKeyWidth, row2top, 3 * this.funcKeyWidth, row2top + this.rowMargin)) { // arr right
			this.moveRight();
		}

		if (this.inRect(x, y, 3 * this.funcKeyWidth, row2top, 5 * this.funcKeyWidth, row2top + this.rowMargin)) { // menu
			EntryList menu = scr.getMenu();

			if (null != menu) {
				(new OptionList(menu)).show();
			}
		}
		if (this.inRect(x, y, 5 * this.funcKeyWidth, row2top, 8 * this.funcKeyWidth, row2top + this.rowMargin)) { // send
			// see home btn behaviour
			this.commitText(scr);

		}

		// Flips option 146, switching between the letter grid and the number layout; paint and the
		// key tests below both read it again.
		if (this.inRect(x, y, 0, screenBottom - this.rowMargin, this.funcKeyWidth, screenBottom)) {
			Features.setBooleanOption(146, !Features.getBooleanOption(146));
		}
		if (this.inRect(x, y, 1 * this.funcKeyWidth, screenBottom - this.rowMargin, 2 * this.funcKeyWidth, screenBottom)) {
			this.toggleMode(scr);
			// The mode tap types nothing: counted as a press below, it would undo the toggle at once.
			return;
		}
		if (this.inRect(x, y, 2 * this.funcKeyWidth, screenBottom - this.rowMargin, 3 * this.funcKeyWidth, screenBottom)) {
			Features.setBooleanOption(139, !Features.getBooleanOption(139));
		}
		if (this.inRect(x, y, 3 * this.funcKeyWidth, screenBottom - this.rowMargin, 5 * this.funcKeyWidth, screenBottom)) {
			this.insertText(" ");
		}
		if (this.inRect(x, y, 5 * this.funcKeyWidth, screenBottom - this.rowMargin, 6 * this.funcKeyWidth, screenBottom)) {
			ScreenManager.showSmileys(this);
		}
		if (this.inRect(x, y, 6 * this.funcKeyWidth, screenBottom - this.rowMargin, 7 * this.funcKeyWidth, screenBottom)) {
			this.insertText("\n");
		}
		if (this.inRect(x, y, 7 * this.funcKeyWidth, screenBottom - this.rowMargin, 8 * this.funcKeyWidth, screenBottom)) {
			this.backspace();
		}

		// the KeyBoard BEGINS
		if (!Features.getBooleanOption(146)) {
			for (int i = 0; i < 11; ++i) {
				if (this.inRect(x, y, i * this.keyWidth + this.keyOffsetX, screenBottom - (3 * this.keyHeight + this.rowMargin), (i + 1) * this.keyWidth + this.keyOffsetX, screenBottom - (2 * this.keyHeight + this.rowMargin))) {
					if (Features.getBooleanOption(139)) {
						this.insertText((this.inputMode == 0) ? latinLower[2][i] : latinUpper[2][i]);
					}
					else {
						this.insertText((this.inputMode == 0) ? cyrLower[2][i] : cyrUpper[2][i]);
					}
				}

				if (this.inRect(x, y, i * this.keyWidth + this.keyOffsetX, screenBottom - (2 * this.keyHeight + this.rowMargin), (i + 1) * this.keyWidth + this.keyOffsetX, screenBottom - (this.keyHeight + this.rowMargin))) {
					if (Features.getBooleanOption(139)) {
						this.insertText((this.inputMode == 0) ? latinLower[1][i] : latinUpper[1][i]);
					}
					else {
						this.insertText((this.inputMode == 0) ? cyrLower[1][i] : cyrUpper[1][i]);
					}
				}

				if (this.inRect(x, y, i * this.keyWidth + this.keyOffsetX, screenBottom - (this.keyHeight + this.rowMargin), (i + 1) * this.keyWidth + this.keyOffsetX, screenBottom - (this.rowMargin))) {
					if (Features.getBooleanOption(139)) {
						this.insertText((this.inputMode == 0) ? latinLower[0][i] : latinUpper[0][i]);
					}
					else {
						this.insertText((this.inputMode == 0) ? cyrLower[0][i] : cyrUpper[0][i]);
					}
				}
			}
		}                         // number dialer
		else {
			// Digit rows start one key height higher than the letter rows, because the punctuation
			// row takes the lowest band.
			for (int i = 0; i < 10; ++i) {
				int bKeyWidth = this.width / 10;
				// The same offset as paint, which centres the ten keys.
				int offsetX = this.width / 2 - (10 * bKeyWidth) / 2;

				if (this.inRect(x, y, i * bKeyWidth + offsetX, screenBottom - (4 * this.keyHeight + this.rowMargin), (i + 1) * bKeyWidth + offsetX, screenBottom - (3 * this.keyHeight + this.rowMargin))) {
					this.insertText(digitLayout[2][i]);
				}

				if (this.inRect(x, y, i * bKeyWidth + offsetX, screenBottom - (3 * this.keyHeight + this.rowMargin), (i + 1) * bKeyWidth + offsetX, screenBottom - (2 * this.keyHeight + this.rowMargin))) {
					this.insertText(digitLayout[1][i]);
				}

				if (this.inRect(x, y, i * bKeyWidth + offsetX, screenBottom - (2 * this.keyHeight + this.rowMargin), (i + 1) * bKeyWidth + offsetX, screenBottom - (this.keyHeight + this.rowMargin))) {
					this.insertText(digitLayout[0][i]);
				}
			}

			for (int i = 0; i < 12; ++i) {
				int bKeyWidth = this.width / 12;
				int offsetX = this.width / 2 - (12 * bKeyWidth) / 2;

				if (this.inRect(x, y, i * bKeyWidth + offsetX, screenBottom - (this.keyHeight + this.rowMargin), (i + 1) * bKeyWidth + offsetX, screenBottom - (this.rowMargin))) {
					this.insertText(punctuation[i]);
				}
			}
		}

		// Every tap except the mode button counts as a press, even one that hits nothing. For
		// example, on empty text mode is 1; tapping 'A' inserts it, pressCount becomes 1, and
		// updateInputMode switches back to mode 0.
		++this.pressCount;
		this.updateInputMode();
	}

	private void setCursor (int newPosition) {
		this.cursor = newPosition;
		this.cursorLine = this.cursorCol = 0;

		int lineLength;
		int lineIndex;
		int length = this.cursor;

		for (lineIndex = 0; lineIndex < this.layout.size(); ++lineIndex) {
			lineLength = this.getLine(lineIndex).length();

			if (this.layout.hasLineBreak(lineIndex)) {
				++lineLength;
			}

			// A position equal to a line's end without a break stays at the end of that line
			// rather than moving to the start of the next.
			if (length >= lineLength + 1) {
				length -= lineLength;
				++this.cursorLine;
			}
			else {
				this.cursorCol = length;
				if (length == lineLength && this.layout.hasLineBreak(lineIndex)) {
					++this.cursorLine;
					this.cursorCol = 0;
				}

				break;
			}
		}

		int firstLine = this.cursorLine - 2 + 1;
		this.scrollOffset = Math.max(this.scrollOffset, Math.max(firstLine, 0));
		int lastFirstLine = Math.max(0, this.layout.size() - 2);
		this.scrollOffset = Math.min(this.scrollOffset, Math.min(this.cursorLine, lastFirstLine));
	}

	/**
	 * Inserts the text of the selected item, padded with spaces, at the cursor position.
	 *
	 * @param item Selected item.
	 * @param id   Ignored.
	 */
	public final void apply (Panel item, int id) {
		// Items other than smiley lists are ignored.
		if (item instanceof SmileyList) {
			this.insertText((new StringBuffer(" ")).append(((SmileyList) item).getText()).append(" ").toString());
		}
	}

	/**
	 * Ends multi-tap cycling, so the next key press inserts a new character instead of replacing
	 * the previous one.
	 */
	private void resetPending () {
		this.lastPressTime = 0;
		this.lastKey = -1;
		this.mapIndex = 0;
	}

	/**
	 * The layout is rebuilt before setCursor runs, because setCursor measures the new lines.
	 */
	private void insertText (String s) {
		this.resetPending();

		// At or past the end, the cursor is first set to the text length, then the text is
		// appended.
		if (this.cursor < this.text.length()) {
			this.text.insert(this.cursor, s);
		}
		else {
			this.setCursor(this.text.length());
			this.text.append(s);
		}

		this.updateLayout();
		this.setCursor(this.cursor + s.length());
	}

	/**
	 * Rewraps the whole text on every change, to the width less a 5-pixel margin on each side,
	 * matching the x of 5 used in paint.
	 */
	private void updateLayout () {
		TextWrapper wrapper;

		(wrapper = new TextWrapper(-1, Painter.fonts, this.width - 10)).addText(this.text.toString(), (byte) 0, (byte) 0);
		this.layout = wrapper.getCompiled();
	}

	/**
	 * Current char, mapped and with case toggled by shift.
	 *
	 * @return char.
	 */
	private char currentChar () {
		// In QWERTY mode the map is applied only when mapEnabled and case comes from shiftHeld; in
		// phone mode the map is always applied and case comes from inputMode.
		char kb = (char) this.lastKey;

		if (this.qwertyMode) {
			if (this.mapEnabled) {
				kb = this.mapChar(kb, this.mapIndex);

			}

			if (this.shiftHeld) {
				kb = StringUtil.toUpperCase(kb);
			}
		}
		else {
			kb = this.mapChar(kb, this.mapIndex);

			if (1 == this.inputMode) {
				kb = StringUtil.toUpperCase(kb);
			}
		}

		return kb;
	}

	/**
	 * Resetting pressCount restarts the count that updateInputMode uses to return to lower case.
	 */
	private void setInputMode (byte mode) {
		this.inputMode = mode;
		this.pressCount = 0;
	}

	/**
	 * Update automatic input mode.
	 */
	private void updateInputMode () {
		// Three rules are checked in order: empty text, or a space after '.', '!' or '?' right
		// before the cursor, selects mode 1; otherwise a pressCount of exactly 1 selects mode 0;
		// in all other cases the mode stays as it is. For example, "Hi. " with cursor 4 selects
		// mode 1. Requiring cursor > 1 keeps cursor - 2 a valid index.
		if (0 == this.text.length()) {
			this.setInputMode((byte) 1);

			return;
		}

		if (1 < this.cursor && this.cursor <= this.text.length() && -1 != " ".indexOf(this.text.charAt(this.cursor - 1)) && -1 != ".!?".indexOf(this.text.charAt(this.cursor - 2))) {
			this.setInputMode((byte) 1);

			return;
		}

		if (1 == this.pressCount) {
			this.setInputMode((byte) 0);

			return;
		}
	}

	/**
	 * Moving left from position 0 goes to -1 and wraps to the end of the text; moving right past
	 * the end wraps to 0. Both end any pending multi-tap.
	 */
	private void moveLeft () {
		this.setCursor(this.cursor - 1);
		if (-1 == this.cursor) {
			this.setCursor(this.text.length());
		}
		this.resetPending();
	}

	private void moveRight () {
		this.setCursor(this.cursor + 1);
		if (this.text.length() < this.cursor) {
			this.setCursor(0);
		}
		this.resetPending();
	}

	/**
	 * The cursor is moved back first, so the character removed is the one that was before the
	 * cursor.
	 */
	private void backspace () {
		if (0 < this.text.length() && this.cursor > 0) {
			this.setCursor(this.cursor - 1);
			this.text.deleteCharAt(this.cursor);
			this.updateLayout();
		}
	}

	/**
	 * Handles only the two cursor codes; any other code returns false so the caller can report the
	 * key as not handled.
	 */
	private boolean handleNavKey (int special) {
		if (1048586 == special) {
			this.moveLeft();

			return true;
		}
		else {
			if (1048585 == special) {
				this.moveRight();

				return true;
			}
		}

		return false;
	}

	/**
	 * Private - use <code>processKey</code>.
	 * @see #processKey(ChatScreen, int, int)
	 */
	private boolean handleKey (ChatScreen scr, int p_key, int status) {
		long now = System.currentTimeMillis();
		boolean timedOut = 0 == this.lastPressTime || this.lastPressTime + 600 < now;
		// Key 10 becomes the commit code, so a status-1 press of it commits in handleSpecialKey
		// before the typing branch below. Other keys keep their code, so arrows reach handleNavKey.
		int special = (10 == p_key) ? 1048589 : p_key;

		if (this.handleSpecialKey(scr, p_key, special, status)) {
			return true;
		}

		// Status 2 leaves the shift state unchanged.
		if (this.shiftKey == p_key && 2 != status) {
			this.shiftHeld = 1 == status;
		}

		if (1 != status) {
			return false;
		}

		// Configured keys are compared in this order, so if two of them share a code, the first
		// match wins.
		if (this.keyLayout == p_key)            // mapping
		{
			this.mapEnabled = !this.mapEnabled;
		}
		else {
			if (this.langKey == p_key)            // hide keyboard
			{
				this.enable(false);
			}
			else {
				if (this.backKey == p_key)            // delete
				{
					this.backspace();

					this.updateInputMode();
				}
				else {
					if (this.menuKey == p_key)            // smileys
					{
						ScreenManager.showSmileys(this);
					}
					else {
						// Typed codes become the pending multi-tap key, with the press time
						// recorded.
						if (32 <= p_key && p_key < 256 || 61441 == p_key || 10 == p_key) {
							this.lastPressTime = now;
							this.typeChar((char) p_key, timedOut);

							return true;
						}
						else {
							// Any other key ends multi-tap. If it comes within 600 ms of a typed
							// key, it is consumed by a mode update; otherwise it is passed on to
							// the cursor keys.
							this.lastPressTime = 0;

							if (!timedOut) {
								this.updateInputMode();

								return true;
							}

							return this.handleNavKey(special);
						}
					}
				}
			}
		}

		this.lastPressTime = 0;

		return true;
	}

	private void typeChar (char kb, boolean timedOut) {
		// Pressing the same key again within 600 ms cycles through its variants and replaces the
		// character before the cursor. For example, variants "abc" give a, b, c and then a again.
		// A key with a single variant, or a QWERTY key with mapping off, inserts a new character
		// instead.
		if (this.lastKey == kb && !timedOut && this.cursor > 0) {
			int j = 0;
			char kc;

			if (!this.qwertyMode || this.mapEnabled) {
				int k;

				if (0 <= (k = this.mapChars.indexOf(kb))) {
					j = this.mapValues[5 + k].length();
				}
				else {
					j = 1;
				}
			}
			else {
				j = 1;
			}

			if (1 < j) {
				this.mapIndex = (this.mapIndex + 1) % j;
				kc = this.currentChar();
				this.text.setCharAt(this.cursor - 1, kc);
				this.updateLayout();

				return;
			}
		}

		// The mode is updated before the count goes up, so the case of this character is decided
		// by the presses before it: on empty text the first character is upper case, and the next
		// press drops back to mode 0.
		this.updateInputMode();
		++this.pressCount;

		this.lastKey = kb;
		this.mapIndex = 0;
		kb = this.currentChar();

		if (this.cursor < this.text.length()) {
			this.text.insert(this.cursor, kb);
		}
		else {
			this.setCursor(this.text.length());
			this.text.append(kb);
		}

		this.updateLayout();
		this.setCursor(this.cursor + 1);
	}

	/**
	 * Cycles 0 to 1 and back. Because pressCount is reset, one typed character keeps the new mode
	 * before updateInputMode can return to mode 0.
	 */
	private void toggleMode (ChatScreen scr) {
		this.setInputMode((byte) ((this.inputMode + 1) % modeLabels.length));
		scr.repaint();
	}

	/**
	 * Text ending in ":  " is not added to the history; any other text is added, even when empty.
	 * The buffer is then cleared and the keyboard disabled.
	 */
	private void commitText (ChatScreen scr) {
		String t = this.text.toString();

		if (!t.endsWith(":  ")) {
			scr.getHistory().addMessage(scr.getContact(), t, true);
		}

		this.setText("");
		scr.repaint();
		this.enable(false);
	}

	/**
	 * Acts only on status 1: soft keys go to the screen, and the commit code sends the text.
	 */
	private boolean handleSpecialKey (ChatScreen scr, int p_key, int special, int status) {
		if (1 == status) {
			switch (p_key) {
				case MainCanvas.LEFT_SOFT:
				case MainCanvas.RIGHT_SOFT:
					scr.onSoftKey();

					return true;
			}

			if (1048589 == special) {
				this.commitText(scr);

				return true;
			}
		}

		return false;
	}

	/**
	 * Handles a phone keypad key: digits are typed with multi-tap.
	 *
	 * @return True if the key was consumed.
	 */
	private boolean handleKeypadKey (int keyCode, int action) {
		int code = keyCode;
		long now = System.currentTimeMillis();
		boolean timedOut = 0 == this.lastPressTime || this.lastPressTime + 600 < now;

		// Codes 48 to 57 are typed through the same multi-tap path as other keys.
		if (48 <= keyCode && keyCode <= 57) {
			this.lastPressTime = now;
			this.typeChar((char) keyCode, timedOut);

			return true;
		}

		this.lastPressTime = 0;

		if (this.menuKey == keyCode) {
			ScreenManager.showSmileys(this);

			return true;
		}

		// The configured back key is turned into the delete code, so both delete the character
		// before the cursor.
		if (this.backKey == keyCode) {
			code = 1048578;
		}

		if (1048578 == code) {
			this.resetPending();
			this.backspace();
			this.updateInputMode();

			return true;
		}

		// Returning false here lets keyPressed pass the action to handleSpecialKey, which commits
		// the text on status 1.
		if (1048589 == action) {
			return false;
		}

		if (!timedOut) {
			this.updateInputMode();

			return true;
		}

		return this.handleNavKey(action);
	}

	/**
	 * Called when key is pressed.
	 *
	 * @param scr        Current screen.
	 * @param keyCode    Key that was pressed.
	 * @param action  Action code of the key.
	 * @param status     Key event state.
	 */
	final public boolean keyPressed (ChatScreen scr, int keyCode, int action, int status) {
		if (!enabled) return false;

		// Key code 35 toggles the mode on status 1 and is consumed for every status, so it never
		// types.
		if (35 == keyCode) {
			if (1==status) {
				this.toggleMode(scr);
			}

			return true;
		}

		if (1 == status || 2 == status) {
			if (this.handleKeypadKey(keyCode, action)) {
				scr.repaint();

				return true;
			}
		}

		return handleSpecialKey(scr, keyCode, action, status);
	}

	/**
	 * The screen is repainted only when handleKey reports the key as handled.
	 */
	final boolean processKey (ChatScreen scr, int keyCode, int status) {
		boolean handled = this.handleKey(scr, keyCode, status);

		if (handled) {
			scr.repaint();
		}

		return handled;
	}

	/**
	 * Sets the text entered by user in virtual keyboard
	 * @param text Entered text.
	 */
	final public void setText (String text) {
		// The mode is set before the layout is built, so empty text starts in mode 1; the cursor
		// then moves to the end of the new text.
		this.text = new StringBuffer(StringUtil.normalize(text));
		this.updateInputMode();
		this.updateLayout();
		this.setCursor(this.text.length());
	}

}
