/*
 * Lists a zip archive's entries once, in openArchive, then serves each entry's name, size and
 * contents by its position in that list. openArchive must run before the other calls.
 */
package com.vellafen.birdzappremium;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a zip archive (the APK) for the engine. An archive that cannot be opened
 * has no entries.
 */
public class IOSupport
{
	private ZipFile m_archive = null;
	/**
	 * Starts empty, so the count is 0 before openArchive runs or after an archive fails to open.
	 */
	private ArrayList<? extends ZipEntry> m_entries = new ArrayList<ZipEntry>();

	public void openArchive(String path)
	{
		try {
			m_archive = new ZipFile(path);
			m_entries = Collections.list(m_archive.entries());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getNumOfEntries()
	{
		return m_entries.size();
	}

	public String getEntryName(int index)
	{
		return m_entries.get(index).getName();
	}

	public int getFileSize(int index)
	{
		return (int) m_entries.get(index).getSize();
	}

	public byte[] getFileBytes(int index)
	{
		// The buffer is sized from the entry's uncompressed size. readFully fills every byte or
		// throws, and any I/O failure returns null.
		byte[] bytes = new byte[getFileSize(index)];
		try {
			DataInputStream in = new DataInputStream(m_archive.getInputStream(m_entries.get(index)));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bytes;
	}
}
