package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.velteno.beetlebreaker.GdxGame;

import java.util.HashMap;

/**
 * A label: text laid out once into a font cache and drawn with the actor's colour. Fonts are
 * data/fonts/type.fnt, one per type, scaled so that a line is fontSize units high (0 keeps the
 * font's own size).
 *
 * setText anchors the top-left corner of the text at the actor's position. The
 * setTextCenteredOnPosition forms place the actor at the text's centre instead; with alignLeft
 * the given x is the left edge. Coordinates are scaled by the HD ratios unless literally is set,
 * and a wrap width breaks the text into centred lines no wider than it.
 */
public class TextGameObject extends GameObject {

	public static final String DEFAULT_FONT = "default";
	private static final String[] FONT_TYPES = {DEFAULT_FONT, "popup", "popup_shadow", "tutorial", "tutorial_white_bold", "wheel"};

	private static final HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	/**
	 * The text starts empty, so draw skips a label until text has been set.
	 */
	public String text = "";
	public String fontType;
	public BitmapFontCache textCache;
	public BitmapFont.TextBounds textBounds;

	/** Where the cache's top-left corner lies, relative to the actor's position. */
	private float textOffsetX = 0, textOffsetY = 0;

	public TextGameObject(String name, boolean addToRoot, int fontSize) {
		this(name, addToRoot, DEFAULT_FONT, fontSize);
	}

	public TextGameObject(String name, boolean addToRoot, String fontType, int fontSize) {
		super(name, "", addToRoot);
		this.fontType = fontType;
		textCache = new BitmapFontCache(getFont(fontType, fontSize));
		textBounds = textCache.getBounds();
	}

	public static void resetStaticFields() {
		fonts.clear();
	}

	/** Loads the font pages; runs on the render thread, which owns the GL context. */
	public static synchronized void initFonts() {
		// This must run before any label is built. getFont reads these base fonts, and a type
		// missing here has no base.
		for (String type : FONT_TYPES) {
			fonts.put(type, new BitmapFont(Gdx.files.internal("data/fonts/" + type + ".fnt"), false));
		}
	}

	/**
	 * The font of a type at a size. Sized fonts share the page of the type's font, so only
	 * initFonts touches GL.
	 */
	private static synchronized BitmapFont getFont(String type, int size) {
		BitmapFont base = fonts.get(type);
		// A size of 0 or less returns the shared base font at its own scale.
		if (size <= 0) {
			return base;
		}
		String key = type + ":" + size;
		BitmapFont font = fonts.get(key);
		if (font == null) {
			// This reuses the base font's region, so only the .fnt file is read again. The type
			// must be one of FONT_TYPES, because a null base throws here.
			font = new BitmapFont(Gdx.files.internal("data/fonts/" + type + ".fnt"), base.getRegion(), false);
			// The line height is read before scaling. For example, a line height of 40 at size 20
			// gives scale 0.5, so a line is 20 units high.
			font.setScale(size / font.getLineHeight());
			// The font is cached per type and size, so labels of one size share a single font and
			// its scale.
			fonts.put(key, font);
		}
		return font;
	}

	public void setText(String text) {
		this.text = text;
		// Zero offsets draw the top-left corner of the text at the actor's position.
		textBounds = textCache.setMultiLineText(text, 0, 0);
		textOffsetX = 0;
		textOffsetY = 0;
	}

	public TextBounds getTextBounds() {
		return textBounds;
	}

	public float getTextCachePositionX() {
		return getX() + textOffsetX;
	}

	public float getTextCachePositionY() {
		return getY() + textOffsetY;
	}

	public void setTextCenteredOnPosition(String text, float x, float y, boolean literally) {
		layout(text, x, y, literally, false, 0);
	}

	public void setTextCenteredOnPosition(String text, float x, float y, boolean literally, boolean alignLeft) {
		layout(text, x, y, literally, alignLeft, 0);
	}

	public void setTextCenteredOnPosition(String text, float x, float y, int wrapWidth, boolean literally) {
		layout(text, x, y, literally, false, wrapWidth);
	}

	public void setTextCenteredOnPositionWithWrap(String text, float x, float y, boolean literally, boolean alignLeft, int wrapWidth) {
		layout(text, x, y, literally, alignLeft, wrapWidth);
	}

	private void layout(String text, float x, float y, boolean literally, boolean alignLeft, int wrapWidth) {
		this.text = text;
		BitmapFont font = textCache.getFont();
		HAlignment alignment = alignLeft ? HAlignment.LEFT : HAlignment.CENTER;
		if (wrapWidth > 0) {
			// Laid out again in the width of its widest line, so the block starts at the cache's x.
			float width = font.getWrappedBounds(text, wrapWidth, new TextBounds()).width;
			// The extra unit is slack, so the widest line fits in the width it was measured at.
			textBounds = textCache.setWrappedText(text, 0, 0, width + 1, alignment);
		} else {
			float width = font.getMultiLineBounds(text, new TextBounds()).width;
			// Laying out in the widest line's width lets CENTER centre each line within the block.
			textBounds = textCache.setMultiLineText(text, 0, 0, width, alignment);
		}
		// For example, with a ratio of 1.5, x=100 becomes 150. literally uses x as given.
		float px = literally ? x : x * GdxGame.HD_X_RATIO;
		float py = literally ? y : y * GdxGame.HD_Y_RATIO;
		if (alignLeft) {
			// Here x is the left edge, so the centre lies half the text's width to the right.
			px += textBounds.width / 2;
		}
		setX(px);
		setY(py);
		// The position becomes the text's centre. For example, bounds 200×40 at (300,400) put the
		// cache's top-left at (200,420).
		textOffsetX = -textBounds.width / 2;
		textOffsetY = textBounds.height / 2;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (isVisible() && text.length() > 0) {
			Color color = getColor();
			// The position is set every frame, so moving the actor moves the text without laying
			// it out again.
			textCache.setPosition(getX() + textOffsetX, getY() + textOffsetY);
			// The actor's alpha is multiplied by parentAlpha, so fading a parent fades the text
			// too.
			textCache.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			textCache.draw(batch);
		}
	}
}
