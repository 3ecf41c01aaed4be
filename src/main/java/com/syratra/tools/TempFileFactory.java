/*
 * Pools empty temporary files in the directory given by the tempFile settings. initCount files are
 * made up front; getFile hands out a pooled file, creates a new one while fewer than maxCount
 * exist, and otherwise blocks until put returns one. put and getFile synchronise on the single
 * instance, and put's notifyAll wakes the waiting callers.
 */
package com.syratra.tools;

import com.syratra.PropertiesService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TempFileFactory {
    private static TempFileFactory self = new TempFileFactory();
    private List tempFiles;
    private int fileCount = 0;
    private int maxCount;
    private String filePath;
    
    private TempFileFactory() {
        tempFiles = new LinkedList();

        String initCount = "";
        String maxCount = "";
        try {
            // An exception from reading the settings is rethrown as RuntimeException; non-numeric
            // counts make parseInt below throw.
            initCount = PropertiesService.getProperty("tempFile", "initCount");
            maxCount = PropertiesService.getProperty("tempFile", "maxCount");
            filePath = PropertiesService.getProperty("tempFile", "filePath");
        }
        catch (Exception e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
        this.maxCount = Integer.parseInt(maxCount);
        int iCount = Integer.parseInt(initCount);

        for (int i = 0; i < iCount; i++) {
            // createFile advances fileCount on each call, so the files are numbered 0, 1, 2 and so
            // on.
            tempFiles.add(createFile(fileCount));
        }
    }

    private File createFile(int fileCount) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdir();
        }
        // The name is appended directly to filePath, so filePath needs its own trailing separator;
        // e.g. "/tmp/pool/" gives "/tmp/pool/tempFile3".
        File tempFile = new File(filePath + "tempFile" + fileCount);
        FileOutputStream fos = null;
        try {
            // Opening the stream creates the file or truncates an existing one to zero length.
            fos = new FileOutputStream(tempFile);
            fos.flush();
        }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
        catch (IOException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }finally{
        	if(fos!=null){
        		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
        	}
        }



        fileCount++;
        // fileCount counts every file created, whether pooled or handed out, and getFile compares
        // it with maxCount.
        this.fileCount = fileCount;
        return tempFile;
    }

    public synchronized void put(File file) {
        boolean addSuccess = tempFiles.add(file);
        if (addSuccess) {
            notifyAll();
        }

    }

    public synchronized File getFile() {
        if (!tempFiles.isEmpty()) {
            return (File) tempFiles.remove(0);
        }
        else {
            if(this.fileCount<this.maxCount){
                return this.createFile(fileCount);
            }
            else {
                try {
                    // The loop checks the list again after each wake-up, since notifyAll wakes
                    // every waiter and only one can take the returned file.
                    while (true) {
                        if (!tempFiles.isEmpty()) {
                            return (File) tempFiles.remove(0);
                        }
                        this.wait();
                    }
                }
                catch (InterruptedException e) {
                	e.printStackTrace();
                	throw new RuntimeException(e);
                }

            }
        }
    }

    public static TempFileFactory getInstance(){
    	if(TempFileFactory.self==null){
    		TempFileFactory.self = new TempFileFactory();
    		return self;
    	}else{
    		return self;
    	}
    }
}
