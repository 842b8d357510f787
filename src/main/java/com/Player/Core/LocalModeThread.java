/*
 * Serves file read, write and delete requests handed out by NewAllStreamParser, keeping each file
 * inside the directory named by NewAllStreamParser.sSaveModeDirName. thread_proc polls the parser
 * for the next order, which fills the shared tFileOpOrder and returns its data. Order 0 reads a
 * file and replies with its bytes. Order 1 writes the data, or deletes the file when the data
 * length is zero. Each helper builds the path from directory and name and first checks it with
 * isInSaveDir, so a name that resolves outside the directory is treated as absent.
 */
package com.Player.Core;

import android.util.Log;

import com.Player.Source.TFileOpOrder;
import com.stream.NewAllStreamParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalModeThread extends  Thread //实时处理文件读写请求的线程
{
	/**
	 * Public static flag shared by all instances. It is true while thread_proc is running and
	 * false after the polling loop ends normally.
	 */
	public static boolean isRun = false;			
	NewAllStreamParser		pStreamParser;
	
	/**
	 * One order object is reused for every poll. Each Client_SFIGetOpFileOrder call overwrites its
	 * fields, so they hold only until the next poll.
	 */
	TFileOpOrder			tFileOpOrder = new TFileOpOrder();
	
	public LocalModeThread() {
		pStreamParser = new NewAllStreamParser();
	} 
	
	public LocalModeThread(NewAllStreamParser streamParser) {
		pStreamParser = streamParser;
	}
	
	public NewAllStreamParser getpStreamParser() {
		return pStreamParser;
	}

	public void setpStreamParser(NewAllStreamParser pStreamParser) {
		this.pStreamParser = pStreamParser;
	}

	@Override
	public void run() {
		thread_proc();
	}
	
	/**
	 * Canonicalizes both paths, which resolves ".." and links, and accepts the file only if its
	 * path starts with the directory path plus a separator. For directory /data/save, the name
	 * ../x resolves to /data/x and is rejected. The trailing separator also stops /data/saveOther
	 * from matching. Any IOException counts as outside.
	 */
	private static boolean isInSaveDir(String sSaveModeDirName, File file) {
		try {
			String sBase = new File(sSaveModeDirName + '/').getCanonicalPath();
			if (!sBase.endsWith(File.separator)) {
				sBase = sBase + File.separator;
			}
			return file.getCanonicalPath().startsWith(sBase);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns an open stream that the caller must close. Returns null when the file is missing,
	 * lies outside the directory, or cannot be opened.
	 */
	InputStream isFileExsitToInStream(String sSaveModeDirName, String sFileName) { 
		File configFile;
		InputStream	infilestream = null;
		try {
			configFile = new File(sSaveModeDirName + '/' +  sFileName);
			if (!isInSaveDir(sSaveModeDirName, configFile) || !configFile.exists()) {
				infilestream = null;
			} else {
				infilestream = new FileInputStream(configFile);
			}
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return infilestream;
	}

	/**
	 * mkdir creates only the last directory level, so the parent must already exist. A
	 * FileOutputStream truncates an existing file, so each write replaces the whole file. Any
	 * IOException is swallowed and yields null.
	 */
	FileOutputStream isFileExsitToOutStream(String sSaveModeDirName, String sFileName) {  
		FileOutputStream	outFileStream = null;
			try {
				File configFile;
				File configDir;
				configFile = new File(sSaveModeDirName + '/' + sFileName);
				configDir = new File(sSaveModeDirName);
				if (!isInSaveDir(sSaveModeDirName, configFile)) {
					return null;
				}
		 		if (!configDir.exists()) {
		 			configDir.mkdir();
				} 
		 		
		 		if (!configFile.exists()) {
		 			configFile.createNewFile();
		 		}
		 	
		 		outFileStream = new  FileOutputStream(configFile);
		 	
			} catch (IOException e) { 
			}	
			return outFileStream;
	}
	
	void DeleteDevListFile(String sSaveModeDirName, String sFileName) {
		File configFile;
		File configDir;
		configFile = new File(sSaveModeDirName + '/' + sFileName);
		configDir = new File(sSaveModeDirName);
 		// Does nothing, and reports nothing, when the directory or file is missing or the name
 		// resolves outside the directory.
 		if (configDir.exists() && configFile.exists() && isInSaveDir(sSaveModeDirName, configFile)) {
 	 		configFile.delete();
 	 	}
	}
	
	/**
	 * Returns 0 for an empty file and also for a missing or out-of-directory one.
	 */
	long GetFileSize(String sSaveModeDirName, String sFileName) {
		File configFile;
		File configDir;
		configFile = new File(sSaveModeDirName + '/' + sFileName);
		configDir = new File(sSaveModeDirName);
		long liFileSize = 0;
 		if (configDir.exists() && configFile.exists() && isInSaveDir(sSaveModeDirName, configFile)) {
 	 		liFileSize = configFile.length();
 	 	}
 		
 		return liFileSize;
	}
	
	void thread_proc() {
		byte			bFileDataArray[];
		InputStream 	infilestream;
		OutputStream	outFileStream;
		int				iSize;

		do {
		try {
			isRun = true;
			while (NewAllStreamParser.saveModeisRun) 
			{
				// A null result means no order arrived in this poll, so the loop polls again.
				bFileDataArray = pStreamParser.Client_SFIGetOpFileOrder(tFileOpOrder, 100);
				if (bFileDataArray != null) {
					if (tFileOpOrder.iOrderId == 0) {	//读
							infilestream = isFileExsitToInStream(NewAllStreamParser.sSaveModeDirName, tFileOpOrder.sFileName);
							if (infilestream == null) {
								byte[] bReadBuf = new byte[200];
								// Status 2 reports a missing or unopenable file. A 200-byte
								// zero-filled buffer is still sent as the payload.
								pStreamParser.Client_SFIReturnReadFileResp(2, tFileOpOrder.iRequId, tFileOpOrder.sFileName, bReadBuf, bReadBuf.length);
							} else { 
								// The buffer is sized from available() and then filled by a single
								// read call.
								iSize = infilestream.available();
								byte[] bReadBuf = new byte[Integer.valueOf(iSize)];
							
								infilestream.read(bReadBuf);
							
								pStreamParser.Client_SFIReturnReadFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName, bReadBuf, bReadBuf.length);
								infilestream.close();
							}
							
							Log.i("LocalModeThread", "Read....sFileName:" + tFileOpOrder.sFileName);
					} else if (tFileOpOrder.iOrderId == 1) {     //写：tFileOpOrder.iFileDataLen 为0表示删除文件，
																										//	 非零表示写文件
						if (tFileOpOrder.iFileDataLen > 0) {
							outFileStream = isFileExsitToOutStream(NewAllStreamParser.sSaveModeDirName, tFileOpOrder.sFileName);	
							if (outFileStream == null) {
								// Status 1 reports that the output stream could not be opened.
								pStreamParser.Client_SFIReturnWriteFileResp(1, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
							} else {
								outFileStream.write(bFileDataArray);
								pStreamParser.Client_SFIReturnWriteFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
								outFileStream.close();
							}
							
							Log.i("LocalModeThread", "Write....sFileName:" + tFileOpOrder.sFileName);
						} else {
							DeleteDevListFile(NewAllStreamParser.sSaveModeDirName, tFileOpOrder.sFileName);
							// Replies with status 0 whether or not a file was actually deleted.
							pStreamParser.Client_SFIReturnWriteFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
						}
					}
				}
			}
			
			// Reached only when the loop ends normally. An IOException skips this line, so isRun
			// stays true and the outer loop resumes polling.
			isRun = false;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException. Both catches only print the
			// trace, and control falls through to the while test.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		} while (isRun);
	}
}
