/*
 * Keeps a static map from absolute log-file paths to template paths, mirrored in a
 * CCMSTemplate.index file of key=value lines in the template directory. The map is loaded from
 * that file on first use, taking the directory passed to that first call. doesTemplateExistForFile
 * drops entries whose template is gone and rewrites the file from the map. addToCCMSTemplateIndex
 * appends a line to the file before adding the entry to the map.
 */
package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The class CCMSTemplateIndex is responsible for the
 * operations concerning the CCMSTemplate.index file.
 * 
 */
public class CCMSTemplateIndex extends Properties
{
	private static Properties ccmsTemplateIndex;
	
  private static Logger LOG = new Logger(CCMSTemplateIndex.class);
		
	private static void initializeIndex(String templateDir)
	{
		ccmsTemplateIndex = loadProperties(new File(templateDir + 
				File.separator + "CCMSTemplate.index"));
	}
	
	/**
	 * True only when the index maps logFile to a template that still exists; a stale entry is
	 * removed from the map and from the index file.
	 */
	static boolean doesTemplateExistForFile(String templateFileDir, File logFile)
	{
		if(ccmsTemplateIndex == null)
		{
			initializeIndex(templateFileDir);
		}
		
		if(ccmsTemplateIndex.isEmpty())
		{
			return false;
		}
		
		if(ccmsTemplateIndex.containsKey(logFile.getAbsolutePath()))
		{
			String correspondingTemplatefilename = (String)ccmsTemplateIndex.get(logFile.getAbsolutePath());
			
			if(new File(correspondingTemplatefilename).exists())
			{
				return true;
			}else
			{
				ccmsTemplateIndex.remove(logFile.getAbsolutePath());
				deleteKeyFromFile(templateFileDir);
				return false;
			}
		}

		return false;
	}
	
	static void addToCCMSTemplateIndex(File logFile, File templateFile)
	{
		// Appending keeps earlier lines; a failed write is only logged, and the map entry is added
		// anyway.
		String indexFileName = templateFile.getParent() + File.separator + "CCMSTemplate.index";
		Writer out = null;
		try
		{
			out = new FileWriter(indexFileName, true);
			out.write(logFile.getAbsolutePath() + "=" + templateFile.getAbsolutePath() + System.getProperty("line.separator"));
		}catch(IOException ioEx)
		{
			LOG.logWarning("INVALID_FILE[" + indexFileName + "]" + 
					". Please check permissions on the folder.");
		}
		finally
		{
			try
			{
				if(out != null)
				{
					out.close();
				}
			}catch(IOException ioEx)
			{
				LOG.logWarning("INVALID_FILE" + "["+ indexFileName + "]");
			}
		}
		
		// Loading here also reads the line just appended, so the put below repeats it harmlessly.
		if(ccmsTemplateIndex == null)
		{
			initializeIndex(templateFile.getParent());
		}

		ccmsTemplateIndex.put(logFile.getAbsolutePath(), templateFile.getAbsolutePath());
	}
	
	static Properties loadProperties(File indexFile)
	{
		Properties index = new Properties();
		
		Reader fileReader = null;
		LineNumberReader lineReader = null;
		
		// A missing file yields an empty index rather than an error.
		if(!indexFile.exists())
		{
			return index;
		}
		
		// The file was checked if existing.
		try
	  {
			fileReader = new FileReader(indexFile);
			lineReader = new LineNumberReader(fileReader);
			String s;
			while((s = lineReader.readLine()) != null)
			{
				// Tokens are taken in pairs and trimmed, so both "a=b" and "a = b" load and empty
				// lines are skipped. A line with an odd number of tokens makes nextToken throw,
				// and a path containing '=' is split apart.
				StringTokenizer stringTokenizer = new StringTokenizer(s, "=");
				
				while(stringTokenizer.hasMoreElements())
				{
					index.put(stringTokenizer.nextToken().trim(), 
													stringTokenizer.nextToken().trim());
				}
			}
	  }
	  catch(FileNotFoundException flEx)
	  {
	    LOG.logWarning("ERROR_READING_FILE" + indexFile.getAbsolutePath());
	    throw new BAMRuntimeException(LOG.getLocation(), 
	  		                          "ERROR_READING_FILE", new Object[]{indexFile.getAbsoluteFile()});
	  }
	  catch (IOException ioEx)
	  {
	    LOG.logWarning("INVALID_FILE" + "["+ indexFile + "]");
	    throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{indexFile});
	  }
		finally
		{
		  try
		  {
				if(fileReader != null)
				{
					fileReader.close();
					lineReader.close();
				}
		  }
			catch (IOException ioEx)
		    {
		      LOG.logWarning("INVALID_FILE" + "["+ indexFile + "]");
		      throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{indexFile});
		    }
		}
		
		return index;
	}
	
	/**
	 * Rewrites the whole index file from the in-memory map, truncating the old content, so it must
	 * run after the stale key has left the map.
	 */
	private static void deleteKeyFromFile(String templateFileDir)
	{
		File indexFile = new File(templateFileDir + File.separator + "CCMSTemplate.index");
		
		Writer out = null;
		
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(indexFile)));
			
			Iterator keys = ccmsTemplateIndex.keySet().iterator();
			while(keys.hasNext())
			{
				String key = (String)keys.next();
				
				out.write(key + " = " + ccmsTemplateIndex.get(key) + 
						      System.getProperty("line.separator"));  
				out.flush();
			}
		}catch(FileNotFoundException flEx)
		{
			LOG.logWarning("ERROR_READING_FILE" + indexFile);
	    throw new BAMRuntimeException(LOG.getLocation(), 
	  		                          "ERROR_READING_FILE", new Object[]{indexFile.getAbsoluteFile()});
		}
		catch (IOException ioEx)
    {
      LOG.logWarning("INVALID_FILE" + "["+ indexFile + "]");
      throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{indexFile});
    }
		finally
		{
			try 
			{
				if(out != null)
				{
					out.close();
				}
			}
			catch (IOException ioEx) 
			{
				LOG.logWarning("INVALID_FILE" + "["+ indexFile + "]");
				throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{indexFile});
			}
		}
  }
}
