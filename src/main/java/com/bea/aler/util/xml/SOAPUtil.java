/*
 * Moves attachment data in and out of an Axis client stub. Each method first sets the stub's
 * attachment_encapsulation_format property to the MIME style. Reading turns every attachment into
 * a UTF-8 string, taking it from the attachment's cached file if there is one and from its data
 * handler otherwise. Writing wraps a string, byte array or file in a DataHandler and adds it to
 * the stub.
 */
package com.bea.aler.util.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;
import org.apache.soap.util.mime.ByteArrayDataSource;

public class SOAPUtil {

	public static String[] readDIMEAttachment(Stub stub)
		throws IOException
	{
		stub._setProperty("attachment_encapsulation_format",
		"axis.attachment.style.mime");

		Object[] attachments = stub.getAttachments();
		// There is one result per attachment, in the stub's order, so an empty attachment array
		// gives an empty result array.
		String[] results = new String[attachments.length];
		for (int i = 0; i < attachments.length; i++)
		{
			AttachmentPart lPart = (AttachmentPart) attachments[i];

			DataHandler lResultDataHandler = lPart.getActivationDataHandler();

			String lCachedFilename = lPart.getAttachmentFile();

			InputStream lResultInputStream = null;
			BufferedInputStream lBIS = null;
			ByteArrayOutputStream lRet = null;
			
			try 
			{
				// A cached file on disk takes precedence, and the data handler is used only when
				// no cached file name is set.
				if (lCachedFilename != null)
				{
					lResultInputStream = new FileInputStream(lCachedFilename);
				}
				else
				{
					if (lResultDataHandler != null)
					{
				    	lResultInputStream = 
				    		lResultDataHandler.getInputStream();
					}
					else
					{
						// With neither source, this slot gets an empty string and the loop moves
						// on; the finally block still runs but closes nothing, since both streams
						// are null.
						results[i] = "";	// default, to be sure
						continue;
					}
				}

				lBIS = new BufferedInputStream(lResultInputStream);
				lRet = new ByteArrayOutputStream();
				boolean done = false;
				while (!done)
				{
					if (lBIS.available() < 0)
					{
						done = true;
						continue;
					}
					byte [] lBuff = new byte[1024];
					// This reads up to 1024 bytes per pass until read returns -1 at the end of the
					// stream.
					int read = lBIS.read(lBuff);
					if (read == -1)
					{
						done = true;
					}
					else
					{
						// Collect the raw bytes; decoding per chunk would
						// split multi-byte characters.
						lRet.write(lBuff, 0, read);
					}
				}
			}
			finally
			{
				// Both streams are closed even if reading throws, the buffered wrapper first.
				close(lBIS);
				close(lResultInputStream);
			}

			// Convert the read data to a string
			results[i] = new String(lRet.toByteArray(), "UTF-8");
		}

		return results;
	}

	/**
	 * A null stream is ignored, and an IOException from close is printed rather than thrown, so
	 * cleanup in a finally block cannot replace an earlier exception.
	 */
	private static void close(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}



    // attach a string, encoded as UTF-8, as attachment
	public static void writeDIMEAttachment(Stub stub, String data)
		throws UnsupportedEncodingException
	{
		stub._setProperty("attachment_encapsulation_format",
		"axis.attachment.style.mime");

		// The string is encoded as UTF-8, which matches the decoding in readDIMEAttachment.
		byte[] bytes = data.getBytes("UTF-8");
		// Create a data handler
		String type = "application/octet-stream";
		ByteArrayDataSource lDataSource = new ByteArrayDataSource(bytes, type);
		DataHandler lDataHandler = new DataHandler(lDataSource);
		stub.addAttachment(lDataHandler);
	}

	// attach raw bytes as attachment
	public static void writeDIMEAttachment(Stub stub, byte[] pData)
		throws UnsupportedEncodingException
	{
		stub._setProperty("attachment_encapsulation_format",
		"axis.attachment.style.mime");

		// Create a data handler
		String type = "application/octet-stream";
		ByteArrayDataSource lDataSource = new ByteArrayDataSource(pData, type);
		DataHandler lDataHandler = new DataHandler(lDataSource);
		stub.addAttachment(lDataHandler);
	}

	// attach a zip file as attachment
	public static void writeDIMEAttachment(Stub stub, File dataFile)
		throws IOException
	{
		stub._setProperty("attachment_encapsulation_format",
		"axis.attachment.style.mime");

		// Create a data handler
		String type = "application/x-zip-compressed";
		ByteArrayDataSource lDataSource = null;
		// The file is read into the data source, and its stream is closed when this block ends,
		// before the handler is attached.
		try (FileInputStream fis = new FileInputStream(dataFile))
		{
			lDataSource = new ByteArrayDataSource(fis, type);
		}
		DataHandler lDataHandler = new DataHandler(lDataSource);
		stub.addAttachment(lDataHandler);
	}

}
