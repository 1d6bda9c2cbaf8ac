package com.bea.aler.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Ensures that we resolve the entity based on a relative path rather
 * than the server's file system.
 */
public class ResourceEntityResolver
	implements EntityResolver
{
	public InputSource resolveEntity( String publicID, String systemID )
	{
		if( systemID != null )
		{
			// if system ID is a URI make it relative
			try
			{
				URI uri = new URI( systemID );
				// System IDs under the working directory become class-path resource paths relative
				// to it.
				URI systemPath = new File( "." ).getAbsoluteFile().toURI();
				URI relativeURI = systemPath.relativize( uri );
			
				// if relativeURI != uri then build a new input stream
				if( !relativeURI.equals( uri ) )
				{
					InputStream strm = getClass().getClassLoader().getResourceAsStream( relativeURI.toString() );
					
					if( strm != null )
					{
						return new InputSource( strm );
					}
				}
			}
			catch( URISyntaxException e )
			{
				//Do nothing.
			}
		}
		
		// Null, unparsable, outside or unfound IDs resolve to empty input, so the entity
		// contributes nothing.
		return new InputSource( new ByteArrayInputStream( new byte[0] ) );
	}
}
