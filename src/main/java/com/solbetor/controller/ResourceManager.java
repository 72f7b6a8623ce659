/*
 * Keeps a cache of resources in the app's private files folder, where each entry is a file named
 * by the hex form of a 16-byte digest plus ".res". Init creates the shared instance with an empty
 * list, and Read fills that list by scanning the folder. SaveResource only writes a file; the list
 * reported by LoadConfig changes only when Read runs again. Headed files store a 4-byte type and a
 * 4-byte length, both little-endian, before the data, and LoadResource expects that layout.
 */
package com.solbetor.controller;

import android.content.Context;

import com.solbetor.communication.HLMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//Resource cache kept in the app files folder; each resource is stored in a file named by its md5


public class ResourceManager
{

	public final static int		RESOURCE_TYPE_UNKNOWN 	= 0;
	public final static int		RESOURCE_TYPE_JPG		= 1;
	public final static int		RESOURCE_TYPE_PNG		= 2;
	public final static int     RESOURCE_TYPE_WAV       = 3;
	
	
	protected Context m_pCTX;
	
	/**
	 * Replaces the shared instance; Instance returns null until Init has run.
	 */
	public static void Init(Context pCTX)
	{
		g_pResourceManager = new ResourceManager(pCTX);	
	}
	public static ResourceManager Instance()
	{
		return g_pResourceManager;
	}
	
	public ResourceManager(Context pCTX)
	{
		m_pCTX = pCTX;
		m_pResources = new ArrayList<CacheResource>();
	}
	
	/**
	 * Discards the current list and rebuilds it from file names alone, without opening any file.
	 */
	public void Read()
	{
		m_pResources =  new ArrayList<CacheResource>();
		File rootFolder = m_pCTX.getFilesDir();
		File []files = rootFolder.listFiles();
		for( File file : files )
		{	
		    if( !file.isDirectory() )
		    {
		    	String path = file.getName();
		    	// 36 characters are 32 hex digits plus ".res". Each pair of digits becomes one
		    	// digest byte, for example "ff" parses to 255 and casts to byte -1.
		    	if(path.length() == 36 )
		    	{
		    		if(path.substring(32, 36).equals(".res"))
		    		{
		    			// Only the first MAX_RESOURCES matching files are kept, in the order
		    			// listFiles returns them. Every further match is deleted from disk.
		    			if(m_pResources.size() < MAX_RESOURCES)
						{
			    			byte [] md = new byte[16];
			    			for(int i=0; i<16; i++)
			    			{
			    				String tmp = path.substring(i*2, i*2+2);
			    				md[i] = (byte) Integer.parseInt(tmp, 16);
			    			}
							CacheResource pResource = new CacheResource(md);
							m_pResources.add(pResource);
						}
		    			else
		    			{
		    				m_pCTX.deleteFile(path);
		    			}
		    		}
		    	}
		    }
		}
		
		
	}
	
	/**
	 * Writes type, then length, then the data, replacing any existing file with the same digest.
	 * Errors are swallowed, so a failed save is silent.
	 */
	public void SaveResource(byte[] md, int iType,  byte []buffer, int iOffset, int iLength)
	{
		String path = this.GetPath(md);
		try
		{
			FileOutputStream os = m_pCTX.openFileOutput(path, Context.MODE_PRIVATE);
			WriteInt(os, iType);
			WriteInt(os, iLength);
			os.write(buffer,iOffset, iLength);
			os.close();
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Writes only the data with no type or length header, so the file does not follow the layout
	 * LoadResource reads.
	 */
	public void SaveResourceRaw(byte[] md, byte []buffer, int iOffset, int iLength)
	{
		String path = this.GetPath(md);
		try
		{
			FileOutputStream os = m_pCTX.openFileOutput(path, Context.MODE_PRIVATE);
			os.write(buffer,iOffset, iLength);
			os.close();
		}
		catch(Exception e)
		{
		}
	}

	

	
	/**
	 * Returns null when the file cannot be opened or read. A stored length outside 1..1000000
	 * causes the file to be deleted and null to be returned.
	 */
	public CacheResource LoadResource(byte []md)
	{
		String path = GetPath(md);
		try
		{
				FileInputStream os = m_pCTX.openFileInput(path);
				if( os == null )
				{
					return null;
				}
				int t = ReadInt(os);
				int iLength = ReadInt(os);
				if(iLength <= 0 || iLength > 1000000)
				{
					os.close();	//however; we need to delete this
					m_pCTX.deleteFile(path);
				}
				else
				{
					CacheResource pResource = new CacheResource(md, t, iLength);
					os.read(pResource.Buffer(),0, iLength);
					return pResource;
				}
		}
		catch(IOException e)
		{
			
		}
		return null;
	}
	
	/**
	 * Writes the int low byte first; for example, 300 is written as 0x2C, 0x01, 0x00, 0x00.
	 */
	boolean WriteInt(FileOutputStream out, int t)
	{
		try
		{
			out.write( t & 0x0ff);
			out.write((t >> 8) & 0x0ff);
			out.write((t >> 16) & 0x0ff);
			out.write((t >> 24) & 0x0ff);
		}
		catch (Exception e)
        {
			return false;
        }
		return true;
	}

	/**
	 * Reverses WriteInt, so the bytes 0x2C, 0x01, 0x00, 0x00 give 300 again.
	 */
	int ReadInt(FileInputStream out)
	{
		try
		{
			int b0 = out.read();
			int b1 = out.read();
			int b2 = out.read();
			int b3 = out.read();

			return b3 << 24 | b2 << 16 | b1 << 8 | b0;
		}
		catch(Exception e)
		{
			
		}
		return 0;
	}

	//writes the cached resource list into the message
	public void LoadConfig(HLMessage pMessage)
	{
		// Writes the count, then each digest in list order.
		pMessage.putInt(m_pResources.size());
		for(int i=0; i<m_pResources.size(); i++)
		{
			pMessage.putByteArray(m_pResources.get(i).MD5());
		}
	}
	
	//this converts the md5 bytes to a hex file name
	public String GetPath(byte []byteArray)
	{
		String path = "";
		for(int i=0; i<16; i++)
		{
			// Masking turns byte -1 into 255, giving "ff". A single-digit value such as 10 gives
			// "a", which is padded to "0a", so each byte always takes two characters.
			int b = byteArray[i] & 0x0ff;
			String h = Integer.toHexString(b);
			while(h.length()<2)
			{
				h = "0" + h;
			}
			path += h;
		}
		path += ".res";
		return path;
	}

	public String GetAbsolutePath(byte [] byteArray)
	{
		String path = m_pCTX.getFilesDir().getAbsolutePath() + "/" + GetPath(byteArray);
		return path; 
	}

	/**
	 * Upper bound on the number of entries Read keeps.
	 */
	public final static int MAX_RESOURCES = 256;
	
	protected List<CacheResource> m_pResources = null;
	protected static ResourceManager g_pResourceManager = null;
	
}
