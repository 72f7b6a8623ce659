/*
 * Caches resource blobs as files in the app's private files directory, each keyed by a 16-byte MD5
 * digest. The file name is the digest as 32 lowercase hex characters plus ".res". Read rebuilds
 * the in-memory list of digests from the directory. SaveResource writes an 8-byte little-endian
 * header (type, length) plus the payload and then sends a notification message. LoadResource reads
 * that header back to size its buffer. LoadConfig reports the listed digests, and Instance returns
 * null until Init has run.
 */
package baseapp.controller;

import android.content.Context;

import baseapp.communication.HLMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceManager
{
  protected  Context                     m_pCTX;

  /**
   * Only Read fills this list. SaveResource does not add to it, so LoadConfig reports what was on
   * disk at the last Read.
   */
  protected  List<CacheResource>         m_pResources = null;
  protected  static ResourceManager      g_pResourceManager;

  /**
   * Cap applied by Read. Matching files beyond this count are deleted.
   */
  public final static int                MAX_RESOURCES        = 256;
  public final static int                RESOURCE_TYPE_UNKNOWN = 0;
  public final static int                RESOURCE_TYPE_JPG     = 1;
  public final static int                RESOURCE_TYPE_PNG     = 2;
  public final static int                RESOURCE_TYPE_WAV     = 3;
  public final static int                RESOURCE_TYPE_PCM     = 4;

  // CTR
  public ResourceManager(Context CTX)
  {
    m_pCTX        = CTX;

    m_pResources  = new ArrayList<CacheResource>();
  }

  public static void Init(Context CTX)
  {
    g_pResourceManager = new ResourceManager(CTX);
  }

  public void Read()
  {
    //Clear old resources
    m_pResources  = new ArrayList<CacheResource>();

    File   f_dir = m_pCTX.getFilesDir();
    int    i  = 0;
    for (File f : f_dir.listFiles()) {
        if (!f.isDirectory()) {
          String szFileName = f.getName();
          // resource files are named <32 hex digits of MD5>.res
          if( szFileName.length() == 36  && szFileName.substring( 32, 36 ).equals(".res") )
            {
            if( m_pResources.size() < MAX_RESOURCES )
            {
            byte[] MD5 = new byte[16];
            for(i = 0; i < 16; i++)
            {
              // Each pair of hex characters becomes one byte. For example, "a3" gives 163, which
              // the cast stores as -93.
              MD5[i]  = (byte)(Integer.parseInt( szFileName.substring( i * 2, (i * 2) + 2 ), 16) );
            }
            CacheResource   CR  = new CacheResource(MD5);
            m_pResources.add(CR);
            }
            else
                m_pCTX.deleteFile( szFileName );
        }
    }
  }
  }

  public void SaveResource(byte[] MD5, int iType, byte[]  pBuffer, int bs_offset, int bs_len)
  {
    String  szFileName  = GetPath(MD5);

    try
    {
      FileOutputStream stream = m_pCTX.openFileOutput(szFileName, Context.MODE_PRIVATE);

      // Layout: type, then length, each as 4 little-endian bytes, then bs_len payload bytes, so
      // the file is 8 + bs_len bytes long.
      WriteInt(stream, iType);
      WriteInt(stream, bs_len);

      stream.write(pBuffer, bs_offset, bs_len);
      stream.close();
    }
    catch(Exception e)
    {
      // On a write failure the method returns quietly and no notification is sent.
      return;
    }

    HLMessage msg  = new HLMessage((short)0, (short)20243);
		msg.putInt(0x01);
		// The notification carries the int 1 and then the 16 raw digest bytes.
		msg.putBytes( MD5, 16);												//MD5 of resource
		msg.Send();
  }

  public void SaveResourceRaw(byte[] MD5,  byte[] pBuffer, int bs_offset,  int bs_len)
  {
    String  szFileName = GetPath(MD5);
    try
    {
      FileOutputStream stream = m_pCTX.openFileOutput(szFileName, Context.MODE_PRIVATE);
      // Writes the payload alone, without the 8-byte header that SaveResource adds and
      // LoadResource expects, and sends no notification.
      stream.write(pBuffer, bs_offset, bs_len);
      stream.close();
    }
    catch(Exception e)
    {
      return;
    }
  }
  public CacheResource LoadResource(byte[] MD5)
  {
    String szFileName = GetPath(MD5);

    try
    {
      CacheResource   CR  = null;

      FileInputStream file;
      file = m_pCTX.openFileInput(szFileName);
      if (file == null)
      {
        return null;
      }

      int iType      = ReadInt(file);
      int iBlobSize  = ReadInt(file);

      // A size outside 1 to 1,000,000 marks the file as corrupt, so it is closed, deleted and
      // reported as null.
      if( (iBlobSize <= 0) || (iBlobSize > 1000000) )
      {
        file.close();
        m_pCTX.deleteFile(szFileName);
        return null;
      }

      CR  = new CacheResource(MD5,iType,iBlobSize);
      file.read( CR.Buffer(),0, iBlobSize);
      file.close();
      return CR;
    }
    catch(IOException e)
    {
      // A missing file makes openFileInput throw FileNotFoundException, an IOException, so the
      // method returns null.
      return null;
    }
  }

  boolean WriteInt(FileOutputStream stream, int value)
  {
    try
    {
      // Lowest byte first. For example, 0x12345678 is written as 78 56 34 12.
      stream.write(value & 0xFF);
      stream.write((value >> 8) & 0xFF);
      stream.write((value >> 16) & 0xFF);
      stream.write((value >> 24) & 0xFF);
    }
    catch(Exception e)
    {
      return false;
    }
    return true;
  }

  int  ReadInt(FileInputStream stream)
  {
    int b1, b2, b3, b4;
    try
    {
      b1 = stream.read();
      b2 = stream.read();
      b3 = stream.read();
      b4 = stream.read();
    }
    catch(Exception e)
    {
      return 0;
    }
    // Rebuilds the value from the lowest byte upward, reversing WriteInt. An exception while
    // reading gives 0 instead.
    return b4 << 24 | b3 << 16 | b2 << 8 | b1;
  }

  public void   LoadConfig(HLMessage CMD)
  {
    // Writes the count first, then each digest, in list order.
    CMD.putInt(m_pResources.size() );

    for(int  i = 0; i < m_pResources.size(); i++)
    {
      CMD.putByteArray(m_pResources.get(i).MD5());
    }
  }

  public String GetPath(byte[] MD5)
  {
    int     i;
    String  szFileName  = "";
    
    for(i = 0; i < 16; i++)		  //Encode MD5 as filename
    {
      // The & 0xFF turns a signed byte such as -93 into 163, which prints as "a3". The loop below
      // pads single digits, so 5 becomes "05".
      String szHex  = Integer.toHexString(MD5[i]&0xFF);
      while(szHex.length() < 2)
        szHex = "0" + szHex;
      
      szFileName += szHex;
    }
    
    szFileName += ".res";
    
    return szFileName;
  }
  
  public String GetAbsolutePath(byte[] MD5)
  {
    // Joins the files directory and the name from GetPath.
    String  szFilePath = m_pCTX.getFilesDir().getAbsolutePath() + "/" + GetPath(MD5);
    return szFilePath;
  }

  public static ResourceManager  Instance()
  {
    return g_pResourceManager;
  }

}
