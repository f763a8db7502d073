/*
 * Downloads an offer's image from the URL in its image field into memory and stores the bytes on
 * the offer. downloadImageDataForOffer makes up to two attempts, catching any Throwable from
 * either. It then calls the result handler exactly once with the outcome.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

@EBean
public class OfferImageDataClientImpl implements OfferImageDataClient
{
	@RootContext
	Context context;

	@Background @Override
	public void downloadImageDataForOffer(Offer offer, OfferImageDataClientResultHandler resultHandler)
	{
		boolean success = false;

		try {

			success = fetchImageData(offer);

		} catch (Throwable t) {
			OffersLog.e("Offers", "Error downloading image data for offer - " + t.getLocalizedMessage());
			t.printStackTrace();
		}

		// A second attempt runs only after the first failed or threw; an invalid offer or URL
		// fails the same way both times.
		if (!success) {
			try {

				success = fetchImageData(offer);

			} catch (Throwable t) {
				OffersLog.e("Offers", "Error downloading image data for offer on retry - " + t.getLocalizedMessage());
				t.printStackTrace();
			}
		}

		if (success)
			resultHandler.downloadFinished(true, offer);
		else
			resultHandler.downloadFinished(false, offer);

	}

	private boolean fetchImageData(Offer offer) throws IOException
	{
		if (offer == null)
			throw new InvalidParameterException("Null offer");

		if (offer.getImage() == null || offer.getImage().isEmpty())
			throw new InvalidParameterException("No image name (url) supplied");

		URL url = null;
		try {
			url = new URL(offer.getImage());
		} catch (MalformedURLException e) {
			e.printStackTrace();

			throw new InvalidParameterException("Invalid URL in offer data " + offer.getImageName());
		}

		// Opening the connection can throw IOException, which propagates to the caller's catch;
		// only errors from getting or reading the stream become a false result.
		URLConnection urlConnection = url.openConnection();
		// The content length is -1 when the server gives no length, which makes readImageData read
		// until the end of the stream.
		int contentLength = urlConnection.getContentLength();
		byte[] imageBuffer = null;

		DataInputStream dataInputStream = null;
		boolean result = false;

		try {

			dataInputStream = new DataInputStream(urlConnection.getInputStream());
			imageBuffer = readImageData(dataInputStream, contentLength);

			result = true;
		} catch (IOException e) {
			OffersLog.e("Offers", "Error reading stream");
		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (Throwable t) { }
		}

		// Bytes are set only on success, so a failed read leaves any earlier bitmap data on the
		// offer as it was.
		if (result)
			offer.setBitmapData(imageBuffer);

		return result;
	}

	private static byte[] readImageData(InputStream in, int contentLength) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		long remaining = contentLength;
		// With a known length, reading stops after exactly that many bytes, and an early end of
		// stream throws EOFException; for 20000 the chunks are 8192, 8192 and 3616. A length of 0
		// returns an empty array.
		while (contentLength < 0 || remaining > 0) {
			int toRead = contentLength < 0 ? chunk.length : (int) Math.min(chunk.length, remaining);
			int read = in.read(chunk, 0, toRead);
			if (read < 0) {
				if (contentLength < 0)
					break;
				throw new EOFException();
			}
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

}
