package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Keeps serialisable items with an expiry date in the app's own files, so they outlive the
 * session: each item is one file holding its expiry date and the item.
 */
@EBean
public class Cache {

	@RootContext
	Context context;

	private File directory() {
		// The folder is created on every access, so it comes back if it was deleted.
		File directory = new File(context.getFilesDir(), "offerscache");
		directory.mkdirs();
		return directory;
	}

	private File fileForId(String id) {
		try {
			// Encoding turns any id into one flat file name. UTF-8 is always supported, so the
			// catch is not expected to run.
			return new File(directory(), URLEncoder.encode(id, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void clearCacheOfAllItemsExpiringBefore(Date date) {
		File[] files = directory().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Files whose expiry cannot be read count as expired and are deleted. An expiry
			// exactly equal to date is kept.
			Date expiry = (Date) read(file, true);
			if (expiry == null || expiry.before(date)) {
				file.delete();
			}
		}
	}

	/** The item stored under the id, or null when there is none or it cannot be read. */
	public synchronized Object getCacheItemForId(String id) {
		// Expiry is not checked here, so an expired item is still returned until a clear removes
		// it.
		return read(fileForId(id), false);
	}

	public synchronized void putCacheItemForId(String id, Object item, Date expiryDate) {
		try {
			// Overwrites any item under the id. The expiry is written first, as read expects.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileForId(id)));
			try {
				out.writeObject(expiryDate);
				out.writeObject(item);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			OffersLog.e("Offers", "Unable to cache item " + id + " - " + e);
		}
	}

	private Object read(File file, boolean expiryOnly) {
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				Object expiry = in.readObject();
				// With expiryOnly, reading stops after the date, so clearing never deserialises
				// the items themselves.
				return expiryOnly ? expiry : in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			OffersLog.e("Offers", "Unable to read cached item " + file.getName() + " - " + e);
			return null;
		}
	}
}
