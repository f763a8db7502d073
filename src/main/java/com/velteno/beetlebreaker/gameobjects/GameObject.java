/*
 * Draws a scene2d group from a texture-atlas skin, from a frame animation built out of numbered
 * atlas regions, and from named particle effects, and offsets all of them horizontally when the
 * game runs in parallax mode. Each frame, draw() first loads a skin or animation if skinRegion is
 * null and then advances the animation. It then draws the skin, then the children, with particles
 * drawn either before or after everything else. Animations are shared through
 * ImageCache.animations under their texture name. Position, origin and size setters multiply by
 * GdxGame's HD ratios, while the "Literally" variants store raw values and the getters return
 * stored values.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.GameObjectAnimation;
import com.velteno.beetlebreaker.cameras.ParallaxCamera;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

public class GameObject extends Group {

	public String skinName = ""; /** Key for skin in atlas texture */
	public String folderName = "main"; /** Atlas folder the skin is loaded from */
	public TextureRegion skinRegion; /** Picture to draw */

	private boolean enableBlending = true;
	/**
	 * Horizontal parallax factor; any value from 0.99 up to 1.01 (exclusive) leaves useParallax
	 * false, so the object moves with the camera.
	 */
	private float parallaxX = 1; 
	/**
	 * Scratch x used by drawSkin and drawParticles: the actor x minus the parallax shift.
	 */
	private float parallaxCameraOffsetX;
	public boolean haveAnimation = false;
	
	public boolean pongAnimation = false;
	public boolean animPaused = false;
	

	/**
	 * A maintainer should not confuse this with animPaused; calcNextFrame reads neither field.
	 */
	public float pauseAnim = 0; // used for pauses during animation
	public Animation animCache;
	public float animWaitTimer = 0;
	
	/**
	 * Seconds elapsed in the current animation; calcNextFrame advances it and resets it to 0 when
	 * a timed animation ends.
	 */
	private float stateTime = 0;
	
	/**
	 * Runs in every constructor, so GdxGame.beetleStage must exist and use a ParallaxCamera before
	 * any GameObject is built; otherwise the cast throws.
	 */
	private final ParallaxCamera camera = (ParallaxCamera) GdxGame.beetleStage.getCamera();
	
	/**
	 * Only the constructors that take a parallax factor recompute this; the others leave it false.
	 */
	private boolean useParallax = false;
	/**
	 * Set while particles are parallax-shifted, so that the non-parallax branch of drawParticles
	 * moves them back once.
	 */
	private boolean needChangePos = false;
	/**
	 * Asks drawParticles to reapply the parallax shift to particle positions; it is cleared after
	 * each parallax-mode pass.
	 */
	private boolean changeParticlesParallaxPos = true;

	/**
	 * One renderer shared by every instance, created when the class first loads.
	 */
	public static final ShapeRenderer shapeRenderer = new ShapeRenderer();
	
	protected boolean 	filter = false;
	/**
	 * The value setSkin restores into filter each time a skin loads.
	 */
	private boolean 	customizedFilter = false;
	
	public boolean loadSkinOnDraw = false;

    
    private Color objectColor;
    
    
    public boolean mDrawParticlesFirst = false;
	public boolean isParticlesPaused = false;
	public boolean enableLighten = false;
	
	/**
	 * With parallaxX still at 1, useParallax stays false here.
	 */
	public GameObject()
	{
		GdxGame.beetleStage.getRoot().addActor(this);
		useParallax =  (parallaxX <= 0.99f || parallaxX >= 1.01f);
		this.setTouchable(Touchable.disabled);
		particleStack = new ObjectMap<String, ParticleEffect>();	
	}
	
	/**
	 * Base constructor that most of the others delegate to; it does not set parallaxX or
	 * useParallax.
	 */
	public GameObject(String name, String skinName, boolean addToRoot)
	{
		super.setName(name);
		this.skinName = skinName;
		if (addToRoot)
		{
			GdxGame.beetleStage.getRoot().addActor(this);
		}
		this.setTouchable(Touchable.disabled);
		particleStack = new ObjectMap<String, ParticleEffect>();	
	}
	
	public GameObject(String name, boolean addToRoot, float parallaxX, float parallaxY)
	{
		super.setName(name);
		this.parallaxX = parallaxX;
		if (addToRoot)
		{
			GdxGame.beetleStage.getRoot().addActor(this);
		}        		
		useParallax = (this.parallaxX <= 0.99f || this.parallaxX >= 1.01f);
		this.setTouchable(Touchable.disabled);
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	public GameObject(boolean addToRoot, float parallaxX, float parallaxY)
	{
		this.parallaxX = parallaxX;
		if (addToRoot)
		{
			GdxGame.beetleStage.getRoot().addActor(this);
		}        		
		useParallax = (this.parallaxX <= 0.99f || this.parallaxX >= 1.01f);
		this.setTouchable(Touchable.disabled);
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	/**
	 * The delegated constructor already created particleStack; this line replaces it with another
	 * empty map.
	 */
	public GameObject(String name)
	{
		this(name, name, true);	
		particleStack = new ObjectMap<String, ParticleEffect>();		
	}
	
	public GameObject(String name, boolean add_to_root)
	{
		this(name, name, add_to_root);
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	/**
	 * set_blending false makes draw() switch batch blending off around the skin; parallaxY is
	 * accepted but not stored.
	 */
	public GameObject(String name, boolean add_to_root, boolean set_blending, float parallaxX, float parallaxY)
	{
		this(name, name, add_to_root);
		this.enableBlending = set_blending;
		this.parallaxX = parallaxX;
		useParallax = (this.parallaxX <= 0.99f || this.parallaxX >= 1.01f);
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	public GameObject(String name, String skinName,boolean add_to_root, boolean set_blending, float parallaxX, float parallaxY)
	{
		this(name, skinName, add_to_root);
		this.enableBlending = set_blending;
		this.parallaxX = parallaxX;
		useParallax = (this.parallaxX <= 0.99f || this.parallaxX >= 1.01f);
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	public GameObject(String name, boolean add_to_root, boolean set_blending)
	{
		this(name, name, add_to_root);
		this.enableBlending = set_blending;
		particleStack = new ObjectMap<String, ParticleEffect>();
	}
	
	 /**
	  * @function    setOnCreateFilter
	  * @description Should be called in constructor to enable/disable filtering of skin
	  * 			
	  */
	public void setOnCreateFilter(Boolean filter)
	{
		// Unboxes the Boolean, so passing null throws NullPointerException.
		this.filter = filter;
		this.customizedFilter = filter;
	}
	
	/** loads skin picture into GameObject */
	public void setSkin()
	{
		// An empty skinName leaves skinRegion and the size untouched.
		filter = customizedFilter;
		if (!skinName.equals(""))
		{
			skinRegion = null;
			try 
	        {
				// AssetManager.get throws GdxRuntimeException when the atlas is not loaded, and
				// findRegion returns null for an unknown name; both cases are logged and leave
				// skinRegion null.
				skinRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(skinName);
	        } catch (GdxRuntimeException e) {
	    		e.printStackTrace();
	    		Gdx.app.log("Skin not found!!! ", skinName);
	    		return;
	        }
	
	        if (skinRegion == null) {
				Gdx.app.log("Skin not found!!! ", skinName);
				return;
			}
			// Size is only filled when unset, and setWidth scales it: a 64-pixel region with
			// HD_X_RATIO 1.5 gives width 96.
			if (getWidth() == 0) { 
				setWidth(skinRegion.getRegionWidth());
			}
			if (getHeight() == 0) { 
				setHeight(skinRegion.getRegionHeight()); 
			}
		
			enableFiltering();
		}
	}
	
	/**
	 * Posts the filter change to the render thread and applies it only on screens with a height
	 * ratio of at least 1.5. The Linear filter is set on the whole atlas texture, so every region
	 * on that page is affected, and only once.
	 */
	private void enableFiltering() 
	{
		if (GdxGame.viewPortHeightRatio < 1.5f) {
			return;
		}

		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				if (skinRegion.getTexture().getMinFilter() != Texture.TextureFilter.Linear) {
					skinRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
					Gdx.app.log("FILTERING - ", skinName);
				}
			}    			
		});
	}

	/**
	 * Set by AddAnim; loadAnimationFrames changes its framesCount.
	 */
	private GameObjectAnimation.AnimKey animParam; /** Animation parameters*/
	
			
	/** load animation frames into GO */
	public void loadAnimationFrames() 
	{
		String frame_numb;
		animCache = ImageCache.animations.get(animParam.animTexName);
		if (animCache == null) {
			Array<TextureRegion> anim_tex_regions = new Array<TextureRegion>();
			while (true) {
				if (animParam.framesCount < 10) {
					frame_numb = "-f000" + String.valueOf(animParam.framesCount);
				} else {
					frame_numb = "-f00" + String.valueOf(animParam.framesCount);
				}
				TextureRegion currFrame = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(animParam.animTexName + frame_numb);
				if (currFrame == null)
					break;
				anim_tex_regions.add(currFrame);
				animParam.framesCount++;
			}
			animParam.framesCount--;
			int pong_frames = animParam.framesCount;
			// With five frames it appends f0004, f0003 and f0002, so the sequence 1-2-3-4-5-4-3-2
			// loops back to f0001 without repeating the end frames.
			if (animParam.isPong) /* append frames in reverse order */{
				animParam.framesCount += animParam.framesCount - 1;
				while (pong_frames > 2) {
					pong_frames--;
					String pong_numb = pong_frames < 10 ? "-f000" + pong_frames : "-f00" + pong_frames;
					TextureRegion currFrame = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion(animParam.animTexName + pong_numb);
					anim_tex_regions.add(currFrame);
				}
			}
			
		
			ImageCache.animations.put(animParam.animTexName, new Animation(animParam.frameDuration, anim_tex_regions));
		
			animCache = ImageCache.animations.get(animParam.animTexName);
		
		}
		// The first frame becomes the skin, so draw() stops calling this method and starts
		// advancing frames.
		skinRegion = animCache.getKeyFrame(0.0f, false);
		if (getWidth() == 0) {
			setWidth(skinRegion.getRegionWidth());
		}
		if (getHeight() == 0) {
			setHeight(skinRegion.getRegionHeight());
		}
	}
	
	public boolean hasActiveActions()
	{
		if (getActions().size != 0) return true;
		else return false;
	}

	/** restart all actions that present on this object */
	public void restartActions()
	{
		if (getActions().size > 0)
		{
			for (int i = 0; i < this.getActions().size; i++)
			{
				getActions().get(i).restart();						
			}
		}
	}
	
		/**
		 * Only records the parameters; draw() builds the frames later, and does so only while
		 * skinRegion is null.
		 */
		public void AddAnim(GameObjectAnimation.AnimKey animParam)
	{		
		this.haveAnimation = true;		
		this.animParam = animParam;	
	}
		
	/**
	 * One flag for all effects; each createParticle call overwrites it.
	 */
	private boolean effectsInheritPos;

	public ObjectMap<String, ParticleEffect> particleStack;
	/**
	 * Fills an effect that createParticle already put in particleStack, using
	 * data/particles/<name>.txt and images from the particles atlas. It then places the effect at
	 * the object's pivot, which is x plus originX and y plus originY.
	 */
	public void loadParticleData(String part_name)
	{
		long t1 = System.currentTimeMillis();
		ParticleEffect e = particleStack.get(part_name);
		TextureAtlas pAtlas;
		try
		{
			pAtlas = ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class);
			FileHandle f = Gdx.files.internal("data//particles/" + part_name + ".txt");
			e.load(f, pAtlas);
		}
		catch (GdxRuntimeException ex)
		{
			ex.printStackTrace();
			Gdx.app.log("particles not found!!! for ", getName());
			return;
		}
		
		if (pAtlas == null) {
			Gdx.app.log("particles not found!!! for ", getName());
			return;
		}
		
		e.setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
		long t2 = System.currentTimeMillis();
	}
	
	/**
	 * Creates an empty effect; drawParticles sees it has no emitters and loads its data on a later
	 * frame. Reusing a name replaces the earlier effect.
	 */
	public void createParticle(String effect_name, Boolean inherit_pos)
	{
		this.effectsInheritPos = inherit_pos;
		ParticleEffect e = new ParticleEffect();
		particleStack.put(effect_name, e);
	}
	
	public int getParticlesCount()
	{
		return particleStack.size;
	}
	
	public void clearParticles()
	{
		if (particleStack != null)
		{
			if (particleStack.size > 0)
			{
				particleStack.clear();
			}
		}
	}
	
	public void clearParticle(String name)
	{
		if (particleStack != null)
		{
			if (particleStack.size > 0)
			{
				particleStack.remove(name);
			}
		}
	}
	
	public void clearParticlesAndRemove()
	{
		clearParticles();
	}
	
	@Override
	public void setOriginX(float x_coord)
	{
		// Scales by HD_X_RATIO, so 10 becomes 15 at a ratio of 1.5. The getter returns the scaled
		// value, so feeding it back into this setter scales it twice.
		super.setOriginX(GdxGame.HD_X_RATIO * x_coord);
	}
	
	public void setOriginXLiterally(float x_coord)
	{
		super.setOriginX(x_coord);
	}
	
	@Override
	public void setOriginY(float y_coord)
	{
		super.setOriginY(GdxGame.HD_Y_RATIO * y_coord);
	}
	
	public void setOriginYLiterally(float y_coord)
	{
		super.setOriginY(y_coord);
	}
	
	@Override
	public void setWidth(float width_)
	{
		super.setWidth(GdxGame.HD_X_RATIO * width_);
	}
	
	public void setWidthLiterally(float width_)
	{
		super.setWidth(width_);
	}
	
	@Override
	public void setHeight(float height_)
	{
		super.setHeight(GdxGame.HD_Y_RATIO * height_);
	}
	
	public void setHeightLiterally(float height_)
	{
		super.setHeight(height_);
	}
	
	@Override
	public float getOriginX()
	{
		return super.getOriginX();
	}
	
	@Override
	public float getWidth()
	{
		return super.getWidth();
	}
	
	@Override
	public float getHeight()
	{
		return super.getHeight();
	}
	
	@Override
	public float getOriginY()
	{
		return super.getOriginY();
	}
	
	public float getPositionX()
	{
		return super.getX();
	}
	
	private float sin;
	private float cos;

	/**
	 * Rotates (x, y) about this actor's pivot by its current rotation in degrees. With the pivot
	 * at (0,0) and a rotation of 90, the point (1,0) maps to (0,1).
	 */
	public Vector2 getRotatedPoint(float x, float y)
	{
		sin = MathUtils.sinDeg(getRotation());  
		cos = MathUtils.cosDeg(getRotation());
		float xnew = getX() + getOriginX() + (x - (getX() + getOriginX())) * cos - (y - (getY() + getOriginY())) * sin;
		float ynew = getY() + getOriginY() + (y - (getY() + getOriginY())) * cos + (x - (getX() + getOriginX())) * sin;
		return new Vector2(xnew, ynew);
	}
	
	/**
	 * The same rotation about an explicit pivot (ox, oy) by the given angle in degrees; the sin
	 * and cos fields are overwritten on each call.
	 */
	public Vector2 getRotatedPoint(float x, float y, final float ox, final float oy, final float angle)
	{
		sin = MathUtils.sinDeg(angle);
		cos = MathUtils.cosDeg(angle);
		float xnew = (x - ox) * cos + ox - (y - oy) * sin;
		float ynew = (y - oy) * cos + oy + (x - ox) * sin;
		return new Vector2(xnew, ynew);
	}
	
	public Vector2 getCenter()
	{
		// Uses the unscaled, unrotated box.
		return new Vector2(getX() + getWidth()/2, getY() + getHeight()/2);
	}
	
	public float getPositionY()
	{
		return getY();
	}
	
	public void setPositionX(float posx)
	{
		setX(GdxGame.HD_X_RATIO * posx);
	}
	
	public void setPositionY(float posy)
	{
		setY(GdxGame.HD_Y_RATIO * posy);
	}
	
	public void setPositionXY(float posx, float posy)
	{
		setX(GdxGame.HD_X_RATIO * posx);
		setY(GdxGame.HD_Y_RATIO * posy);
	}
	
	public void setPositionXYLiterally(float posx, float posy)
	{
		setX(posx);
		setY(posy);
	}
	
	public void setPositionXLiterally(float posx)
	{
		setX(posx);
	}
	
	public void setPositionYLiterally(float posy)
	{
		setY(posy);
	}
	
	
	/**
	 * Skips drawing when the parent or own alpha is at most 0.01. Without parallax, the optional
	 * lighten mode switches to additive blending for this one draw and then restores normal alpha
	 * blending. In parallax mode, enableLighten is not consulted.
	 */
	protected void drawSkin(SpriteBatch batch, float parentAlpha)
	{		
		if (skinRegion != null)
		{

	        objectColor = this.getColor();
	        
	        if (parentAlpha <= 0.01f || objectColor.a <= 0.01f) return;
	        
				if (!GdxGame.enableParallax)
				{
					
					batch.setColor(objectColor.r, objectColor.g, objectColor.b, objectColor.a * parentAlpha);
					
					if (enableLighten)
					{
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					}
					// Core draw method
					batch.draw(skinRegion, getX(), getY(), getOriginX(), getOriginY(),
							getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
					
					if (enableLighten)
					{
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					}
				}
				else
				{
					parallaxCameraOffsetX = getX();			
			        if (this.useParallax)
			        {
			        	// We recalculate the parallax only when the position of element trully changes we reuse the old matrix if possible
			        	if(camera.recalculateParallax(parallaxX)) {
			        		batch.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxX));
			        	}
			            // With viewport width 800 and parallaxX 0.5, the skin is drawn 400 units
			            // left of its x.
			            parallaxCameraOffsetX -= camera.viewportWidth * (1-parallaxX);
			        }
			        else
			        {
			        	if(camera.recalculateParallax(1)) {
			        		batch.setProjectionMatrix(camera.calculateParallaxMatrix(1));
			        	}
			        }
			        
			        batch.setColor(objectColor.r, objectColor.g, objectColor.b, objectColor.a * parentAlpha);
			        
					// Core draw method
					batch.draw(skinRegion, parallaxCameraOffsetX, getY(), getOriginX(), getOriginY(),
						getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());		
				}	
		}
	}
	
	/**
	 * Looped animations cycle forever. Timed ones also cycle until stateTime passes durationTime,
	 * then drop the skin (unless leaveLastFrame is set), reset the clock and clear haveAnimation.
	 * After that, draw() may load the static skin if loadSkinOnDraw is set. A durationTime of 0
	 * plays once and holds the last frame, because non-looping getKeyFrame clamps to it.
	 */
	private void calcNextFrame()
	{
		stateTime += Gdx.graphics.getDeltaTime();
		
		if (this.animParam.isLooped)
			skinRegion = animCache.getKeyFrame(stateTime, true);
		else
		{
			if (this.animParam.durationTime >= stateTime)
				skinRegion = animCache.getKeyFrame(stateTime, true);							
			else
			{
				if (this.animParam.durationTime == 0)
				{
					skinRegion = animCache.getKeyFrame(stateTime, false);							
				}
				else
				{										
					if (!this.animParam.leaveLastFrame) 
					{
						skinRegion = null;                        		
					}
					
					stateTime = 0;
					this.haveAnimation = false;
				}
			}
		}
	}
	
	/**
	 * ParticleEffect.draw with the frame delta both updates and renders each effect, so effects do
	 * not advance while this method is skipped.
	 */
	public void drawParticles(SpriteBatch batch, float parentAlpha)
	{
		if (particleStack != null)
		{
			if (particleStack.size > 0)
			{
				for (String p : particleStack.keys())
				{
					
					if (!GdxGame.enableParallax)
					{
						if (effectsInheritPos)
						{
							particleStack.get(p).setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
						}
						
						// Runs once after parallax mode was left, putting particles back at the
						// unshifted pivot and flagging a reshift if parallax returns.
						if (useParallax && needChangePos)
						{
							needChangePos = false;
							changeParticlesParallaxPos = true;
							particleStack.get(p).setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());								
						}
						
						// An unloaded effect is loaded and the method returns, so the remaining
						// effects are not drawn this frame.
						if (particleStack.get(p).getEmitters().size == 0)
						{
							loadParticleData(p);
							return;
						}
						
						// Effects are hidden, and also not advanced, when the actor alpha is 0.1
						// or less.
						if (getColor().a > 0.1f)
						{
							if (!isParticlesPaused)
							{
								if (particleStack.get(p) != null) particleStack.get(p).draw(batch, Gdx.graphics.getDeltaTime());
							}
						}					
					}
					else
					{	
						//load particle if not loaded
						if (particleStack.get(p).getEmitters().size == 0)
						{
							loadParticleData(p);
						}
						
						//recalculate x and y if parent changes own pos
						if (effectsInheritPos)
						{
							if (!useParallax) particleStack.get(p).setPosition(getPositionX() + getOriginX(), getPositionY() + getOriginY());
							else changeParticlesParallaxPos = true; 
						}
						
						//shift particle position by the parallax offset
						if (useParallax && changeParticlesParallaxPos)
						{
							needChangePos = true;
							parallaxCameraOffsetX = getPositionX();
							parallaxCameraOffsetX -= camera.viewportWidth * (1-parallaxX);
							particleStack.get(p).setPosition(parallaxCameraOffsetX + getOriginX(), getPositionY() + getOriginY());
						}
						
						if (useParallax)
						{
				        	// We recalculate the parallax only when the position of element trully changes we reuse the old matrix if possible
				        	if(camera.recalculateParallax(parallaxX)) {
				        		batch.setProjectionMatrix(camera.calculateParallaxMatrix(parallaxX));
				        	}
				        }
				        else
				        {
				        	if(camera.recalculateParallax(1)) {
				        		batch.setProjectionMatrix(camera.calculateParallaxMatrix(1));
				        	}
				        }
						
						if (particleStack.get(p) != null) particleStack.get(p).draw(batch, Gdx.graphics.getDeltaTime());
					}
				}
				// Clearing the flag after the loop makes the shift apply only once unless
				// positions are inherited.
				if (GdxGame.enableParallax && useParallax) changeParticlesParallaxPos = false;
			}
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		if (this.isVisible())
		{					
			// While the game screen is paused, particles are neither updated nor drawn.
			if (mDrawParticlesFirst)
			{
				if (!GameScreen.isGamePaused()) drawParticles(batch, parentAlpha);
			}			
			
			// Lazy load: for a static skin, loadSkinOnDraw must be set; an animation loads
			// whenever haveAnimation is true.
			if (this.skinRegion == null)
			{
				if (!haveAnimation && loadSkinOnDraw && !skinName.equals(""))
				{
					setSkin();
				}
				else if (haveAnimation)
				{
					loadAnimationFrames();
				}
			}

			if (skinRegion != null)
			{
				if (haveAnimation)
				{
					calcNextFrame();
				}
				
				if (!enableBlending)
				{
	            	batch.disableBlending();
					drawSkin(batch, parentAlpha);
					batch.enableBlending();     	            	
	            }
	            else
	            {
	            	drawSkin(batch, parentAlpha);
	            }
			}
			
			// Children are drawn through Group.draw after this object's skin, so they appear on
			// top of it.
			if (this.getChildren().size > 0)
			{						
				super.draw(batch, parentAlpha);
			}
			
			if (!mDrawParticlesFirst)
			{
				if (!GameScreen.isGamePaused()) drawParticles(batch, parentAlpha);
			}
		}
	}
	
	/**
	 * Removes only the shared cache entry; objects holding animCache keep their reference, and the
	 * next loadAnimationFrames for that name rebuilds it.
	 */
	public void clearAnimCache()
	{
		if (animParam != null)
		{
			ImageCache.animations.remove(animParam.animTexName);
		}
	}
	
	public void clearSkinAndName()
	{
		skinName = "";
		skinRegion = null;
	}
	
	public void clearSkin()
	{
		skinRegion = null;
	}
	
	/**
	 * Replaces Group.clear without calling it, so children and actions stay attached; it only
	 * clears skins and animation caches recursively. Every child must be a GameObject or the cast
	 * throws.
	 */
	@Override
	public void clear()
	{	
		SnapshotArray<Actor> objects = this.getChildren();

		for (int i = 0; i < objects.size; i++) 
		{
	        GameObject obj = (GameObject) objects.get(i);
	        obj.clear();    	
	    }
		
		//remove all animations
		clearAnimCache();
		clearSkinAndName();
	}

	public void setEffectsInheritPos(boolean effectsInheritPos) {
		this.effectsInheritPos = effectsInheritPos;
	}
}
