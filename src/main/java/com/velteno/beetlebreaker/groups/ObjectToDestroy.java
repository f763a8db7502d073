/*
 * Builds a destructible sprite from a level's colour and alpha images, keeps a per-pixel byte map
 * of which pixels can still be destroyed, and draws the result with a shadow and an optional ice
 * overlay. The constructor and reInit both load armor polygons, stamp armor images into the pixmap
 * and the map, hand the pixmap to a PixmapHelper, then read spin or pendulum settings. The byte
 * map is mirrored in the static PixmapHelper.imageAMap, which the collision tests, the
 * random-pixel search and restart all read or overwrite. Rotation advances inside draw each frame,
 * so motion depends on draw being called.
 */
package com.velteno.beetlebreaker.groups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Logger;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.ArmorObject;
import com.velteno.beetlebreaker.disposables.PixmapHelper;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.Random;

public class ObjectToDestroy extends Group {

	/**
	 * Logs only a failed pixmap dispose.
	 */
	private final Logger log = new Logger("ObjectToDestroy");
	/**
	 * Picks where getObjectRandomPixelIndex starts searching and in which direction.
	 */
	private final Random mGenerator = new Random();


	public PixmapHelper pixmapHelper = null;
	/**
	 * A 512x512 RGBA copy of the level image, with alpha and armor baked in by initPixmapHelper or
	 * reInit; restart hands it back to the helper to rebuild the drawn texture.
	 */
	public Pixmap pixmapHelperTexture = null;

	/**
	 * Counts map cells marked 1 or 2, minus those later covered by armor; cells raised by 10 under
	 * green armor pixels stay counted.
	 */
	public float pixelsToDestroy = 0;
	public boolean isFilterInited = false;

	public Vector2 localPoint = new Vector2(0, 0);
	/**
	 * Up to ten values read from the speed scenario by addSpeeds; slots past maxAngleIndex are 0.
	 */
	public int rotationAngles[] = new int[10];
	public int prevAngleIndex = 0;
	public int currAngleIndex = 0;
	public int maxAngleIndex = 0;
	/**
	 * Degrees per second; draw multiplies it by the frame delta.
	 */
	public float currRotationSpeed = 0;

	private ShaderProgram iceShader, defaultShader;
	private Texture mask;

	/**
	 * 0 spins the object around its centre; any other value from the speed scenario swings it as a
	 * pendulum on bigRope.
	 */
	private int rotationType = 0;
	private float pendulumAngle = 0;
	/**
	 * Ice overlay opacity, clamped to 0..1 in draw and ramped at 2 per second, so a full fade
	 * takes half a second.
	 */
	private float iceAlpha = 0;
	/**
	 * Side length of pixmapHelperTexture; the level image sits in its top-left corner.
	 */
	private int maxPixmapSize;

	/**
	 * Number of cells in the map, width times height; the exclusive upper bound for
	 * seekPixelForward.
	 */
	private int lastPixelIndex = -1;
	private final GameObject bigRope, iceStarsObject, particle_snow, pixelsLight;
	private final ArrayList<ArmorObject> mArmorList = new ArrayList<ArmorObject>();
	private final Vector2 vectorPoint = new Vector2(0, 0);

	private int pixelIndex = 0;
	/**
	 * Saved copy of the starting map, column-major with index col * height + row and rows counted
	 * from the top. Values: 0 empty, 1 solid, 2 semi-transparent, -1 covered by armor, 11 or 12
	 * under pure-green pixels of type 1 armor.
	 */
	private byte[] imageAlphaMap;
	private int imageAlphaMapX, imageAlphaMapY;

	public ObjectToDestroy(String name, GameObject bigRope) {
		// bigRope must be assigned before initPixmapHelper, because that call rotates the rope and
		// addSpeeds positions it.
		super.setName(name);

		maxPixmapSize = 512;
		this.bigRope = bigRope;
		setTouchable(Touchable.disabled);
		initPixmapHelper(name);

		iceStarsObject = new GameObject("iceStarsObject", false);
		iceStarsObject.setOriginX(240);
		iceStarsObject.setOriginY(650);
		iceStarsObject.skinName = "";
		// The freeze particle holders go on the shared root group, not on this group, so they do
		// not turn with the object.
		GameScreen.rootGroup.addActor(iceStarsObject);

		particle_snow = new GameObject("freeze-particle", false);
		particle_snow.setOriginX(240);
		particle_snow.setOriginY(630);
		particle_snow.skinName = "";
		GameScreen.rootGroup.addActor(particle_snow);

		pixelsLight = new GameObject("pixelsLight", false, true);
		pixelsLight.skinName = "";
		// pixelsLight is a child, so highlightPixels positions it in this group's local, rotating
		// coordinates.
		addActor(pixelsLight);
	}

	/**
	 * Compiles the overlay shader and throws IllegalArgumentException with the GLSL log if
	 * compilation fails. The fragment stage keeps the object's alpha, so ice shows only where the
	 * object is opaque. Its colour is mask.rgb * mask.a + object.rgb * (1.35 - mask.a); where the
	 * mask is transparent the object is brightened by 1.35.
	 */
	public static ShaderProgram createIceShader() {
		String vertexShader =
				"attribute vec4 a_position;\n" +
						"attribute vec4 a_color;\n" +
						"attribute vec2 a_texCoord0;\n" +
						"uniform mat4 u_projTrans;\n" +
						"varying vec4 v_color;\n" +
						"varying vec2 v_texCoords;\n" +
						"\n" +
						"void main()\n" +
						"{\n" +
						" v_color = a_color;\n" +
						" v_texCoords = a_texCoord0;\n" +
						" gl_Position = u_projTrans * a_position;\n" +
						"}\n";
		String fragmentShader =
				"#ifdef GL_ES\n" +
						"#define LOWP lowp\n" +
						"precision mediump float;\n" +
						"#else\n" +
						"#define LOWP \n" +
						"#endif\n" +
						"varying LOWP vec4 v_color;\n" +
						"varying vec2 v_texCoords;\n" +
						"uniform sampler2D u_texture;\n" +
						"uniform sampler2D u_mask;\n" +
						"vec4 colorRes;" +
						"void main()\n" +
						"{\n" +
						"vec4 colorObject = texture2D(u_texture, v_texCoords);" +
						"vec4 colorMask = texture2D(u_mask, v_texCoords);" +
						"colorRes.a = colorObject.a;" +
						"colorRes.rgb = colorMask.rgb * colorMask.a + colorObject.rgb * (1.35 - colorMask.a); " +
						" gl_FragColor = v_color * colorRes;\n" +
						"}";

		// Turning pedantic off is a global ShaderProgram setting, so it also affects shaders built
		// later.
		ShaderProgram.pedantic = false;
		ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
		if (!shader.isCompiled()) throw new IllegalArgumentException("couldn't compile shader: " + shader.getLog());
		return shader;
	}

	public void enableFreezeEffect() {
		iceStarsObject.createParticle("iceStarsObject", true);
		particle_snow.createParticle("freeze", true);
	}

	/**
	 * With isAnimated the overlay fades out over the next draw calls. Without it, iceAlpha drops
	 * to 0 at once.
	 */
	public void disableFreezeEffect(boolean isAnimated) {
		iceStarsObject.clearParticles();
		particle_snow.clearParticles();
		if(!isAnimated){
			iceAlpha = 0;
		}
	}

	/**
	 * Returns true on the first armor polygon containing the point; with no armor loaded it
	 * returns false.
	 */
	public boolean checkPointCollisionWithPolygons(Vector2 vectorPoint) {
		boolean result = false;
		for (ArmorObject loopVar : mArmorList) {
			if (loopVar.isBeetlePointInside(vectorPoint)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the object for the current GameScreen.levelNumb, like initPixmapHelper, but reuses
	 * the maps when the size is unchanged and reuses pixmapHelper when its mask still matches
	 * GdxGame.stageNumber. It needs imageAlphaMap to exist, which the constructor's call to
	 * initPixmapHelper ensures.
	 */
	public void reInit() {
		loadArmorData();
		// Must be reset here, since the classification loop below only adds to it.
		pixelsToDestroy = 0;
		Pixmap pixmapFormatTexture = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/fruit1.jpg"));
		Pixmap pixmapFormatTextureA = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/fruit1a.jpg"));
		// Centres the object horizontally and places its top 60 units below the top of the virtual
		// screen.
		setPositionXY((GdxGame.VIRTUAL_GAME_WIDTH - pixmapFormatTexture.getWidth()) / 2, GdxGame.VIRTUAL_GAME_HEIGHT - 60 - pixmapFormatTexture.getHeight());
		pixmapHelperTexture = new Pixmap(maxPixmapSize, maxPixmapSize, Pixmap.Format.RGBA8888);
		pixmapHelperTexture.drawPixmap(pixmapFormatTexture, 0, 0, 0, 0, pixmapFormatTexture.getWidth(), pixmapFormatTexture.getHeight());
		setWidth(pixmapFormatTexture.getWidth());
		setHeight(pixmapFormatTexture.getHeight());
		Color color1 = new Color(), color2 = new Color();
		int objWidth = (int) getWidth(), objHeight = (int) getHeight();
		int col;

		// reallocate the alpha maps only when the object size changed, otherwise just clear them
		if (Math.abs(imageAlphaMap.length - getWidth() * getHeight()) > 0.0000001) {
			imageAlphaMap = new byte[(int) (getWidth() * getHeight())];
			PixmapHelper.imageAMap = new byte[(int) (getWidth() * getHeight())];
		} else {
			for (col = 0; col < objWidth; col++) {
				for (int row = 0; row < objHeight; row++) {
					imageAlphaMap[col * objHeight + row] = 0;
					PixmapHelper.imageAMap[col * objHeight + row] = 0;
				}
			}
		}
		// Same green-channel classification as initPixmapHelper. Green above 0.99 gives 1; green
		// from 0.35 to 0.99 gives 2 and becomes the pixel's alpha; below 0.35 the pixel is
		// cleared.
		for (col = 0; col < getWidth(); col++) {
			for (int row = 0; row < getHeight(); row++) {
				Color.rgba8888ToColor(color2, pixmapFormatTextureA.getPixel(col, row));
				if (color2.g > 0.99f) {
					imageAlphaMap[col * objHeight + row] = 1;
					PixmapHelper.imageAMap[col * objHeight + row] = 1;
					pixelsToDestroy++;
				} else if (color2.g <= 0.99f && color2.g >= 0.35f){
					imageAlphaMap[col * objHeight + row] = 2;
					PixmapHelper.imageAMap[col * objHeight + row] = 2;
					pixelsToDestroy++;
					Color.rgba8888ToColor(color1, pixmapHelperTexture.getPixel(col, row));
					pixmapHelperTexture.drawPixel(col, row, Color.rgba8888(color1.r, color1.g, color1.b, color2.g));
				} else if (color2.g < 0.35f) {
					pixmapHelperTexture.drawPixel(col, row, Color.rgba8888(0, 0, 0, 0));
				}
			}
		}
		lastPixelIndex = (int) (getWidth() * getHeight());

		int armorWidth, armorHeight, armorFileIndex = 0, newY;
		Pixmap armorPixmap;
		// Only armor with type 0 or higher has its own image; files are numbered armor0, armor1,
		// ... in list order over those entries only.
		if (mArmorList.size() > 0) {
			Pixmap.setBlending(Pixmap.Blending.SourceOver);
			armorWidth = 0;
			armorHeight = 0;
			for (ArmorObject loopVar : mArmorList) {
				if (loopVar.getType() >= 0) {
					armorPixmap = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/armor" + (armorFileIndex) + (".png")));
					armorWidth = armorPixmap.getWidth();
					armorHeight = armorPixmap.getHeight();
					// Armor posY is measured from the bottom, while pixmap rows count from the
					// top. Example: height 300, posY 20 and armor height 50 give newY 230,
					// covering rows 230 to 279.
					newY = (int) (getHeight() - loopVar.getPosY() - armorHeight);
					for (col = 0; col < armorWidth; col++) {
						for (int row = 0; row < armorHeight; row++) {
							Color.rgba8888ToColor(color2, armorPixmap.getPixel(col, row));
							if (color2.a > 0.1f && (loopVar.getType() == 0 || loopVar.getType() == 2)) {
								pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
								// Only cells still marked 1 or 2 are changed, so overlapping armor
								// pieces never decrement pixelsToDestroy twice for one pixel.
								if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
									imageAlphaMap[pixelIndex] = -1;
									PixmapHelper.imageAMap[pixelIndex] = -1;
									pixelsToDestroy--;
								}
								pixmapHelperTexture.drawPixel(loopVar.getPosX() + col, row + newY, Color.rgba8888(color2.r, color2.g, color2.b, color2.a));
							} else if (color2.a > 0.1f && loopVar.getType() == 1) {
								// Near-pure-green opaque pixels of type 1 armor are not drawn.
								// Instead the cell is raised by 10 (to 11 or 12) below, which
								// keeps it counted but hides it from the collision tests and the
								// random-pixel search.
								if (!(color2.r <= 0.05f && color2.g >= 0.95f && color2.b <= 0.05f && color2.a >= 0.95f)) {
									pixmapHelperTexture.drawPixel(loopVar.getPosX() + col, row + newY, Color.rgba8888(color2.r, color2.g, color2.b, color2.a));

									pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
									if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
										imageAlphaMap[pixelIndex] = -1;
										PixmapHelper.imageAMap[pixelIndex] = -1;
										pixelsToDestroy--;
									}
								} else {
									pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
									if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
										imageAlphaMap[pixelIndex] += 10;
										PixmapHelper.imageAMap[pixelIndex] += 10;
									}
								}
							}
						}
					}
					armorPixmap.dispose();
					armorFileIndex++;
				}
				// For type -1 entries no image is loaded, so they keep the width and height of the
				// previous armor image, or 0 if none came before.
				loopVar.setWidth(armorWidth);
				loopVar.setHeight(armorHeight);
				// Converts armor positions from object-local to parent coordinates; this runs
				// after the pixel loop, which needs the local values.
				loopVar.setPosX((int) (getPositionX() + loopVar.getPosX()));
				loopVar.setPosY((int) (getPositionY() + loopVar.getPosY()));
			}
			// Restores the pixmap blending mode turned on for armor stamping; the classification
			// loops rely on None so drawPixel replaces pixels instead of blending.
			Pixmap.setBlending(Pixmap.Blending.None);
		}
		pixmapFormatTexture.dispose();
		pixmapFormatTextureA.dispose();
		// The helper is first restarted with the new pixmap; a fresh helper replaces it only when
		// its mask number differs from the current stage.
		pixmapHelper.restartOnEnter(pixmapHelperTexture, getWidth(), getHeight());
		if (pixmapHelper.getCurentMask() != GdxGame.stageNumber) {
			pixmapHelper = null;
			pixmapHelper = new PixmapHelper(getWidth(), getHeight(), pixmapHelperTexture);
		}
		setOriginX(getWidth() / 2f);
		setOriginY(getHeight() / 2f);
		currRotationSpeed = 0;
		pendulumAngle = 0;
		setRotation(0);
		bigRope.setRotation(0);
		// addSpeeds may move the origin and reposition bigRope, so it runs after the centre origin
		// is set.
		addSpeeds(GameScreen.levelNumb);
		isFilterInited = false;
		// Runs after posX and posY have been shifted to parent coordinates above.
		for (ArmorObject loopVar : mArmorList) {
			loopVar.recalcArmorCoordsToGlobal();
		}
	}

	/**
	 * Parses the armor scenario as space-separated integers: a type, then x and y unless the type
	 * is -1, then a point count and that many x,y pairs. A type of -1 reuses the previous x and y.
	 * Points are added with indices starting at 1.
	 */
	private void loadArmorData() {
		mArmorList.clear();
		String walls = null;
		try {
			walls = GdxGame.files.getScenario("armor", "level" + GameScreen.levelNumb);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CustomScanner s = new CustomScanner(walls);
		s.useDelimiter(" ");
		int type, polySize, prevX = -1, prevY = -1;
		while (s.hasNext()) {
			type = s.nextInt();
			// type -1 reuses the previous armor position
			if (type != -1) {
				prevX = s.nextInt();
				prevY = s.nextInt();
			}
			ArmorObject armor = new ArmorObject(type, prevX, prevY);
			mArmorList.add(armor);
			polySize = s.nextInt();
			armor.setPolySize(polySize);
			for (int i = 1; i <= polySize; i++) {
				armor.addPolygonPoint(i, s.nextInt(), s.nextInt());
			}
		}
	}

	/**
	 * First-time build called from the constructor: loads armor, allocates both maps, classifies
	 * pixels, stamps armor, and creates pixmapHelper. Unlike reInit, it starts pixelsToDestroy
	 * from the field's current value rather than resetting it.
	 */
	private void initPixmapHelper(String name) {
		loadArmorData();

		Pixmap pixmapFormatTexture = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/fruit1.jpg"));
		Pixmap pixmapFormatTextureA = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/fruit1a.jpg"));
		setPositionXY((GdxGame.VIRTUAL_GAME_WIDTH - pixmapFormatTexture.getWidth()) / 2, GdxGame.VIRTUAL_GAME_HEIGHT - 60 - pixmapFormatTexture.getHeight());
		pixmapHelperTexture = new Pixmap(maxPixmapSize, maxPixmapSize, Pixmap.Format.RGBA8888);
		pixmapHelperTexture.drawPixmap(pixmapFormatTexture, 0, 0, 0, 0, pixmapFormatTexture.getWidth(), pixmapFormatTexture.getHeight());
		setWidth(pixmapFormatTexture.getWidth());
		setHeight(pixmapFormatTexture.getHeight());

		// Both maps are the same size and start in step; imageAlphaMap keeps this starting state
		// while the static copy is the one changed during play.
		imageAlphaMap = new byte[(int) (getWidth() * getHeight())];
		PixmapHelper.imageAMap = new byte[(int) (getWidth() * getHeight())];
		Color color1 = new Color(), color2 = new Color();
		int objHeight = (int) getHeight();
		// the green channel of the alpha image marks destroyable pixels: 1 solid, 2 semi-transparent
		for (int col = 0; col < getWidth(); col++) {
			for (int row = 0; row < getHeight(); row++) {
				Color.rgba8888ToColor(color2, pixmapFormatTextureA.getPixel(col, row));
				if (color2.g > 0.99f) {
					imageAlphaMap[col * objHeight + row] = 1;
					PixmapHelper.imageAMap[col * objHeight + row] = 1;
					pixelsToDestroy++;
				} else if (color2.g <= 0.99f && color2.g >= 0.35f) {
					imageAlphaMap[col * objHeight + row] = 2;
					PixmapHelper.imageAMap[col * objHeight + row] = 2;

					pixelsToDestroy++;
					Color.rgba8888ToColor(color1, pixmapHelperTexture.getPixel(col, row));
					pixmapHelperTexture.drawPixel(col, row, Color.rgba8888(color1.r, color1.g, color1.b, color2.g));
				} else if (color2.g < 0.35f) {
					pixmapHelperTexture.drawPixel(col, row, Color.rgba8888(0, 0, 0, 0));
				}
			}
		}
		lastPixelIndex = (int) (getWidth() * getHeight());
		int armorWidth, armorHeight, armorFileIndex = 0, newY;
		Pixmap armorPixmap;
		if (mArmorList.size() > 0) {
			Pixmap.setBlending(Pixmap.Blending.SourceOver);
			armorWidth = 0;
			armorHeight = 0;
			for (ArmorObject loopVar : mArmorList) {
				if (loopVar.getType() >= 0) {
					armorPixmap = new Pixmap(Gdx.files.internal("data/atlas/level" + GameScreen.levelNumb + "/armor" + (armorFileIndex) + (".png")));
					armorWidth = armorPixmap.getWidth();
					armorHeight = armorPixmap.getHeight();
					newY = (int) (getHeight() - loopVar.getPosY() - armorHeight);
					for (int col = 0; col < armorWidth; col++) {
						for (int row = 0; row < armorHeight; row++) {
							Color.rgba8888ToColor(color2, armorPixmap.getPixel(col, row));
							if (color2.a > 0.1f && (loopVar.getType() == 0 || loopVar.getType() == 2)) {
								pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
								if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
									imageAlphaMap[pixelIndex] = -1;
									PixmapHelper.imageAMap[pixelIndex] = -1;

									pixelsToDestroy--;
								}
								pixmapHelperTexture.drawPixel(loopVar.getPosX() + col, row + newY, Color.rgba8888(color2.r, color2.g, color2.b, color2.a));
							} else if (color2.a > 0.1f && loopVar.getType() == 1) {
								if (!((color2.r <= 0.05f && color2.g >= 0.95f && color2.b <= 0.05f && color2.a >= 0.95f))) {
									pixmapHelperTexture.drawPixel(loopVar.getPosX() + col, row + newY, Color.rgba8888(color2.r, color2.g, color2.b, color2.a));

									pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
									if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
										imageAlphaMap[pixelIndex] = -1;
										PixmapHelper.imageAMap[pixelIndex] = -1;
										pixelsToDestroy--;
									}
								} else {
									pixelIndex = (loopVar.getPosX() + col) * objHeight + row + newY;
									if (pixelIndex >= 0 && pixelIndex < imageAlphaMap.length && (imageAlphaMap[pixelIndex] == 1 || imageAlphaMap[pixelIndex] == 2)) {
										// The explicit byte cast matches the compound += in
										// reInit; either way 1 becomes 11 and 2 becomes 12.
										imageAlphaMap[pixelIndex] = (byte) (imageAlphaMap[pixelIndex] + 10);
										PixmapHelper.imageAMap[pixelIndex] = (byte) (PixmapHelper.imageAMap[pixelIndex] + 10);
									}
								}
							}
						}
					}
					armorPixmap.dispose();
					armorFileIndex++;
				}
				loopVar.setWidth(armorWidth);
				loopVar.setHeight(armorHeight);
				loopVar.setPosX((int) (getPositionX() + loopVar.getPosX()));
				loopVar.setPosY((int) (getPositionY() + loopVar.getPosY()));
			}
			Pixmap.setBlending(Pixmap.Blending.None);
		}
		pixmapFormatTexture.dispose();
		pixmapFormatTextureA.dispose();
		// Always creates a new helper here, whereas reInit may reuse the existing one.
		pixmapHelper = new PixmapHelper(getWidth(), getHeight(), pixmapHelperTexture);
		setOriginX(getWidth() / 2f);
		setOriginY(getHeight() / 2f);
		currRotationSpeed = 0;
		pendulumAngle = 0;
		setRotation(0);
		bigRope.setRotation(0);
		addSpeeds(GameScreen.levelNumb);
		isFilterInited = false;
		for (ArmorObject loopVar : mArmorList) {
			loopVar.recalcArmorCoordsToGlobal();
		}
	}

	public void clearHighLight() {
		pixelsLight.clearParticles();
	}

	/**
	 * Moves the highlight particle to a random still-solid pixel. The row is flipped with
	 * getHeight() - y, because map rows count from the top but actor y counts up.
	 */
	public void highlightPixels() {
		pixelsLight.clearParticles();
		Vector2 indexVec = getObjectRandomPixelIndex();
		pixelsLight.setPosition(indexVec.x, getHeight() - indexVec.y);
		pixelsLight.createParticle("SpecialAreaSmall", true);
	}

	/**
	 * Returns the first index at or after startIndex whose shared-map value is exactly 1, or -1 if
	 * none; semi-transparent (2) and armor cells are skipped.
	 */
	private int seekPixelForward(int startIndex) {
		int result = -1;
		for (int i = startIndex; i < lastPixelIndex; i++) {
			if (PixmapHelper.imageAMap[i] == 1) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Mirror of seekPixelForward, scanning down to index 0.
	 */
	private int seekPixelBackward(int startIndex) {
		int result = -1;
		for (int i = startIndex; i >= 0; i--) {
			if (PixmapHelper.imageAMap[i] == 1) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Starts at a random fraction between 0.1 and 0.9 of the map, searches a random direction
	 * first and then the other. It converts the index to (column, row from top). Example: height
	 * 300 and index 30150 give (100, 150). With no cell equal to 1 the index is -1, which yields
	 * (0, -1).
	 */
	public Vector2 getObjectRandomPixelIndex() {
		Vector2 result;
		int height = (int) getHeight();
		float indexVector = 0.1f + mGenerator.nextFloat() * 0.79999995f, directionVector = mGenerator.nextFloat() - 0.5f;
		int startSeekPos = (int) (indexVector * lastPixelIndex), pixelIndex;
		if (directionVector >= 0) {
			pixelIndex = seekPixelForward(startSeekPos);
			if (pixelIndex == -1) pixelIndex = seekPixelBackward(startSeekPos);
		} else {
			pixelIndex = seekPixelBackward(startSeekPos);
			if (pixelIndex == -1) pixelIndex = seekPixelForward(startSeekPos);
		}
		result = new Vector2(pixelIndex / height, pixelIndex % height);
		return result;
	}

	public void restart() {
		// Restores every destroyed pixel by copying the saved map back over the shared one, then
		// rebuilds the helper from the untouched pixmap.
		System.arraycopy(imageAlphaMap, 0, PixmapHelper.imageAMap, 0, imageAlphaMap.length);
		pixmapHelper.restart(pixmapHelperTexture);
		isFilterInited = false;
		currRotationSpeed = 0;
		pendulumAngle = 0;
		setRotation(0);
		bigRope.setRotation(0);
	}

	/**
	 * Reads the speed scenario: a rotation type; then a rope Y position if the type is not 0; then
	 * up to ten angle values. maxAngleIndex ends at the last slot filled, or -1 if there were
	 * none.
	 */
	public void addSpeeds(int levelNumb) {

		for (int j = 0; j<rotationAngles.length; j++) {
			rotationAngles[j] = 0;
		}

		String speeds = null;
		try {
			speeds = GdxGame.files.getScenario("speed", "level" + levelNumb);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CustomScanner s = new CustomScanner(speeds);
		s.useDelimiter(" ");

		int type = s.nextInt();
		rotationType = type;
		if (type == 0) {
			setOriginX(getWidth() / 2f);
			setOriginY(getHeight() / 2f);
			bigRope.setVisible(false);
		} else {
			// pendulum: rotate around a point above the object, on the rope
			setOriginX(getWidth() / 2f);
			// The pivot sits 120 units above the object's top edge.
			setOriginY(getHeight() + 120);
			bigRope.setVisible(true);
			bigRope.setPositionY(s.nextInt());
			bigRope.setOriginX(26);
			// Places the rope's origin at the same parent-space point as the object's pivot.
			// Example: object Y 400 and height 300 give origin Y 420 and pivot 820; with rope Y
			// 700 the rope origin is 120.
			bigRope.setOriginY(getPositionY() + getOriginY() - bigRope.getPositionY());
		}
		maxAngleIndex = -1;
		for (int j = 0; j < rotationAngles.length; j++) {
			if (s.hasNext()) {
				rotationAngles[j] = s.nextInt();
				maxAngleIndex = j;
			}
		}
	}

	/**
	 * Probes an 8x8 set of points around the given centre and returns true when any probe hits a
	 * map value of 1, 2 or -1; 0, 11 and 12 are ignored. The first probe uses the centre itself.
	 * After each probe the coordinates reset to the start corner, so later probes step from startX
	 * and startY in eighths of halfWidth and halfHeight. Example: w = 16 gives halfWidth 8, startX
	 * = x - 4, and later columns x - 4 + i.
	 */
	public boolean checkCollision(float center_x, float center_y, float w, float h) {

		float halfWidth = w - w / 2f;
		float halfHeight = h - h / 2f;
		vectorPoint.set(center_x, center_y);
		// Converts through the shared GameScreen instance. scene2d returns the same vector it was
		// given, so localPoint ends up referring to vectorPoint.
		localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(vectorPoint);
		imageAlphaMapX = (int) (localPoint.x);
		imageAlphaMapY = (int) (getHeight() - localPoint.y);
		int startX = (int) (imageAlphaMapX - halfWidth / 2f), startY = (int) (imageAlphaMapY - halfHeight / 2f);

		int objHeight = (int) getHeight();
		for (int i = 0; i < 8; i++) {
			imageAlphaMapX = (int) (imageAlphaMapX + i * halfWidth / 8f);
			for (int j = 0; j < 8; j++) {
				imageAlphaMapY = (int) (imageAlphaMapY + j * halfHeight / 8f);
				// The strict > 0 checks mean column 0 and row 0 are never probed.
				if (imageAlphaMapX < getWidth() && imageAlphaMapY < getHeight() && imageAlphaMapX > 0 && imageAlphaMapY > 0) {
					if (PixmapHelper.imageAMap[imageAlphaMapX * objHeight + imageAlphaMapY] <= 2
							&& PixmapHelper.imageAMap[imageAlphaMapX * objHeight + imageAlphaMapY] != 0) {
						return true;
					}
				}
				imageAlphaMapY = startY;
			}
			imageAlphaMapX = startX;
		}
		return false;
	}

	/**
	 * Same test as checkCollision, but with one probe: both loops run only for i = j = 0, so only
	 * the centre point is checked.
	 */
	public boolean checkLaserCollision(float center_x, float center_y, float w, float h) {

		float halfWidth = w - w / 2f;
		float halfHeight = h - h / 2f;
		vectorPoint.set(center_x, center_y);
		localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(vectorPoint);
		imageAlphaMapX = (int) (localPoint.x);
		imageAlphaMapY = (int) (getHeight() - localPoint.y);
		int startX = (int) (imageAlphaMapX - halfWidth / 2f), startY = (int) (imageAlphaMapY - halfHeight / 2f);

		int objHeight = (int) getHeight();
		for (int i = 0; i < 1; i++) {
			imageAlphaMapX = (int) (imageAlphaMapX + i * halfWidth / 1f);
			for (int j = 0; j < 1; j++) {
				imageAlphaMapY = (int) (imageAlphaMapY + j * halfHeight / 1f);
				if (imageAlphaMapX < getWidth() && imageAlphaMapY < getHeight() && imageAlphaMapX > 0 && imageAlphaMapY > 0) {
					if (PixmapHelper.imageAMap[imageAlphaMapX * objHeight + imageAlphaMapY] <= 2
							&& PixmapHelper.imageAMap[imageAlphaMapX * objHeight + imageAlphaMapY] != 0) {
						return true;
					}
				}
				imageAlphaMapY = startY;
			}
			imageAlphaMapX = startX;
		}
		return false;
	}

	/**
	 * Frees the pixmap first; a failure there is logged and does not stop the helper's texture
	 * from being cleared.
	 */
	public void dispose() {
		try {
			pixmapHelperTexture.dispose();
		} catch (Exception e) {
			log.error("pixmapHelperTexture dispose failed");
		}
		pixmapHelper.clearTexture();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
	}

	@Override
	public float getWidth() {
		return super.getWidth();
	}

	@Override
	public float getHeight() {
		return super.getHeight();
	}

	public void setPositionX(float x) {
		setX(x);
	}

	public void setPositionY(float y) {
		setY(y);
	}

	/**
	 * Sets the object's position from its bottom-left corner, which is how the constructor and
	 * reInit place it.
	 */
	public void setPositionXY(float x, float y) {
		setX(x);
		setY(y);
	}

	/**
	 * Vertical centre in parent coordinates, ignoring rotation.
	 */
	public float getCenterY() {
		return getPositionY() + getHeight() / 2;
	}

	public float getPositionX() {
		return getX();
	}

	public float getPositionY() {
		return getY();
	}

	public float getAngle() {
		return getRotation();
	}

	@Override
	public void setOriginX(float x) {
		super.setOriginX(x);
	}

	@Override
	public void setOriginY(float y) {
		super.setOriginY(y);
	}

	@Override
	public void setOrigin(float x, float y) {
		setOriginX(x);
		setOriginY(y);
	}

	public void setOriginCenter() {
		setOriginX(getWidth() / 2f);
		setOriginY(getHeight() / 2f);
	}

	@Override
	public float getOriginX() {
		return super.getOriginX();
	}

	@Override
	public float getOriginY() {
		return super.getOriginY();
	}

	@Override
	public void setScale(float x, float y) {
		setScaleX(x);
		setScaleY(y);
	}

	@Override
	public float getScaleX() {
		return super.getScaleX();
	}

	@Override
	public float getScaleY() {
		return super.getScaleY();
	}

	@Override
	public void act(float delta) {
		if (!GameScreen.isGamePaused()) {
			super.act(delta);
		}
	}

	/**
	 * Convenience overload that draws at full parent alpha.
	 */
	public void draw(SpriteBatch batch) {
		draw(batch, 1f);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Rotation is advanced here with the frame delta, not in act, so it stops whenever the
		// game is paused or frozen.
		if (!GameScreen.isGamePaused()) {
			if (!GameScreen.isGameFreezed() && rotationType == 0) {
				setRotation(getRotation() + currRotationSpeed * Gdx.graphics.getDeltaTime());
			} else if (!GameScreen.isGameFreezed() && currRotationSpeed != 0) {
				// The pendulum phase only advances while the speed is nonzero. Rotation is the
				// sine of the phase times an amplitude; narrow objects swing wider. Example: width
				// 208 gives 15 + 100 * 0.04 = 19 degrees, and width 400 gives 16 degrees.
				pendulumAngle += currRotationSpeed * Gdx.graphics.getDeltaTime();
				if (getWidth() < 308) {
					setRotation(MathUtils.sinDeg(pendulumAngle) * (15 + (308 - getWidth()) * 0.04f));
				} else {
					setRotation(MathUtils.sinDeg(pendulumAngle) * (getWidth() * 0.04f));
				}
				bigRope.setRotation(getRotation());
			}
		}

		if (pixmapHelper.texture != null) {
			// Shaders and the mask are created on the first frame with a texture. The mask is
			// bound to texture unit 2 and unit 0 is reactivated, so the batch keeps binding the
			// object texture to unit 0.
			if (mask == null) {
				iceShader = createIceShader();
				defaultShader = SpriteBatch.createDefaultShader();
				mask = new Texture(Gdx.files.internal("data/atlas/main/ice-object.png"));
				mask.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				// the ice mask lives in texture unit 2
				iceShader.begin();
				iceShader.setUniformi("u_mask", 2);
				iceShader.end();
				mask.bind(2);
				Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			}

			// shadow pass, then the object itself
			batch.setColor(0, 0, 0, 0.5f * parentAlpha);
			// Offsets the copy by (3, -3) and tints it half-transparent black to act as a drop
			// shadow.
			batch.draw(pixmapHelper.texture, 3 + getX(), getY() - 3, getOriginX(), getOriginY(), getWidth(), getHeight(),
					getScaleX(), getScaleY(), getRotation(), 0, 0, (int) getWidth(), (int) getHeight(),
					false, false);
			batch.setColor(1, 1, 1, 1 * parentAlpha);
			batch.draw(pixmapHelper.texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
					getScaleX(), getScaleY(), getRotation(), 0, 0, (int) getWidth(), (int) getHeight(),
					false, false);

			if (GameScreen.isGameFreezed() && iceAlpha <= 0.99f) {
				iceAlpha += Gdx.graphics.getDeltaTime() * 2;
			} else if (!GameScreen.isGameFreezed() && iceAlpha >= 0.01f) {
				iceAlpha -= Gdx.graphics.getDeltaTime() * 2;
			}
			if (iceAlpha < 0) iceAlpha = 0;
			if (iceAlpha > 1) iceAlpha = 1;

			// The overlay reuses the object texture with the ice shader; below 0.1 opacity it is
			// skipped. The batch shader is then set back to the default one created above.
			if (iceAlpha >= 0.1f) {
				batch.setShader(iceShader);

				batch.setColor(1, 1, 1, iceAlpha * parentAlpha);
				batch.draw(pixmapHelper.texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
						getScaleX(), getScaleY(), getRotation(), 0, 0, (int) getWidth(), (int) getHeight(),
						false, false);
				batch.setShader(defaultShader);
			}
		}
		// Draws the children, including pixelsLight, after the object so the highlight appears on
		// top.
		super.draw(batch, parentAlpha);
	}
}
