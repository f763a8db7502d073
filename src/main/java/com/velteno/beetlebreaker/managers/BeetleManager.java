/*
 * Runs the slingshot beetles and bonus pickups of a level: it builds the beetle, egg, shop and
 * bonus actors from level parameters and scenario strings, keeps per-type counts on the type
 * buttons, and picks and activates the beetle for each turn. Armed eggs form a graph. eggsVertex
 * holds the eggs by actor name and eggsRibs holds their links, each drawn by a connector and a
 * spark actor. calcChainExplosion queues eggs that are in range or linked, and think() detonates
 * the queue 0.2 s later and then drops exploded eggs and their links. Bonuses appear and expire by
 * the static turn counter in updateBonuses, fly away when an explosion catches them, and on
 * landing unlock hidden beetles of their type. Timer tasks are kept in a list so that restart()
 * can cancel them before it resets the state.
 */
package com.velteno.beetlebreaker.managers;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenPaths;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.bbengine.GraphRib;
import com.velteno.beetlebreaker.bbengine.PerksMachine;
import com.velteno.beetlebreaker.beetles.ArmedEgg;
import com.velteno.beetlebreaker.beetles.ArmedEggMovable;
import com.velteno.beetlebreaker.beetles.BoomBeetle;
import com.velteno.beetlebreaker.beetles.FanBeetle;
import com.velteno.beetlebreaker.beetles.FreezeBeetle;
import com.velteno.beetlebreaker.beetles.FullTwinBeetle;
import com.velteno.beetlebreaker.beetles.KarateBeetle;
import com.velteno.beetlebreaker.beetles.MegaBeetle;
import com.velteno.beetlebreaker.beetles.MinerBeetle;
import com.velteno.beetlebreaker.beetles.RegularBeetle;
import com.velteno.beetlebreaker.beetles.SimulationBeetle;
import com.velteno.beetlebreaker.beetles.TwinBeetle;
import com.velteno.beetlebreaker.buttons.BeetleButton;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.gameobjects.ArmBlick;
import com.velteno.beetlebreaker.gameobjects.ArmBlickMovable;
import com.velteno.beetlebreaker.gameobjects.ArmStretch;
import com.velteno.beetlebreaker.gameobjects.ArmStretchMovable;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.ghostbeetles.BonusDiamond;
import com.velteno.beetlebreaker.ghostbeetles.BoomGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.FanGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.GreenBonusStar;
import com.velteno.beetlebreaker.ghostbeetles.KarateGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.MinerGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.RedBonusStar;
import com.velteno.beetlebreaker.ghostbeetles.RegularGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.TwinsGhostBeetle;
import com.velteno.beetlebreaker.ghostbeetles.YellowBonusStar;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle.BeetleState;
import com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle;
import com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle.BonusBeetleState;
import com.velteno.beetlebreaker.managers.PerksManager.BeetleUpgradePerk;
import com.velteno.beetlebreaker.managers.PerksManager.CommonPerk;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.UUID;

public class BeetleManager
{
	/**
	 * Turn counter shared by every instance. setLoadingCounter applies perk effects and rage on
	 * each change, resetStaticFields sets it to 1, and removeAllBonusBeetles sets it to 0.
	 */
	private static int loadingCounter;
	/**
	 * Translucent, untouchable type-100 beetle created last in addBeetles. Other code reaches it
	 * through getSimulationBeetle.
	 */
	private static SimulationBeetle ghostSimulationBeetle;

	/**
	 * Sound name built as "get_star" plus a random index each time a star or diamond is caught.
	 */
	private String starCollectSoundName;
	/**
	 * Size of the explosion queue taken before the loop in ExplodeScheduledBeetles, so the loop
	 * runs a fixed number of times.
	 */
	private int scheduledExplosionsSize;	
	/**
	 * Scratch reference reused by every creation block and by the explosion and cleanup loops. It
	 * holds only the most recently handled beetle.
	 */
	private AbstractBeetle beetle;
	private Iterator<Entry<String, AbstractBeetle>> eggVertexIterator;
	/**
	 * Type of the last beetle taken from a button. loadNextBeetle uses it to offer the same type
	 * again on the next turn.
	 */
	private int lastBeetleType;
	/**
	 * Beetle currently loaded or in flight. Many methods dereference it without a null check, so
	 * they need it set. restartManager clears it.
	 */
	private AbstractBeetle activeBeetle;
	/**
	 * Single diamond bonus of type 100 made once in the constructor. It is reused across turns and
	 * restarts, and it enters bonusBeetleList only while it is live.
	 */
	private final BonusDiamond bonusDiamond;
	/**
	 * Every launchable beetle, including bonus, shop and simulation beetles. Lookups pick entries
	 * by type, state and name suffix.
	 */
	public final ArrayList<AbstractBeetle> beetleList;	
	/**
	 * Ghost bonus beetles, stars and, while active, the diamond. calcChainExplosion and
	 * updateBonuses scan it.
	 */
	public final ArrayList<AbstractBonusBeetle> bonusBeetleList;	
	public float pixelsLabelValue;
	public GdxGame game;
	/**
	 * The eight type buttons. Their beetleTypeCount values are the remaining launches per type.
	 * They must be assigned before restart, getBeetlesCount or any click handling, because those
	 * use them without null checks.
	 */
	public BeetleButton regularBtn;
	public BeetleButton minerBtn;
	public BeetleButton fanBtn;
	public BeetleButton boomBtn;
	public BeetleButton karateBtn;
	public BeetleButton twinsBtn;
	public BeetleButton megaBtn;
	public BeetleButton freezeBtn;
	
	/**
	 * Actor names looked up in the root group. Each name must resolve to an actor, because
	 * isShopEggsInFly and restartShopEggs cast and use the result directly.
	 */
	public final ArrayList<String> shopEggsListNames;
	/**
	 * Vertices of the armed-egg graph, keyed by actor name. Only eggs passed to checkConnections
	 * enter it. cleanExplodeBeetles and restartManager take them out.
	 */
	private final HashMap<String, AbstractBeetle> eggsVertex;
	/**
	 * Edges between egg names. The rib name is also the name of the connector actor, and that name
	 * plus "spark" is the name of the moving spark actor.
	 */
	private final ArrayList<GraphRib> eggsRibs;
	/**
	 * Keys into eggsVertex waiting to explode, handled oldest first.
	 */
	private final ArrayList<String> scheduledExplosions;
	/**
	 * Scratch set filled by isValidRib during one checkConnections pass and cleared at its end.
	 */
	private final ArrayList<String> visitedVertices;
	/**
	 * Seconds left before queued eggs explode. calcChainExplosion sets it to 0.2 and think counts
	 * it down. A value of 0 or less means idle.
	 */
	private float scheduleExplosionTimer;
	/**
	 * Per-entry decision in checkConnections on whether to add a link. It is reset to false before
	 * each entry.
	 */
	private boolean uniqueKey;	
	/**
	 * Pattern "##" formats numbers as whole digits with no fraction part.
	 */
	public final DecimalFormat dec;
	/**
	 * Only stored and returned here. Rage itself comes from the perk check in isBeetlesInRage.
	 */
	private int beetleEnrageTimer;	
	/**
	 * Radius last computed by calcExplosionRadius. The method writes it as a side effect and also
	 * returns it.
	 */
	private int explRadius;	
	/**
	 * Tasks scheduled here for delayed bonus and star changes. restart cancels every task in this
	 * list.
	 */
	private final ArrayList<Task> bManagerTimerTasks;
	Logger log;	
	/**
	 * Point reused for coordinate conversions, so these paths do not allocate a new vector each
	 * time.
	 */
	private final Vector2 vectorPoint;
	private final Random randomGenerator;
	/**
	 * Launch velocity overwritten by shotFanEggs and disconnectTweens for each egg or twin.
	 */
	private Vector2 velocity;
	
	public BeetleManager()
	{		
        // Collections start empty, and the timer starts at 0 so think does nothing until an
        // explosion is queued. The buttons and game are not set here, and the owner must assign
        // them.
        scheduleExplosionTimer = 0f;
        uniqueKey = true;
        beetleList = new ArrayList<AbstractBeetle>();
        shopEggsListNames = new ArrayList<String>();
        bonusBeetleList = new ArrayList<AbstractBonusBeetle>();        
        eggsVertex = new HashMap<String, AbstractBeetle>();
        eggsRibs = new ArrayList<GraphRib>();
        scheduledExplosions = new ArrayList<String>();
        visitedVertices = new ArrayList<String>();        
        dec = new DecimalFormat("##");                
        beetleEnrageTimer = 0;
        explRadius = 0;
        bManagerTimerTasks = new ArrayList<Task>();
        log = new Logger("BeetleManager");
        vectorPoint = new Vector2(0, 0);
		randomGenerator = new Random();
        velocity = new Vector2();
        
    	// The diamond starts hidden and TAKEN. Those are exactly the conditions tryActivateDiamond
    	// checks before it places and shows the diamond.
    	bonusDiamond = new BonusDiamond("bonus-diamond", "bonus-diamond");
    	bonusDiamond.setOriginX(18);
    	bonusDiamond.setOriginY(17.5f);
    	// Type 100 sends the diamond to the case 100 branch of calcChainExplosion, which counts
    	// the diamond when it is caught.
    	bonusDiamond.setType(100);
    	bonusDiamond.setVisible(false);
    	bonusDiamond.setActiveState(BonusBeetleState.TAKEN);	
        bonusDiamond.setOnCreateFilter(true);
        bonusDiamond.createParticle("DiamondMagic1", true);
	}	
	
	/**
	 * Gives the static state level-start values: turn 1 and no simulation beetle. It bypasses
	 * setLoadingCounter, so no perk side effects run.
	 */
	public static void resetStaticFields()
	{
		loadingCounter = 1;
		ghostSimulationBeetle = null;
	}
	
	/**
	 * Lists the neighbours of a vertex by scanning every rib and taking its other end. The cost is
	 * linear in the number of ribs. Duplicate ribs give duplicate neighbours, and an unknown node
	 * gives an empty list.
	 */
	private ArrayList<String> getNodes(String node)
	{
		ArrayList<String> nodesList = new ArrayList<String>();
		for(int i=0; i<eggsRibs.size(); i++)
		{
			if (eggsRibs.get(i).vertex1.equals(node))
			{
				nodesList.add(eggsRibs.get(i).vertex2);
			}
			else
			if (eggsRibs.get(i).vertex2.equals(node))
			{
				nodesList.add(eggsRibs.get(i).vertex1);
			}
		}
		return nodesList;
	}	
	
	public void setBeetleEnrageTimer(int i)	
	{
		beetleEnrageTimer = i;
	}
	
	public int getBeetleEnrageTimer()
	{
		return beetleEnrageTimer;
	}
	
	/**
	 * Rage depends only on the MOUSTACHE perk, not on beetleEnrageTimer.
	 */
	public boolean isBeetlesInRage()
	{
		return PerksManager.isCommonPerkActive(CommonPerk.MOUSTACHE);
	}	
	
	/**
	 * True as soon as one child actor of b is in flight. b must have a name list, and every name
	 * must resolve in the root group.
	 */
	public boolean isEggsInFly(AbstractBeetle b)
	{
		boolean found = false;
		for (int j=0; j<b.getNames().size();j++)
		{
			AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(b.getNames().get(j));
			if (egg.getState() == BeetleState.INFLY)
			{
				found = true;
				break;
			}
		}
		return found;
	}	
	
	public boolean isShopEggsInFly()
	{
		boolean found = false;
		for (int j=0; j<shopEggsListNames.size();j++)
		{
			AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(shopEggsListNames.get(j));
			if (egg.getState() == BeetleState.INFLY)
			{
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Child eggs or twins are removed from the stage before their parent. Names that no longer
	 * resolve are skipped. The list is cleared afterwards, so later lookups find nothing.
	 */
	public void removeAllBeetles()
	{
		for (int i=0; i<beetleList.size(); i++)
		{
			AbstractBeetle aBeettle = (AbstractBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getName());
			if (beetleList.get(i).getNames()!=null)
			{
				for (int j=0; j<beetleList.get(i).getNames().size();j++)
				{
					AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getNames().get(j));
					if (egg !=null) egg.remove();
				}
			}
			if (aBeettle !=null) aBeettle.remove();
		}
		beetleList.clear();
	}	
	
	public ArrayList<AbstractBonusBeetle> getBonusesList()
	{
		return bonusBeetleList;
	}	
	
	/**
	 * Besides emptying the list, this resets the turn counter to 0 through setLoadingCounter. That
	 * runs the perk checks and tryActivateRage on GameScreen.bManager.
	 */
	public void removeAllBonusBeetles()
	{
		for (int i=0; i<bonusBeetleList.size(); i++)
		{
			AbstractBonusBeetle aBeettle = (AbstractBonusBeetle)GameScreen.rootGroup.findActor(bonusBeetleList.get(i).getName());
			if (aBeettle != null) aBeettle.remove();
		}
		BeetleManager.setLoadingCounter(0);
		bonusBeetleList.clear();
	}	
	
	/**
	 * Puts every beetle back in its pre-launch state. Bonus beetles become HIDDEN again, so only
	 * unlockBonusBeetles can make them available. The others become SLEEP, which getBeetleByType
	 * requires.
	 */
	private void restartBeetlesAndEggs()
	{
		for (int i=0; i<beetleList.size(); i++)
		{			
			if (beetleList.get(i).isBonusBeetle())
			{
				beetleList.get(i).setState(BeetleState.HIDDEN);
			}
			else
			{
				beetleList.get(i).setState(BeetleState.SLEEP);
			}
			beetleList.get(i).clearParticles();
			beetleList.get(i).mineCount = 0;
			beetleList.get(i).setT(0);
			beetleList.get(i).setV0(new Vector2(0,0));
			beetleList.get(i).setX(0);
			beetleList.get(i).setY(0);
			beetleList.get(i).setInRage(false);
			beetleList.get(i).resetPongCounter();
			beetleList.get(i).setIfFlyDown(false);
			beetleList.get(i).unpauseBeetle();
			
			// Type 3 (FanBeetle) children are reset one by one: full alpha, zero time and
			// velocity, rage off, touch-explode on. After the particles are cleared, a fresh trail
			// effect goes back under "p4".
			if (beetleList.get(i).getType()==3)
			{
				if (beetleList.get(i).getNames()!=null)
				{
					for (int j=0; j<beetleList.get(i).getNames().size();j++)
					{
						AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getNames().get(j));
						egg.setState(BeetleState.SLEEP);
						egg.getColor().a=1f;
						egg.setT(0);
						egg.setV0(new Vector2(0,0));
						beetleList.get(i).setX(0);
						beetleList.get(i).setY(0);
						egg.isFadeOut = false;
						egg.setInRage(false);
						egg.explodeOnTouch = true;
						egg.clearActions();
						egg.clearParticles();
						egg.setEffectsInheritPos(true);
						egg.particleStack.put("p4", new ParticleEffect(AbstractBeetle.getBeetleTrailEffect()));
						egg.resetPongCounter();
					}
				}
			}
			
			// Type 7 (FullTwinBeetle) children get the same reset as the fan eggs, cast as
			// TwinBeetle.
			if (beetleList.get(i).getType()==7)
			{
				if (beetleList.get(i).getNames()!=null)
				{
					for (int j=0; j<beetleList.get(i).getNames().size();j++)
					{
						TwinBeetle tweenBeetle = (TwinBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getNames().get(j));
						tweenBeetle.setState(BeetleState.SLEEP);
						tweenBeetle.getColor().a=1f;
						tweenBeetle.setT(0);
						tweenBeetle.setV0(new Vector2(0,0));
						beetleList.get(i).setX(0);
						beetleList.get(i).setY(0);
						tweenBeetle.isFadeOut = false;
						tweenBeetle.setInRage(false);
						tweenBeetle.explodeOnTouch = true;
						tweenBeetle.clearActions();
						tweenBeetle.clearParticles();
						tweenBeetle.setEffectsInheritPos(true);
						tweenBeetle.particleStack.put("p4", new ParticleEffect(AbstractBeetle.getBeetleTrailEffect()));
						tweenBeetle.resetPongCounter();
					}
				}
			}
			
			// Type 5 (KarateBeetle) also records where it last exploded, so that position goes
			// back to the origin.
			if (beetleList.get(i).getType()==5)
			{
				beetleList.get(i).setLastExplosionX(0);
				beetleList.get(i).setLastExplosionY(0);				
			}
		}
	}
	
	/**
	 * Resets the buttons, then rebuilds them through the screen. After that it removes every egg
	 * link with its connector and spark actors and empties the egg graph. Any loaded beetle is
	 * dropped.
	 */
	public void restartManager()
	{
		regularBtn.restart();
		minerBtn.restart();
		fanBtn.restart();
		boomBtn.restart();
		karateBtn.restart();
		twinsBtn.restart();
		megaBtn.restart();
		freezeBtn.restart();
		game.gameScreen.initBeetleButtons();
		
		scheduledExplosions.clear();
		setActiveBeetle(null);
		// A negative reload timer is clamped to 0. A positive one is kept, so clicks stay blocked
		// until it runs out.
		if (GameScreen.reloadTimer <= 0) GameScreen.reloadTimer = 0;		
		
		// Always takes rib 0 until the list is empty. Actors already gone are skipped by the null
		// checks.
		while (eggsRibs.size()>0)
		{			
			GameObject ribActor = (GameObject)GameScreen.rootGroup.findActor(eggsRibs.get(0).getRibName());
			if (ribActor != null) GameScreen.rootGroup.removeActor(ribActor);
			GameObject sparkActor = (GameObject)GameScreen.rootGroup.findActor(eggsRibs.get(0).getRibName() + "spark");
			if (sparkActor != null) GameScreen.rootGroup.removeActor(sparkActor);
			eggsRibs.remove(0);			
		}
		
		// Removing through the iterator lets the map be emptied while it is walked. Each egg is
		// set to SLEEP before it leaves the graph.
		Iterator<Entry<String, AbstractBeetle>> iterator = eggsVertex.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, AbstractBeetle> entry = iterator.next();
			entry.getValue().setState(BeetleState.SLEEP);
			iterator.remove();
		}		
	}
	
	/**
	 * Pending tasks are cancelled first, so a flight or star callback cannot change a bonus after
	 * it has been reset. Then the manager state, the beetles and eggs, the bonuses, the shop eggs
	 * and the bubble are reset in that order.
	 */
	public void restart()
	{
		for (int i=0; i<bManagerTimerTasks.size(); i++)
		{
			bManagerTimerTasks.get(i).cancel();
		}
		bManagerTimerTasks.clear();
		restartManager();
		restartBeetlesAndEggs();
		restartBonuses();
		restartShopEggs();
		GameScreen.bubble.restartBubble();		
	}
	
	/**
	 * Removes each shop egg actor from the stage and then forgets the names. Every name must still
	 * resolve.
	 */
	private void restartShopEggs()
	{
		for (int i = 0; i<shopEggsListNames.size(); i++)
		{
			AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(shopEggsListNames.get(i));
			egg.remove();
		}
		shopEggsListNames.clear();
	}	
	
	/**
	 * Each bonus is sent back to its saved start point, hidden and marked TAKEN. Ghost beetles
	 * (type below 97) restart their idle animation. The diamond is dropped from the list so that
	 * tryActivateDiamond can add it again.
	 */
	private void restartBonuses()
	{
		for (int i=0; i<bonusBeetleList.size(); i++)
		{
			AbstractBonusBeetle bonus = bonusBeetleList.get(i);
			bonus.clearActions();
			bonus.getColor().a = 1f;
			bonus.setVisible(false);
			bonus.setRotation(0);
			bonus.setActiveState(BonusBeetleState.TAKEN);
			bonus.setX(bonus.getX0());
			bonus.setY(bonus.getY0());
			bonus.resetConsumableBonusValue();
			if (bonus.getType()<97) bonus.startAnimation();
			if (bonus.getName().equals("bonus-diamond")) bonusBeetleList.remove(i);
		}
	}
	
	/**
	 * Shop beetles, whose names contain "-shop", do not count. If no level beetle matches, a bonus
	 * of that type counts. For example, with only "fan-shop" and a type-3 fan bonus, type 3 gives
	 * true because of the bonus.
	 */
	public boolean checkBeetlesOnLevelByType(int type)
	{
		boolean res = false;
		
		for (int i=0; i<beetleList.size(); i++)
		{
			if ((beetleList.get(i).getType()==type) && (!beetleList.get(i).getName().contains("-shop")))
			{
				res = true;
				break;
			}
		}

		if (!res)
		{
			for (int i=0; i<bonusBeetleList.size(); i++)
			{
				if (bonusBeetleList.get(i).getType()==type)
				{
					return true;
				}
			}
		}
		return res;
	}
	
	/**
	 * True if the level has a miner (type 2) or fan (type 3) beetle, the two types built with
	 * pre-made eggs. Shop copies are excluded.
	 */
	public boolean checkEggBeetles()
	{
		boolean found = false;
		
		for (int i=0; i<beetleList.size(); i++)
		{
			if (((beetleList.get(i).getType()==2) || (beetleList.get(i).getType()==3)) && (!beetleList.get(i).getName().contains("-shop")))
			{
				found = true;
				break;
			}
		}
		return found;
	}	
	
	/**
	 * Each key maps to a list whose entry 0 is the number of level beetles and entry 1 the number
	 * of hidden bonus beetles. Every type has its own try block, so a missing key or a failed
	 * build only logs an error and the next type is still built.
	 */
	public void addBeetles (GameScreen gs, HashMap<String, ArrayList<Integer>> params)
	{
		ArrayList<Integer> param;
		Integer a;
		
		try 
		{
			// Names end in the remaining count. With two of each, this gives "regular_bomb2" and
			// "regular_bomb1", then bonus names "regular_bomb102" and "regular_bomb101".
			param = params.get("Regular");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					beetleParams.put("type", 1);				
					beetle = new RegularBeetle("regular_bomb"+Integer.toString(a), "regular", beetleParams);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}
			
			a = param.get(1);
			if (a>0)
			{
				// Copies the bonus count to the first ghost bonus of the same type. It only finds
				// ghosts already in bonusBeetleList, so addGhostBeetles must have run first for
				// this to take effect.
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==1)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					beetleParams.put("type", 1);				
					beetle = new RegularBeetle("regular_bomb"+Integer.toString(100+a), "regular", beetleParams);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(true);
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);
					GameScreen.addToRootGroup(beetle);					
					a--;
				}
			}
		}
		catch (Exception e)
		{
			log.error("Regular beetle creation failed");
	    }
		
		try
		{
			param = params.get("Fan");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>(5);
					// Five movable eggs of type 11 are made per fan beetle. The list set up on the
					// line before is replaced by this one.
					names = createFanEggs(5, 11);			
					beetleParams.put("type", 3);				
					beetle = new FanBeetle("fan_bomb"+Integer.toString(a), "fan", beetleParams, names);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}						
			
			a = param.get(1);
			if (a>0)
			{
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==3)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}				
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>(5);
					names = createFanEggs(5, 11);				
					beetleParams.clear();
					beetleParams.put("type", 3);				
					beetle = new FanBeetle("fan_bomb"+Integer.toString(100+a), "fan", beetleParams, names);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(true);	
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);					
					a--;
				}
			}
		}
		catch (Exception e)
		{
			log.error("Fan beetle creation failed");
	    }
		
		try
		{
			// This key is spelled "Minner" in both this method and addGhostBeetles, so the level
			// data must use that spelling.
			param = params.get("Minner");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{			
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>();			
					// Each miner gets PERK_MINNER_EGGS_QUANTITY plus four eggs, made in advance.
					// If the constant were 3, each miner would carry seven eggs.
					int minerPerkEggs = Constants.PERK_MINNER_EGGS_QUANTITY;
					for (int ii=1;ii<=minerPerkEggs+2+2;ii++)
					{
						names.add(createMinnerEggs(10));			
					}				
					beetleParams.clear();			
					beetleParams.put("type", 2);				
					// Level miners take the 100+a suffix and bonus miners the plain count, the
					// reverse of the other types.
					beetle = new MinerBeetle("minner_bomb"+Integer.toString(100+a), "miner", beetleParams, names);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}			
			
			a = param.get(1);
			if (a>0)
			{
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==2)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}				
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>();
					int minerPerkEggs = Constants.PERK_MINNER_EGGS_QUANTITY;
					for (int ii=1;ii<=minerPerkEggs+2+2;ii++)
					{
						names.add(createMinnerEggs(10));
					}
					beetleParams.clear();
					beetleParams.put("type", 2);				
					beetle = new MinerBeetle("minner_bomb"+Integer.toString(a), "miner", beetleParams, names);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(true);
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}				
			}
		}
		catch (Exception e)
		{
			log.error("Miner beetle creation failed");
	    }
		
		try
		{
			param = params.get("Boom");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					beetleParams.put("type", 4);				
					beetle = new BoomBeetle("boom"+Integer.toString(a), "boom", beetleParams);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}			
			
			a = param.get(1);
			if (a>0)
			{
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==4)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}				
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					beetleParams.put("type", 4);				
					beetle = new BoomBeetle("boom"+Integer.toString(100+a), "boom", beetleParams);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(true);
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}
		}
		catch (Exception e)
		{
			log.error("Boom beetle creation failed");
	    }
		
		try
		{
			param = params.get("Karate");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>();
					// A level karate beetle gets one pre-made egg, while the bonus and shop karate
					// beetles get five.
					names.add(createMinnerEggs(10));
					beetleParams.clear();
					beetleParams.put("type", 5);				
					beetle = new KarateBeetle("karate"+Integer.toString(a), "karate", beetleParams, names);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}			
			
			a = param.get(1);
			if (a>0)
			{
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==5)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}				
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					ArrayList<String> names = new ArrayList<String>();
					names.add(createMinnerEggs(10));
					names.add(createMinnerEggs(10));
					names.add(createMinnerEggs(10));
					names.add(createMinnerEggs(10));
					names.add(createMinnerEggs(10));
					beetleParams.clear();
					beetleParams.put("type", 5);				
					beetle = new KarateBeetle("karate"+Integer.toString(100+a), "karate", beetleParams, names);				
					beetle.explodeOnTouch = false;
					beetle.setBonusBeetle(true);
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}
		}
		catch (Exception e)
		{
			log.error("Karate beetle creation failed");
			log.error(""+e);
	    }
		
		try
		{
			param = params.get("Twins");
			a = param.get(0);		
			if (a>0)
			{
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					// The two child TwinBeetles are built with type 8. The same map is then
					// cleared and set to type 7 for the FullTwinBeetle parent.
					beetleParams.put("type", 8);
					ArrayList<String> names = new ArrayList<String>(2);
					names = createTweenBeetles(beetleParams, false);				
					beetleParams.clear();			
					beetleParams.put("type", 7);				
					beetle = new FullTwinBeetle("tweens"+Integer.toString(a), "tweens", beetleParams, names);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(false);
					beetle.setOnCreateFilter(true);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);
					a--;
				}
			}			
			
			a = param.get(1);
			if (a>0)
			{
				for (int i=0; i<bonusBeetleList.size(); i++)
				{
					if (bonusBeetleList.get(i).getType()==7)
					{
						bonusBeetleList.get(i).setInitialBonusValueCount(a);
						break;
					}
				}				
				while (a>0)
				{
					HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
					beetleParams.put("type", 8);
					ArrayList<String> names = new ArrayList<String>(2);
					names = createTweenBeetles(beetleParams, false);
					beetleParams.clear();			
					beetleParams.put("type", 7);				
					beetle = new FullTwinBeetle("tweens"+Integer.toString(100+a), "tweens", beetleParams, names);				
					beetle.explodeOnTouch = true;
					beetle.setBonusBeetle(true);	
					beetle.setOnCreateFilter(true);
					beetle.setState(BeetleState.HIDDEN);
					beetle.setTouchable(Touchable.childrenOnly);
					addToBeetleList(beetle);						
					GameScreen.addToRootGroup(beetle);					
					a--;
				}
			}
		}
		catch (Exception e)
		{
			log.error("Twins beetle creation failed");
			log.error(""+e);
	    }
		
		// Shop beetles come after the level beetles. The simulation beetle is added last to both
		// the list and the stage.
		addShopBeetles(gs);
		
        HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
        beetleParams.put("type", 100);
		ghostSimulationBeetle = new SimulationBeetle("simulation_bomb", "", beetleParams);
		ghostSimulationBeetle.explodeOnTouch = true;
		ghostSimulationBeetle.setBonusBeetle(false);
		ghostSimulationBeetle.getColor().a = 0.75f;
        ghostSimulationBeetle.setOnCreateFilter(true);
        ghostSimulationBeetle.setTouchable(Touchable.disabled);
        addToBeetleList(ghostSimulationBeetle);
        GameScreen.addToRootGroup(ghostSimulationBeetle);
	}
	
	public static SimulationBeetle getSimulationBeetle()
	{
		return ghostSimulationBeetle;
	}
	
	/**
	 * Builds one copy of each type with a "-shop" name. The shop lookups use these for shop
	 * launches and for level 1 before any points are stored.
	 */
	private void addShopBeetles(GameScreen gs)
	{
		HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
		//shop karate
		ArrayList<String> names = new ArrayList<String>();
		names.add(createMinnerEggs(10));
		names.add(createMinnerEggs(10));
		names.add(createMinnerEggs(10));
		names.add(createMinnerEggs(10));
		names.add(createMinnerEggs(10));
		beetleParams.clear();
		beetleParams.put("type", 5);				
		beetle = new KarateBeetle("karate-shop", "karate", beetleParams, names);				
		// Origin 23,25 is set on the shop karate, boom, mega and freeze beetles. Those four are
		// left at the default touchability.
		beetle.setOriginX(23);
		beetle.setOriginY(25);
		beetle.explodeOnTouch = false;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);
		
		//shop boom
		beetleParams.clear();
		beetleParams.put("type", 4);				
		beetle = new BoomBeetle("boom-shop", "boom", beetleParams);				
		beetle.setOriginX(23);
		beetle.setOriginY(25);
		beetle.explodeOnTouch = false;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);
		
		//shop bomb
		beetleParams.clear();
		beetleParams.put("type", 6);				
		beetle = new MegaBeetle("mega-shop", "mega", beetleParams);				
		beetle.setOriginX(23);
		beetle.setOriginY(25);
		beetle.explodeOnTouch = false;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);
		
		//shop freeze
		beetleParams.clear();
		beetleParams.put("type", 9);				
		beetle = new FreezeBeetle("freeze-shop", "freeze", beetleParams);				
		beetle.setOriginX(23);
		beetle.setOriginY(25);
		beetle.explodeOnTouch = false;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);		
		
		//shop regular
		beetleParams.clear();
		beetleParams.put("type", 1);				
		beetle = new RegularBeetle("regular-shop", "regular", beetleParams);				
		beetle.explodeOnTouch = true;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		beetle.setTouchable(Touchable.childrenOnly);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);		
		
		//shop fan
		ArrayList<String> names1 = new ArrayList<String>(5);
		beetleParams.clear();
		beetleParams.put("type", 3);				
		beetle = new FanBeetle("fan-shop", "fan", beetleParams, names1);				
		beetle.explodeOnTouch = true;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		beetle.setTouchable(Touchable.childrenOnly);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);
		
		//shop miner
		int minerPerkEggs = Constants.PERK_MINNER_EGGS_QUANTITY;		
		// The shop miner gets an empty list too. Only the capacity is sized to the miner egg
		// count.
		ArrayList<String> names2 = new ArrayList<String>(minerPerkEggs+2+2);			
		beetleParams.clear();			
		beetleParams.put("type", 2);				
		beetle = new MinerBeetle("miner-shop", "miner", beetleParams, names2);				
		beetle.explodeOnTouch = false;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		beetle.setTouchable(Touchable.childrenOnly);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);		
		
		//shop twins
		beetleParams.clear();
		beetleParams.put("type", 8);
		ArrayList<String> names3 = new ArrayList<String>(2);
		names3 = createTweenBeetles(beetleParams, false);					
		beetleParams.clear();			
		beetleParams.put("type", 7);				
		beetle = new FullTwinBeetle("tweens-shop", "tweens", beetleParams, names3);				
		beetle.explodeOnTouch = true;
		beetle.setBonusBeetle(false);
		beetle.setOnCreateFilter(true);
		beetle.setTouchable(Touchable.childrenOnly);
		addToBeetleList(beetle);						
		GameScreen.addToRootGroup(beetle);
	}	
	
	/**
	 * Reads this level's "stars" scenario as dash-separated integers, four per star in the order
	 * green, yellow, red: x, y, first visible turn and static flag. Positions are scaled by the HD
	 * ratios. The stars stay visible for 3, 2 and 1 turns after their start. For example, a green
	 * start of 2 makes it visible through turn 5.
	 */
	public void addBonusStars (GameScreen gameScreen, int level)
	{
		String stars = null;
		try 
		{
			stars = GdxGame.files.getScenario("stars", "level" + level);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		CustomScanner s = new CustomScanner(stars);
		s.useDelimiter("-");
		
		GreenBonusStar greenBonusStar = new GreenBonusStar("green-star", "green-star");
		greenBonusStar.setOriginX(18);
		greenBonusStar.setOriginY(17.5f);
		greenBonusStar.setX(s.nextInt()*GdxGame.HD_X_RATIO);
		greenBonusStar.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
		greenBonusStar.setX0(greenBonusStar.getX());
		greenBonusStar.setY0(greenBonusStar.getY());
		greenBonusStar.setTurnsVisibleBegin(s.nextInt());
		greenBonusStar.setStatic(s.nextInt());
		greenBonusStar.setTurnsVisibleEnd(greenBonusStar.getTurnsVisibleBegin()+3);
		greenBonusStar.setType(97);
		greenBonusStar.setActiveState(BonusBeetleState.BONUS);	
		greenBonusStar.setVisible(false);
		addToBonusBeetleList(greenBonusStar);
        greenBonusStar.setOnCreateFilter(true);
        // Inserted right after the slingshot bomb place, so the stars draw in that layer of the
        // root group.
        GameScreen.rootGroup.addActorAfter(Slingshot.mBombPlace, greenBonusStar);
		
		YellowBonusStar yellowBonusStar = new YellowBonusStar("yellow-star", "yellow-star");
		yellowBonusStar.setOriginX(17.5f);
		yellowBonusStar.setOriginY(17.5f);
		yellowBonusStar.setX(s.nextInt()*GdxGame.HD_X_RATIO);
		yellowBonusStar.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
		yellowBonusStar.setX0(yellowBonusStar.getX());
		yellowBonusStar.setY0(yellowBonusStar.getY());
		yellowBonusStar.setTurnsVisibleBegin(s.nextInt());
		yellowBonusStar.setStatic(s.nextInt());
		yellowBonusStar.setTurnsVisibleEnd(yellowBonusStar.getTurnsVisibleBegin()+2);
		yellowBonusStar.setType(98);
		yellowBonusStar.setActiveState(BonusBeetleState.BONUS);	
		yellowBonusStar.setVisible(false);
		addToBonusBeetleList(yellowBonusStar);
        yellowBonusStar.setOnCreateFilter(true);
        GameScreen.rootGroup.addActorAfter(Slingshot.mBombPlace, yellowBonusStar);
		
		RedBonusStar redBonusStar = new RedBonusStar("red-star", "red-star");
		redBonusStar.setOriginX(18);
		redBonusStar.setOriginY(17.5f);
		redBonusStar.setX(s.nextInt()*GdxGame.HD_X_RATIO);
		redBonusStar.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
		redBonusStar.setX0(redBonusStar.getX());
		redBonusStar.setY0(redBonusStar.getY());
		redBonusStar.setTurnsVisibleBegin(s.nextInt());
		redBonusStar.setStatic(s.nextInt());
		redBonusStar.setTurnsVisibleEnd(redBonusStar.getTurnsVisibleBegin()+1);
		redBonusStar.setType(99);
		redBonusStar.setActiveState(BonusBeetleState.BONUS);	
		redBonusStar.setVisible(false);
		addToBonusBeetleList(redBonusStar);
        redBonusStar.setOnCreateFilter(true);
        GameScreen.rootGroup.addActorAfter(Slingshot.mBombPlace, redBonusStar);
	}
	
	/**
	 * Adds one ghost bonus for the given perk at a random spot, offset by 100 in x and 500 in y.
	 * It becomes visible from a random turn offset by 2, with an end turn of 0. As many hidden
	 * bonus beetles of the matching type are created as its initial bonus value count. Only the
	 * branch whose perk equals the argument runs.
	 */
	public void addPerkBonusBeetle (PerksManager.CommonPerk perk)
	{
		int a;
		if (perk == PerksManager.CommonPerk.BOOMA_BONUS)
		{
			final RegularGhostBeetle regularGhostBeetle = new RegularGhostBeetle("regular_bomb_bonus", "regular-bonus");
			regularGhostBeetle.setOriginX(23);
			regularGhostBeetle.setOriginY(25);
			regularGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			regularGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			regularGhostBeetle.setX0(regularGhostBeetle.getX());
			regularGhostBeetle.setY0(regularGhostBeetle.getY());
			regularGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			regularGhostBeetle.setTurnsVisibleEnd(0);
			regularGhostBeetle.setType(1);
			regularGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
			regularGhostBeetle.setVisible(false);
			regularGhostBeetle.startAnimation();			
			regularGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
			addToBonusBeetleList(regularGhostBeetle);
	        regularGhostBeetle.setOnCreateFilter(true);
	        regularGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(regularGhostBeetle);
	        
	        a = regularGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				// Perk beetles pass their type directly to the constructor instead of a parameter
				// map, and they get their skin at once.
				beetle = new RegularBeetle("regular_bomb_perks"+Integer.toString(100+a), "regular", 1);				
				beetle.explodeOnTouch = true;
				beetle.setBonusBeetle(true);
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setSkin();
				beetle.setTouchable(Touchable.childrenOnly);
				addToBeetleList(beetle);
				GameScreen.addToRootGroup(beetle);
				a--;
			}
		}
		//-----------		
		if (perk == PerksManager.CommonPerk.BOMBER_BONUS)
		{
    	
			final FanGhostBeetle fanGhostBeetle = new FanGhostBeetle("fan_bomb_bonus", "fan-bonus");
			fanGhostBeetle.setOriginX(23);
			fanGhostBeetle.setOriginY(25);
			fanGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			fanGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			fanGhostBeetle.setX0(fanGhostBeetle.getX());
			fanGhostBeetle.setY0(fanGhostBeetle.getY());
			fanGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			fanGhostBeetle.setTurnsVisibleEnd(0);
			fanGhostBeetle.setType(3);
			fanGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
			fanGhostBeetle.setVisible(false);
	        fanGhostBeetle.startAnimation();			
			fanGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
			addToBonusBeetleList(fanGhostBeetle);
	        fanGhostBeetle.setOnCreateFilter(true);
	        fanGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(fanGhostBeetle);
	        
	        a = fanGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				ArrayList<String> names = new ArrayList<String>(5);
				names = createFanEggs(5, 11);				
				beetle = new FanBeetle("fan_bomb_perks"+Integer.toString(a), "fan", 3, names);				
				beetle.explodeOnTouch = true;
				beetle.setBonusBeetle(true);	
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setSkin();
				beetle.setTouchable(Touchable.childrenOnly);
				addToBeetleList(beetle);						
				GameScreen.addToRootGroup(beetle);					
				a--;
			}
		}
		//-----------
		if (perk == PerksManager.CommonPerk.MINER_BONUS)
		{
			final MinerGhostBeetle minerGhostBeetle = new MinerGhostBeetle("minner_bomb_bonus", "minner-bonus");
			minerGhostBeetle.setOriginX(23);
			minerGhostBeetle.setOriginY(25);
			minerGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			minerGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			minerGhostBeetle.setX0(minerGhostBeetle.getX());
			minerGhostBeetle.setY0(minerGhostBeetle.getY());
			minerGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			minerGhostBeetle.setTurnsVisibleEnd(0);
			minerGhostBeetle.setType(2);
			minerGhostBeetle.setActiveState(BonusBeetleState.BONUS);
			minerGhostBeetle.setVisible(false);
	        minerGhostBeetle.startAnimation();			
			minerGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
			addToBonusBeetleList(minerGhostBeetle);
	        minerGhostBeetle.setOnCreateFilter(true);
	        minerGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(minerGhostBeetle);
	        
	        a = minerGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				ArrayList<String> names = new ArrayList<String>();
				int minerPerkEggs = Constants.PERK_MINNER_EGGS_QUANTITY;
				for (int ii=1;ii<=minerPerkEggs+2+2;ii++)
				{
					names.add(createMinnerEggs(10));			
				}				
				beetle = new MinerBeetle("minner_bomb_perks"+Integer.toString(a), "miner", 2, names);						
				beetle.explodeOnTouch = false;
				beetle.setBonusBeetle(true);
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setTouchable(Touchable.childrenOnly);
				addToBeetleList(beetle);
				beetle.setSkin();
				GameScreen.addToRootGroup(beetle);
				a--;
			}
		}
		//-----------
		if (perk == PerksManager.CommonPerk.BLASTER_BONUS)
		{
			final BoomGhostBeetle boomGhostBeetle = new BoomGhostBeetle("boom_bomb_bonus", "boom-bonus");
			boomGhostBeetle.setOriginX(23);
			boomGhostBeetle.setOriginY(25);
			boomGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			boomGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			boomGhostBeetle.setX0(boomGhostBeetle.getX());
			boomGhostBeetle.setY0(boomGhostBeetle.getY());
			boomGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			boomGhostBeetle.setTurnsVisibleEnd(0);
			boomGhostBeetle.setType(4);
			boomGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
			boomGhostBeetle.setVisible(false);
	        boomGhostBeetle.startAnimation();			
			boomGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
			addToBonusBeetleList(boomGhostBeetle);
	        boomGhostBeetle.setOnCreateFilter(true);
	        boomGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(boomGhostBeetle);
	        
	        a = boomGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				beetle = new BoomBeetle("boom_perks"+Integer.toString(a+100), "boom", 4);				
				beetle.explodeOnTouch = false;
				beetle.setBonusBeetle(true);
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setTouchable(Touchable.childrenOnly);
				addToBeetleList(beetle);
				beetle.setSkin();
				GameScreen.addToRootGroup(beetle);
				a--;
			}
		}
		//-----------
		if (perk == PerksManager.CommonPerk.BREAKER_BONUS)
		{
			final KarateGhostBeetle karateGhostBeetle = new KarateGhostBeetle("karate_bomb_bonus", "karate-bonus");
			karateGhostBeetle.setOriginX(23);
			karateGhostBeetle.setOriginY(25);
			karateGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			karateGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			karateGhostBeetle.setX0(karateGhostBeetle.getX());
			karateGhostBeetle.setY0(karateGhostBeetle.getY());
			karateGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			karateGhostBeetle.setTurnsVisibleEnd(0);
			karateGhostBeetle.setType(5);
			karateGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
			karateGhostBeetle.setVisible(false);
	        karateGhostBeetle.startAnimation();			
			karateGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
			addToBonusBeetleList(karateGhostBeetle);
	        karateGhostBeetle.setOnCreateFilter(true);
	        karateGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(karateGhostBeetle);
	        
	        a = karateGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				ArrayList<String> names = new ArrayList<String>();
				names.add(createMinnerEggs(10));
				names.add(createMinnerEggs(10));
				names.add(createMinnerEggs(10));
				names.add(createMinnerEggs(10));
				names.add(createMinnerEggs(10));							
				beetle = new KarateBeetle("karate_perks"+Integer.toString(a+100), "karate", 5, names);				
				beetle.explodeOnTouch = false;
				beetle.setBonusBeetle(true);
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setTouchable(Touchable.childrenOnly);
				addToBeetleList(beetle);
				beetle.setSkin();
				GameScreen.addToRootGroup(beetle);
				a--;
			}
		}
		//-----------
		if (perk == PerksManager.CommonPerk.TWINS_BONUS)
		{
			final TwinsGhostBeetle twinsGhostBeetle = new TwinsGhostBeetle("tweens_bomb_bonus", "twins-bonus");
			twinsGhostBeetle.setOriginX(23);
			twinsGhostBeetle.setOriginY(25);
			twinsGhostBeetle.setX(Slingshot.getRandomInt(280)+100);
			twinsGhostBeetle.setY(Slingshot.getRandomInt(200)+500);
			twinsGhostBeetle.setX0(twinsGhostBeetle.getX());
			twinsGhostBeetle.setY0(twinsGhostBeetle.getY());
			twinsGhostBeetle.setTurnsVisibleBegin(Slingshot.getRandomInt(2)+2);
			twinsGhostBeetle.setTurnsVisibleEnd(0);
			twinsGhostBeetle.setType(7);
			twinsGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
			twinsGhostBeetle.setVisible(false);
	        twinsGhostBeetle.startAnimation();			
			twinsGhostBeetle.setInitialBonusValueCount(Slingshot.getRandomInt(0)+1);
	        addToBonusBeetleList(twinsGhostBeetle);
	        twinsGhostBeetle.setOnCreateFilter(true);
	        twinsGhostBeetle.setSkin();
	        GameScreen.addToRootGroup(twinsGhostBeetle);
	        
	        a = twinsGhostBeetle.getInitialBonusValueCount();
			while (a>0)
			{
				HashMap<String, Integer> beetleParams = new HashMap<String, Integer>();
				beetleParams.put("type", 8);
				ArrayList<String> names = new ArrayList<String>(2);
				names = createTweenBeetles(beetleParams, true);					
				beetleParams.clear();			
				beetleParams.put("type", 7);				
				beetle = new FullTwinBeetle("tweens_perks"+Integer.toString(a+100), "tweens", beetleParams, names);				
				beetle.explodeOnTouch = true;
				beetle.setBonusBeetle(true);
				beetle.setOnCreateFilter(true);
				beetle.setState(BeetleState.HIDDEN);
				beetle.setTouchable(Touchable.childrenOnly);
	            beetle.setSkin();
				addToBeetleList(beetle);						
				GameScreen.addToRootGroup(beetle);					
				a--;
			}
		}		
	}
	
	/**
	 * Reads this level's "bonuses" scenario as dash-separated integers, four per ghost type: x, y,
	 * first visible turn and last visible turn. The order is Regular, Fan, Minner, Boom, Karate,
	 * Twins and must match the file.
	 */
	public void addGhostBeetles (GameScreen gameScreen, HashMap<String, Integer> bManageParams, int level)
	{		
		// The diamond is put on the stage only once, matched by actor name, so repeated calls do
		// not add it twice.
		if (GameScreen.rootGroup.findActor("bonus-diamond")==null)
		{
			bonusDiamond.setVisible(false);
			GameScreen.addToRootGroup(bonusDiamond);
		}	
		
		String bonuses = null;
		try 
		{
			bonuses = GdxGame.files.getScenario("bonuses", "level" + level);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		CustomScanner s = new CustomScanner(bonuses);
		s.useDelimiter("-");
		
		try
		{
			if (bManageParams.get("Regular")>0)
			{
				final RegularGhostBeetle regularGhostBeetle = new RegularGhostBeetle("regular_bomb_bonus", "regular-bonus");
				regularGhostBeetle.setOriginX(23);
				regularGhostBeetle.setOriginY(25);
				regularGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				regularGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				regularGhostBeetle.setX0(regularGhostBeetle.getX());
				regularGhostBeetle.setY0(regularGhostBeetle.getY());
				regularGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				regularGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				regularGhostBeetle.setType(1);
				regularGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				regularGhostBeetle.setVisible(false);
	            // The animation start is posted with postRunnable, so it runs later on the
	            // application thread rather than during this setup call.
	            Gdx.app.postRunnable(new Runnable()
	            {
	            	@Override	            	
	                public void run ()
	                {
        	        	regularGhostBeetle.startAnimation();
	                }
	            }
	        );			
				addToBonusBeetleList(regularGhostBeetle);
		        regularGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(regularGhostBeetle);
			}
			else
			{
		        // When a type has no beetles, its four values are still read. This keeps the later
		        // types reading their own fields.
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
			}				
		}
		catch(Exception e)
		{
			log.error("Regular bonus creation failed");
	    }
		
		try
		{
			if (bManageParams.get("Fan")>0)
			{
		    	final FanGhostBeetle fanGhostBeetle = new FanGhostBeetle("fan_bomb_bonus", "fan-bonus");
				fanGhostBeetle.setOriginX(23);
				fanGhostBeetle.setOriginY(25);
				fanGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				fanGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				fanGhostBeetle.setX0(fanGhostBeetle.getX());
				fanGhostBeetle.setY0(fanGhostBeetle.getY());
				fanGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				fanGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				fanGhostBeetle.setType(3);
				fanGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				fanGhostBeetle.setVisible(false);
	            Gdx.app.postRunnable(new Runnable()
	            {
	            	@Override	            	
	                public void run ()
	                {
	                	fanGhostBeetle.startAnimation();
	                }
	            }
	        );			
				addToBonusBeetleList(fanGhostBeetle);
		        fanGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(fanGhostBeetle);
			}
			else
			{
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
			}
	    }
		catch(Exception e)
		{
			log.error("Fan bonus creation failed");
	    }
		
		try
		{
			if (bManageParams.get("Minner")>0)
			{
				final MinerGhostBeetle minerGhostBeetle = new MinerGhostBeetle("minner_bomb_bonus", "minner-bonus");
				minerGhostBeetle.setOriginX(23);
				minerGhostBeetle.setOriginY(25);
				minerGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				minerGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				minerGhostBeetle.setX0(minerGhostBeetle.getX());
				minerGhostBeetle.setY0(minerGhostBeetle.getY());
				minerGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				minerGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				minerGhostBeetle.setType(2);
				minerGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				minerGhostBeetle.setVisible(false);
	            Gdx.app.postRunnable(new Runnable()
	            {
	            	@Override	            	
	                public void run ()
	                {        	  	
	                	minerGhostBeetle.startAnimation();
	                }
	            }
	        );			
				addToBonusBeetleList(minerGhostBeetle);
		        minerGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(minerGhostBeetle);
			}
			else
			{
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
			}
	    }
		catch(Exception e)
		{
			log.error("Miner bonus creation failed");
	    }
		
		try
		{
			if (bManageParams.get("Boom")>0)
			{			
				final BoomGhostBeetle boomGhostBeetle = new BoomGhostBeetle("boom_bomb_bonus", "boom-bonus");
				boomGhostBeetle.setOriginX(23);
				boomGhostBeetle.setOriginY(25);
				boomGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				boomGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				boomGhostBeetle.setX0(boomGhostBeetle.getX());
				boomGhostBeetle.setY0(boomGhostBeetle.getY());
				boomGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				boomGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				boomGhostBeetle.setType(4);
				boomGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				boomGhostBeetle.setVisible(false);
		        Gdx.app.postRunnable(new Runnable()
		        {
		        	@Override	            	
		            public void run ()
		            {
		            	boomGhostBeetle.startAnimation();
		            }
		        }
		      );			
				addToBonusBeetleList(boomGhostBeetle);
		        boomGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(boomGhostBeetle);
			}
			else
			{
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
			}
	    }
		catch(Exception e)
		{
			log.error("Boom bonus creation failed");
	    }
		
		try
		{
			if (bManageParams.get("Karate")>0)
			{
				final KarateGhostBeetle karateGhostBeetle = new KarateGhostBeetle("karate_bomb_bonus", "karate-bonus");
				karateGhostBeetle.setOriginX(23);
				karateGhostBeetle.setOriginY(25);
				karateGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				karateGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				karateGhostBeetle.setX0(karateGhostBeetle.getX());
				karateGhostBeetle.setY0(karateGhostBeetle.getY());
				karateGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				karateGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				karateGhostBeetle.setType(5);
				karateGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				karateGhostBeetle.setVisible(false);
		        Gdx.app.postRunnable(new Runnable()
		        {
		        	@Override	            	
		            public void run ()
		            {
		            	karateGhostBeetle.startAnimation();
		            }
		        }
	        );			
				addToBonusBeetleList(karateGhostBeetle);
		        karateGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(karateGhostBeetle);
			}
			else
			{
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
		        s.nextInt();
			}
	    }
		catch(Exception e)
		{
			log.error("Karate bonus creation failed");
	    }
		
		try
		{
			// Twins is the last group, so it needs no skip branch for unused values.
			if (bManageParams.get("Twins")>0)
			{
				final TwinsGhostBeetle twinsGhostBeetle = new TwinsGhostBeetle("tweens_bomb_bonus", "twins-bonus");
				twinsGhostBeetle.setOriginX(23);
				twinsGhostBeetle.setOriginY(25);
				twinsGhostBeetle.setX(s.nextInt()*GdxGame.HD_X_RATIO);
				twinsGhostBeetle.setY(s.nextInt()*GdxGame.HD_Y_RATIO);
				twinsGhostBeetle.setX0(twinsGhostBeetle.getX());
				twinsGhostBeetle.setY0(twinsGhostBeetle.getY());
				twinsGhostBeetle.setTurnsVisibleBegin(s.nextInt());
				twinsGhostBeetle.setTurnsVisibleEnd(s.nextInt());
				twinsGhostBeetle.setType(7);
				twinsGhostBeetle.setActiveState(BonusBeetleState.BONUS);	
				twinsGhostBeetle.setVisible(false);
				Gdx.app.postRunnable(new Runnable()
				{
					@Override	            	
				    public void run ()
				    {
				    	twinsGhostBeetle.startAnimation();
				    }
				}
			);			
		        addToBonusBeetleList(twinsGhostBeetle);
		        twinsGhostBeetle.setOnCreateFilter(true);
		        GameScreen.addToRootGroup(twinsGhostBeetle);
			}
		}
		catch (Exception e)
		{
			log.error("Twins bonus creation failed");
			log.error(""+e);
	    }
	}
	
	private void addToBonusBeetleList (AbstractBonusBeetle beetle)
	{
		bonusBeetleList.add(beetle);
	}
	
	private void addToBeetleList (AbstractBeetle b)
	{
		beetleList.add(b);
	}	
	
	/**
	 * Returns the first button whose beetleType matches, checked in the order listed, or null if
	 * none matches.
	 */
	public BeetleButton getBeetleButtonByType(int bType)
	{
		BeetleButton res = null;	

		if 	  (regularBtn.beetleType==bType) res = regularBtn;
		else  if (minerBtn.beetleType==bType) res = minerBtn;
		else  if (fanBtn.beetleType==bType) res = fanBtn;
		else  if (boomBtn.beetleType==bType) res = boomBtn;
		else  if (karateBtn.beetleType==bType) res = karateBtn;
		else  if (twinsBtn.beetleType==bType) res = twinsBtn;
		else  if (megaBtn.beetleType==bType) res = megaBtn;
		else  if (freezeBtn.beetleType==bType) res = freezeBtn;
		
		return res;
	}	
	
	/**
	 * Returns the first non-shop beetle of this type that is in SLEEP. Hidden bonus beetles do not
	 * qualify until they are unlocked, and the result is null if none is left.
	 */
	private AbstractBeetle getBeetleByType(int t)
	{
		AbstractBeetle beetle = null;
		for (int i=0; i<beetleList.size(); i++)
		{			
			if ((beetleList.get(i).getType()==t) && 
				(beetleList.get(i).getState()==BeetleState.SLEEP) &&
				(!beetleList.get(i).getName().endsWith("-shop")))
			{
				beetle = beetleList.get(i);
				break;
			}
		}
		return beetle;
	}
	
	/**
	 * Despite the name, this picks the shop copy of the type. If several match, the last one wins.
	 * It resets that copy to SLEEP with no particles and no mines so it can launch again.
	 */
	private AbstractBeetle getBonusBeetleByType(int t)
	{
		AbstractBeetle aBeetle = null;
		
		for (int i=0; i<beetleList.size(); i++)
		{
			if ((beetleList.get(i).getType()==t) && 
				(beetleList.get(i).getName().endsWith("-shop")))
			{
				aBeetle = beetleList.get(i);
			}
		}
		if (aBeetle != null)
		{
			aBeetle.setState(BeetleState.SLEEP);
			aBeetle.clearParticles();
			aBeetle.mineCount = 0;
		}
		
		return aBeetle;
	}
	
	/**
	 * Finds the beetle named s plus "-shop", so "karate" gives "karate-shop", and resets it like
	 * getBonusBeetleByType. It returns null if no such beetle exists.
	 */
	private AbstractBeetle getBonusBeetleByName(String s)
	{
		AbstractBeetle aBeetle = null;
		
		for (int i=0; i<beetleList.size(); i++)
		{
			if (beetleList.get(i).getName().equals(s+"-shop"))
			{
				aBeetle = beetleList.get(i);
			}
		}
		if (aBeetle != null)
		{
			aBeetle.setState(BeetleState.SLEEP);
			aBeetle.clearParticles();
			aBeetle.mineCount = 0;
		}
		
		return aBeetle;
	}	
	

	/**
	 * Adds up the remaining counts on all eight buttons. It adds one more when a loaded beetle is
	 * still ACTIVE, that is, loaded but not yet launched.
	 */
	public int getBeetlesCount()
	{
		int res = regularBtn.beetleTypeCount+
				  fanBtn.beetleTypeCount+
				  minerBtn.beetleTypeCount+
				  boomBtn.beetleTypeCount+
				  karateBtn.beetleTypeCount+
				  twinsBtn.beetleTypeCount+
				  megaBtn.beetleTypeCount+
				  freezeBtn.beetleTypeCount;
		if (getActiveBeetle()!=null) if (getActiveBeetle().getState().equals(BeetleState.ACTIVE)) res++;
		
		return res;
	}	
	
	/**
	 * Acts only when nothing is loaded or the loaded beetle has not been launched, and only when
	 * the reload timer is exactly 0. A loaded, unlaunched beetle is handed back first, then the
	 * clicked type is taken.
	 */
	public void onBeetleButtonClicked(BeetleButton beetleBtn, int bType)
	{
		if ((getActiveBeetle() == null || (getActiveBeetle().getState() == BeetleState.ACTIVE)) && GameScreen.reloadTimer==0)
		{	
			// on level 1 without any points yet, shop beetles are used
			int pointsForLevel;
			
			if ((beetleBtn.beetleTypeCount > 0))
			{	
				if (GameScreen.levelNumb==1)
				{
					if (GameScreen.levelNumb==1)
					{					
						// On level 1 with no stored points (the default is "0"), the button
						// switches to shop beetles and the regular count is forced to 4.
						pointsForLevel = Integer.valueOf(GdxGame.files.getOptionsAndProgress("points", "level1", "0"));
						if (pointsForLevel==0)
						{
							beetleBtn.useShopBeetles=true;
							regularBtn.beetleTypeCount=4;
						}
					}
				}
				
				// Handing back: a shop beetle loaded outside shop mode uses up one shop item
				// through updateItem(-1). Any other beetle returns one to its own button. For
				// example, a level miner swapped for a regular beetle raises minerBtn by one, and
				// then regularBtn drops by one.
				if (getActiveBeetle() != null)
				{
					int t = getActiveBeetle().getType();	
					if (t==1)
					{
						if ((getActiveBeetle().getName().equals("regular-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("regular_beetle", -1);
						}
						else
						{
							regularBtn.beetleTypeCount++;
						}
					}
					else
					if (t==2)
					{
						if ((getActiveBeetle().getName().equals("miner-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("miner_beetle", -1);
						}
						else
						{
							minerBtn.beetleTypeCount++;
						}
					}
					else
					if (t==3)
					{
						if ((getActiveBeetle().getName().equals("fan-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("fan_beetle", -1);
						}
						else
						{
							fanBtn.beetleTypeCount++;
						}					
					}
					else
					if (t==4)
					{
						if ((getActiveBeetle().getName().equals("boom-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("boom_beetle", -1);
						}
						else
						{
							boomBtn.beetleTypeCount++;
						}					
					}
					else
					if (t==5)
					{
						if ((getActiveBeetle().getName().equals("karate-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("karate_beetle", -1);
						}
						else
						{
							karateBtn.beetleTypeCount++;
						}					
					}
					else
					if (t==6)
					{
						if ((getActiveBeetle().getName().equals("mega-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("bomb_beetle", -1);
						}
						else
						{
							megaBtn.beetleTypeCount++;
						}					
					}
					else
					if (t==7)
					{
						if ((getActiveBeetle().getName().equals("tweens-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("twins_beetle", -1);
						}
						else
						{
							twinsBtn.beetleTypeCount++;
						}					
					}
					else
					if (t==9)
					{
						if ((getActiveBeetle().getName().equals("freeze-shop")) && (!beetleBtn.useShopBeetles))
						{
							game.updateItem("freeze_beetle", -1);
						}
						else
						{
							freezeBtn.beetleTypeCount++;
						}					
					}
				}

				// The clicked button always pays one here, whether a level beetle or a shop copy
				// is launched.
				beetleBtn.beetleTypeCount--;
				lastBeetleType = bType;
								
				if (!beetleBtn.useShopBeetles)
				{					
					AbstractBeetle aBeetle = getBeetleByType(bType);
					if (aBeetle!=null)
					aBeetle.abstractTouchDown();					
				}
				else
				{				
					
					AbstractBeetle aBeetle = getBonusBeetleByType(bType);
					if (aBeetle!=null)
					{
						aBeetle.abstractTouchDown();
						// This reads the active beetle right after abstractTouchDown, so it relies
						// on that call having made aBeetle active. The tutorial text depends on
						// the type.
						if (getActiveBeetle().getType() == 7) GdxGame.tutorialObject.initTutorial("Tap to split Twins", "7", "tutorial7");
						else if (getActiveBeetle().getType() == 2) GdxGame.tutorialObject.initTutorial("Tap screen to deploy mines. Last tap will explode the beetle", "12", "tutorial17");
						else if (getActiveBeetle().getType() == 3) GdxGame.tutorialObject.initTutorial("Tap to split Bomber", "8", "tutorial11");
						else if (getActiveBeetle().getType() == 4) GdxGame.tutorialObject.initTutorial("Blaster flies over the object. Tap to explode", "15", "tutorial25-1");
						else if (getActiveBeetle().getType() == 5) GdxGame.tutorialObject.initTutorial("Breaker flies over the object and explodes multiple times", "17", "tutorial29");
						else if (getActiveBeetle().getType() == 6) GdxGame.tutorialObject.initTutorial("Killer flies over the object. Tap screen to explode and deal massive damage", "killer_beetle_tutorial", "");
					}
				}
				
				// The sound also needs an active beetle. In shop mode with no matching shop copy,
				// nothing is activated above.
				AudioPlayer.PlayRandomBeetleSound(getActiveBeetle().getType());
			}
		}
	}
	
	/**
	 * Hands back a loaded beetle, then loads the named shop beetle. A non-shop beetle returns to
	 * its button. A loaded shop beetle costs one shop item, which is how an unused shop launch
	 * gets charged. Types 6 and 9 only charge the shop case. beetle_name must match a shop beetle.
	 */
	public void onShopBeetleClicked(String beetle_name)
	{	
		int t=0;
		if (getActiveBeetle() != null)
		{
			t = getActiveBeetle().getType();
		}
		
		if (t==1)
		{
			if (!getActiveBeetle().getName().equals("regular-shop"))
			{
				regularBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("regular_beetle", -1);
			}
		}
		else
		if (t==2)
		{
			if (!getActiveBeetle().getName().equals("miner-shop"))
			{
				minerBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("miner_beetle", -1);
			}
		}
		else
		if (t==3)
		{
			if (!getActiveBeetle().getName().equals("fan-shop"))
			{
				fanBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("fan_beetle", -1);
			}					
		}
		else
		if (t==4)
		{
			if (!getActiveBeetle().getName().equals("boom-shop"))
			{
				boomBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("boom_beetle", -1);
			}					
		}
		else
		if (t==5)
		{
			if (!getActiveBeetle().getName().equals("karate-shop"))
			{
				karateBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("karate_beetle", -1);
			}					
		}
		else
		if (t==6)
		{
			if (getActiveBeetle().getName().equals("mega-shop"))
			{
				game.updateItem("bomb_beetle", -1);
			}
		}
		else
		if (t==7)
		{
			if (!getActiveBeetle().getName().equals("tweens-shop"))
			{
				twinsBtn.beetleTypeCount++;
			}
			else
			{
				game.updateItem("twins_beetle", -1);
			}					
		}
		else
		if (t==9)
		{
			if (getActiveBeetle().getName().equals("freeze-shop"))
			{
				game.updateItem("freeze_beetle", -1);
			}					
		}
	
		getBonusBeetleByName(beetle_name).abstractTouchDown();		
		AudioPlayer.PlayRandomBeetleSound(getActiveBeetle().getType());
		
		if (getActiveBeetle().getType() == 7) GdxGame.tutorialObject.initTutorial("Tap to split Twins", "7", "tutorial7");
		else if (getActiveBeetle().getType() == 2) GdxGame.tutorialObject.initTutorial("Tap screen to deploy mines. Last tap will explode the beetle", "12", "tutorial17");
		else if (getActiveBeetle().getType() == 3) GdxGame.tutorialObject.initTutorial("Tap to split Bomber", "8", "tutorial11");
		else if (getActiveBeetle().getType() == 4) GdxGame.tutorialObject.initTutorial("Blaster flies over the object. Tap to explode", "15", "tutorial25-1");
		else if (getActiveBeetle().getType() == 5) GdxGame.tutorialObject.initTutorial("Breaker flies over the object and explodes multiple times", "17", "tutorial29");
		else if (getActiveBeetle().getType() == 6) GdxGame.tutorialObject.initTutorial("Killer flies over the object. Tap screen to explode and deal massive damage", "killer_beetle_tutorial", "");
	}	

	/**
	 * True while any bonus is flying toward its collection point.
	 */
	public boolean isBonusInFly()
	{
		boolean found = false;
		
		for (AbstractBonusBeetle bonusBeetle:bonusBeetleList)
		{
			if (bonusBeetle.getActiveState()==BonusBeetleState.INFLY)
			{
				found = true;
				break;
			}
		}
		return found;
	}	
	
	/**
	 * Counts ghost bonuses (type below 97) still in BONUS state. Stars and the diamond are left
	 * out. The count goes to the quest helper when a bonus hides.
	 */
	private int getActiveBonusBeetles()
	{
		int res = 0;
		
		for (AbstractBonusBeetle bonusBeetle:bonusBeetleList)
		{
			if ((bonusBeetle.getType()<97) && (bonusBeetle.getActiveState()==BonusBeetleState.BONUS))
			{
				res++;
			}
		}
		return res;
	}
	
	/**
	 * Queues every armed egg within the radius of the explosion point, or linked by a rib to
	 * explName, so that think() detonates them together. Then it sends every visible bonus within
	 * the radius on its collection flight. The egg test uses <= and the bonus test uses <. Each
	 * call restarts the 0.2 s countdown.
	 */
	public void calcChainExplosion(float explX, float explY, String explName, Integer beetleType)
	{
		Iterator<Entry<String, AbstractBeetle>> iterator = eggsVertex.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, AbstractBeetle> entry = iterator.next();
			
			Vector2 v = new Vector2(
					entry.getValue().getCenter().x - explX, 
					entry.getValue().getCenter().y - explY);
			
			// Recomputed for each egg. Its only effect is to refresh the explRadius field used on
			// the next line.
			calcExplosionRadius(beetleType);
			if ((v.len()<=explRadius) && (!scheduledExplosions.contains(entry.getKey())) && (entry.getValue().getState()==BeetleState.ARMED))
			{
				scheduledExplosions.add(entry.getKey());
			}
			else
			if (
				(!scheduledExplosions.contains(entry.getKey())) && 
				(entry.getValue().getState()==BeetleState.ARMED)
				)
			{
				// armed eggs connected to the exploding one explode too
				for (int i=0; i<eggsRibs.size(); i++)
				{
					if ((eggsRibs.get(i).vertex1.equals(explName) && eggsRibs.get(i).vertex2.equals(entry.getValue().getName())) ||
						(eggsRibs.get(i).vertex2.equals(explName) && eggsRibs.get(i).vertex1.equals(entry.getValue().getName())))
					{
						scheduledExplosions.add(entry.getKey());
					}					
				}
			}
		}
		
		for (AbstractBonusBeetle bonusBeetle:bonusBeetleList)
		{
			Vector2 v = new Vector2(
					bonusBeetle.getCenter().x - explX, 
					bonusBeetle.getCenter().y - explY);
			
			explRadius = calcExplosionRadius(beetleType);
			// A moving star still in its ACTIVATING pop gets radius 0, so it cannot be caught
			// before it settles.
			if ((bonusBeetle.getType()>=97) && (!bonusBeetle.isStatic()) && (bonusBeetle.getActiveState()==BonusBeetleState.ACTIVATING)) explRadius = 0;
			// With the BOOMA upgrade, a type-1 explosion reaches twice the virtual game height,
			// which takes in any visible bonus on screen.
			if (beetleType == 1 && PerksManager.isBeetleUpgradePerkActive(BeetleUpgradePerk.BOOMA))
			{
				explRadius = GdxGame.VIRTUAL_GAME_HEIGHT*2;	
			}
			
			if ((v.len()<explRadius) && (bonusBeetle.isVisible()) && (bonusBeetle.getActiveState() != BonusBeetleState.INFLY))
			{
				final AbstractBonusBeetle bBeetle = bonusBeetle;
				bBeetle.setActiveState(BonusBeetleState.INFLY);
				bBeetle.stopAnimation();
				float oldX = bBeetle.getPositionX();
				float oldY = bBeetle.getPositionY();
				
				float targetX, targetY;
				// Ghost beetles of types 1 to 7 all fly to 420,190. The stars update the jar and
				// play a random star sound. The diamond (100) also adds one to the screen and game
				// diamond totals. Any other type flies to 480,0.
				switch (bonusBeetle.getType()) 
				{
				case 1: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}
				case 2: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}
				case 3: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}
				case 4: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}
				case 5: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}
				case 7: 
				{
					targetX = 420f; targetY = 190f;
					break;
				}	
				case 97:
				{
					GameScreen.jar.collectStar1(true);
					targetX = 23f; targetY = 153f;
					starCollectSoundName = "get_star"+Slingshot.getRandomInt(1);
					AudioPlayer.playSound(starCollectSoundName, 0.5f);
					break;
				}
				case 98:
				{
					GameScreen.jar.collectStar2(true);
					targetX = 46f; targetY = 145f;	
					starCollectSoundName = "get_star"+Slingshot.getRandomInt(1);
					AudioPlayer.playSound(starCollectSoundName, 0.5f);
					break;
				}
				case 99:
				{
					GameScreen.jar.collectStar3(true);
					targetX = 71f; targetY = 135f;
					starCollectSoundName = "get_star"+Slingshot.getRandomInt(1);
					AudioPlayer.playSound(starCollectSoundName, 0.5f);
					break;
				}
				case 100:
				{
					targetX = 0; targetY = 300;
					GameScreen.diamondCount++;
					GdxGame.addDiamonds(1);
					starCollectSoundName = "get_star"+Slingshot.getRandomInt(1);
					AudioPlayer.playSound(starCollectSoundName, 0.5f);
					break;
				}
				default:
				{
					targetX = 480f; targetY = 0f;
					break;
				}
				}		
				
				long duration;
				
				if (
					bBeetle.getType()!=97 && 
					bBeetle.getType()!=98 && 
					bBeetle.getType()!=99 && 
					bBeetle.getType()!=100)
				{
					// Ghost beetles fix their bonus value with initAsyncBonusAddValue.
					// unlockBonusBeetles later reads it back to decide how many beetles to reveal.
					bBeetle.rotationAngleOffset = 90;
					
					bBeetle.initAsyncBonusAddValue();
					
					// A 2-second Catmull-Rom tween, with tween type 3 on the bonus, passes through
					// two waypoints near the start and the target. getFullDuration is cast to
					// long, so 2.0 s becomes a 2 s delay for the task below.
					duration = (long) Tween.to(bBeetle, 3, 2.0f).ease(Linear.INOUT)
							.waypoint(50+oldX, 50+oldY)
							.waypoint(targetX-50, targetY-50).target(20+targetX, 20+targetY).target(targetX, targetY).path(TweenPaths.catmullRom).start(GdxGame.tweenManager)
							.getFullDuration();	
					GdxGame.mQuestHelper.bonusCollected();
				}
				else
				{				
					bBeetle.rotationAngleOffset = 90;
					
					duration = (long) Tween.to(bBeetle, 3, 2.0f).ease(Linear.INOUT)
							.waypoint(oldX-100, 100+oldY).waypoint(100+targetX, targetY-100).target(targetX, targetY).path(TweenPaths.catmullRom).start(GdxGame.tweenManager)
							.getFullDuration();
					// Stars and the diamond take a different arc and shrink to half size over the
					// same 2 s.
					bBeetle.addAction(Actions.scaleTo(0.5f, 0.5f, 2.0f));
				}		
				
				GameScreen.showCompleteTimer = 1.5f;			
				
				// Runs when the flight ends: the bonus is marked TAKEN and hidden, and any hidden
				// beetles it carries are unlocked. The task is listed so that restart can cancel
				// it.
				Task tS = new Task()
				{
	                public void run()
	                {        	  	
		                bBeetle.setActiveState(BonusBeetleState.TAKEN);
		                unlockBonusBeetles(bBeetle.getType());
		                bBeetle.setVisible(false); 
		                bBeetle.setX(bBeetle.getX());
		                bBeetle.setY(bBeetle.getY());
		                
		                if (bBeetle.getType().intValue() == 97)
		                {
		                	GameScreen.jar.showStar1(true);
		                }
		                
		                if (bBeetle.getType().intValue() == 98)
		                {
		                	GameScreen.jar.showStar1(true);
		                }
		                
		                if (bBeetle.getType().intValue() == 99)
		                {
		                	GameScreen.jar.showStar1(true);
		                }
	                }   
				};			
				bManagerTimerTasks.add(tS);
				Timer.schedule(tS, duration);				
			}
		}
		// Every call restarts the countdown, so queued eggs wait 0.2 s from the latest explosion.
		scheduleExplosionTimer = 0.2f;
	}
	
	/**
	 * Radius in pixels: 71 normally or 99 in rage, and 36 or 49 for a type-8 twin without the
	 * TWINS upgrade. A type-6 blast uses 480. The EXPLOSION_RADIUS perk adds 45 before scaling by
	 * HD_X_RATIO. A type-11 egg with BOMBER adds 70 after scaling. For example, ratio 1, no rage,
	 * both perks, type 11: (45+71)+70 = 186.
	 */
	private int calcExplosionRadius(Integer beetleType)
	{
		int bonusPerkRadius = 0;
		
		if (PerksManager.isCommonPerkActive(CommonPerk.EXPLOSION_RADIUS))
		{
			bonusPerkRadius = 45;
		}
		
		if (beetleType == 6)
		{
			explRadius = (int) ((bonusPerkRadius+480)*GdxGame.HD_X_RATIO);
		}
		else
		if (isBeetlesInRage())
		{
			if ((beetleType == 8) && (!PerksManager.isBeetleUpgradePerkActive(BeetleUpgradePerk.TWINS)))
			{
				explRadius = (int) ((bonusPerkRadius+49)*GdxGame.HD_X_RATIO);
			}
			else
			{
				explRadius = (int) ((bonusPerkRadius+99)*GdxGame.HD_X_RATIO);
				if ((beetleType == 11) && (PerksManager.isBeetleUpgradePerkActive(BeetleUpgradePerk.BOMBER))) explRadius = explRadius+70;
			}
		}
		else
		{
			if ((beetleType == 8) && (!PerksManager.isBeetleUpgradePerkActive(BeetleUpgradePerk.TWINS)))
			{
				explRadius = (int) ((bonusPerkRadius+36)*GdxGame.HD_X_RATIO);
			}
			else
			{
				explRadius = (int) ((bonusPerkRadius+71)*GdxGame.HD_X_RATIO);
				if ((beetleType == 11) && (PerksManager.isBeetleUpgradePerkActive(BeetleUpgradePerk.BOMBER))) explRadius = explRadius+70;
			}
		}
		
		return explRadius;
	}
	
	/**
	 * Stars (97 to 99) unlock nothing. Other types read the bonus value of the first bonus of that
	 * type, then move that many HIDDEN beetles of the type to SLEEP, adding one to the matching
	 * button for each. For example, a value of 2 with three hidden regular beetles frees two and
	 * raises regularBtn by 2.
	 */
	private void unlockBonusBeetles(Integer type)
	{
		if ((type!=97) && (type!=98) && (type!=99))
		{
			int beetlesToAdd = 0;			
			
			for (int i=0; i<bonusBeetleList.size(); i++)
			{
				if (bonusBeetleList.get(i).getType() == type)
				{
					beetlesToAdd = bonusBeetleList.get(i).getAsyncBonusValue();
					break;
				}
			}
			
			for (AbstractBeetle beetle:beetleList)
			{
				if (beetle.getType().equals(type) && beetle.getState().equals(BeetleState.HIDDEN) && beetlesToAdd > 0)
				{
					beetle.setState(BeetleState.SLEEP);
					beetle.getColor().a=1f;
					if (beetle.getType()==1) regularBtn.beetleTypeCount++;
					else
					if (beetle.getType()==3) fanBtn.beetleTypeCount++;
					else
					if (beetle.getType()==2) minerBtn.beetleTypeCount++;
					else
					if (beetle.getType()==4) boomBtn.beetleTypeCount++;
					else
					if (beetle.getType()==5) karateBtn.beetleTypeCount++;
					else
					if (beetle.getType()==7) twinsBtn.beetleTypeCount++;
					beetlesToAdd--;
				}
			}
			// Clears the level-end flag, because freshly unlocked beetles may have been added
			// after the last shot.
			GameScreen.isLevelEnd = false;
		}
	}
	
	/**
	 * Detonates every egg queued when the call began, oldest first, and adds 0.5 s to the reload
	 * timer once if any exist. Keys appended while the loop runs are left for a later pass.
	 */
	private void ExplodeScheduledBeetles()
	{		
		scheduledExplosionsSize = scheduledExplosions.size();
		
		if (scheduledExplosionsSize > 0)
		{
			GameScreen.reloadTimer=GameScreen.reloadTimer+0.5f;
		}
		
		while (scheduledExplosionsSize>0)
		{
			beetle = eggsVertex.get(scheduledExplosions.get(0));
			vectorPoint.set((beetle.getCenter().x), (beetle.getCenter().y));				
			// explode takes coordinates local to the target object with y measured from its top,
			// hence the conversion and the subtraction from the object height.
			Vector2 localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(new Vector2(beetle.getCenter().x, beetle.getCenter().y));
			scheduledExplosions.remove(0);				
			scheduledExplosionsSize--;
			beetle.explode(localPoint.x, GameScreen.objectToDestroy.getHeight() - localPoint.y);
		}		
	} 
	
	/**
	 * Adds the egg to the graph, then links it to every egg of the same type within the explosion
	 * radius that isValidRib accepts. The egg meets itself in the iteration, and isValidRib
	 * rejects that case because the names are equal. The name parameter is not read. beetleType
	 * only sets the radius.
	 */
	public void checkConnections(AbstractBeetle egg, String name, int beetleType)
	{
		eggsVertex.put(egg.getName(), egg);
		Iterator<Entry<String, AbstractBeetle>> iterator = eggsVertex.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, AbstractBeetle> entry = iterator.next();
			Vector2 v = new Vector2(entry.getValue().getCenter().x - egg.getCenter().x, entry.getValue().getCenter().y - egg.getCenter().y);
			uniqueKey = false;
			explRadius = calcExplosionRadius(beetleType);
			if ((entry.getValue().getType().equals(egg.getType())) && (v.len() < explRadius) && (!visitedVertices.contains((entry.getKey()))))
			{
				uniqueKey = isValidRib(entry.getKey(), egg.getName());			
			}						
			if (uniqueKey)
			{
				float x1 = entry.getValue().getCenter().x;
				float y1 = entry.getValue().getCenter().y;				
				float x2 = egg.getCenter().x;
				float y2 = egg.getCenter().y;
				
				GameObject s;
				GameObject g;
				// A random UUID gives each link a unique name. The connector and its spark are
				// found by that name when links are removed.
				UUID idOne = UUID.randomUUID();
				
				eggsRibs.add(new GraphRib("stretch"+idOne, entry.getKey(), egg.getName()));
				// Type-11 fan eggs get the movable connector and spark variants. Other eggs get
				// the static ones.
				if (egg.getType()==11)
				{
					 s = new ArmStretchMovable("stretch"+idOne, "connector");
				}
				else
				{
					 s = new ArmStretch("stretch"+idOne, "connector");
				}
				// The connector takes the first endpoint as its position and the second endpoint
				// through its width and height.
				s.setX(x1);
				s.setY(y1);
				s.setWidth(x2);
				s.setHeight(y2);
				GameScreen.rootGroup.addActorAfter(egg, s);

				if (egg.getType()==11)
				{
					g = new ArmBlickMovable("stretch"+idOne+"spark", "spark", false);
				}
				else
				{
					g = new ArmBlick("stretch"+idOne+"spark", "spark", false);
				}
				g.setPositionXYLiterally(x2-10*GdxGame.HD_X_RATIO, y2-10*GdxGame.HD_Y_RATIO);
				g.setSkin();
				g.setOriginX(10);g.setOriginY(10);
				// The spark moves between the two egg centres, 1 s each way, forever. The offset
				// of 10 scaled pixels matches its origin of 10,10.
				g.addAction(Actions.forever(Actions.sequence(
						   Actions.moveTo(x1 -10*GdxGame.HD_X_RATIO, y1 -10*GdxGame.HD_Y_RATIO, 1),
						   Actions.moveTo(x2 -10*GdxGame.HD_X_RATIO, y2 -10*GdxGame.HD_Y_RATIO, 1)
						   )));
				// Alongside that motion, the spark spins to 359 degrees over 1 s, then snaps back
				// to 0, forever.
				g.addAction(Actions.forever(Actions.sequence(
						   Actions.rotateTo(359, 1),
						   Actions.rotateTo(0, 0))
						   ));
				GameScreen.rootGroup.addActorAfter(egg, g);
			}
		}
		// Cleared here so that the next checkConnections call starts with no visited eggs.
		visitedVertices.clear();
	}
	
	/**
	 * Returns false only when both names are equal. Otherwise it returns true and marks every egg
	 * reachable from vertex1 in visitedVertices, so checkConnections skips the rest of that
	 * cluster. For example, with A–B linked and a new egg C near both, reaching A first marks B
	 * and A, so C links to A only.
	 */
	public boolean isValidRib(String vertex1, String vertex2)
	{		
		boolean res;
		if (!(vertex1.equals(vertex2)))
		{
			res = true;
			for (int i=0; i<getNodes(vertex1).size(); i++)
			{
				if (!visitedVertices.contains(getNodes(vertex1).get(i)))
				{
					visitedVertices.add(getNodes(vertex1).get(i));
					isValidRib(getNodes(vertex1).get(i), vertex2);
				}
			}
		}
		else
		{
			res = false;
		}
		return res;
	}
	
	/**
	 * Returns a new list of the armed eggs. Changing the list does not change the graph.
	 */
	public ArrayList<AbstractBeetle> getArmedBeetles()
	{
		ArrayList<AbstractBeetle> eggList = new ArrayList<AbstractBeetle>(eggsVertex.values());
		return eggList;
	}
	
	public void setActiveBeetle(AbstractBeetle beetle)
	{
		activeBeetle = beetle;
	}
	
	public AbstractBeetle getActiveBeetle()
	{
		return activeBeetle;
	}
	
	/**
	 * Needs an active beetle, because it calls getType on it directly.
	 */
	public Integer getActiveBeetleType()
	{
		return activeBeetle.getType();
	}
	
	/**
	 * Removes each egg whose state is EXPLODE from the graph, together with its links. i is
	 * stepped back after each removal so the next rib, which shifts into index i, is not skipped.
	 * The actors are removed only when both the connector and the spark are found.
	 */
	private void cleanExplodeBeetles()
	{
		eggVertexIterator = eggsVertex.entrySet().iterator();
		while (eggVertexIterator.hasNext())
		{
			Map.Entry<String, AbstractBeetle> entry = eggVertexIterator.next();		
			if (entry.getValue().getState()==BeetleState.EXPLODE)
			{
				beetle = entry.getValue();
				for (int i=0; i<eggsRibs.size(); i++)
				{
					if (eggsRibs.get(i).getVertex1().equals(beetle.getName()) || eggsRibs.get(i).getVertex2().equals(beetle.getName()))
					{
						GameObject ribActor = (GameObject)GameScreen.rootGroup.findActor(eggsRibs.get(i).getRibName());
						GameObject sparkActor = (GameObject)GameScreen.rootGroup.findActor(eggsRibs.get(i).getRibName()+"spark");
						if (ribActor != null && sparkActor != null)
						{
							GameScreen.rootGroup.removeActor(ribActor);
							GameScreen.rootGroup.removeActor(sparkActor);
						}
						eggsRibs.remove(i);
						i--;
					}
				}
				eggVertexIterator.remove();
			}
		}
	}	
	
	/**
	 * Places a pre-made miner egg at the active beetle's position, arms it, and links it into the
	 * graph with the type-3 radius. The egg must already be on the stage, for example from
	 * createMinnerEggs, and a beetle must be active.
	 */
	public void addMinnerEgg (String name, float angle)
	{
		getActiveBeetle().mineCount++;
		ArmedEgg egg = (ArmedEgg)GameScreen.rootGroup.findActor(name);
		egg.setSkin();
		egg.setWingsSkins();
		egg.setPositionXYLiterally(getActiveBeetle().getX(), getActiveBeetle().getY());
		egg.setOriginXLiterally(egg.getWidth()/2);
		egg.setOriginYLiterally(egg.getHeight()/2);
		egg.setState(BeetleState.ARMED);
		this.checkConnections(egg, name, 3);
	}	
	
	/**
	 * A karate egg is placed, rotated and armed, then detonated at once at its own centre. After
	 * that it still joins the graph with the type-5 radius.
	 */
	public void shotKarateEgg (String name, float angle, Vector2 xyVec)
	{
		ArmedEgg egg = (ArmedEgg)GameScreen.rootGroup.findActor(name);
		egg.setPositionXYLiterally(xyVec.x, xyVec.y);
		egg.setOriginXLiterally(egg.getWidth()/2);
		egg.setOriginYLiterally(egg.getHeight()/2);
		egg.setRotation(angle);
		egg.setState(BeetleState.ARMED);
		vectorPoint.set(egg.getCenter().x, egg.getCenter().y);				
		Vector2 localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(vectorPoint);
		egg.explode(localPoint.x, GameScreen.objectToDestroy.getHeight() - localPoint.y);
		this.checkConnections(egg, name, 5);
	}
	
	/**
	 * Creates a sleeping, type-specific armed egg named "egg" plus a random UUID, with paused
	 * particles and an explosion effect chosen by stage number. It is placed after the slingshot
	 * bomb place, and the name is returned for the owning beetle's list.
	 */
	public String createMinnerEggs(int type)
	{
		UUID name = UUID.randomUUID();
		ArmedEgg egg = new ArmedEgg("egg"+name, "minner-egg", type);		
		egg.setState(BeetleState.SLEEP);
		egg.isParticlesPaused = true;
		egg.createParticle("explosion"+GdxGame.stageNumber, true);
		egg.resetPongCounter();
		egg.setOnCreateFilter(true);
		GameScreen.rootGroup.addActorAfter(Slingshot.mBombPlace, egg);
		return "egg"+name;
	}
	
	/**
	 * Launches count fan eggs from the active beetle's position in a 50-degree spread around
	 * vector2. count must be at least 2, because the step is 50/(count-1). For 5 eggs the step is
	 * 12 and the angles are -25, -13, -1, 11 and 23 degrees.
	 */
	public void shotFanEggs (int count, ArrayList<String> names, Vector2 vector2)
	{
		if (getActiveBeetle() != null)
		{
			GdxGame.mQuestHelper.checkRicochetQuest();
			getActiveBeetle().mineCount++;		
			int angleScatter = 50/(count-1);
			
			for (int i = 0; i < count; i++) 
			{
				ArmedEggMovable egg = (ArmedEggMovable)GameScreen.rootGroup.findActor(names.get(i));
				if (egg != null)
				{
					egg.setSkin();
					egg.setOriginXLiterally(egg.getWidth()/2);
					egg.setOriginYLiterally(egg.getHeight()/2);
					egg.setT(0);
					egg.setX0(getActiveBeetle().getX());
					egg.setY0(getActiveBeetle().getY());
					egg.setPositionXY(getActiveBeetle().getX(), getActiveBeetle().getY());
					if (getActiveBeetle().isIfFlyDown())
					{
						// When the beetle is flying down, the velocity is reversed and then
						// mirrored in x before rotation is applied.
						velocity = vector2.cpy().mul(-1).rotate(angleScatter*i+25-50);
						velocity.x = velocity.x*-1;
					}
					else
					{
						velocity = vector2.cpy().rotate(angleScatter*i+25-50);
					}
					egg.setV0(velocity);
					egg.setEffectsInheritPos(true);
					egg.particleStack.put("p4", new ParticleEffect(AbstractBeetle.getBeetleTrailEffect()));
					egg.setEffectsInheritPos(true);
					egg.isParticlesPaused = false;
					egg.setState(BeetleState.INFLY);
				}
			}
		}
	}
	
	/**
	 * Splits the two twins from the active beetle with a 50-degree gap, rotating vector2 by -30
	 * and +20. In both directions the twin started 20 pixels to the right gets -30, and the other
	 * gets +20.
	 */
	public void disconnectTweens (ArrayList<String> names, Vector2 vector2)
	{
		GdxGame.mQuestHelper.checkRicochetQuest();
		int ki=0;
		
		for (int i = 0; i < 2; i++) 
		{
			TwinBeetle tweenBeetle = (TwinBeetle)GameScreen.rootGroup.findActor(names.get(i));
			tweenBeetle.setOriginXLiterally(tweenBeetle.getWidth()/2);
			tweenBeetle.setOriginYLiterally(tweenBeetle.getHeight()/2);
			tweenBeetle.setT(0);
			tweenBeetle.setY0(getActiveBeetle().getY());
			tweenBeetle.setPositionXY(getActiveBeetle().getX(), getActiveBeetle().getY());
			if (getActiveBeetle().isIfFlyDown())
			{
				if (i==0)
				{
					tweenBeetle.setX0(getActiveBeetle().getX());
					ki=1;
				}
		        else
		        {
		        	tweenBeetle.setX0(getActiveBeetle().getX()+20);
					ki=0;
		        }
				velocity = vector2.cpy().mul(-1).rotate(ki*50-30);
				velocity.x = velocity.x*-1;
			}
			else
			{
		        if (i==0)
		        {
		        	tweenBeetle.setX0(getActiveBeetle().getX()+20);
		        }
		        else
		        {
		        	tweenBeetle.setX0(getActiveBeetle().getX());
		        }
				velocity = vector2.cpy().rotate(i*50-30);
			}
			tweenBeetle.setV0(velocity);
			tweenBeetle.clearParticles();
			tweenBeetle.setEffectsInheritPos(true);
			tweenBeetle.particleStack.put("p4", new ParticleEffect(AbstractBeetle.getBeetleTrailEffect()));
			tweenBeetle.isParticlesPaused = false;
			tweenBeetle.setState(BeetleState.INFLY);
		}
	}
	
	/**
	 * Creates count sleeping movable eggs of the given type at rest, named "egg" plus index plus
	 * UUID, and returns their names in creation order.
	 */
	public ArrayList<String> createFanEggs (int count, int type)
	{
		ArrayList<String> names = new ArrayList<String>(count);
		for (int i = 0; i<count; i++)
		{			
			UUID name = UUID.randomUUID();
			ArmedEggMovable egg = new ArmedEggMovable("egg"+i+name, "fan-egg", type);
			egg.setState(BeetleState.SLEEP);
			egg.setT(0);
			egg.setX0(0);
			egg.setY0(0);
			egg.setV0(new Vector2(0, 0));
			egg.isParticlesPaused = true;
			egg.setOnCreateFilter(true);
			egg.resetPongCounter();
			GameScreen.rootGroup.addActorAfter(Slingshot.mBombPlace, egg);
			names.add("egg"+i+name);
		}
		return names;
	}
	
	/**
	 * Creates two sleeping TwinBeetles, passing each its index 0 or 1, and returns their names.
	 * The skin is applied now only when setSkin is true, as on the perk path.
	 */
	public ArrayList<String> createTweenBeetles (HashMap<String, Integer> beetleParams, boolean setSkin)
	{
		ArrayList<String> names = new ArrayList<String>(2);
		for (int i=0; i<2; i++)
		{
			UUID name = UUID.randomUUID();
			TwinBeetle tweenBeetle = new TwinBeetle("tween"+i+name, "tween-beetle", beetleParams, i);
			tweenBeetle.setState(BeetleState.SLEEP);
			tweenBeetle.setT(0);
			tweenBeetle.setX0(0);
			tweenBeetle.setY0(0);
			tweenBeetle.setV0(new Vector2(0, 0));
			tweenBeetle.isParticlesPaused = true;
			tweenBeetle.setOnCreateFilter(true);
			tweenBeetle.resetPongCounter();
			if (setSkin) tweenBeetle.setSkin();
			GameScreen.addToRootGroup(tweenBeetle);
			names.add("tween"+i+name);
		}
		return names;
	}
	
	/**
	 * Called every frame. It updates the target's pixmap and counts down the explosion delay. When
	 * the delay runs out, queued eggs explode first. Eggs in EXPLODE state are then removed from
	 * the graph in the same frame.
	 */
	public void think(float delta)
	{	
		GameScreen.objectToDestroy.pixmapHelper.update();
		
		if (!(scheduleExplosionTimer<=0))
		{
			scheduleExplosionTimer-=delta;
			if (scheduleExplosionTimer<=0)	
			{
				scheduleExplosionTimer = 0;					
				ExplodeScheduledBeetles();
				cleanExplodeBeetles();
			}
		}
	}
	
	/**
	 * Runs only once per rage, because the first run marks regularBtn. It puts six type buttons,
	 * every beetle, and the children of fan and twin beetles into rage.
	 */
	public void tryActivateRage()
	{
		if ((regularBtn != null) && (!regularBtn.isInRage()) && (isBeetlesInRage()))
		{
			regularBtn.setInRage(true);
			minerBtn.setInRage(true);
			fanBtn.setInRage(true);
			boomBtn.setInRage(true);
			karateBtn.setInRage(true);
			twinsBtn.setInRage(true);
			for (int i=0; i<beetleList.size(); i++)
			{
				beetleList.get(i).setInRage(true);
				if ((beetleList.get(i).getType()==3) && (beetleList.get(i).getNames()!=null))
				{						
					for (int j=0; j<beetleList.get(i).getNames().size();j++)
					{
						AbstractBeetle egg = (AbstractBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getNames().get(j));
						egg.setInRage(true);
					}
				}
				if ((beetleList.get(i).getType()==7) && (beetleList.get(i).getNames()!=null))
				{						
					for (int j=0; j<beetleList.get(i).getNames().size();j++)
					{
						TwinBeetle egg = (TwinBeetle)GameScreen.rootGroup.findActor(beetleList.get(i).getNames().get(j));
						egg.setInRage(true);
					}
				}
			}
		}
	}
	
	/**
	 * Fades the bubble in once its activation turn (above 0) has been reached, as long as it is
	 * not destroyed. Before that turn it is kept fully transparent.
	 */
	public void updateBubble()
	{
		if ((GameScreen.bubble.getActivationTurn()>0) && (GameScreen.bubble.getActivationTurn()<=this.getLoadingCounter()) && (GameScreen.bubble.isDestroyed()==false))
		{			
			GameScreen.bubble.addAction(Actions.fadeIn(0.25f));
		}
		else
		if (GameScreen.bubble.getActivationTurn()>this.getLoadingCounter())
		{
			GameScreen.bubble.getColor().a = 0f;
		}
	}
	
	/**
	 * Runs once per turn from loadNextBeetle. For each bonus it lowers its remaining value, shows
	 * it at its start turn, and hides or retires it. For example, a ghost with start turn 3 and
	 * value 2 drops to 1 at turn 4 and to 0 at turn 5, and is hidden in that same call.
	 */
	public void updateBonuses()
	{
		for (int i=0; i<bonusBeetleList.size(); i++)
		{
			AbstractBonusBeetle aBeettle = bonusBeetleList.get(i);
			if (aBeettle.getTurnsVisibleBegin()<getLoadingCounter() && aBeettle.getBonusValueCount()>0 && aBeettle.isVisible() && aBeettle.getActiveState() != BonusBeetleState.INFLY)
			{
				aBeettle.setBonusValueCount(aBeettle.getBonusValueCount()-1);
			}
			if ((aBeettle.getTurnsVisibleBegin()==getLoadingCounter()) && (!aBeettle.isVisible()))
			{				
				if (!game.isBonusBeetleTutorialShown)
				{
					aBeettle.getType().intValue();
				}
				aBeettle.setVisible(true);
		        aBeettle.setScaleX(1);
		        aBeettle.setScaleY(1);
				if (aBeettle.getType() >= 97)
		        {
		        	// Stars and the diamond pass through ACTIVATING, during which they cannot be
		        	// caught. They become BONUS after 0.5 s through a listed task.
		        	aBeettle.setActiveState(BonusBeetleState.ACTIVATING);
		        	aBeettle.setScaleX(0.5f);
		        	aBeettle.setScaleY(0.5f);
		        	aBeettle.getColor().a = 1;
		        	
		        	if (!aBeettle.isStatic())
		        	{
		        		final AbstractBonusBeetle aBeettleLoc = aBeettle;
			        	// A moving star pops to 1.5 and back to 1. When it settles, it breaks a
			        	// circle in the target's pixmap at its own centre, converted to top-based
			        	// local coordinates.
			        	ScaleToAction starScale1 = Actions.scaleTo(1.5f, 1.5f, 0.3f);
			        	ScaleToAction starScale2 = Actions.scaleTo(1f, 1f, 0.2f);			        	
			        	starScale1.setInterpolation(Interpolation.sineIn);
			        	starScale2.setInterpolation(Interpolation.sineOut);
			        	aBeettle.addAction(Actions.sequence(starScale1, starScale2));
			        	
			        	Task tS = new Task()
						{
							public void run()
			                {
								aBeettleLoc.setActiveState(BonusBeetleState.BONUS);
								
								aBeettleLoc.recalcCoordinates();
								vectorPoint.set((aBeettleLoc.getCenter().x), (aBeettleLoc.getCenter().y));
								Vector2 localPoint = GameScreen.objectToDestroy.parentToLocalCoordinates(vectorPoint);
								
								GameScreen.objectToDestroy.pixmapHelper.breakStarCircle((int)localPoint.x, (int) (GameScreen.objectToDestroy.getHeight()-localPoint.y));
								
								if (!aBeettleLoc.isBlickTimerActive)
								{
									// This task repeats every 8 s after a first 0.1 s delay. It is
									// not in bManagerTimerTasks, so restart does not cancel it.
									Timer.schedule(new Task()
									{
						                public void run()
						                {
							                aBeettleLoc.playBlick();
						                }   
									}, 0.1f, 8);   
								}							
			                }
						};			
						bManagerTimerTasks.add(tS);
						Timer.schedule(tS, 0.5f);
		        	}
		        	else
		        	{
			        	// A static star grows to full size, then rocks between ±5 degrees and
			        	// scales between 1.1 and 0.9 forever.
			        	ScaleToAction starScale1 = Actions.scaleTo(1f, 1f, 0.5f);
			        	starScale1.setInterpolation(Interpolation.sine);
			        	aBeettle.addAction(starScale1);
			        	
		        		final AbstractBonusBeetle aBeettleLoc = aBeettle;
						Task tS = new Task()
						{
							public void run()
			                {
								aBeettleLoc.setActiveState(BonusBeetleState.BONUS);
								RotateToAction starRotate1 = Actions.rotateTo(5f, 1f);
			    	        	RotateToAction starRotate2 = Actions.rotateTo(-5f, 1f);
			    	        	ScaleToAction starScale2 = Actions.scaleTo(1.1f, 1.1f, 0.5f);
			    	        	ScaleToAction starScale3 = Actions.scaleTo(0.9f, 0.9f, 0.5f);
			    	        	starRotate1.setInterpolation(Interpolation.sine);
			    	        	starRotate2.setInterpolation(Interpolation.sine);
			    	        	starScale2.setInterpolation(Interpolation.sine);
			    	        	starScale3.setInterpolation(Interpolation.sine);
			    	        	aBeettleLoc.addAction(Actions.forever(Actions.sequence(starRotate1, starRotate2)));
			    	        	aBeettleLoc.addAction(Actions.forever(Actions.sequence(starScale2, starScale3)));
								if (!aBeettleLoc.isBlickTimerActive)
								{
									Timer.schedule(new Task()
									{
						                public void run()
						                {
							                aBeettleLoc.playBlick();
						                }   
									}, 0.1f, 8);   
								}	
			                }
						};	
						bManagerTimerTasks.add(tS);
						Timer.schedule(tS, 0.5f);
		        	}
		        }        		        
			}
			// A ghost bonus with no value left, and not in flight, is hidden and marked TAKEN, and
			// the number of ghost bonuses still active is reported. Stars never take this path.
			if (isTimeToHideBonusNew (aBeettle) && (!isStar(aBeettle)))
			{
				aBeettle.setVisible(false);
				aBeettle.setActiveState(BonusBeetleState.TAKEN);
				GdxGame.mQuestHelper.bonusesLeft(getActiveBonusBeetles());
			}
			else
			if (isStar (aBeettle) && (aBeettle.getTurnsVisibleEnd()==getLoadingCounter()) && aBeettle.getActiveState() != BonusBeetleState.INFLY)
			{
				aBeettle.setActiveState(BonusBeetleState.DEACTIVATING);
				aBeettle.clearActions();
				final AbstractBonusBeetle aBeettleLoc = aBeettle;
				ScaleToAction starScale1 = Actions.scaleTo(0.25f, 0.25f, 0.5f);
				AlphaAction starFadeOut = Actions.fadeOut(0.5f);
	        	RotateByAction starRotate1 = Actions.rotateBy(180, 0.5f);
	        	starScale1.setInterpolation(Interpolation.sineIn);
	        	starFadeOut.setInterpolation(Interpolation.sineIn);
	        	starRotate1.setInterpolation(Interpolation.sineIn);
	        	aBeettle.addAction(Actions.parallel(starScale1, starFadeOut, starRotate1));
				Task tS = new Task()
				{
	                public void run()
	                {        	  	
		                aBeettleLoc.setVisible(false); 
		                aBeettleLoc.setActiveState(BonusBeetleState.TAKEN);
	                }   
				};	
				bManagerTimerTasks.add(tS);
				Timer.schedule(tS, 0.5f);
			}
		}
	}
	
	private boolean isStar (AbstractBonusBeetle aBeettle)
	{
		// Types 97 and above count as stars here, which includes the diamond (type 100).
		return aBeettle.getType() >= 97;
	}
	
	private boolean isTimeToHideBonusNew (AbstractBonusBeetle aBeettle)
	{
		return ((aBeettle.getBonusValueCount()==0) && (aBeettle.getActiveState() != BonusBeetleState.INFLY));
	}
	
	/**
	 * Shows the diamond only when it is idle (hidden and TAKEN) and jar progress is at least 10
	 * and below 90. Its position comes from a random pixel of the target object.
	 */
	private void tryActivateDiamond()
	{
		{
			if (!bonusDiamond.isVisible() && (bonusDiamond.getActiveState()==BonusBeetleState.TAKEN) && 
					(GameScreen.jar.getProgress()>=10) && (GameScreen.jar.getProgress()<90))
			{	
				Vector2 indexVec = GameScreen.objectToDestroy.getObjectRandomPixelIndex();
				
				AudioPlayer.playSound("get_star"+0);
				// The pixel index has y counted from the top, so the y position is flipped against
				// the object height. Pixels in the upper half move the diamond down by one diamond
				// height.
				bonusDiamond.setX(GameScreen.objectToDestroy.getX()+indexVec.x*GdxGame.HD_X_RATIO-bonusDiamond.getWidth()/2);
				if (indexVec.y<GameScreen.objectToDestroy.getHeight()/2)
				{
					bonusDiamond.setY(GameScreen.objectToDestroy.getY()+GameScreen.objectToDestroy.getHeight()-indexVec.y*GdxGame.HD_Y_RATIO-bonusDiamond.getHeight());
				}
				else
				{
					bonusDiamond.setY(GameScreen.objectToDestroy.getY()+GameScreen.objectToDestroy.getHeight()-indexVec.y*GdxGame.HD_Y_RATIO);
				}
				bonusDiamond.resetOrigin();
				
				bonusDiamond.clearActions();
				bonusDiamond.setVisible(true);
				bonusDiamond.setX0(bonusDiamond.getX());
				bonusDiamond.setY0(bonusDiamond.getY());
				bonusDiamond.setScale(1);
				bonusDiamond.setStatic(1);	        	
				bonusDiamond.getColor().a = 1;
				// Visible from the current turn through two turns later. It is static, so the
				// ACTIVATING immunity does not apply, and it starts directly in BONUS.
				bonusDiamond.setTurnsVisibleBegin(loadingCounter);
				bonusDiamond.setTurnsVisibleEnd(loadingCounter+2);
				bonusDiamond.setActiveState(BonusBeetleState.BONUS);	        	
	        	
	        	ScaleToAction diamondScale1 = Actions.scaleTo(1.5f, 1.5f, 0.3f);
	        	ScaleToAction diamondScale2 = Actions.scaleTo(1f, 1f, 0.2f);			        	
	        	diamondScale1.setInterpolation(Interpolation.sineIn);
	        	diamondScale2.setInterpolation(Interpolation.sineOut);
	        	bonusDiamond.addAction(Actions.sequence(diamondScale1, diamondScale2));
	        	if (!bonusBeetleList.contains(bonusDiamond)) this.addToBonusBeetleList(bonusDiamond);
			}
		}
	}
	
	/**
	 * When the preferred type has run out, this chooses the first type with beetles left in a
	 * fixed order: regular, fan, miner, boom, karate, twins, mega, freeze. It reloads with level
	 * -1 so the per-turn updates are not repeated. If nothing is left, the level ends unless it
	 * already ended early.
	 */
	private void updateLastBeetleType()
	{
		if (regularBtn.beetleTypeCount>0) 
		{
			lastBeetleType = regularBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (fanBtn.beetleTypeCount>0) 
		{
			lastBeetleType = fanBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (minerBtn.beetleTypeCount>0)
		{
			lastBeetleType = minerBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (boomBtn.beetleTypeCount>0)
		{
			lastBeetleType = boomBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (karateBtn.beetleTypeCount>0)
		{
			lastBeetleType = karateBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (twinsBtn.beetleTypeCount>0)
		{
			lastBeetleType = twinsBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (megaBtn.beetleTypeCount>0)
		{
			lastBeetleType = megaBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (freezeBtn.beetleTypeCount>0)
		{
			lastBeetleType = freezeBtn.beetleType;
			loadNextBeetle(-1);
		}
		else
		if (!GameScreen.isEarlyCompletion)
		{
			GameScreen.isLevelEnd = true;
			GameScreen.showCompleteTimer = 0f;
		}
	}
	
	/**
	 * level > 0 marks a new turn: quests, bonuses, bubble, slingshot touch, tutorial and the
	 * diamond roll are updated. After that, if beetles remain and none is loaded, a beetle of
	 * lastBeetleType is loaded, falling back through updateLastBeetleType. Internal reloads pass
	 * -1 to skip the per-turn part.
	 */
	public void loadNextBeetle (int level)
	{
		if (level>0)
		{
			GdxGame.mQuestHelper.beetlesLeft (false, getBeetlesCount());
			updateBonuses();
			updateBubble();
	        Slingshot.mBombPlace.setTouchable(Touchable.enabled);
	        if (!BBClickListener.isPerks) GameScreen.showTutorial(GameScreen.levelNumb, getLoadingCounter(), GameScreen.jar.getProgress(), false, false);
	        // A roll from 1 to 100 shows the diamond on 1, a 1% chance, or on 1 to 4, a 4% chance,
	        // with the DIAMONDS_BONUS perk.
	        int cha = randomGenerator.nextInt(100) + 1;
	        int chaModifier = 0;
	        if (PerksManager.isCommonPerkActive(CommonPerk.DIAMONDS_BONUS))
	        {
	        	chaModifier = 3;
	        }
			if (cha<=1+chaModifier) tryActivateDiamond();
		}
		
		if (getBeetlesCount()!=0 && getActiveBeetle() == null)
		{    		
			// On the first turn, the starting type is read from the level's "first_beetle"
			// scenario, overriding the last type used.
			if (getLoadingCounter()==1 && level>0)
			{
				String firstBeetle = null;
				try 
				{
					firstBeetle = GdxGame.files.getScenario("first_beetle", "level" + level);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				
				CustomScanner scanner = new CustomScanner(firstBeetle);
				int startBeetle = scanner.nextInt();
				lastBeetleType = startBeetle;
			}
		
			switch (lastBeetleType)
			{
		        case 1: 
		        	{
		        		if (regularBtn.beetleTypeCount>0) {onBeetleButtonClicked(regularBtn, lastBeetleType);}
		        		else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 2:  
		        	{
			        	if (minerBtn.beetleTypeCount>0) {onBeetleButtonClicked(minerBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 3: 
		        	{
			        	if (fanBtn.beetleTypeCount>0) {onBeetleButtonClicked(fanBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 4: 
		        	{
			        	if (boomBtn.beetleTypeCount>0) {onBeetleButtonClicked(boomBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 5: 
		        	{
			        	if (karateBtn.beetleTypeCount>0) {onBeetleButtonClicked(karateBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 6: 
		        	{
			        	if (megaBtn.beetleTypeCount>0) {onBeetleButtonClicked(megaBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 7: 
		        	{
			        	if (twinsBtn.beetleTypeCount>0) {onBeetleButtonClicked(twinsBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        case 9: 
		        	{
			        	if (freezeBtn.beetleTypeCount>0) {onBeetleButtonClicked(freezeBtn, lastBeetleType);}
			        	else
		        		{
		    				updateLastBeetleType();
		        		}
			        	break;
		        	}
		        default:
		        	updateLastBeetleType();
			}
		}
	}
	
	/**
	 * Static, so bonuses, the bubble and the perks all read the same turn number.
	 */
	public static int getLoadingCounter()
	{
		return loadingCounter;
	}
	
	/**
	 * Applies turn-based perks. BARRICADE_DISSAPEAR removes the walls at loadingCoeficient+1 and
	 * brings them back at +3, so with a coefficient of 0 the walls are gone on turns 1 and 2.
	 * FREEZE_AT_START freezes the game at +1. Rage is then checked on GameScreen.bManager, which
	 * must already exist.
	 */
	public static void setLoadingCounter(int loadingCounter)
	{
		BeetleManager.loadingCounter = loadingCounter;
		if (PerksManager.isCommonPerkActive(CommonPerk.BARRICADE_DISSAPEAR) && loadingCounter == PerksMachine.loadingCoeficient+1)
		{
			GameScreen.wManager.disableWalls();
		}
		else
		if (PerksManager.isCommonPerkActive(CommonPerk.BARRICADE_DISSAPEAR) && loadingCounter == PerksMachine.loadingCoeficient+3)
		{
			GameScreen.wManager.enableWalls();
		}
		if (PerksManager.isCommonPerkActive(CommonPerk.FREEZE_AT_START) && loadingCounter == PerksMachine.loadingCoeficient+1)
		{
			GameScreen.enableGameFreeze();
		}
		
		GameScreen.bManager.tryActivateRage();
	}	
}
