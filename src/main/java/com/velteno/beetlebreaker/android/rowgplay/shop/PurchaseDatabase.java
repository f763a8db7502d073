/*
 * Keeps the game's coin, diamond and beetle counts, plus social bonus state, in an ActiveRecord
 * database whose keys and values are all stored encrypted through Crypto. One instance is created
 * lazily by the holder class, and its constructor reads the static name, version and context, so
 * resetStaticFields and then getInstance(context) must run before the holder is first touched.
 * initDb seeds missing rows. After that, the count methods find a Goods row by its encrypted
 * product id and rewrite its quantity as an encrypted product prefix followed by a number. Each
 * data method reopens the shared handle if it was closed, for example by addSocial, and most
 * failures are printed rather than thrown, so callers see defaults such as -1 or "0".
 */
package com.velteno.beetlebreaker.android.rowgplay.shop;

import android.content.Context;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.android.rowgplay.entities.Goods;
import com.velteno.beetlebreaker.android.rowgplay.entities.Social;
import com.velteno.beetlebreaker.entities.ShopBundle;
import com.velteno.beetlebreaker.helpers.Crypto;
import com.velteno.beetlebreaker.screens.ShopScreen;

import java.util.List;
import java.util.Random;

import org.kroz.activerecord.ActiveRecordBase;
import org.kroz.activerecord.ActiveRecordException;
import org.kroz.activerecord.Database;
import org.kroz.activerecord.DatabaseBuilder;
import org.kroz.activerecord.EntitiesHelper;

public class PurchaseDatabase 
{
	/**
	 * Shared handle used by the data methods; it stays null if the open in the constructor fails.
	 */
	private ActiveRecordBase mDatabase;
	
	/**
	 * These statics have no initializers, so they stay null or 0 until resetStaticFields runs, and
	 * the constructor reads them when the holder creates the instance.
	 */
	private static String DATABASE_NAME;
	private static int DATABASE_VERSION;
	/**
	 * Set on every getInstance call, but only the value present when the holder first loads
	 * reaches the constructor.
	 */
	private static Context mContext;
	private static GdxGame mGame;
	
	public static class PurchaseDatabaseHolder
	{
		/**
		 * Built when PurchaseDatabaseHolder is first loaded, which the JVM does once, so every
		 * later getInstance call returns this same object.
		 */
		public static final PurchaseDatabase HOLDER_INSTANCE = new PurchaseDatabase();
	}
	
	/**
	 * Restores the name and version used to open the database and drops the stored context and
	 * game; it shapes the instance only if called before the holder has loaded.
	 */
	public static void resetStaticFields()
	{
		DATABASE_NAME = "purchase.db";
		DATABASE_VERSION = 10;
		mContext = null;
		mGame = null;
	}
	
	/**
	 * Stores the context before touching the holder, so the first call's context is the one the
	 * constructor passes to ActiveRecordBase.open.
	 */
	public static PurchaseDatabase getInstance(Context context)
	{
		mContext = context;
		return PurchaseDatabaseHolder.HOLDER_INSTANCE;
	}
	
	public synchronized ActiveRecordBase getDatabase()
	{
		return mDatabase;
	}
	
	public PurchaseDatabase()
	{
		// Registration happens before open, so the builder held by Database already lists both
		// entity classes when ActiveRecordBase.open runs.
		DatabaseBuilder builder = new DatabaseBuilder(DATABASE_NAME);
		builder.addClass(Goods.class);
		builder.addClass(Social.class);
		Database.setBuilder(builder);
		
		try 
		{
			mDatabase = ActiveRecordBase.open (mContext, DATABASE_NAME, DATABASE_VERSION);
		} 
		catch (ActiveRecordException e) 
		{
			// On failure only the stack trace is printed and mDatabase stays null.
			e.printStackTrace();
		}
	}
	
	/**
	 * Bonus 0 adds size coins and bonus 1 adds size diamonds; any other number does nothing.
	 */
	public void addBonus(int bonusNr, int size)
	{
		switch (bonusNr) 
		{
			case 0:
				try 
				{
					incGoodsCount("coins", size);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				break;
	
			case 1:
				try 
				{
					incGoodsCount("diamonds", size);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * Uses getGoodsCount's -1 as the sign that a row is absent, so calling it again leaves
	 * existing counts untouched.
	 */
	public void initDb()
	{
		try
		{
			boolean isInsertsNeeded = false;
			
			if (getGoodsCount("coins") == -1)
			{
				insertGoods("coins");
				// insertGoods starts the row at 0, so a new coins row ends at 250 and a new
				// diamonds row below ends at 2.
				incGoodsCount("coins", 250);
				isInsertsNeeded = true;
			}

			if (getGoodsCount("diamonds") == -1)
			{
				insertGoods("diamonds");
				incGoodsCount("diamonds", 2);
				isInsertsNeeded = true;
			}	
			
			for (String beetle : new String[] {"regular_beetle", "fan_beetle", "miner_beetle", "boom_beetle",
					"karate_beetle", "bomb_beetle", "twins_beetle", "freeze_beetle"})
			{
				// Beetle rows are created at 0 and get no starting stock.
				if (getGoodsCount(beetle) == -1)
					insertGoods(beetle);
			}
			
			
			// Social rows are added only when the coins or diamonds row was just created, so a
			// database missing only beetle rows gets no new social rows.
			if (isInsertsNeeded)
			{
				Random randomGenerator = new Random();
				
				// nextInt(2) yields 0 or 1, so facebook and twitter each start with bonus id "0"
				// or "1"; notification always gets "0".
				addSocial("facebook", "0", String.valueOf(randomGenerator.nextInt(2)), "0");
				addSocial("twitter", "0", String.valueOf(randomGenerator.nextInt(2)), "0");
				addSocial("notification", "0", "0", "0");
			}
			
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void close()
	{
		if (mDatabase.isOpen())
			mDatabase.close();
	}
	
	public void open()
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces any row with this product id by a fresh one whose plain quantity is the prefix plus
	 * 0, e.g. "coinsfuzzbuzz0", so a previous count is lost.
	 */
	private void insertGoods(String id) throws Exception
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}

		// The query compares encrypted text, so a row is found only if Crypto.encrypt(id, true)
		// yields the same text as when the row was saved.
		List<Goods> list = mDatabase.find(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});
		if (list.size() > 0)
			mDatabase.delete(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});
		Goods goods = mDatabase.newEntity(Goods.class);
		goods.setProductId(Crypto.encrypt(id, true));
		// String concatenation, not addition: the prefix is followed by the digit 0.
		goods.setQuantity(Crypto.encrypt(getCorrectOlolo(id) + 0, true));
		
		try 
		{
			goods.save();
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decrypts the quantity, strips the product prefix, parses the rest, adds count and writes it
	 * back encrypted; for example "coinsfuzzbuzz250" plus 50 becomes "coinsfuzzbuzz300". No bounds
	 * are applied, so a negative count can take the value below zero and int arithmetic wraps past
	 * Integer.MAX_VALUE. A missing row is left alone.
	 */
	public void incGoodsCount(String id, int count)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Goods> list;
		try 
		{
			list = mDatabase.find(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});
		
			if (list.size() > 0)
			{
				// For an id getCorrectOlolo does not know, the prefix is empty and the decrypted
				// text must be the bare number.
				String olololo = Crypto.decrypt(list.get(0).getQuantity(), true).replace(getCorrectOlolo(id), "");
				// A non-numeric remainder throws NumberFormatException, which is caught below, and
				// the row is left unchanged.
				int count2 = Integer.parseInt(olololo);
				
				count2 += count;
				
				list.get (0).setQuantity (Crypto.encrypt(getCorrectOlolo(id) + count2, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
				list.clear();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites the quantity with count without checking for a row, so a missing id throws inside
	 * the try, the error is printed and nothing is written.
	 */
	public void setGoodsCount(String id, int count)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Goods> list;
		try 
		{
			list = mDatabase.find(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});
		
			list.get (0).setQuantity (Crypto.encrypt(getCorrectOlolo(id) + count, true));
			if (!list.get (0).isOpen())
				list.get (0).open();
			list.get(0).update();
			list.clear();
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like incGoodsCount but subtracts and floors at zero: 5 minus 8 gives -3, which is
	 * stored as 0.
	 */
	public void decGoodsCount(String id, int count)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Goods> list;
		try 
		{
			list = mDatabase.find(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});

			if (list.size() > 0)
			{
				String olololo = Crypto.decrypt(list.get(0).getQuantity(), true).replace(getCorrectOlolo(id), "");
				int count2 = Integer.parseInt(olololo);
				
				count2 -= count;
				
				if (count2 < 0)
					count2 = 0;
				
				list.get (0).setQuantity (Crypto.encrypt(getCorrectOlolo(id) + count2, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
				list.clear();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	// Prefix stored in front of the quantity before encryption, per product
	private String getCorrectOlolo (String id)
	{
		// Unknown ids get an empty prefix, so their quantity is stored as the bare number.
		return (id.equals("coins") ? "coinsfuzzbuzz" : (id.equals("diamonds") ? "diamondsfuzzbuzz" : (id.equals("regular_beetle") ? "regular_beetlefuzzbuzz" : 
				(id.equals("fan_beetle") ? "fan_beetlefuzzbuzz" : (id.equals("miner_beetle") ? "miner_beetlefuzzbuzz" : 
					(id.equals("boom_beetle") ? "boom_beetlefuzzbuzz" : (id.equals("karate_beetle") ? "karate_beetlefuzzbuzz" : 
						(id.equals("bomb_beetle") ? "bomb_beetlefuzzbuzz" : (id.equals("twins_beetle") ? "twins_beetlefuzzbuzz" : 
							(id.equals("freeze_beetle") ? "freeze_beetlefuzzbuzz" : ""))))))))));
	}
	
	/**
	 * Returns the stored count, or -1 when there is no row or the value cannot be read.
	 */
	public int getGoodsCount (String id)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		// -1 marks a missing or unreadable row, which initDb relies on.
		int count = -1;
		
		List<Goods> list;
		try 
		{
			list = mDatabase.find(Goods.class, "PRODUCT_ID=?", new String[] {Crypto.encrypt(id, true)});
			
			if (list.size() > 0)
			{
				String rec = Crypto.decrypt(list.get (0).getQuantity(), true);
				String olololo = rec.replace(getCorrectOlolo(id), "");
				// The + 1 cancels the -1 start: a stored 250 gives -1 + 250 + 1 = 250. If parseInt
				// throws, count is never assigned and stays -1.
				count += Integer.parseInt(olololo) + 1;
				
				if (list.get (0).isOpen())
					list.clear();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Creates a Social row with all four fields encrypted, then closes the shared database, so the
	 * next data call reopens it.
	 */
	public void addSocial (String socialNetwork, String date, String bonusNr, String bonusDate) throws ActiveRecordException
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		Social socialTmp = null;
        try
        {
            Social social = new Social(Crypto.encrypt(socialNetwork, true), Crypto.encrypt(date, true), 
            		Crypto.encrypt(bonusNr, true), Crypto.encrypt(bonusDate, true));
            socialTmp = mDatabase.newEntity(Social.class);
            // What gets saved is socialTmp, the entity created by mDatabase, which receives
            // social's values through a field copy that skips the id.
            EntitiesHelper.copyFieldsWithoutID(socialTmp, social);
            social.socialNetwork = Crypto.encrypt(socialNetwork, true);
            social.postDate = Crypto.encrypt(date, true);
            social.bonusId = Crypto.encrypt(bonusNr, true);
            social.bonusGenerateDate = Crypto.encrypt(bonusDate, true);
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
        // If encryption or entity creation failed, nothing is saved, but the database is still
        // closed below.
        if (socialTmp != null)
        {
            try 
            {
            	socialTmp.save();
    		} 
    		catch (ActiveRecordException e) 
    		{
    			e.printStackTrace();
    		}
        }
        
        mDatabase.close();
	}
	
	/**
	 * Replaces the encrypted post date of the first row for that network, the same effect as
	 * updatePostDate; a missing row is ignored.
	 */
	public void updateSocialDates (String socialNetwork, String date)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
		
			if (list.size() > 0)
			{
				list.get (0).setPostDate(Crypto.encrypt(date, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces only the bonus generation date and keeps the bonus id.
	 */
	public void updateBonusDates (String socialNetwork, String date)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
			{
				list.get (0).setBonusGenerateDate(Crypto.encrypt(date, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws a new bonus id of 0 or 1 and records generateTime as its generation date in the same
	 * update.
	 */
	public void updateBonusId (String socialNetwork, String generateTime)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
			{
				Random randomGenerator = new Random();
				int bonusNr = randomGenerator.nextInt(2);
                
				list.get (0).setBonusId(Crypto.encrypt(String.valueOf(bonusNr), true));
				list.get (0).setBonusGenerateDate(Crypto.encrypt(generateTime, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void updatePostDate (String socialNetwork, String generateTime)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
			{
				list.get (0).setPostDate(Crypto.encrypt(generateTime, true));
				if (!list.get (0).isOpen())
					list.get (0).open();
				list.get(0).update();
			}
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the decrypted post date, or "0" if the network has no row or the read fails.
	 */
	public String getLastPostTime (String socialNetwork)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}

		String time = "0";
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
				time = Crypto.decrypt(list.get (0).getPostDate(), true);
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return time;
	}

	/**
	 * Uses the same lookup as getLastPostTime but returns the bonus generation date, again
	 * defaulting to "0".
	 */
	public String getLastBonusGenerateTime (String socialNetwork)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}

		String time = "0";
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
				time = Crypto.decrypt(list.get (0).getBonusGenerateDate(), true);
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return time;
	}
	
	/**
	 * Returns the decrypted bonus id, or "0" by default; initDb and updateBonusId store it as "0"
	 * or "1".
	 */
	public String getBonusID (String socialNetwork)
	{
		if (!mDatabase.isOpen())
		{
			try 
			{
				mDatabase.open();
			} 
			catch (ActiveRecordException e) 
			{
				e.printStackTrace();
			}
		}

		String id = "0";
		
		List<Social> list;
		try 
		{
			list = mDatabase.find(Social.class, "SOCIAL_NETWORK=?", new String[] {Crypto.encrypt(socialNetwork, true)});
			
			if (list.size() > 0)
				id = Crypto.decrypt(list.get (0).getBonusId(), true);
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return id;
	}

	/**
	 * Credits diamonds for a store purchase by comparing the product id with each SKU constant
	 * minus its first character: X10, X5 and X2 select bundles 2, 1 and 0. Any other id keeps a
	 * default ShopBundle, whose diamond count is added as is. Afterwards the "shop" option
	 * "is-shop-used" is set to "true".
	 */
	public synchronized void updatePurchase(String orderId, String productId, int purchaseState, long purchaseTime, String developerPayload)
	{
		try
		{	
			ShopBundle bundle = new ShopBundle();
			if (productId.equals(GdxGame.SHOP_TEXT_BANK_SKU_X10.substring(1)))
				bundle = getBundle(2);
			else if (productId.equals(GdxGame.SHOP_TEXT_BANK_SKU_X5.substring(1)))
				bundle = getBundle(1);
			else if (productId.equals(GdxGame.SHOP_TEXT_BANK_SKU_X2.substring(1)))
				bundle = getBundle(0);
			
			incGoodsCount("diamonds", bundle.getDiamondsCount());
			
			GdxGame.files.setOptionsAndProgress("shop", "is-shop-used", "true");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Bundle definitions come from ShopScreen, so the indices used in updatePurchase must match
	 * its numbering.
	 */
	private ShopBundle getBundle (int index)
	{
		return ShopScreen.getBundle(index);
	}
	
	/**
	 * Stores the game in a static field shared by every instance.
	 */
	public void setGame(GdxGame gdxGame) 
	{
		mGame = gdxGame;
	}
}
