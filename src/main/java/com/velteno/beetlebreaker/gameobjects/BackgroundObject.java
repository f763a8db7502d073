/*
 * Turns taps on the background into the active beetle's in-flight ability. touchDown fetches the
 * active beetle from GameScreen.bManager and dispatches on its numeric type to a helper per type.
 * Each helper acts only while the beetle is INFLY: it flags an explosion, plants or fires eggs
 * through bManager, or changes the beetle's state. PerksManager checks decide how many eggs are
 * allowed.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.beetles.FanBeetle;
import com.velteno.beetlebreaker.beetles.FullTwinBeetle;
import com.velteno.beetlebreaker.beetles.MinerBeetle;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.constants.Constants;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.managers.PerksManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

/**
 * Background that registers taps to activate the flying beetle
 */

public class BackgroundObject extends GameObject{

	public BackgroundObject( String name, boolean addToRoot, boolean isBackground){
		super( name, addToRoot, isBackground);
	}

	/**
	 * Public and replaceable through setClickListener.
	 */
	public BBClickListener	clickListener	= new BBClickListener(){
		@Override
		public boolean touchDown( InputEvent event, float x, float y, int pointer, int button){
			// Only the first pointer counts, and only while visible. The tap is consumed even with
			// no active beetle or with a type that has no case.
			if( BackgroundObject.this.isVisible() && pointer==0){
				AbstractBeetle beetle= GameScreen.bManager.getActiveBeetle();
				if( beetle!=null ){
					switch( beetle.getType() ){
						case 2:
							activateBeetleType2( beetle);
							break;
						case 3:
							activateBeetleType3( beetle);
							break;
						case 4:
							activateBeetleType4( beetle);
							break;
						case 6:
							activateBeetleType6( beetle);
							break;
						case 7:
							activateBeetleType7( beetle);
							break;
						case 9:
							activateBeetleType9( beetle);
							break;
					}
				}
				return true;
			}
			return false;
		}

		private void activateBeetleType2( AbstractBeetle beetle){
			int quantity= 0;
			if( PerksManager.isBeetleUpgradePerkActive( PerksManager.BeetleUpgradePerk.MINER) ){
				quantity=  Constants.PERK_MINNER_EGGS_QUANTITY;
			}
			// AMMUNITION_2 is checked after AMMUNITION_1 and overwrites it, so with both active
			// the bonus is 2, not 3.
			int bonusPerksQuantity= 0;
			if( PerksManager.isCommonPerkActive( PerksManager.CommonPerk.AMMUNITION_1)){
				bonusPerksQuantity= 1;
			}
			if( PerksManager.isCommonPerkActive( PerksManager.CommonPerk.AMMUNITION_2)){
				bonusPerksQuantity= 2;
			}
			// The limit is 2 plus the ammunition bonus plus the miner quantity, and equality is
			// tested before the below-limit case. Example: no miner perk, AMMUNITION_1 only gives
			// a limit of 3. Taps at mineCount 0, 1 and 2 plant an egg; a tap at mineCount 3 flags
			// the explosion.
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY
						&& beetle.mineCount==2 +bonusPerksQuantity+ quantity ){
				beetle.clearParticle( "p4");
				AbstractBeetle.isNeedExplode= true;
			}
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY
						&& beetle.mineCount<2+bonusPerksQuantity+ quantity ){
				AudioPlayer.playSound( "bomb_plant");
				ArrayList<String> list= ((MinerBeetle) beetle).getName2();
				// Without stored names, a new egg is made with createMinnerEggs(10). Otherwise the
				// stored name at index mineCount is used, so the list needs more than mineCount
				// entries.
				if( list.isEmpty()){
					String tmp= GameScreen.bManager.createMinnerEggs( 10);
					GameScreen.bManager.addMinnerEgg( tmp, beetle.getRotation());
				}else{
					GameScreen.bManager.addMinnerEgg( list.get( beetle.mineCount), beetle.getRotation());
				}
			}
		}

		private void activateBeetleType3( AbstractBeetle beetle){
			// mineCount below 1 and the switch to BREAKING afterwards both limit this to a single
			// volley per flight.
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY && beetle.mineCount<1 ){
				beetle.clearParticle( "p4");
				ArrayList<String> list= ((FanBeetle) beetle).getNames();
				int num= 0;
				if( PerksManager.isCommonPerkActive( PerksManager.CommonPerk.AMMUNITION_1)){
					num= 1;
				}
				if( PerksManager.isCommonPerkActive( PerksManager.CommonPerk.AMMUNITION_2)){
					num= 2;
				}
				// Three eggs plus the bonus; for example, AMMUNITION_2 fires 5.
				num+=3;
				if( list.isEmpty()){
					ArrayList<String> repeatList= GameScreen.bManager.createFanEggs( num, 11);
					GameScreen.bManager.shotFanEggs( num, repeatList, beetle.getV0());
					// Names of freshly created eggs are added to shopEggsListNames.
					GameScreen.bManager.shopEggsListNames.addAll( repeatList);
				}else{
					GameScreen.bManager.shotFanEggs( num, list, beetle.getV0());
				}
				beetle.setState( AbstractBeetle.BeetleState.BREAKING);
			}
		}

		private void activateBeetleType4( AbstractBeetle beetle){
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY){
				beetle.clearParticle( "p4");
				AbstractBeetle.isNeedExplode= true;
			}
		}

		private void activateBeetleType6( AbstractBeetle beetle){
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY){
				beetle.clearParticle( "p4");
				AbstractBeetle.isNeedExplode= true;
			}
		}

		private void activateBeetleType7( AbstractBeetle beetle){
			// In level 3 the split is blocked until tutorial option "7" reads "yes"; on other
			// levels it is always allowed.
			if( GdxGame.files.getOptionsAndProgress( "tutorial", "7", "no").equals( "yes")
						|| GameScreen.levelNumb!=3 ){
				if( beetle.getState()==AbstractBeetle.BeetleState.INFLY ){
					beetle.clearParticle( "p4");
					GameScreen.bManager.disconnectTweens( ((FullTwinBeetle) beetle).getNames(),
								beetle.getV0());
					beetle.setState( AbstractBeetle.BeetleState.BREAKING);
				}
			}
		}

		private void activateBeetleType9( AbstractBeetle beetle){
			if( beetle.getState()==AbstractBeetle.BeetleState.INFLY ){
				beetle.clearParticle( "p4");
				beetle.setState( AbstractBeetle.BeetleState.EXPLODE);
				// The beetle moves straight to EXPLODE and the game is frozen through GameScreen.
				GameScreen.enableGameFreeze();
			}
		}

		@Override
		public void touchUp( InputEvent event, float x, float y, int pointer, int button){}

		@Override
		public void touchDragged( InputEvent event, float x, float y, int pointer){}
	};

	public BBClickListener getClickListener(){ return clickListener;}

	public void setClickListener( BBClickListener clickListener){
		this.clickListener= clickListener;
	}

}
